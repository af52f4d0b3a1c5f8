/*
 * Memberless annotation allowed on both fields and type declarations, and retained at runtime for
 * reflective lookup.
 */
package rq;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface FieldOrTypeAnnotation {
}
