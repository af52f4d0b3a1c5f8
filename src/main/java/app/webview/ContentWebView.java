/*
 * A WebView set up to show companion ad content, with JavaScript and DOM storage on, file access
 * off, a wide viewport in overview mode, no scroll bars, and a script bridge registered as
 * HTMLOUT. Both load paths pass their input through HtmlContentWrapper and then call
 * loadDataWithBaseURL, so loadUrl never navigates to the URL itself but loads the markup built
 * from it.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public final class ContentWebView extends WebView {

    public final class JsBridge {
        @JavascriptInterface
        public final void processHTML(String str) {
            Intrinsics.checkNotNullParameter(str, "html");
        }
    }

    public ContentWebView(Context context, AdCompanionWebViewClient adCompanionWebViewClient) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(adCompanionWebViewClient, "webClient");
        setWebViewClient(adCompanionWebViewClient);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(false);
        setWebChromeClient(new WebChromeClient());
        getSettings().setDomStorageEnabled(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        setPadding(0, 0, 0, 0);
        setInitialScale(1);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setAppCacheEnabled(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        getSettings().setMixedContentMode(2);
        addJavascriptInterface(new JsBridge(), "HTMLOUT");
    }

    @Override
    public void loadDataWithBaseURL(String str, String str2, String str3, String str4, String str5) {
        Intrinsics.checkNotNullParameter(str2, "data");
        // Only the page data goes through handleContent; the base URL, MIME type, encoding and
        // history URL pass through unchanged.
        super.loadDataWithBaseURL(str, HtmlContentWrapper.Companion.handleContent$obleno_core_release(str2), str3, str4, str5);
    }

    @Override
    public void loadUrl(String str) {
        Intrinsics.checkNotNullParameter(str, "url");
        System.out.println("url = " + str);
        // The url becomes the base URL for the page built by preProcessStaticResource, so relative
        // references resolve against it, and no history URL is recorded.
        super.loadDataWithBaseURL(str, HtmlContentWrapper.Companion.preProcessStaticResource$obleno_core_release(str), "text/html; charset=UTF-8;", null, null);
    }
}
