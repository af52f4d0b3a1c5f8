/*
 * Holds the companion ad content for one companion slot and passes it to a weakly held listener.
 * The shared companion manager, reached through CompanionManagerAccess, supplies the current ad
 * and base manager. checkForNewData, initialize and setContent copy the ad's resource, resource
 * type, ad data and manager into the fields, then report them through Listener.onUpdate with the
 * selected companion's click-through, width and height. The click, load-failure, touch and
 * creative-view methods read those same fields, so nothing tied to an ad is reported until a
 * loading method has filled adData and adBaseManager.
 */
package app.webview;

import android.view.MotionEvent;

import com.ad.core.AdSDK;
import com.ad.core.adBaseManager.internal.AdDataImpl;
import com.ad.core.adFetcher.model.ClickTracking;
import com.ad.core.adFetcher.model.CompanionVast;
import com.ad.core.adFetcher.model.Tracking;
import com.ad.core.companion.CompanionResourceType;
import com.ad.core.companion.internal.AdCompanionModelInterface;
import com.ad.core.macro.UrlEventDispatcher;
import com.ad.core.module.AdBaseManagerForModules;
import com.ad.core.module.AdDataForModules;
import com.ad.core.palSdk.PalNonceHandlerInterface;
import com.obleno.common.SDKError;
import com.obleno.common.analytics.AnalyticsCollector;
import com.obleno.common.analytics.AnalyticsCollectorForModules;
import com.obleno.common.analytics.AnalyticsCustomData;
import com.obleno.common.analytics.AnalyticsEvent;
import com.obleno.common.analytics.AnalyticsLifecycle;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import analytics.AnalyticsUtils;

public final class CompanionModel implements AdCompanionModelInterface {
    public AdBaseManagerForModules adBaseManager;
    public AdDataForModules adData;
    /**
     * The resource and its type are copied from whichever ad is taken as new content, and both
     * become null when that ad is null.
     */
    public String companionRes;
    public CompanionResourceType companionResType;
    /**
     * Fixed slot number passed as the first argument of every onUpdate and
     * onInitializationFinished call, so a listener can tell slots apart.
     */
    public final int companionIndex;
    /**
     * Held weakly so this model does not keep the listener alive; each notification dereferences
     * it and skips the call when it was never set or has been cleared.
     */
    public WeakReference<Listener> listener;

    public CompanionModel(int companionIndex) {
        this.companionIndex = companionIndex;
    }

    public static void getAdBaseManagerForModules$obleno_core_release$annotations() {
    }

    public static void getCompanionAdDataForModules$obleno_core_release$annotations() {
    }

    public static void getCompanionRes$obleno_core_release$annotations() {
    }

    public static void getCompanionResType$obleno_core_release$annotations() {
    }

    public static void getListener$obleno_core_release$annotations() {
    }

    @Override // com.ad.core.companion.internal.AdCompanionModelInterface
    public boolean register() {
        CompanionManagerAccess.INSTANCE.getCompanionManager$obleno_core_release().registerCompanionModel$obleno_core_release(this);
        return true;
    }

    @Override // com.ad.core.companion.internal.AdCompanionModelInterface
    public void unregister() {
        CompanionManagerAccess.INSTANCE.getCompanionManager$obleno_core_release().unregisterCompanionModel$obleno_core_release(this);
    }

