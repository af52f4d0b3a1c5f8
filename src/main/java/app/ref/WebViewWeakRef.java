/*
 * Holds a WebView weakly; get() returns null once it is collected.
 */
package app.ref;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class WebViewWeakRef extends WeakReference<WebView> {

    public WebViewWeakRef(WebView referent) {
        super(referent);
    }
}
