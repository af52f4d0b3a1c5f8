/*
 * Shows companion ad content inside a FrameLayout, using two web views that take turns and a
 * CompanionModel that supplies the data. Attaching to a window initializes the model. Once
 * onInitializationFinished arrives, updateRegistration registers or unregisters the model as
 * visibility, size or alpha change. The model's onUpdate loads the new resource into whichever web
 * view is hidden. When the web client reports a finished load while the view is on screen,
 * showNext swaps the two views, tracking fires and the listener is notified. Detaching unregisters
 * and cleans up the model.
 */
package com.ad.core.companion

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.ad.core.companion.internal.AdCompanionModelInterface
import com.obleno.common.log.DefaultLogger
import java.lang.ref.WeakReference
import kotlin.math.min
import util.dpToPx
import app.webview.AdCompanionWebViewClient
import app.webview.CompanionModel
import app.webview.ContentWebView

class AdCompanionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), AdCompanionModelInterface.Listener {
    @Keep
    interface Listener {
        fun didFailToDisplayAd(adCompanionView: AdCompanionView?, error: Error?)
        fun didDisplayAd(adCompanionView: AdCompanionView)
        fun didEndDisplay(adCompanionView: AdCompanionView)
        fun onRenderProcessGone(adCompanionView: AdCompanionView?, didCrash: Boolean)
        fun willLoadAd(adCompanionView: AdCompanionView?)

        /**
         * @param adCompanionView The companion view
         * @param uri A [Uri] value
         * @return TRUE if intent should not be executed.
         */
        fun shouldOverrideClickThrough(adCompanionView: AdCompanionView?, uri: Uri?): Boolean

        /**
         * Called only when shouldOverrideClickThrough returned false, just before the ACTION_VIEW
         * intent is started.
         */
        fun willLeaveApplication(adCompanionView: AdCompanionView?)
    }

    /**
     * The pre-increment makes the first view's id 1, the next 2, and so on. The id is passed to
     * CompanionModel.
     */
    val companionId: Int = ++mNextCompanionId
    var listener: Listener? = null
    /**
     * Set once a load finishes while visible. clearContent reads it so didEndDisplay fires once
     * per displayed ad.
     */
    private var viewHasContent = false
    /**
     * True only for STATIC resources, where any tap opens the click-through. Other types reach
     * openClickThrough only through the web client's onClick.
     */
    private var clickThroughEnabled = false
    @VisibleForTesting
    internal var clickThroughUrlString: String? = null
    @VisibleForTesting
    internal var frontWebView: ContentWebView? = null
    @VisibleForTesting
    internal var backWebView: ContentWebView? = null
    /**
     * The web view currently shown. Every load targets the other one, so new content stays hidden
     * until showNext.
     */
    private var visibleWebView: ContentWebView? = null
    /**
     * One shared instance is reused by both web views and by clearContent.
     */
    private val fullSizeParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    @VisibleForTesting
    internal var contentWidth: Int? = null
    @VisibleForTesting
    internal var contentHeight: Int? = null

    // Lifecycle
    private fun updateRegistration() {
        // Nothing registers before the model reports initialization; onInitializationFinished
        // calls this again.
        if (!ipcInitializationDone) {
            return
        }
        // The model stays registered only while shown with non-zero alpha and size.
        // checkForNewData runs on every qualifying call, even when already registered.
        if (isShown && alpha > 0 && width > 0 && height > 0) {
            companionModel.checkForNewData()
            if (!isRegistered) {
                // Stores register()'s result, so a false result is retried on the next visibility,
                // size or alpha change.
                isRegistered = companionModel.register()
            }
        } else {
            if (isRegistered) {
                isRegistered = false
                companionModel.unregister()
            }
        }
    }

    // Model
    @VisibleForTesting
    internal val companionModel: CompanionModel = CompanionModel(companionId)
    @VisibleForTesting
    internal var isRegistered = false
    @VisibleForTesting
    internal var ipcInitializationDone = false

    /**
     * Unregisters without checking isRegistered, then cleans up. A later attach calls initialize
     * again.
     */
    fun lifecycleOnDestroy() {
        isRegistered = false
        companionModel.unregister()
        companionModel.cleanup()
    }