    @Override // com.ad.core.companion.internal.AdCompanionModelInterface
    public void setListener(Listener listener) {
        // A null listener clears the field instead of wrapping null, so later notifications see no
        // reference and are skipped.
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    @Override // com.ad.core.companion.internal.AdCompanionModelInterface
    public void checkForNewData() {
        AdDataImpl currentAd = CompanionManagerAccess.INSTANCE.getCompanionManager$obleno_core_release().getCurrentAd$obleno_core_release();
        CompanionVast companionVast = null;
        boolean sameCompanion = false;
        // sameCompanion can only become true when the stored ad already has a selected companion
        // equal to the current ad's, so a stored null companion always leads to taking over the
        // current ad.
        if (((this.adData == null || this.adData == null) ? null : this.adData.getSelectedCompanionVast()) != null) {
            if (this.adData != null) {
                companionVast = this.adData.getSelectedCompanionVast();
            }
            CompanionVast companionVast2 = null;
            if (currentAd != null) {
                companionVast2 = currentAd.getSelectedCompanionVast();
            }
            if (Intrinsics.areEqual(companionVast, companionVast2)) {
                sameCompanion = true;
            }
        }
        // Take over the current ad unless the selected companion is unchanged
        if (!sameCompanion) {
            // Taking over happens even when currentAd is null; adData, the resource and its type
            // are then cleared, while adBaseManager is still refreshed from the manager.
            this.adData = currentAd;
            this.companionRes = currentAd == null ? null : currentAd.getCompanionResource();
            this.companionResType = currentAd != null ? currentAd.getCompanionResourceType() : null;
            this.adBaseManager = CompanionManagerAccess.INSTANCE.getCompanionManager$obleno_core_release().getAdBaseManagerForModules$obleno_core_release();
        }
        WeakReference<Listener> weakReference = this.listener;
        Listener listener2 = weakReference == null ? null : weakReference.get();
        if (listener2 != null) {
            int i = this.companionIndex;
            String str = this.companionRes;
            CompanionResourceType companionResourceType = this.companionResType;
            CompanionVast clickThroughVast = this.adData == null ? null : this.adData.getSelectedCompanionVast();
            String companionClickThrough = clickThroughVast == null ? null : clickThroughVast.getCompanionClickThrough();
            CompanionVast selectedCompanionVast = this.adData == null ? null : this.adData.getSelectedCompanionVast();
            Integer num = null;
            Integer width = selectedCompanionVast == null ? null : selectedCompanionVast.getWidth();
            CompanionVast selectedCompanionVast2 = this.adData == null ? null : this.adData.getSelectedCompanionVast();
            if (selectedCompanionVast2 != null) {
                num = selectedCompanionVast2.getHeight();
            }
            // The second argument is true exactly when the fields were just replaced; for example,
            // stored companion A and current companion A gives false and keeps the old content,
            // but the listener is still told, with click-through, width and height read from
            // whatever adData now holds.
            listener2.onUpdate(i, !sameCompanion, str, companionResourceType, companionClickThrough, width, num);
        }
    }

    @Override // com.ad.core.companion.internal.AdCompanionModelInterface
    public void initialize() {
        boolean hasNewData;
        AdDataImpl currentAd = CompanionManagerAccess.INSTANCE.getCompanionManager$obleno_core_release().getCurrentAd$obleno_core_release();
        // Unlike checkForNewData, a missing ad, resource or resource type leaves the previous
        // content in place rather than clearing it, and equal selected companions, including both
        // being null, also count as no new data.
        if (currentAd == null || currentAd.getCompanionResource() == null || currentAd.getCompanionResourceType() == null || Intrinsics.areEqual(this.adData == null ? null : this.adData.getSelectedCompanionVast(), currentAd.getSelectedCompanionVast())) {
            hasNewData = false;
        } else {
            this.companionRes = currentAd.getCompanionResource();
            this.companionResType = currentAd.getCompanionResourceType();
            this.adData = currentAd;
            this.adBaseManager = CompanionManagerAccess.INSTANCE.getCompanionManager$obleno_core_release().getAdBaseManagerForModules$obleno_core_release();
            hasNewData = true;
        }
        WeakReference<Listener> weakReference = this.listener;
        Listener listener3 = weakReference == null ? null : weakReference.get();
        if (listener3 != null) {
            // The initialization-finished callback goes out before the update, and both go out
            // whether or not new data was taken.
            listener3.onInitializationFinished(this.companionIndex);
        }
        WeakReference<Listener> weakReference2 = this.listener;
        Listener listener4 = weakReference2 == null ? null : weakReference2.get();
        if (listener4 != null) {
            int i = this.companionIndex;
            String str = this.companionRes;
            CompanionResourceType companionResourceType = this.companionResType;
            CompanionVast clickThroughVast = this.adData == null ? null : this.adData.getSelectedCompanionVast();
            String companionClickThrough = clickThroughVast == null ? null : clickThroughVast.getCompanionClickThrough();
            CompanionVast selectedCompanionVast = this.adData == null ? null : this.adData.getSelectedCompanionVast();
            Integer width = selectedCompanionVast == null ? null : selectedCompanionVast.getWidth();
            CompanionVast selectedCompanionVast2 = this.adData == null ? null : this.adData.getSelectedCompanionVast();
            listener4.onUpdate(i, hasNewData, str, companionResourceType, companionClickThrough, width, selectedCompanionVast2 == null ? null : selectedCompanionVast2.getHeight());
        }
    }

    @Override // com.ad.core.companion.internal.AdCompanionModelInterface
    public void cleanup() {
        // Performs the same unregistration as unregister; the cached ad fields and listener stay
        // as they are.
        CompanionManagerAccess.INSTANCE.getCompanionManager$obleno_core_release().unregisterCompanionModel$obleno_core_release(this);
    }

    @Override // com.ad.core.companion.internal.AdCompanionModelInterface
    public void notifyMotionEventUp(MotionEvent motionEvent) {
        // Throws when the event is null, before anything is forwarded.
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        // The touch is forwarded only when a base manager is set and it supplies a nonce handler;
        // otherwise it is dropped.
        PalNonceHandlerInterface palNonceHandler = this.adBaseManager == null ? null : this.adBaseManager.getPalNonceHandler();
        if (palNonceHandler != null) {
            palNonceHandler.sendTouch(motionEvent);
        }
    }

    @Override // com.ad.core.companion.internal.AdCompanionModelInterface
    public void fireCompanionClickTrackingUrls() {
        Iterable list;
        if (this.adData != null) {
            CompanionVast selectedCompanionVast = this.adData.getSelectedCompanionVast();
            // Each click-tracking entry of the selected companion is handled in list order, and
            // entries whose value is null or empty are skipped.
            if (!(selectedCompanionVast == null || (list = selectedCompanionVast.getCompanionClickTracking()) == null)) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ClickTracking clickTracking = (ClickTracking) it.next();
                    String value = clickTracking.getValue();
                    if (value == null) {
                        value = "";
                    }
                    String str = value;
                    boolean hasValue = true;
                    if (str.length() <= 0) {
                        hasValue = false;
                    }
                    if (hasValue) {
                        // A fresh map per URL, filled with the default analytics params for the
                        // current manager and ad; the fire-click-tracking event is logged before
                        // the URL itself is dispatched.
                        Map<String, Object> analyticsParams = new LinkedHashMap<>();
                        analyticsParams.putAll(AnalyticsUtils.defaultAnalyticsParams(this.adBaseManager, this.adData, null));
                        AnalyticsLifecycle analyticsLifecycle;
                        AnalyticsCustomData customData;
                        Map<String, Object> params;
                        // Custom data is attached only when the manager, its analytics lifecycle,
                        // that lifecycle's custom data and their params are all non-null;
                        // otherwise the event carries null custom data.
                        AnalyticsEvent analyticsEvent = new AnalyticsEvent("fire-click-tracking", "ADREP", AnalyticsCollector.Level.INFO, analyticsParams, (this.adBaseManager == null || (analyticsLifecycle = this.adBaseManager.getAnalyticsLifecycle()) == null || (customData = analyticsLifecycle.getCustomData()) == null || (params = customData.getParams()) == null) ? null : kotlin.collections.MapsKt.toMap(params));
                        AnalyticsCollectorForModules analytics = AdSDK.INSTANCE.getAnalytics();
                        if (analytics != null) {
                            analytics.log(analyticsEvent);
                        }
                        // The URL goes through macro expansion with the current base manager
                        // before it is fired.
                        UrlEventDispatcher.INSTANCE.fireWithMacroExpansion(str, this.adBaseManager, null, null);
                    }
                }
            }
        }
        // The steps below run even when adData is null or there are no tracking URLs, so a click
        // still reaches the nonce handler when one exists and still logs the view-click event when
        // analytics is available.
        PalNonceHandlerInterface palNonceHandler = this.adBaseManager == null ? null : this.adBaseManager.getPalNonceHandler();
        if (palNonceHandler != null) {
            palNonceHandler.sendAdClick();
        }
        // Reporting the companion click URLs needs both the manager and the ad; without either
        // this step is skipped.
        if (this.adBaseManager != null && this.adData != null) {
            this.adBaseManager.getImpressionsAndTrackingsReporting().reportCompanionClickUrls$obleno_core_release(this.adBaseManager, this.adData);
        }
        Map<String, Object> clickParams = new LinkedHashMap<>();
        clickParams.putAll(AnalyticsUtils.defaultAnalyticsParams(this.adBaseManager, this.adData, null));
        AnalyticsLifecycle analyticsLifecycle;
        AnalyticsCustomData customData;
        Map<String, Object> params;
        AnalyticsEvent clickEvent = new AnalyticsEvent("ad-companion-view-click", "ADREP", AnalyticsCollector.Level.INFO, clickParams, (this.adBaseManager == null || (analyticsLifecycle = this.adBaseManager.getAnalyticsLifecycle()) == null || (customData = analyticsLifecycle.getCustomData()) == null || (params = customData.getParams()) == null) ? null : kotlin.collections.MapsKt.toMap(params));
        AnalyticsCollectorForModules analytics2 = AdSDK.INSTANCE.getAnalytics();
        if (analytics2 != null) {
            analytics2.log(clickEvent);
        }
    }

    @Override // com.ad.core.companion.internal.AdCompanionModelInterface
    public void onContentFailedToLoad(Integer num, String str) {
        AnalyticsLifecycle analyticsLifecycle;
        AnalyticsCustomData customData;
        Map<String, Object> params;
        Map<String, Object> createAnalyticsDataMap = new LinkedHashMap<>();
        createAnalyticsDataMap.putAll(AnalyticsUtils.defaultAnalyticsParams(this.adBaseManager, this.adData, null));
        // error holds the SDK's companion load-failure code as a string, while errorCode carries
        // the caller's numeric code only when one is given.
        createAnalyticsDataMap.put("error", String.valueOf(SDKError.SDKErrorCode.COMPANION_VIEW_FAILED_TO_LOAD_CONTENT.getRawValue()));
        if (num != null) {
            createAnalyticsDataMap.put("errorCode", Integer.valueOf(num.intValue()));
        }
        if (str != null) {
            // take keeps at most the first 200 characters, so a 500-character message is logged as
            // its first 200, and shorter messages pass unchanged.
            createAnalyticsDataMap.put("errorMessage", StringsKt.take(str, 200));
        }
        // Logged at ERROR level, unlike the INFO click events, with custom data attached under the
        // same all-non-null rule as those events.
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("ad-companion-view-load-ad-error", "ADREN", AnalyticsCollector.Level.ERROR, createAnalyticsDataMap, (this.adBaseManager == null || (analyticsLifecycle = this.adBaseManager.getAnalyticsLifecycle()) == null || (customData = analyticsLifecycle.getCustomData()) == null || (params = customData.getParams()) == null) ? null : kotlin.collections.MapsKt.toMap(params));
        AnalyticsCollectorForModules analytics = AdSDK.INSTANCE.getAnalytics();
        if (analytics != null) {
            analytics.log(analyticsEvent);
        }
    }

    @Override // com.ad.core.companion.internal.AdCompanionModelInterface
    public void fireCreatedViewTrackingUrls() {
        // The flag lives on the shared manager, so once any model gets past this check, later
        // calls from any model do nothing while the flag stays set.
        if (!CompanionManagerAccess.INSTANCE.getCompanionManager$obleno_core_release().getHasSentCreateViewEvent$obleno_core_release()) {
            // The flag is set before the null checks, so a call made while the manager or ad is
            // still missing marks the event as sent without reporting anything.
            CompanionManagerAccess.INSTANCE.getCompanionManager$obleno_core_release().createEventHasBeenSent$obleno_core_release();
            if (!(this.adBaseManager == null || this.adData == null)) {
                Double duration = this.adData.getDuration();
                // A missing duration is sent as 0.0, and the report is a CREATIVE_VIEW event under
                // the companion metric with the final flag true.
                this.adBaseManager.getImpressionsAndTrackingsReporting().reportTrackings$obleno_core_release(this.adBaseManager, this.adData, duration == null ? 0.0d : duration.doubleValue(), Tracking.EventType.CREATIVE_VIEW, Tracking.MetricType.COMPANION_AD_METRIC, true);
            }
        }
    }

    public final AdBaseManagerForModules getAdBaseManagerForModules$obleno_core_release() {
        return this.adBaseManager;
    }

    public final AdDataForModules getCompanionAdDataForModules$obleno_core_release() {
        return this.adData;
    }

    public final String getCompanionRes$obleno_core_release() {
        return this.companionRes;
    }

    public final CompanionResourceType getCompanionResType$obleno_core_release() {
        return this.companionResType;
    }

    public final WeakReference<Listener> getListener$obleno_core_release() {
        return this.listener;
    }

    public final void setAdBaseManagerForModules$obleno_core_release(AdBaseManagerForModules adBaseManager) {
        this.adBaseManager = adBaseManager;
    }

    public final void setCompanionAdDataForModules$obleno_core_release(AdDataForModules adData) {
        this.adData = adData;
    }

    public final void setCompanionRes$obleno_core_release(String companionRes) {
        this.companionRes = companionRes;
    }

    public final void setCompanionResType$obleno_core_release(CompanionResourceType companionResType) {
        this.companionResType = companionResType;
    }

    /**
     * Stores the given weak reference directly, whereas setListener wraps a plain listener itself.
     */
    public final void setListener$obleno_core_release(WeakReference<Listener> listener) {
        this.listener = listener;
    }

    /**
     * Replaces every content field from the given ad without comparing selected companions, and
     * reports the change to a live listener with the new-data flag always true.
     */
    public final void setContent$obleno_core_release(AdDataForModules adData, AdBaseManagerForModules adBaseManager) {
        this.adData = adData;
        // A null adData clears the resource and its type, while adBaseManager is still set to the
        // given manager.
        this.companionRes = adData == null ? null : adData.getCompanionResource();
        this.companionResType = adData == null ? null : adData.getCompanionResourceType();
        this.adBaseManager = adBaseManager;
        WeakReference<Listener> weakReference = this.listener;
        Listener listener2 = weakReference == null ? null : weakReference.get();
        if (listener2 != null) {
            int i = this.companionIndex;
            String str = this.companionRes;
            CompanionResourceType companionResourceType = this.companionResType;
            CompanionVast clickThroughVast = this.adData == null ? null : this.adData.getSelectedCompanionVast();
            String companionClickThrough = clickThroughVast == null ? null : clickThroughVast.getCompanionClickThrough();
            CompanionVast selectedCompanionVast = this.adData == null ? null : this.adData.getSelectedCompanionVast();
            Integer width = selectedCompanionVast == null ? null : selectedCompanionVast.getWidth();
            CompanionVast selectedCompanionVast2 = this.adData == null ? null : this.adData.getSelectedCompanionVast();
            listener2.onUpdate(i, true, str, companionResourceType, companionClickThrough, width, selectedCompanionVast2 == null ? null : selectedCompanionVast2.getHeight());
        }
    }
}
