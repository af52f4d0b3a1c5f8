/*
 * Runtime-retained annotation for fields or types that lists Class objects in its required value
 * array.
 */
package rq;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface FieldOrTypeClasses {
    Class[] value();
}
