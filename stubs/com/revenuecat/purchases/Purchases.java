/* Stand-in for RevenueCat purchases (com.revenuecat.purchases, not served): no store behind it; it answers unpaid. */
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;

import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.GetSkusResponseListener;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Purchases {

    private static Purchases sharedInstance;
    private static boolean debugLogsEnabled;
    /** Entitlements a test has granted with grantEntitlementForTest; none otherwise. */
    private static final Map<String, EntitlementInfo> granted = new HashMap<>();

    private final String apiKey;
    private String appUserId;
    private final Map<String, String> attributes = new HashMap<>();

    private Purchases(String apiKey, String appUserId) {
        this.apiKey = apiKey;
        this.appUserId = appUserId;
    }

    public static Purchases configure(Context context, String apiKey) {
        return configure(context, apiKey, null);
    }

    public static Purchases configure(Context context, String apiKey, String appUserId) {
        // The Context goes unused, unlike RevenueCat's configure.
        sharedInstance = new Purchases(apiKey, appUserId);
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.");
        }
        return sharedInstance;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogsEnabled = enabled;
    }

    /** No billing service is reachable here. */
    public static void isBillingSupported(Context context, Callback<Boolean> callback) {
        callback.onReceived(false);
    }

    public static void isFeatureSupported(String feature, Context context, Callback<Boolean> callback) {
        // False for every feature, unlike RevenueCat, which asks Play billing.
        callback.onReceived(false);
    }

    /** Only a test's own call grants an entitlement. */
    public static void grantEntitlementForTest(String identifier) {
        granted.put(identifier, new EntitlementInfo(identifier, true, Store.PLAY_STORE));
    }

    public static void clearEntitlementsForTest() {
        granted.clear();
    }

    public void setAttributes(Map<String, String> attributes) {
        // Kept only in memory; RevenueCat's sends attributes to its backend.
        this.attributes.putAll(attributes);
    }

    public void identify(String appUserId, ReceivePurchaserInfoListener listener) {
        this.appUserId = appUserId;
        listener.onReceived(purchaserInfo());
    }

    public void reset() {
        appUserId = null;
        attributes.clear();
    }

    public void getOfferings(ReceiveOfferingsListener listener) {
        // No current offering here, unlike RevenueCat's.
        listener.onReceived(new Offerings(null, new HashMap<String, Offering>()));
    }

    public void getSubscriptionSkus(List<String> skus, GetSkusResponseListener listener) {
        listener.onError(new PurchasesError(PurchasesErrorCode.StoreProblemError, "The store is not available"));
    }

    public void purchasePackage(Activity activity, Package packageToPurchase, MakePurchaseListener listener) {
        listener.onError(new PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "The store is not available"), false);
    }

    public void restorePurchases(ReceivePurchaserInfoListener listener) {
        listener.onReceived(purchaserInfo());
    }

    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        listener.onReceived(purchaserInfo());
    }

    private PurchaserInfo purchaserInfo() {
        return new PurchaserInfo(new EntitlementInfos(new HashMap<>(granted)));
    }
}
