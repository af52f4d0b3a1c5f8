/*
 * Field annotation, retained at runtime, that carries a single required byte readable through
 * reflection.
 */
package rq;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldByte {
    byte value();
}
