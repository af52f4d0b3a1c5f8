/*
 * Shows a web page in a WebView, either a remote URL or an inline HTML string, both passed in the
 * launching intent's extras. onCreate picks the mode: with a "url" extra it sends an APP_VIEW
 * header and, when available, an authorization token, then routes later navigations through
 * AuthWebViewClient. With only an "html" extra it renders the string, exposes a
 * FullScreenWebController to page script and hands each navigation to ExternalLinkClient, which
 * turns it into an intent. The lifecycle methods pause, resume and finally tear down the WebView,
 * and the static currentUrl is shared by all instances.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.api.Analytics;
import app.api.FullScreenWebController;
import app.api.PanelCloseListener;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.media.UriIntentFactory;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuRes;
import app.util.SdkHelpers;

import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends PlayerActivity {
    /**
     * Static, so every instance shares it; it holds the last URL loaded in url mode and is not
     * cleared on close or set in html mode.
     */
    public static String currentUrl;
    public Toolbar toolbar;
    public WebView webView = null;

    /**
     * The page is unloaded to about:blank before the view is paused and its views dropped. Nulling
     * the field makes later onPause/onResume calls skip the view. Any exception is printed and
     * swallowed so teardown never throws.
     */
    public void destroyWebView() {
        try {
            if (webView != null) {
                webView.clearHistory();
                webView.loadUrl("about:blank");
                webView.onPause();
                webView.removeAllViews();
                webView.destroyDrawingCache();
                webView.pauseTimers();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void tintProgressBars() {
        Logger.d("tint()");
        // appTint defaults to true when absent, so the superclass tint runs only when the caller
        // passes appTint=false.
        if (!getIntent().getBooleanExtra("appTint", true)) {
            super.tintProgressBars();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs after an intent started by a link client (request code 2) returns; if the view
        // reports no original URL, as when nothing has loaded, the screen closes instead of
        // staying blank.
        if (webView.getOriginalUrl() == null) {
            finish();
        }
    }

    /**
     * Takes a View so it fits a click-handler signature; the view is ignored and close() decides
     * how the screen leaves.
     */
    public void onCloseButtonListener(final View view) {
        close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_browser);
        // All setup below needs the initialised framework; otherwise the layout shows with no
        // colours, toolbar or page.
        if (app != null && app.frameworkInitialised) {
            findViewById(IdRes.root).setBackgroundColor(listenApp.getAppBackgroundColor());

            Bundle extras = getIntent().getExtras();
            // Without extras the WebView stays empty and only the progress bar tint further down
            // is applied.
            if (extras != null) {
                if (extras.getBoolean("showControls")) {
                    findViewById(IdRes.lytControls).setVisibility(View.VISIBLE);
                } else {
                    findViewById(IdRes.lytControls).setVisibility(View.GONE);
                }

                // A missing title becomes "", so the toolbar text and the screen title still get a
                // non-null string.
                String title = extras.containsKey("title") ? extras.getString("title") : "";
                toolbar = findViewById(IdRes.tlbMain);
                toolbar.setBackgroundColor(listenApp.getCurrentStationBackgroundColor());

                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                ((TextView) findViewById(IdRes.txtToolbar)).setText(title);

                // Each #TITLE# in the language string is replaced with the page title, which may
                // be empty.
                setTitle(listenApp.getLanguageString("access_web_page").replace("#TITLE#", title));

                // Enable web view debugging in debuggable builds
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    Logger.d("AUTH Enable WebView debugging");
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                webView = findViewById(IdRes.webPage);

                // url wins: when both url and html extras are present, only the URL is loaded.
                if (extras.getString("url") != null) {

                    // Set before loading so the analytics call below reports this page.
                    BrowserActivity.currentUrl = extras.getString("url");

                    webView.setVerticalScrollbarOverlay(true);
                    webView.setWebChromeClient(new WebChromeClient() {
                        // Work is posted to the UI thread; the bar shows and tracks progress below
                        // 100 and hides at 100.
                        public void onProgressChanged(WebView view, final int progress) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ProgressBar loading = (ProgressBar) findViewById(IdRes.prgLoading);
                                    if (progress < 100) {
                                        loading.setVisibility(View.VISIBLE);
                                        loading.setProgress(progress);
                                    } else {
                                        loading.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });

                    // Focus is requested on down and up so fields in the page can take keyboard
                    // input; returning false leaves the touch for the WebView to handle as usual.
                    webView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent event) {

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
                    // A custom user agent replaces the default only when the caller supplies one.
                    if (extras.getString("user_agent") != null) {
                        webSettings.setUserAgentString(extras.getString("user_agent"));
                    }
                    webView.setWebViewClient(new AuthWebViewClient());

                    // These headers go only with this first request; later links get theirs from
                    // AuthWebViewClient.
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("APP_VIEW", "true");

                    // Add authorization header
                    String authToken = listenApp.getAuthorizationToken();
                    // With no token the page loads with only the APP_VIEW header.
                    if (authToken != null) {
                        Logger.d("AUTH Adding Authorization header");
                        extraHeaders.put("Authorization", authToken);
                    }
                    webView.loadUrl(currentUrl, extraHeaders);

                    Analytics.getInstance().sendPageView("/web/?url=", BrowserActivity.currentUrl);

                } else if (extras.getString("html") != null) {

                    // Inline HTML needs no network load, so the progress bar is hidden at once
                    // instead of tracking progress.
                    findViewById(IdRes.prgLoading).setVisibility(View.GONE);
                    webView.setVerticalScrollbarOverlay(true);
                    webView.setVisibility(View.VISIBLE);

                    webView.setWebChromeClient(new WebChromeClient() {
                        public void onProgressChanged(WebView view, final int progress) {
                            if (progress >= 100) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                    }
                                });
                            }
                        }
                    });

                    // Its close callback posts finish() to the UI thread, letting page script
                    // close the screen through "jsinterface".
                    FullScreenWebController fullScreenController = new FullScreenWebController();
                    fullScreenController
                            .setOnCloseFullScreenListener(new PanelCloseListener() {
                                public void onClosePanel() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }
                            });

                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setLoadWithOverviewMode(true);
                    webView.addJavascriptInterface(fullScreenController, "jsinterface");
                    webView.setWebViewClient(new ExternalLinkClient());
                    String html = extras.getString("html");
                    webView.loadDataWithBaseURL("ignore://this", html, "text/html", "utf-8", "");
                }
            }

            // Runs in both modes and with no extras, tinting the indeterminate drawable with the
            // station colour; the null check covers a layout without the bar.
            ProgressBar progressBar = (ProgressBar) findViewById(IdRes.prgLoading);
            if (progressBar != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(listenApp.getCurrentStationColor(), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.d("CC onCreateOptionsMenu()");
        // Cleared first so repeated calls do not stack duplicate items before the browser menu and
        // cast button are added.
        menu.clear();
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuRes.browser_menu, menu);
        initCastButton(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The WebView is torn down while the activity is still alive, before the superclass's own
        // destroy.
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not step through the WebView's history; it closes the screen and consumes the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onOpenExternalButtonListener(final View view) {
        // This screen's own page: the static currentUrl may be another screen's, and inline HTML has none
        String url = getIntent().getStringExtra("url");
        // Inline-HTML screens have no url extra, so the action does nothing there.
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The Up arrow finishes directly, whereas the back key goes through close().
        if (itemId == android.R.id.home) {
            this.finish();
        } else if (itemId == IdRes.menOpenExternal) {
            // null is passed because the handler ignores its view.
            onOpenExternalButtonListener(null);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        try {
            if (webView != null) {
                // Timers are paused before onPause; pauseTimers acts on every WebView in the
                // process, not just this one.
                webView.pauseTimers();
                webView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        try {
            if (webView != null) {
                // The reverse of onPause: timers resume first, then the view itself.
                webView.resumeTimers();
                webView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Used only in html mode; every navigation the page attempts is kept out of the view and
     * offered to an intent.
     */
    public class ExternalLinkClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            // Logged at error level, tracing each resource the inline page loads.
            Logger.e("onLoadResource(" + url + ")");
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.e("shouldOverrideUrlLoading(" + url + ")");
            Intent intent = UriIntentFactory.actionURI(url.replace("%20", " "), null, null);
            if (intent != null) {
                try {
                    BrowserActivity.this.startActivityForResult(intent, 2);
                } catch (Exception e) {
                    // Ignore exceptions
                }
            }
            return true;
        }
    }

    /**
     * Used only in url mode; it reloads followed links with the app's headers and sends the rest
     * to intents.
     */
    public class AuthWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // With listenApp null nothing loads, yet true is still returned, so the link is
            // dropped.
            if (listenApp != null) {

                // Only modify network HTTP traffic
                if (url.contains("http")) {

                    Map<String, String> extraHeaders = SdkHelpers.singletonMap("APP_VIEW", "true");

                    // Add authorization header, only for the site of the page this screen opened
                    String authToken = listenApp.getAuthorizationToken();
                    if (authToken != null && isSiteHost(url)) {
                        Logger.d("AUTH Adding Authorization header");
                        extraHeaders.put("Authorization", authToken);
                    }
                    // Loading here with the headers and returning true replaces the default
                    // navigation, so each followed link carries APP_VIEW.
                    view.loadUrl(url, extraHeaders);
                } else {

                    // Other schemes become an intent started with request code 2, after which
                    // onActivityResult may close the screen if nothing has loaded.
                    Intent intent = UriIntentFactory.actionURI(url.replace("%20", " "), null, null);
                    if (intent != null) {
                        try {
                            BrowserActivity.this.startActivityForResult(intent, 2);
                        } catch (Exception e) {
                            // Ignore exceptions
                        }
                    }
                }
            }

            return true;
        }

        /** False for a link to another host, or one with no host, so the token goes to no other site. */
        private boolean isSiteHost(String url) {
            String host = Uri.parse(url).getHost();
            return host != null && host.equalsIgnoreCase(Uri.parse(getIntent().getStringExtra("url")).getHost());
        }
    }
}
