/*
 * Declares an empty generic interface whose first type parameter is covariant.
 */
package app.util2

interface Converter<out F, A>