    // AdCompanionModelInterface.Listener
    override fun onInitializationFinished(companionId: Int) {
        ipcInitializationDone = true
        updateRegistration()
    }

    /**
     * With shouldUpdate false the whole update is ignored. A null resource or type clears content
     * instead of loading.
     */
    override fun onUpdate(
        companionId: Int,
        shouldUpdate: Boolean,
        companionResource: String?,
        companionResourceType: CompanionResourceType?,
        companionClickThrough: String?,
        companionWidth: Int?,
        companionHeight: Int?
    ) {
        DefaultLogger.d(TAG, "onUpdate: [${this.companionId}] companionResourceType = $companionResourceType")
        if (shouldUpdate) {
            clickThroughUrlString = companionClickThrough?.trim()
            if (companionResource != null && companionResourceType != null) {
                contentWidth = companionWidth
                contentHeight = companionHeight
                // childCount is zero on the first update and after clearContent. A web view nulled
                // by a render-process loss is skipped by let.
                if (childCount == 0) {
                    frontWebView?.let { addView(it) }
                    backWebView?.let { addView(it) }
                }
                // Before the first layout, getWidth() is 0. A 300x250 content then scales by
                // min(0/300, 0/250) = 0 to 0x0, and onLayout later recomputes with the real size.
                setWebViewLayoutParams(getWidth(), getHeight())
                clickThroughEnabled = false
                // FIRST_RESOURCE_AVAILABLE falls into the empty branch and loads nothing.
                when (companionResourceType) {
                    CompanionResourceType.HTML -> loadHtmlData(companionResource)
                    CompanionResourceType.IFRAME -> loadIFrame(companionResource)
                    CompanionResourceType.STATIC -> {
                        clickThroughEnabled = true
                        loadUrl(companionResource)
                    }
                    else -> {}
                }
            } else {
                clearContent()
            }
        }
    }

    /**
     * Each web view gets its own client. The listener is held weakly, but webClientListener is a
     * field of this view, so it lives as long as the view.
     */
    private fun createWebView(context: Context): ContentWebView {
        val client = AdCompanionWebViewClient()
        client.listener = WeakReference(webClientListener)
        return ContentWebView(context, client)
    }

    /**
     * If the converted content fits, it is centered at that size. Otherwise it is scaled from dp
     * values against pixel sizes: a 400x1000 px view with 300x250 content gives scale min(1.333,
     * 4) = 1.333, so 400.5 becomes 400 and 333.8 becomes 333.
     */
    private fun setWebViewLayoutParams(viewWidth: Int, viewHeight: Int) {
        DefaultLogger.d(TAG, "setWebViewLayoutParams: contentWidth = $contentWidth, contentHeight = $contentHeight")
        val currentLayoutParams = frontWebView?.getLayoutParams()
        var newLayoutParams: FrameLayout.LayoutParams = fullSizeParams
        if (contentWidth != null && contentHeight != null && contentWidth!! > 0 && contentHeight!! > 0) {
            val contentWidthPx = context.dpToPx(contentWidth!!)
            val contentHeightPx = context.dpToPx(contentHeight!!)
            DefaultLogger.d(TAG, "setWebViewLayoutParams: viewWidth = $viewWidth, viewHeight = $viewHeight")
            DefaultLogger.d(TAG, "setWebViewLayoutParams: contentWidthPx = $contentWidthPx, contentHeightPx = $contentHeightPx")
            if (contentWidthPx <= viewWidth && contentHeightPx <= viewHeight) {
                newLayoutParams = FrameLayout.LayoutParams(
                    contentWidthPx, contentHeightPx, Gravity.CENTER
                )
            } else {
                val scale = min(viewWidth / contentWidth!!.toDouble(), viewHeight / contentHeight!!.toDouble())
                val scaledContentWidthPx = (scale * contentWidth!! + 0.5).toInt()
                val scaledContentHeightPx = (scale * contentHeight!! + 0.5).toInt()
                DefaultLogger.d(TAG,"setWebViewLayoutParams: scaledContentWidthPx = $scaledContentWidthPx, scaledContentHeightPx = $scaledContentHeightPx")
                newLayoutParams = FrameLayout.LayoutParams(
                    scaledContentWidthPx, scaledContentHeightPx, Gravity.CENTER)
            }
        }
        // Params are reassigned only when width or height differ, so repeated onLayout calls with
        // the same size do not request layout again.
        if ((currentLayoutParams == null) || newLayoutParams.width != currentLayoutParams.width || newLayoutParams.height != currentLayoutParams.height) {
            // Does this actually cause a layout pass?
            frontWebView?.layoutParams = newLayoutParams
            backWebView?.layoutParams = newLayoutParams
            // A zero delay still posts to the main looper, so requestLayout runs after the current
            // layout pass returns rather than inside it.
            Handler(Looper.getMainLooper()).postDelayed({
                frontWebView?.requestLayout()
                backWebView?.requestLayout()
            }, 0)
        }
    }

