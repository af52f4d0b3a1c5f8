/*
 * No-argument hook run when a registration step completes, as from CallbackResultWrapper.zzc.
 */
package location;

public interface LocationRegistrationCallback {

    void onComplete();
}
