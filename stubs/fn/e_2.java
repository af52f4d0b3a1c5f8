package fn;

/**
 * Stand-in for an obfuscated descriptor type of a Kotlin reflection build that no registry serves
 * under this name: the annotations of a declaration.
 */
public interface e_2 {
}