    // WebView Listener
    @VisibleForTesting
    internal val webClientListener = object : AdCompanionWebViewClient.ContentListener {
        override fun onContentStartedLoading() {
            listener?.willLoadAd(this@AdCompanionView)
        }

        override fun onClick(url: Uri) {
            openClickThrough(url)
        }

        // If e is null, toString() on the null description yields the text "null" for both the
        // model and the Error message.
        override fun onContentFailedToLoad(e: WebResourceError?) {
            companionModel.onContentFailedToLoad(e?.errorCode, e?.description.toString())
            listener?.didFailToDisplayAd(this@AdCompanionView, Error(e?.description.toString()))
        }

        // When the view is not on screen, the loaded web view stays hidden. No tracking fires and
        // viewHasContent stays unchanged.
        override fun onContentLoaded() {
            if (!isVisible()) {
                return
            }
            listener?.didDisplayAd(this@AdCompanionView)
            viewHasContent = true
            companionModel.fireCreatedViewTrackingUrls()
            showNext()
        }

        // Both web views are dropped and not recreated here. Later loads, swaps and layout calls
        // do nothing through the safe calls.
        override fun onRenderProcessGone(didCrash: Boolean) {
            removeView(frontWebView)
            frontWebView = null
            removeView(backWebView)
            backWebView = null
            listener?.onRenderProcessGone(this@AdCompanionView, didCrash)
        }
    }

