package app.api;

/**
 * Callback fired when a panel has been closed.
 */
public interface PanelCloseListener {
    // call this when the intended panel is closed
    void onClosePanel();
}
