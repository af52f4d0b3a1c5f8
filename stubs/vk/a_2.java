/* Stand-in for an obfuscated RxJava 2 name (io.reactivex.functions.Action), as the state sync and engine code use it. */
package vk;

public interface a_2 extends io.reactivex.functions.Action {
}