    // Click Handling
    private fun openClickThrough(url: Uri) {
        // Click tracking fires before the listener is consulted, so clicks the listener overrides
        // are still tracked.
        companionModel.fireCompanionClickTrackingUrls()
        listener?.let { listener ->
            if (listener.shouldOverrideClickThrough(this, url)) {
                return
            }
            listener.willLeaveApplication(this)
        }
        val intent = Intent(Intent.ACTION_VIEW, url)
        // NEW_TASK lets the intent start from a context that is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // A URI no installed app can handle is only logged; no listener callback reports it.
            DefaultLogger.d(TAG, "openClickThrough: no activity for $url")
        }
    }

    // Helpers
    private fun isVisible(): Boolean {
        // A view counts as visible only if it is shown, not transparent and non-empty. Its global
        // visible rect must also overlap the full display bounds from the system resources.
        var viewIsVisible = isShown && (alpha != 0f) && (width != 0) && (height != 0)
        if (viewIsVisible) {
            val locationOnScreen = Rect()
            viewIsVisible = getGlobalVisibleRect(locationOnScreen) &&
                    Rect.intersects(
                        locationOnScreen,
                        Rect(
                            0, 0,
                            Resources.getSystem().displayMetrics.widthPixels,
                            Resources.getSystem().displayMetrics.heightPixels
                        )
                    )
        }
        return viewIsVisible
    }

    // Swaps the visible web view with the one that just loaded new content
    private fun showNext() {
        // Loads always went into the view that was not visible, so flipping here reveals the
        // freshly loaded one. Starting from back, the first load goes to front and this shows
        // front.
        visibleWebView = if (visibleWebView == frontWebView) {
            backWebView?.visibility = VISIBLE
            frontWebView?.visibility = GONE
            backWebView
        } else {
            frontWebView?.visibility = VISIBLE
            backWebView?.visibility = GONE
            frontWebView
        }
    }

    /**
     * Both web views leave the hierarchy but are kept, so the next onUpdate re-adds them.
     * visibleWebView is left as it was.
     */
    fun clearContent() {
        if (viewHasContent) {
            listener?.didEndDisplay(this)
            viewHasContent = false
        }
        removeAllViews()
        frontWebView?.visibility = GONE
        backWebView?.visibility = GONE
        frontWebView?.layoutParams = fullSizeParams
        backWebView?.layoutParams = fullSizeParams
        contentWidth = null
        contentHeight = null
    }

    /**
     * A null base URL loads the markup without an origin URL. It goes into the hidden view.
     */
    internal fun loadHtmlData(htmlData: String) {
        (if (visibleWebView == frontWebView) backWebView else frontWebView)?.loadDataWithBaseURL(
            null, htmlData, "text/html; charset=UTF-8;", null, null)
    }

    /**
     * Same path as loadHtmlData; IFRAME markup also loads into the hidden view.
     */
    internal fun loadIFrame(iFrameData: String) {
        (if (visibleWebView == frontWebView) backWebView else frontWebView)?.loadDataWithBaseURL(
            null, iFrameData, "text/html; charset=UTF-8;", null, null)
    }

    internal fun loadUrl(urlString: String) {
        (if (visibleWebView == frontWebView) backWebView else frontWebView)?.loadUrl(urlString)
    }

    // Overrides
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach. Registration waits for the model's onInitializationFinished.
        companionModel.initialize()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleOnDestroy()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_UP -> {
                    companionModel.notifyMotionEventUp(ev)
                    // Only ACTION_UP is inspected. Returning false lets the web views still get
                    // every event.
                    if (clickThroughEnabled && !clickThroughUrlString.isNullOrEmpty()) {
                        openClickThrough(Uri.parse(clickThroughUrlString))
                    }
                }
            }
        }
        return false // Allow the event to propagate
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Params are set before super.onLayout positions the children, using the size this view
        // was just given.
        setWebViewLayoutParams(right-left, bottom-top)
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Called when alpha changes, so fading the view in or out re-evaluates registration.
     */
    override fun onSetAlpha(alpha: Int): Boolean {
        val returned = super.onSetAlpha(alpha)
        updateRegistration()
        return returned
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateRegistration()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateRegistration()
    }

    /**
     * After this, registration resumes only when onInitializationFinished arrives again.
     */
    fun reconnect() {
        // The flag is reset first and the model is unregistered before it is cleaned up and
        // initialized again.
        ipcInitializationDone = false
        if (isRegistered) {
            isRegistered = false
            companionModel.unregister()
        }
        companionModel.cleanup()
        companionModel.initialize()
    }

    companion object {
        private val TAG = AdCompanionView::class.java.simpleName
        /**
         * Matched as a substring of attribute names, so android:background counts.
         */
        private const val ATTRIBUTE_BACKGROUND = "background"
        /**
         * Shared by every instance and only ever incremented.
         */
        private var mNextCompanionId = 0
    }

    /**
     * Kotlin runs initializers in declaration order, so this block must stay after companionModel
     * and webClientListener, which it uses.
     */
    init {
        companionModel.setListener(this)
        frontWebView = createWebView(context)
        backWebView = createWebView(context)
        frontWebView?.layoutParams = fullSizeParams
        backWebView?.layoutParams = fullSizeParams
        backWebView?.visibility = GONE
        frontWebView?.visibility = GONE
        frontWebView?.setBackgroundColor(Color.TRANSPARENT)
        backWebView?.setBackgroundColor(Color.TRANSPARENT)
        // Starting with back as visible makes the first load go into front.
        visibleWebView = backWebView

        var containsBackground = false
        attrs?.let { attributeSet ->
            for (i in 0 until attributeSet.attributeCount) {
                if (attributeSet.getAttributeName(i).contains(ATTRIBUTE_BACKGROUND)) {
                    containsBackground = true
                    break
                }
            }
        }
        // Without any background attribute in the layout XML, the view defaults to white behind
        // its transparent web views.
        if (!containsBackground) {
            setBackgroundColor(Color.WHITE)
        }
    }
}
