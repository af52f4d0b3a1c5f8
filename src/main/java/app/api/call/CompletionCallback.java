/*
 * Single-method callback with no arguments, invoked through onComplete.
 */
package app.api.call;

public interface CompletionCallback {
    void onComplete();
}
