/*
 * Forwards a WebView's page lifecycle events to a weakly held listener and hands each URL override
 * to it as a click instead of loading it in place. The pageFinished and redirect flags work
 * together to tell a redirect from a user navigation. A URL override that arrives while a page is
 * still loading marks a redirect, so the next onPageFinished is swallowed rather than reported as
 * loaded. Loss of the render process is logged, reported to the listener, and declared handled to
 * the WebView.
 */
package app.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.obleno.common.log.DefaultLogger

import java.lang.ref.WeakReference

class AdCompanionWebViewClient : WebViewClient() {
    companion object {
        const val TAG = "AdCompanionWebClient"
    }

    interface ContentListener {
        fun onClick(uri: Uri)
        fun onContentLoaded()
        fun onContentStartedLoading()
        fun onContentFailedToLoad(error: WebResourceError?)
        fun onRenderProcessGone(crashed: Boolean)
    }

    /**
     * Held weakly so this client does not keep the listener alive; every callback is silently
     * skipped while this is null or once the referent is collected.
     */
    internal var listener: WeakReference<ContentListener>? = null

    internal var redirect = false
    /**
     * Starts true so that an override arriving before any page has started is not mistaken for a
     * redirect.
     */
    private var pageFinished = true

    // Called when the page has finished loading
    override fun onPageFinished(view: WebView, url: String?) {
        // A finish that follows a redirect clears the flag once and reports nothing; for example,
        // start, then override (redirect = true), then finish produces no onContentLoaded.
        if (!redirect) {
            pageFinished = true
            listener?.get()?.onContentLoaded()
        } else
            redirect = false
    }

    @SuppressLint("JavascriptInterface")
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        pageFinished = false
        listener?.get()?.onContentStartedLoading()
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        listener?.get()?.onContentFailedToLoad(error)
    }

    @TargetApi(Build.VERSION_CODES.O)
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        when {
            detail.didCrash() -> DefaultLogger.e(
                TAG, "WebView rendering process crashed!"
            )
            else -> DefaultLogger.e(
                TAG,
                "System killed the WebView rendering process to reclaim memory. Recreating..., "
            )
        }
        listener?.get()?.onRenderProcessGone(detail.didCrash())
        // Returning true tells the WebView the app handled the loss, so the app process is not
        // killed; this WebView can no longer be used and the listener is expected to discard it.
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // An override during an unfinished load is treated as a redirect; pageFinished then stays
        // false until the next onPageFinished.
        if (!pageFinished)
            redirect = true
        pageFinished = false
        url?.let {
            listener?.get()?.onClick(Uri.parse(it))
        }
        // True cancels the load in this WebView, so the URL reaches only the listener.
        return true
    }

    /**
     * Same redirect bookkeeping as the String overload, but the URL is taken from the request and
     * is never null here.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        if (!pageFinished)
            redirect = true
        pageFinished = false
        listener?.get()?.onClick(request.url)
        return true
    }

}
