/*
 * Shows either a remote page or a supplied HTML string in a WebView, under a header with a close
 * button and an open-externally button. Callers set the title, url or html, user agent and header
 * color through the setters before the view is built, and onCreateView picks URL mode when url is
 * set and HTML mode otherwise. In URL mode, AuthRedirectWebViewClient keeps http/https navigation
 * inside the WebView and turns links in the app's own URL scheme into either a direct load or a
 * login round trip. That round trip stores the target with the app and finishes in
 * onActivityResult. In HTML mode, ExternalLinkWebViewClient turns each navigation into an intent,
 * and the lifecycle overrides pause, resume and tear down the WebView.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import app.api.Analytics;
import app.api.FullScreenWebController;
import app.api.PanelCloseListener;
import app.media.Logger;
import app.media.UriIntentFactory;
import app.res.R;
import app.util.IndexedHelpers;

import com.bratebex.listen.controller.activity.LoginActivity;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class BrowserFragment2 extends BaseListenFragment {
    /**
     * Assigned in onCreateView and set back to null by destroyWebView, which is why onResume,
     * onPause and onActivityResult all check it for null first.
     */
    public WebView webView = null;
    /**
     * These four fields are read only in onCreateView, and url again by the open-external button.
     * Setting them after the view exists does not change the page being shown.
     */
    public String title = null;
    public String html = null;
    public String url = null;
    public String userAgent = null;

    /**
     * -1 means keep the header color from the layout; any other value is applied to lytHeader in
     * onCreateView.
     */
    public int headerColor = -1;

    public View.OnClickListener onCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeFragmentOnTop2();
        }
    };

    public View.OnClickListener onOpenExternalButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // url is the page this fragment first loaded in onCreateView, not wherever the user
            // has navigated to since. In HTML mode there is none, so nothing opens.
            if (url == null) { return; }
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    };

    /**
     * Static, so it is shared by every instance. It is written only when a URL-mode view is
     * created, so it holds the last initial URL rather than the page now shown, and it is null
     * until the first URL-mode view.
     */
    public static String currentUrl;
    public static String getCurrentWebsiteURL() {
        return currentUrl;
    }

    /**
     * The arguments bundle is left empty; all configuration arrives through the public setters and
     * fields instead.
     */
    public static BrowserFragment2 newInstance() {
        BrowserFragment2 result = new BrowserFragment2();
        Bundle bundle = new Bundle();
        result.setArguments(bundle);
        return result;
    }

    /**
     * Each in-app load goes through here so the request carries the APP_VIEW: true header: the
     * first page, intercepted web links, app-scheme redirects and the post-login redirect.
     */
    public final void loadPage(WebView view, String url) {
        Logger.d("AUTH loadPage(" + url + ")");

        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("APP_VIEW", "true");
        Logger.d("AUTH Adding APP_VIEW : true");

        view.loadUrl(url, extraHeaders);
    }

    /**
     * Compares the scheme case-insensitively. A URL with no scheme gives a null scheme, and
     * equalsIgnoreCase(null) is false, so such a URL counts as not web.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Installed only in URL mode.
     */
    public class AuthRedirectWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no app object the navigation is simply blocked.
            if (app == null) { return true; }

            if (url.startsWith(app.getString(R.string.url_scheme))) {
                Logger.d("AUTH url: " + url);
                try {
                    // Takes everything after the first '='. Any later '=' signs stay in the
                    // target, so the target keeps its own query string. With no '=', indexOf gives
                    // -1, the substring starts at 0, and the whole link is used.
                    String redirectUrl = url.substring(url.indexOf('=') + 1);
                    Logger.d("AUTH redirectUrl: " + redirectUrl);
                    if (!isWebUrl(redirectUrl)) {
                        return true;
                    }

                    // The presence of the "userIdv9" settings key is what counts as logged in,
                    // both here and in onActivityResult.
                    if (app.settings.contains("userIdv9")) {
                        Logger.d("AUTH User logged in, so go straight to the web page");
                        loadPage(view, redirectUrl);

                    } else {
                        Logger.d("AUTH User not logged in, so log in first and then redirect to web page");

                        // The target is kept on the app object because it has to outlive the login
                        // activity. Request code 1234 is the one onActivityResult checks before
                        // loading it.
                        app.setLoginRedirectUrl(redirectUrl);
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        i.putExtra("fromSettings", true);
                        startActivityForResult(i, 1234);
                    }
                } catch (Exception e) {
                }
                return true;
            } else if (isWebUrl(url)) {
                loadPage(view, url);
                return true;
            }

            // Any other scheme: %20 is turned into spaces before the intent is built. A null
            // intent does nothing, and a failed launch is swallowed. onActivityResult only acts on
            // code 1234, so results for code 2 are ignored.
            Intent i = UriIntentFactory.actionURI(url.replace("%20", " "), null, null);
            if (i != null) {
                try {
                    startActivityForResult(i, 2);
                } catch (Exception e) {
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    /**
     * Used in HTML mode; the page is never navigated in place, because every link goes to
     * UriIntentFactory.
     */
    public class ExternalLinkWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.e("onLoadResource(" + url + ")");
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.e("shouldOverrideUrlLoading(" + url + ")");

            Intent i = UriIntentFactory.actionURI(url.replace("%20", " "), null, null);
            if (i != null) {
                try {
                    startActivityForResult(i, 2);
                } catch (Exception e) {
                }
            }
            return true;
        }
    }

    public BrowserFragment2() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_browser, container, false);

        // An empty string is needed because the title is passed as the replacement to
        // String.replace, which throws on null.
        if (title == null) { title = ""; }
        rootView.setBackgroundColor(app.getAppBackgroundColor());
        // The replace is applied to the looked-up text.
        app.sendAccessibilityEvent(app.getLanguageString("access_web_page").replace("#TITLE#", title));
        if (headerColor != -1) {
            rootView.findViewById(R.id.lytHeader).setBackgroundColor(headerColor);
        }

        setToolbarText(title);

        ((ImageButton) rootView.findViewById(R.id.btnClose)).setOnClickListener(onCloseButtonListener);
        ((ImageButton) rootView.findViewById(R.id.btnClose)).setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));
        ((ImageButton) rootView.findViewById(R.id.btnOpenExternal)).setOnClickListener(onOpenExternalButtonListener);

        webView = (WebView) rootView.findViewById(R.id.webPage);
        // WebView remote debugging is switched on only when the app is built debuggable.
        if ((0 != (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            Logger.d("AUTH Enable WebView debugging");
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // URL mode wins when both url and html are set. If neither is set, the WebView stays empty
        // and only the progress bar tint below is applied.
        if (url != null) {
            currentUrl = url;
            webView.setVerticalScrollbarOverlay(true);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (rootView != null) {
                        ProgressBar prgLoading = (ProgressBar) rootView.findViewById(R.id.prgLoading);
                        // The bar is visible with the current percentage below 100 and hidden once
                        // loading reaches 100.
                        if (newProgress < 100) {
                            prgLoading.setVisibility(View.VISIBLE);
                            prgLoading.setProgress(newProgress);
                        } else {
                            prgLoading.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Give the WebView focus when it is touched
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Returns false so the WebView still handles the touch itself; the listener
                    // only makes sure the view holds focus first.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!view.hasFocus()) {
                                view.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // The default user agent is replaced only when a custom one was set.
            if (userAgent != null) {
                webSettings.setUserAgentString(userAgent);
            }

            webView.setWebViewClient(new AuthRedirectWebViewClient());
            loadPage(webView, currentUrl);

            Analytics analytics = Analytics.getInstance();
            // Report the page without its query string
            String pageUrl = currentUrl;
            IndexedHelpers.logDebugConcat("FA stripParameters(", pageUrl, ")");
            try {
                // Rebuilds the URI with a null query. For example, a page with path /news, query
                // id=5 and fragment top is reported as its scheme and authority plus /news#top. If
                // parsing fails, the full URL, query included, is reported.
                URI uri = new URI(pageUrl);
                pageUrl = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
            } catch (Exception e) {
            }
            analytics.sendPageView("/web/?url=", pageUrl);
        } else if (html != null) { // Is HTML to display rather than URL
            // In HTML mode the bar is hidden at once and the chrome client ignores progress,
            // because there is no network load to track.
            rootView.findViewById(R.id.prgLoading).setVisibility(View.GONE);
            webView.setVerticalScrollbarOverlay(true);
            webView.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) { }
            });
            // Exposed to the page's script as "jsinterface". Its close callback posts
            // closeFragmentOnTop2 to the UI thread because fragment changes must run there, and
            // the close is dropped when the fragment has no activity.
            FullScreenWebController fullScreenWebController = new FullScreenWebController();
            fullScreenWebController.setOnCloseFullScreenListener(new PanelCloseListener() {
                @Override
                public void onClosePanel() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeFragmentOnTop2();
                            }
                        });
                    }
                }
            });

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);

            webView.addJavascriptInterface(fullScreenWebController, "jsinterface");

            webView.setWebViewClient(new ExternalLinkWebViewClient());
            webView.loadDataWithBaseURL("ignore://this", html, "text/html", "utf-8", "");
        }

        // Runs in both modes: the indeterminate spinner is tinted with the current station color,
        // if the bar exists.
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.prgLoading);
        if (progressBar != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(app.getCurrentStationColor(), PorterDuff.Mode.SRC_IN);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        try {
            if (webView != null) {
                webView.onResume();
                // resumeTimers and pauseTimers act on the JavaScript timers of every WebView in
                // the process, not only this one.
                webView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            if (webView != null) {
                // Timers are paused before the WebView is paused, which is the reverse of the
                // order in onResume.
                webView.pauseTimers();
                webView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The WebView is released before the base class tears down the view.
        destroyWebView();
        super.onDestroyView();
    }

    /**
     * Clears history, loads about:blank to stop the current page, then pauses it. Nulling the
     * field makes any later lifecycle call or login result skip the WebView; errors are only
     * printed.
     */
    public void destroyWebView() {
        try {
            if (webView != null) {
                webView.clearHistory();
                webView.loadUrl("about:blank");
                webView.onPause();
                webView.removeAllViews();
                webView.destroyDrawingCache();
                // Timers are paused process-wide here, and they stay paused until some WebView's
                // onResume calls resumeTimers.
                webView.pauseTimers();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d("AUTH onActivityResult(" + requestCode + ", " + resultCode + ")");

        // If login is cancelled the key is still missing, so nothing loads and the stored redirect
        // stays on the app until a later successful login.
        if (requestCode == 1234 && app.settings.contains("userIdv9")) {
            Logger.d("AUTH requestCode == LOGIN_ACTIVITY_ID");

            String redirectUrl = app.getLoginRedirectUrl();
            if (redirectUrl != null) {
                // webView may already be null here if the view was destroyed while login was
                // showing, in which case nothing is loaded.
                if (webView != null) {
                    loadPage(webView, redirectUrl);
                }

                // Reset
                app.setLoginRedirectUrl(null);
            }
        }
    }

    public void setHeaderColor(int color) {
        this.headerColor = color;
    }
}
