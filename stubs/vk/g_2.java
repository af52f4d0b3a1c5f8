/* Stand-in for an obfuscated RxJava 2 name (io.reactivex.functions.Consumer), as the state sync and engine code use it. */
package vk;

public interface g_2<T> extends io.reactivex.functions.Consumer<T> {
}
