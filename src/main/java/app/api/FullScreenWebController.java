package app.api;

import android.webkit.JavascriptInterface;

// JavaScript bridge that forwards panel close requests to a listener.
public class FullScreenWebController {

    public PanelCloseListener closeListener;

    @JavascriptInterface
    public void closePanel() {
        // Called on the WebView's JavaScript thread, and a listener must be set first.
        closeListener.onClosePanel();
    }

    @JavascriptInterface
    public void setOnCloseFullScreenListener(PanelCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
