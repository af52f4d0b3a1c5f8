/*
 * Generic supplier of a T; callers may discard get's result without Error Prone warnings.
 */
package functional;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

public interface Supplier<T> {

    /** Gets a result. */
    @CanIgnoreReturnValue
    T get();
}
