package co;

/**
 * Stand-in for an obfuscated descriptor type of a Kotlin reflection build that no registry serves
 * under this name: the name of a declaration.
 */
public interface d_2 {
}
