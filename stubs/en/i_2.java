package en;

/**
 * Stand-in for an obfuscated descriptor type of a Kotlin reflection build that no registry serves
 * under this name: a declaration.
 */
public interface i_2 {
}
