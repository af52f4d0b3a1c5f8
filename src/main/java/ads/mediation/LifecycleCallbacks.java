package ads.mediation;

/**
 * Lifecycle callbacks.
 *
 */
public interface LifecycleCallbacks {
    /**
     * Called when the component should pause.
     */
    void onPause();

    /**
     * Called when the component should resume.
     */
    void onResume();

    /**
     * Called when the component should be destroyed.
     */
    void onDestroy();
}
