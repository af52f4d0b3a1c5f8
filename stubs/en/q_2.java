package en;

/**
 * Stand-in for an obfuscated descriptor type of a Kotlin reflection build that no registry serves
 * under this name: the visibility of a member.
 */
public interface q_2 {
}
