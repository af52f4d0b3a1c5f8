package en;

/**
 * Stand-in for an obfuscated descriptor type of a Kotlin reflection build that no registry serves
 * under this name: the source element a declaration comes from.
 */
public interface j0_2 {
}
