/*
 * Runtime-retained field annotation holding a string array; a single string may be written without
 * braces.
 */
package rq;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldNames {
    String[] value();
}
