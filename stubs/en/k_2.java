package en;

/**
 * Stand-in for an obfuscated descriptor type of a Kotlin reflection build that no registry serves
 * under this name: a visitor of declarations, with result R and data D.
 */
public interface k_2<R, D> {
}
