/*
 * Wraps the RevenueCat Purchases SDK in a lazily created singleton that configures the SDK, caches
 * the latest offerings, SKU details, purchase and purchaser info, and forwards each SDK result to
 * the registered RevenueCatListener instances. init must run first with a non-null API key; until
 * then every other method that calls the SDK returns without doing anything. The SDK answers
 * asynchronously, so the cached fields are set inside the callbacks just before listeners are
 * told, and the getters return whatever the last callback stored, or null before any.
 */
package com.bratebex.listen.model;

import android.app.Activity;
import android.widget.Toast;

import com.bratebex.listen.controller.ListenMainApplication;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.Store;
import com.revenuecat.purchases.interfaces.GetSkusResponseListener;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// Revenue Cat Wrapper
//
public class RevenueCatManager {

	@SuppressWarnings("unused")
	private static final String TAG = RevenueCatManager.class.getSimpleName();
	/**
	 * Attribute key for the brand code sent to RevenueCat by init and login.
	 */
	private static final String BRAND_CODE_TAG = "brandcode";
	/**
	 * Attribute key for the app's user id; logout overwrites it with an empty value.
	 */
	private static final String SHEPHERD_USER_ID_TAG = "shepherd_user_id";

	private static  RevenueCatManager instance;

	/**
	 * Fallback SKU returned by getPremiumSku when no offering product is known.
	 */
	private static final String PREMIUM_SKU = "premium";
	/**
	 * Entitlement identifier checked by isSubscribed and isPlayStorePurchase.
	 */
	private static final String ENTITLEMENT = "premium";
	/**
	 * Number of asynchronous support checks that init starts; onInitComplete fires when
	 * supportChecks reaches it.
	 */
	private static final int SUPPORT_CHECKS = 2;

	/**
	 * Stays null until init receives a key; the public SDK methods use it as their guard against
	 * running before configuration.
	 */
	private String apiKey = null;
	private ListenMainApplication app;

	/**
	 * Copy-on-write list, so a listener may add or remove listeners during a dispatch loop without
	 * a ConcurrentModificationException; the loop sees the list as it was when it started.
	 */
	private CopyOnWriteArrayList<RevenueCatListener> listeners = new CopyOnWriteArrayList<>();

	private Offerings currentOfferings;
	private Offering currentOffering;
	private PurchaserInfo currentPurchaserInfo;
	private List<SkuDetails> currentSkus;
	private Purchase currentPurchase;
	/**
	 * Both support flags start false, so isSubcriptionSupported reports false until the checks
	 * have answered.
	 */
	private boolean billingSupported = false;
	private boolean subscriptionsSupported = false;

	/**
	 * Counts finished support checks since the last init, which resets it before starting them.
	 */
	private int supportChecks = 0;

	// Lazy load instance
	//
	public static RevenueCatManager getInstance() {
		if (instance == null) {
			instance = new RevenueCatManager();
		}
		return instance;
	}

	/**
	 * Keeps the application object, whose settings init reads and which is passed to the SDK as
	 * its context.
	 */
	private RevenueCatManager() {
		app = ListenMainApplication.getInstance();
	}


	// Public methods:
	// ***************
	//

	// Add an event listener for purchases
	//
	public void addEventListener(RevenueCatListener listener) {
		// Duplicate registrations are ignored, so each listener receives every event once.
		if (this.listeners.contains(listener)) {
			return;
		}
		this.listeners.add(listener);
	}



