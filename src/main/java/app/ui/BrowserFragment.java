/*
 * Shows one web page inside the app, either by loading a URL or by rendering an HTML string, both
 * set through the setters before the view is created. onCreateView takes the URL path when url is
 * set and the HTML path otherwise. The URL path loads through loadUrlWithAuth, which adds an
 * app-view header and, for pages on the same host as url, the stored authorization token. A link
 * starting with the app's own scheme is unpacked to a redirect target; without a stored user id a
 * login screen runs first, and onActivityResult loads that target afterwards.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.bratebex.listen.controller.activity.LoginActivity;
import app.api.Analytics;
import app.api.FullScreenWebController;
import app.api.PanelCloseListener;
import app.media.Logger;
import app.media.UriIntentFactory;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.util.IndexedHelpers;

import java.net.URI;
import java.util.HashMap;

@SuppressLint("ClickableViewAccessibility")
public class BrowserFragment extends BaseListenFragment {

	public WebView webView = null;
	/**
	 * Static, so it is shared by every instance; only the URL path of onCreateView sets it, and
	 * the open-external button reads it.
	 */
	public static String currentWebsiteUrl;
	public String title = null;
	public String html = null;
	public String url = null;
	public String userAgent = null;
	/**
	 * -1 means keep the header colour from the layout.
	 */
	public int headerColor = -1;
	
	public void setTitle(String title) { this.title = title; }
	public void setHtml(String html) { this.html = html; }
	public void setUrl(String url) { this.url = url; }
	public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
	public void setHeaderColor(int headerColor) { this.headerColor = headerColor; }
	
	public static String getCurrentWebsiteURL() {
		return currentWebsiteUrl;
	}

	public static BrowserFragment newInstance() {
		final BrowserFragment f = new BrowserFragment();
		final Bundle args = new Bundle();
		f.setArguments(args);

		return f;
	}

	/**
	 * The extra headers go only with this one load call; the cookie lookup above is logged and has
	 * no other effect.
	 */
	public final void loadUrlWithAuth(final WebView webView,final String pUrl) {
		Logger.d("AUTH loadPage("+pUrl+")");
		
		final CookieManager cm = CookieManager.getInstance();
		Logger.d("AUTH cookies:"+cm.getCookie(pUrl));
		
		final HashMap<String, String> extraHeaders = new HashMap<String,String>();
		extraHeaders.put("APP_VIEW", "true");
		Logger.d("AUTH Adding APP_VIEW : true");
		final String fromSharedPreferences = app.getAuthorizationToken();
		// The token is added only when the target host matches the host of this fragment's url, so
		// a followed link to another host is loaded without it.
		if (fromSharedPreferences != null && isSiteHost(pUrl)) {
			Logger.d("AUTH Adding Authorization");
			extraHeaders.put("Authorization", fromSharedPreferences);
		}
		
		
		webView.loadUrl(pUrl,extraHeaders);
	}

	/**
	 * Hosts are compared case-insensitively, so an upper-case and a lower-case spelling of the
	 * same host match; the result is false when either URL is null or pUrl has no host.
	 */
	private boolean isSiteHost(final String pUrl) {
		if (pUrl == null || url == null) {
			return false;
		}
		final String host = Uri.parse(pUrl).getHost();
		final String siteHost = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(siteHost);
	}

	/**
	 * Used for the HTML path: it returns true for every link, so the WebView never navigates
	 * itself and each link is handed to the intent factory instead.
	 */
	public class HtmlWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			Logger.e("onLoadResource(" + url + ")");
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.e("shouldOverrideUrlLoading(" + url + ")");

			// Encoded spaces are turned back into spaces before the intent is built; when no
			// intent comes back, the tap does nothing, and a failed launch is ignored.
			Intent externalIntent = UriIntentFactory.actionURI(url.replace("%20", " "), null, null);
			if (externalIntent != null) {
				try {
					startActivityForResult(externalIntent, 2);
				} catch (Exception e) {
				}
			}
			return true;
		};
	}

	public class UrlWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
		}

		/**
		 * Returns true in every branch, so each navigation is handled here: app-scheme links,
		 * links containing "http", and everything else as an external intent.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Without the application object, the link is dropped.
			if (app == null) {
				return true;
			}
			
			if (url.startsWith(app.getString(StringResources.url_scheme))) {
				Logger.d("AUTH url: " + url);
				try {
					// The target is everything after the first '='; when the link has no '=',
					// indexOf gives -1 and substring(0) returns the whole link.
					String redirectUrl = url.substring(url.indexOf('=')+1);
					Logger.d("AUTH redirectUrl: " + redirectUrl);
					// The presence of the "userIdv9" setting is what counts as being logged in
					// here.
					if (app.settings.contains("userIdv9")) {
						Logger.d("AUTH User logged in, so go straight to the web page");
						loadUrlWithAuth(view, redirectUrl);
					} else {
						Logger.d("AUTH User not logged in, so log in first and then redirect to web page");
						// The target is stored in the application object and read back in
						// onActivityResult under request code 1234.
						app.setLoginRedirectUrl(redirectUrl);
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("fromSettings", true);
						startActivityForResult(intent, 1234);
					}
				} catch (Exception e) {
				}
			} else if(url.contains("http")) {
				loadUrlWithAuth(view,url);
			} else {

				Intent externalIntent = UriIntentFactory.actionURI(url.replace("%20", " "), null, null);
				if (externalIntent != null) {
					try {
						startActivityForResult(externalIntent, 2);
					} catch (Exception e) {
					}
				}
			}
			return true;
		};
	}

	/**
	 * Blanks, pauses and drops the WebView; afterwards webView is null, so onPause and onResume
	 * skip it. pauseTimers acts on the timers of every WebView in the process.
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
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d("AUTH onActivityResult("+requestCode+", "+resultCode+")");
		// Request 1234 comes from the login launch; the target is loaded only if a user id now
		// exists, and it is cleared so a later result cannot load it again.
		if (requestCode == 1234) {
			if(app.settings.contains("userIdv9")) {
				Logger.d("AUTH requestCode == LOGIN_ACTIVITY_ID");

				final String loginRedirectUrl = app.getLoginRedirectUrl();
				if(loginRedirectUrl != null) {
					loadUrlWithAuth(webView, loginRedirectUrl);
					// Reset after redirect
					app.setLoginRedirectUrl(null);
				}
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_browser, container, false);

		// An empty title keeps the replace call and the toolbar text away from null.
		if (title == null)
			title = "";
		rootView.setBackgroundColor(app.getAppBackgroundColor());

		// The replace is applied to the looked-up text.
		app.sendAccessibilityEvent(app.getLanguageString("access_web_page").replace("#TITLE#", title));

		if (headerColor != -1) {
			rootView.findViewById(IdRes.lytHeader).setBackgroundColor(headerColor);
		}

		setToolbarText(title);

		((ImageButton) rootView.findViewById(IdRes.btnClose)).setOnClickListener(onCloseButtonListener);
		((ImageButton) rootView.findViewById(IdRes.btnClose)).setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

		((ImageButton) rootView.findViewById(IdRes.btnOpenExternal)).setOnClickListener(onOpenExternalButtonListener);

		webView = (WebView) rootView.findViewById(IdRes.webPage);

		// Automatically enable WebView debugging if Android debuggable flag is set
		if (0 != (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
			Logger.d("AUTH Enable WebView debugging");
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// url wins over html; with both null the WebView is left with nothing loaded.
		if (url != null) {
			currentWebsiteUrl = url;

			webView.setVerticalScrollbarOverlay(true);

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (rootView != null) {
						final ProgressBar prgLoading = ((ProgressBar) rootView.findViewById(IdRes.prgLoading));
						// Below 100 the bar shows the progress, and at 100 it is hidden.
						if (newProgress < 100) {
							prgLoading.setVisibility(View.VISIBLE);
							prgLoading.setProgress(newProgress);
						} else {
							prgLoading.setVisibility(View.GONE);
						}
					}
				}
			});

			// Gives the WebView focus on a press or release; returning false lets the WebView
			// still handle the touch itself.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View view, final MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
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

			final WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);

			if (userAgent != null) {
				webSettings.setUserAgentString(userAgent);
			}

			webView.setWebViewClient(new UrlWebViewClient());
			
			
			loadUrlWithAuth(webView,currentWebsiteUrl);

			final Analytics analytics = Analytics.getInstance();
			String strippedUrl = currentWebsiteUrl;
			IndexedHelpers.concat("FA stripParameters(", strippedUrl, ")");
			// Drop the query string before reporting the page view
			try {
				final URI uri = new URI(strippedUrl);
				strippedUrl = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment()).toString();
			} catch (Exception e) {
			}
			analytics.sendPageView("/web/?url=", strippedUrl);
		}
		else if (html != null) {
			// Inline HTML has no load progress to show, so the bar is hidden at once.
			rootView.findViewById(IdRes.prgLoading).setVisibility(View.GONE);

			webView.setVerticalScrollbarOverlay(true);

			webView.setVisibility(View.VISIBLE);

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
				}
			});

			final FullScreenWebController fullScreenWebController = new FullScreenWebController();
			// The close callback from the page script is posted to the UI thread, because
			// script-interface calls can arrive on another thread.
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

			final WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webView.addJavascriptInterface(fullScreenWebController, "jsinterface");
			webView.setWebViewClient(new HtmlWebViewClient());
			// The HTML gets a placeholder base address, and its links go through
			// HtmlWebViewClient.
			webView.loadDataWithBaseURL("ignore://this", html, "text/html", "utf-8", "");
		}
		// Tints the spinner for both paths with the current station colour.
		final ProgressBar prgLoading = ((ProgressBar) rootView.findViewById(IdRes.prgLoading));
		if (prgLoading != null)
			prgLoading.getIndeterminateDrawable().setColorFilter(app.getCurrentStationColor(), PorterDuff.Mode.SRC_IN);

		return rootView;
	}
	
	
	public View.OnClickListener onCloseButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			closeFragmentOnTop2();
		}
	};	
	
	public View.OnClickListener onOpenExternalButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// This reads the static address, so on the HTML path it can still hold the last URL
			// any instance opened; a failed launch is ignored.
			if (currentWebsiteUrl == null) {
				return;
			}
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentWebsiteUrl));
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void onDestroyView() {	
		destroyWebView();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Timers are paused before the view, and onResume reverses that order.
		try {
			if (webView != null) {
				webView.pauseTimers();
				webView.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			if (webView != null) {
				webView.onResume();
				webView.resumeTimers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

}
