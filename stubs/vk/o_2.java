/* Stand-in for an obfuscated RxJava 2 name (io.reactivex.functions.Function), as the state sync and engine code use it. */
package vk;

public interface o_2<T, R> extends io.reactivex.functions.Function<T, R> {
}