	// Check the available purchase offers
	//
	public void checkOfferings() {
		if (this.apiKey == null) {
			return;
		}
		Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {

			@Override
			public void onError(PurchasesError purchasesError) {
				RevenueCatManager.this.onOfferingsError(purchasesError);
			}

			@Override
			public void onReceived(Offerings offerings) {
				// The offerings are cached even when null, but currentOffering is only refreshed
				// for non-null offerings, so a null result keeps the previous current offering;
				// listeners are notified in both cases.
				RevenueCatManager.this.currentOfferings = offerings;
				if (RevenueCatManager.this.currentOfferings != null) {
					RevenueCatManager.this.currentOffering = RevenueCatManager.this.currentOfferings.getCurrent();
					RevenueCatManager.this.getPremiumSku();
				}
				RevenueCatManager.this.onOfferings(offerings);
			}
		});
	}

	// Check the available purchase subscriptions
	//
	public void checkSubscriptions(List<String> skus) {
		if (this.apiKey == null) {
			return;
		}
		// On success the returned SKU details replace currentSkus before listeners hear of them.
		Purchases.getSharedInstance().getSubscriptionSkus(skus, new GetSkusResponseListener() {

			@Override
			public void onError(PurchasesError purchasesError) {
				RevenueCatManager.this.onSubscriptionsError(purchasesError);
			}

			@Override
			public void onReceived(List<SkuDetails> skuDetails) {
				RevenueCatManager.this.currentSkus = skuDetails;
				RevenueCatManager.this.onSubscriptions(skuDetails);
			}
		});
	}

	// Get error text from error
	//
	public String getErrorText(PurchasesError err) {
		String text;
		// Produces "message [CODE]", where CODE is the enum constant name of the error code.
		text = err.getMessage() + " [" + err.getCode().name() + "]";
		return text;
	}

	// Get the current premium package
	//
	public Package getPremiumPackage() {
		// Takes the first available package of the current offering; gives null when there is no
		// offering or it has no packages.
		if (this.currentOffering != null) {
			List<Package> packages = this.currentOffering.getAvailablePackages();
			if (packages != null && packages.size() > 0) {
				return packages.get(0);
			}
		}
		return null;
	}

	// Get the current premium SKU
	//
	public String getPremiumSku() {
		// Starts from the "premium" fallback and replaces it with the first package's product id
		// only when an offering, a package and its product details all exist.
		String sku = RevenueCatManager.PREMIUM_SKU;
		if (this.currentOffering != null) {
			List<Package> packages = this.currentOffering.getAvailablePackages();
			if (packages != null && packages.size() > 0) {
				SkuDetails details = packages.get(0).getProduct();
				if (details != null) {
					sku = details.getSku();
				}
			}
		}
		return sku;
	}

	// Get current products
	//
	public Offerings getProducts() {
		return this.currentOfferings;
	}

	// Get current purchase
	//
	public Purchase getPurchase() {
		return this.currentPurchase;
	}

	// Get current purchaser info
	//
	public PurchaserInfo getPurchaserInfo() {
		return this.currentPurchaserInfo;
	}

	// Get current subscriptions
	//
	public List<SkuDetails> getSubscriptions() {
		return this.currentSkus;
	}


	// Initialize Revenue Cat
	//
	public void init(String apiKey, String brandCode) {
		// SDK debug logging is switched on each time init runs.
		Purchases.setDebugLogsEnabled(true);
		// The stored user id decides the configuration: with one, the SDK is configured under that
		// app user id and gets both the user id and brand attributes; without one, it is
		// configured anonymously and gets only the brand attribute.
		String userId = app.settings.getString("userIdv9");
		this.apiKey = apiKey;
		if (this.apiKey != null) {
			if (userId != null) {
				HashMap<String, String> attributes = new HashMap<>();
				attributes.put(RevenueCatManager.SHEPHERD_USER_ID_TAG, userId);
				attributes.put(RevenueCatManager.BRAND_CODE_TAG, brandCode);
				Purchases.configure(app, this.apiKey, userId);
				Purchases.getSharedInstance().setAttributes(attributes);
			} else {
				HashMap<String, String> attributes = new HashMap<>();
				attributes.put(BRAND_CODE_TAG, brandCode);
				Purchases.configure(app, this.apiKey);
				Purchases.getSharedInstance().setAttributes(attributes);
			}

			// Reset before the two checks start, so that onInitComplete fires once, after both
			// callbacks have arrived, in whichever order they come.
			this.supportChecks = 0;
			Purchases.isBillingSupported(this.app, this::onBillingSupportChecked);
			Purchases.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS, this.app, this::onSubscriptionSupportChecked);
		}
	}

	/**
	 * Each callback stores its own flag and counts itself, and whichever callback comes second
	 * passes both stored flags to the listeners. For example, billing true and then subscriptions
	 * false takes supportChecks from 0 to 2 and sends (true, false).
	 */
	private void onBillingSupportChecked(Boolean supported) {
		this.billingSupported = supported;
		this.supportChecks++;
		if (this.supportChecks == RevenueCatManager.SUPPORT_CHECKS) {
			onInitComplete(this.billingSupported, this.subscriptionsSupported);
		}
	}

	private void onSubscriptionSupportChecked(Boolean supported) {
		this.subscriptionsSupported = supported;
		this.supportChecks++;
		if (this.supportChecks == RevenueCatManager.SUPPORT_CHECKS) {
			onInitComplete(this.billingSupported, this.subscriptionsSupported);
		}
	}

	// See if subscription is from Play Store purchase
	//
	public boolean isPlayStorePurchase() {
		// Reads the cached purchaser info, which only login, purchase, restore and
		// updatePurchaserInfo refresh; true only when the active entitlements include "premium"
		// and that entitlement's store is the Play Store, false when any step is missing.
		if (this.currentPurchaserInfo != null) {
			EntitlementInfos entitlements = this.currentPurchaserInfo.getEntitlements();
			if (entitlements != null) {
				Map<String, EntitlementInfo> activeEntitlements = entitlements.getActive();
				if (activeEntitlements != null) {
					if (activeEntitlements.containsKey(RevenueCatManager.ENTITLEMENT)) {
						EntitlementInfo entitlementInfo = activeEntitlements.get(RevenueCatManager.ENTITLEMENT);
						if (entitlementInfo != null) {
							return entitlementInfo.getStore().equals(Store.PLAY_STORE);
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * True only after both support checks have answered true.
	 */
	public boolean isSubcriptionSupported() {
		return this.billingSupported && this.subscriptionsSupported;
	}

	// Check if user is entitled to the premium entitlement
	//
	public boolean isSubscribed() {
		// Any exception from the chained lookup yields false, as do null cached info and an
		// inactive entitlement.
		try {
			if (this.currentPurchaserInfo != null) {
				return this.currentPurchaserInfo.getEntitlements().get(RevenueCatManager.ENTITLEMENT).isActive();
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	// Login in to Rev Cat for any purchases
	//
	public void login(String userId, String brandCode) {
		if (this.apiKey == null) {
			return;
		}
		// A null userId does nothing. The attributes are sent before identify, and an identify
		// failure is dispatched through onRestoreError, so listeners see it as a restore failure.
		if (userId != null) {
			HashMap<String, String> attributes = new HashMap<>();
			attributes.put(SHEPHERD_USER_ID_TAG, userId);
			attributes.put(BRAND_CODE_TAG, brandCode);
			Purchases.getSharedInstance().setAttributes(attributes);
			Purchases.getSharedInstance().identify(userId, new ReceivePurchaserInfoListener() {
				@Override
				public void onError(PurchasesError purchasesError) {
					RevenueCatManager.this.onRestoreError(purchasesError);
				}

				@Override
				public void onReceived(PurchaserInfo purchaserInfo) {
					// Cached before onLogin, so listeners can read it through getPurchaserInfo
					// during the callback.
					RevenueCatManager.this.currentPurchaserInfo = purchaserInfo;
					RevenueCatManager.this.onLogin(purchaserInfo);
				}
			});
		}
	}

	// Logout of Rev Cat to reset purchases
	//
	public void logout() {
		if (this.apiKey == null) {
			return;
		}
		HashMap<String, String> attributes = new HashMap<>();
		// The user id attribute is cleared before reset, while the logged-in user is still the
		// current one; this class's cached purchaser info and purchase are not cleared here.
		attributes.put(SHEPHERD_USER_ID_TAG, "");
		Purchases.getSharedInstance().setAttributes(attributes);
		Purchases.getSharedInstance().reset();
	}

	// Make a purchase
	//
	public void makePurchase(Activity parent, final Package purchasePackage) {
		if (this.apiKey == null) {
			return;
		}
		// No return follows the toast, so purchasePackage still runs with a null package; any
		// exception from it reaches the catch, which reports onPurchaseError with a null error and
		// cancelled false, so listeners must accept a null PurchasesError.
		if (purchasePackage == null) {
			Toast.makeText(parent, "Error: No package defined", Toast.LENGTH_LONG).show();
		}
		try {
			Purchases.getSharedInstance().purchasePackage(parent,
							purchasePackage, new MakePurchaseListener() {
						@Override
						public void onCompleted(Purchase purchase, PurchaserInfo purchaserInfo) {
							// The purchase and purchaser info are cached before onPurchase, so
							// listeners can read them through the getters.
							RevenueCatManager.this.currentPurchase = purchase;
							RevenueCatManager.this.currentPurchaserInfo = purchaserInfo;
							RevenueCatManager.this.onPurchase(purchase, purchaserInfo);
						}

						@Override
						public void onError(PurchasesError purchasesError, boolean userCancelled) {
							RevenueCatManager.this.onPurchaseError(purchasesError, userCancelled);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			this.onPurchaseError(null, false);
		}
	}

	// Remove an event listener for purchases
	//
	public void removeEventListener(RevenueCatListener listener) {
		this.listeners.remove(listener);
	}

	// Restore the purchases for the current user
	public void restorePurchases() {
		if (this.apiKey == null) {
			return;
		}
		Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
			@Override
			public void onError(PurchasesError purchasesError) {
				RevenueCatManager.this.onRestoreError(purchasesError);
			}

			@Override
			public void onReceived(PurchaserInfo purchaserInfo) {
				// Cached before onRestore, replacing any purchaser info stored by login or
				// purchase.
				RevenueCatManager.this.currentPurchaserInfo = purchaserInfo;
				RevenueCatManager.this.onRestore(purchaserInfo);
			}
		});
	}

	// Update the current purchaser information
	//
	public void updatePurchaserInfo() {
		if (this.apiKey == null) {
			return;
		}
		// Refreshes the cache silently: no listener is told of success, and errors are ignored,
		// which leaves the previous purchaser info in place.
		Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
			@Override
			public void onError(PurchasesError purchasesError) {
			}

			@Override
			public void onReceived(PurchaserInfo purchaserInfo) {
				RevenueCatManager.this.currentPurchaserInfo = purchaserInfo;
			}
		});
	}

	// Call back to inform that initialisation is complete
	//
	private void onInitComplete(boolean billingSupported, boolean subscriptionsSupported) {
		// The dispatch methods run on whatever thread delivers the SDK callback and call listeners
		// in registration order.
		for (RevenueCatListener listener : this.listeners) {
			listener.onInitComplete(billingSupported, subscriptionsSupported);
		}
	}

	// Call back to inform that login has succeeded
	//
	private void onLogin(PurchaserInfo info) {
		for (RevenueCatListener listener : this.listeners) {
			listener.onLogin(info);
		}
	}

	// Call back to inform any listeners when we get the offerings
	//
	private void onOfferings(Offerings products) {
		for (RevenueCatListener listener : this.listeners) {
			listener.onOfferings(products);
		}
	}

	// Call back to inform any listeners when we get the offering error
	//
	private void onOfferingsError(PurchasesError err) {
		for (RevenueCatListener listener : this.listeners) {
			listener.onOfferingsError(err);
		}
	}

	// Call back to inform any listeners when a puchase has been made
	//
	private void onPurchase(Purchase purchase, PurchaserInfo purchaserInfo) {
		for (RevenueCatListener listener : this.listeners) {
			listener.onPurchase(purchase, purchaserInfo);
		}
	}

	// Call back to inform any listeners when a purchase error has been received
	//
	private void onPurchaseError(PurchasesError err, boolean cancelled) {
		for (RevenueCatListener listener : this.listeners) {
			listener.onPurchaseError(err, cancelled);
		}
	}

	// Call back to inform any listeners when a restore has been received
	//
	private void onRestore(PurchaserInfo details) {
		for (RevenueCatListener listener : this.listeners) {
			listener.onRestore(details);
		}
	}

	// Call back to inform any listeners when a restore purchases error has been received
	//
	private void onRestoreError(PurchasesError err) {
		for (RevenueCatListener listener : this.listeners) {
			listener.onRestoreError(err);
		}
	}

	// Call back to inform any listeners when we get the subscriptions
	//
	private void onSubscriptions(List<SkuDetails> skuDetails) {
		for (RevenueCatListener listener : this.listeners) {
			listener.onSubscriptions(skuDetails);
		}
	}

	// Call back to inform any listeners when we get the subscriptions error
	//
	private void onSubscriptionsError(PurchasesError err) {
		for (RevenueCatListener listener : this.listeners) {
			listener.onSubscriptionsError(err);
		}
	}

	// Revenue Cat Listener
	//
	public interface RevenueCatListener {
		/**
		 * Success callbacks arrive after the manager has stored the matching result, so its
		 * getters already return the new value inside them.
		 */
		void onInitComplete(boolean billingSupported, boolean subscriptionsSupported);
		void onLogin(PurchaserInfo info);
		void onOfferings(Offerings products);
		void onOfferingsError(PurchasesError err);
		void onPurchase(Purchase purchase, PurchaserInfo info);
		void onPurchaseError(PurchasesError err, boolean cancelled);
		void onRestore(PurchaserInfo purchaserInfo);
		void onRestoreError(PurchasesError err);
		void onSubscriptions(List<SkuDetails> skuDetails);
		void onSubscriptionsError(PurchasesError err);
	}

}
