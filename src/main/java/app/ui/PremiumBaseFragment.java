/*
 * Shared base for the premium purchase bottom sheets. Subclasses inflate rootView, then call
 * bindPremiumInfo to fill the texts from the app's premium info feed and wire the buy, restore and
 * dismiss buttons; they may also call setupCarousel to show a horizontal carousel of stations or
 * shows. A logged-in user goes straight to RevenueCatManager to buy. Otherwise login opens with
 * request code 1234, and onActivityResult then confirms premium, resumes the purchase or reports a
 * cancel. A successful purchase or restore starts the premium status feed with this fragment as
 * observer, and update then refreshes playback and closes the sheet.
 */
package app.ui;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import app.adapters.CarouselAdapter;
import app.api.Analytics;
import app.api.ImageLoader;
import app.api.SerendipityManager;
import app.res.R;
import app.widget.ExpandedBottomSheetFragment;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.BrowserActivity;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.PremiumStatusItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.view.CenterZoomLayoutManager;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Abstract base fragment to manage premium purchase activities and UI
 * funcitonality. Contains shared UI and functionality across all premium
 * fragments.
 */
public abstract class PremiumBaseFragment extends ExpandedBottomSheetFragment implements RevenueCatManager.RevenueCatListener, Observer {

	public static final String TAG = PremiumBaseFragment.class.getSimpleName();

	/**
	 * Application singleton. Subclass constructors assign it before any view exists, and most
	 * methods here use it without a null check.
	 */
	public ListenMainApplication app = null;
	/**
	 * Inflated layout, set by subclasses in onCreateView. bindPremiumInfo and setupCarousel find
	 * every view through it, so it must be assigned before either runs.
	 */
	public View rootView;

	// Show highlight items
	public RecyclerView recyclerView;
	public CarouselAdapter carouselAdapter;
	public CenterZoomLayoutManager layoutManager;
	/**
	 * List backing the carousel, stored by setupCarousel. The scroll listener indexes into it by
	 * adapter position modulo its size.
	 */
	public List<Object> items;
	/**
	 * Created in setupCarousel. It finds the view nearest the centre once scrolling stops.
	 */
	public SnapHelper snapHelper;

	public ImageView nowPlayingImage;
	public TextView nowPlayingStation;
	public TextView nowPlayingTrack;
	public TextView nowPlayingArtist;

	/**
	 * Terms link resolved in bindPremiumInfo. UrlSpan compares clicked URLs to it to pick the
	 * browser title, and it stays null if resolving it throws.
	 */
	public String termsUrl = null;

	/**
	 * Prompt purchase click listener
	 */
	public View.OnClickListener purchaseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The label records whether the user saw the trial or the paid offer, using the same
			// test as the button text chosen in bindPremiumInfo.
			Analytics.getInstance().sendEvent("premium_prompt", "button", isTrialEligible() ? "Trial" : "Payment", 1L);
			// A purchase needs a signed-in account, so a logged-out user goes to login first.
			// onActivityResult picks up request 1234 and continues the flow.
			if (app.isUserLoggedIn())
				RevenueCatManager.getInstance().makePurchase(getActivity(), RevenueCatManager.getInstance().getPremiumPackage());
			else {
				Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
				loginIntent.putExtra("fromSettings", true);
				loginIntent.putExtra("showPremiumFlow", true);
				startActivityForResult(loginIntent, 1234);
			}
		}
	};

	/**
	 * Already subscribed click listener, opens login
	 */
	public View.OnClickListener restoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same login intent and request code as the purchase path, so onActivityResult handles
			// it the same way, including starting a purchase if the signed-in account is not
			// premium.
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			loginIntent.putExtra("fromSettings", true);
			loginIntent.putExtra("showPremiumFlow", true);
			startActivityForResult(loginIntent, 1234);
		}
	};

	/**
	 * Prompt dismiss click listener
	 */
	public View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * Carousel scroll listener
	 */
	public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}

		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state) {
			super.onScrollStateChanged(recyclerView, state);
			// Binding waits until the carousel settles, so the header image and text follow the
			// snapped item rather than each frame of the scroll.
			if (state == RecyclerView.SCROLL_STATE_IDLE) {
				View centerView = snapHelper.findSnapView(layoutManager);
				if (centerView != null) {
					// Adapter positions go past the list size, so modulo maps them back. With five
					// items, position 501 maps to index 1.
					int centerViewPosition = layoutManager.getPosition(centerView) % items.size();
					Object item = items.get(centerViewPosition);
					if (item != null) {
						if (item instanceof StationListItem) {
							bindStationItem((StationListItem) item);
						} else if (item instanceof ShowItem) {
							bindShowItem((ShowItem) item);
						}
					}
				}
			}
		}
	};

	/**
	 * Update the now playing background image and episode or station info.
	 * Used in carousel after item selected.
	 *
	 * @param item
	 */
	public final void bindShowItem(ShowItem item) {

		// Center crop is applied first, then o4.b_2 with arguments 25 and 3, as one combined
		// bitmap transform on the highlighted image.
		MultiTransformation multiTransform = new MultiTransformation<>(new CenterCrop(), new o4.b_2(25, 3));

		ImageLoader.with(app)
				.load(item.getHighlightedImageUrl())
				.centerCrop()
				.transition(DrawableTransitionOptions.withCrossFade())
				.apply(RequestOptions.bitmapTransform(multiTransform))
				.into(nowPlayingImage);

		// A show has no station line, so it is hidden here; bindStationItem makes it visible again
		// when a station is selected.
		nowPlayingStation.setVisibility(View.GONE);
		nowPlayingTrack.setText(item.title);
		StringBuilder episodeText = new StringBuilder();
		episodeText.append(item.numAudibles).append(" ");
		// Singular only when the count is exactly 1. A count of 1 gives "1 " plus the singular
		// word, while 0 or 3 use the plural.
		episodeText.append(item.numAudibles == 1 ? app.getLanguageString("episode_singular") : app.getLanguageString("episodes_plural"));
		nowPlayingArtist.setText(episodeText.toString());
	}

	/**
	 * Update the now playing background image and station or track info.
	 * Used in carousel after item selected.
	 *
	 * @param item
	 */
	public final void bindStationItem(StationListItem item) {

		MultiTransformation multiTransform = new MultiTransformation<>(new CenterCrop(), new o4.b_2(25, 3));

		// Loads the station's current now-playing artwork, with the same crop, transform and
		// cross-fade as shows.
		ImageLoader.with(app)
				.load(item.stationNowPlaying.nowPlayingImage)
				.centerCrop()
				.transition(DrawableTransitionOptions.withCrossFade())
				.apply(RequestOptions.bitmapTransform(multiTransform))
				.into(nowPlayingImage);

		// Shown again here because bindShowItem may have hidden it for an earlier carousel item.
		nowPlayingStation.setVisibility(View.VISIBLE);
		nowPlayingStation.setText(item.stationName);
		nowPlayingTrack.setText(item.stationNowPlaying.nowPlayingTrack);
		nowPlayingArtist.setText(item.stationNowPlaying.nowPlayingArtist);

	}

	/**
	 * Returns if trial option is available, or no previous subscription
	 * an no paymentSource/expiresAt attributes indicating this.
	 *
	 * @return true if trial is available
	 */
	public final boolean isTrialEligible() {
		// Defaults to false, so a missing app or init feed reports the user as not eligible.
		boolean trialEligible = false;
		if (app != null && app.initFeed != null) {
			PremiumStatusItem statusItem = app.initFeed.getUserPremiumStatus();
			// A status item with a null state, any state other than "inactive", a payment source
			// or an expiry blocks the trial. A null status item, or one that is "inactive" with no
			// payment source and no expiry, allows it.
			if (statusItem != null && (statusItem.state == null ||
					!statusItem.state.equals("inactive") ||
					statusItem.paymentSource != null ||
					statusItem.expiresAt != null))
				trialEligible = false;
			else
				trialEligible = true;
		}
		return trialEligible;
	}

	/**
	 * Basic carousel setup. Some attributes and bindings are universal so
	 * can be controlled in this class.
	 * Called by fragment that knows the Station or an Episode passed in to
	 * the constructor.
	 *
	 * @param items List of Station or Episode items.
	 * @param currentIndex The index of the chosen Station or Episode that
	 *                     should be set initially/centred.
	 */
	public void setupCarousel(List<Object> items, int currentIndex) {

		this.items = items;
		// Multiplier that puts the starting adapter position a hundred list lengths in.
		int offset = 100;
		// An empty list hides the whole carousel. In that case recyclerView, snapHelper and the
		// now playing views are left unset, because they are only created on the non-empty path.
		if (items.size() == 0) {
			rootView.findViewById(R.id.lytPremiumCarousel).setVisibility(View.GONE);
		} else {
			// -1, meaning the item was not found, falls back to the first item.
			if (currentIndex == -1)
				currentIndex = 0;

			// The carousel views are looked up only here, so bindShowItem and bindStationItem
			// depend on setupCarousel having run.
			recyclerView = rootView.findViewById(R.id.recItems);
			nowPlayingImage = rootView.findViewById(R.id.imgNowPlaying);
			nowPlayingStation = rootView.findViewById(R.id.txtNowPlayingStation);
			nowPlayingTrack = rootView.findViewById(R.id.txtNowPlayingTrack);
			nowPlayingArtist = rootView.findViewById(R.id.txtNowPlayingArtist);

			carouselAdapter = new CarouselAdapter();
			layoutManager = new CenterZoomLayoutManager(app);
			layoutManager.setOrientation(RecyclerView.HORIZONTAL);
			recyclerView.setHasFixedSize(false);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(carouselAdapter);
			recyclerView.addOnScrollListener(scrollListener);
			snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
			// The scroll listener is already attached and asks this helper for the centred view
			// each time scrolling becomes idle.
			snapHelper.attachToRecyclerView(recyclerView);

			// The list is submitted, then the layout jumps to items.size() * 100 + currentIndex -
			// 1. With five items and index 2 that is 501, which the scroll listener's modulo maps
			// to index 1.
			carouselAdapter.submitList(items);
			// Set the initially selected item
			layoutManager.scrollToPosition(items.size() * offset + currentIndex - 1);
			// Slight scroll shortly after the initial positioning
			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A two-pixel smooth scroll after 100 ms takes the list through a scroll and
					// back to idle. That lets the snap helper settle on an item and the scroll
					// listener bind it.
					recyclerView.smoothScrollBy(2,0);
				}
			}, 100);

			// Bind initial item
			Object item = items.get(currentIndex);
			item.toString();
			// The header is bound directly from the chosen index, so it shows content before any
			// scroll event arrives.
			if (item instanceof StationListItem) {
				bindStationItem((StationListItem) item);
			} else if (item instanceof ShowItem) {
				bindShowItem((ShowItem) item);
			}

		}

	}

	/**
	 * URL Span class, extends ClickableSpan.
	 * Opens the terms or privacy link in BrowserActivity.
	 */
	public class UrlSpan extends ClickableSpan {

		public String url;

		public UrlSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View view) {

			// Opens the link in BrowserActivity rather than through the system handler that a
			// plain URLSpan would use.
			Intent intent = new Intent(getActivity(), BrowserActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("showControls", false);
			// Only an exact match with termsUrl gets the terms title. Every other URL gets the
			// privacy title, including any URL when termsUrl is null.
			if (url.equals(termsUrl))
				intent.putExtra("title", app.getLanguageString("settings_account_terms"));
			else
				intent.putExtra("title", app.getLanguageString("settings_account_privacy"));
			intent.putExtra("appTint", true);

			startActivity(intent);

		}
	}

	/**
	 * Bind dynamic content from InitFeed and format as necessary.
	 *
	 * @param subInfoTextColor Color of subscription info text, depends on the
	 *                         dialog background.
	 */
	public void bindPremiumInfo(int subInfoTextColor) {

		// Without an info feed or item, the texts stay as inflated, but the click listeners at the
		// end are still attached.
		if (app != null && app.premiumInfoFeed != null) {
			PremiumInfoItem infoItem = app.premiumInfoFeed.getPremiumInfoItem();
			if (infoItem != null) {

				// Header
				TextView txtPremiumDialogHeader = rootView.findViewById(R.id.txtPremiumHeader);
				txtPremiumDialogHeader.setText(Html.fromHtml(infoItem.premiumHeaderGeneric));
				// Copies whatever content description rootView has at this moment; the subclasses
				// shown set rootView's description only after this call.
				txtPremiumDialogHeader.setContentDescription(rootView.getContentDescription());

				// Benefits (up to 5)
				if (infoItem.premiumBenefit1 != null && !infoItem.premiumBenefit1.isEmpty()) {
					TextView txtPremiumBenefit1 = rootView.findViewById(R.id.txtPremiumBenefit1);
					txtPremiumBenefit1.setText(Html.fromHtml(infoItem.premiumBenefit1));
				} else {
					rootView.findViewById(R.id.lytPremiumBenefit1).setVisibility(View.GONE);
				}
				if (infoItem.premiumBenefit2 != null && !infoItem.premiumBenefit2.isEmpty()) {
					TextView txtPremiumBenefit2 = rootView.findViewById(R.id.txtPremiumBenefit2);
					txtPremiumBenefit2.setText(Html.fromHtml(infoItem.premiumBenefit2));
				} else {
					rootView.findViewById(R.id.lytPremiumBenefit2).setVisibility(View.GONE);
				}
				if (infoItem.premiumBenefit3 != null && !infoItem.premiumBenefit3.isEmpty()) {
					TextView txtPremiumBenefit3 = rootView.findViewById(R.id.txtPremiumBenefit3);
					txtPremiumBenefit3.setText(Html.fromHtml(infoItem.premiumBenefit3));
				} else {
					rootView.findViewById(R.id.lytPremiumBenefit3).setVisibility(View.GONE);
				}
				if (infoItem.premiumBenefit4 != null && !infoItem.premiumBenefit4.isEmpty()) {
					TextView txtPremiumBenefit4 = rootView.findViewById(R.id.txtPremiumBenefit4);
					txtPremiumBenefit4.setText(Html.fromHtml(infoItem.premiumBenefit4));
				} else {
					rootView.findViewById(R.id.lytPremiumBenefit4).setVisibility(View.GONE);
				}
				if (infoItem.premiumBenefit5 != null && !infoItem.premiumBenefit5.isEmpty()) {
					TextView txtPremiumBenefit5 = rootView.findViewById(R.id.txtPremiumBenefit5);
					txtPremiumBenefit5.setText(Html.fromHtml(infoItem.premiumBenefit5));
				} else {
					rootView.findViewById(R.id.lytPremiumBenefit5).setVisibility(View.GONE);
				}

				// Footer
				TextView txtPremiumFooter = rootView.findViewById(R.id.txtPremiumFooter);
				txtPremiumFooter.setText(Html.fromHtml(infoItem.premiumFooter));

				// Button
				TextView txtButtonTitle = (TextView) rootView.findViewById(R.id.txtButtonTitle);
				// Both the button label and its accessibility text, which appends a suffix, follow
				// the trial test.
				if (isTrialEligible()) {
					txtButtonTitle.setText(infoItem.premiumButtonTrial);
					rootView.findViewById(R.id.lytButton).setContentDescription(infoItem.premiumButtonTrial + " " + app.getLanguageString("access_suffix_button"));
				} else {
					txtButtonTitle.setText(infoItem.premiumButtonActivate);
					rootView.findViewById(R.id.lytButton).setContentDescription(infoItem.premiumButtonActivate + " " + app.getLanguageString("access_suffix_button"));
				}
				txtButtonTitle.setTextColor(getResources().getColor(R.color.white));

				Button btnDismiss = rootView.findViewById(R.id.btnDismiss);
				btnDismiss.setText(infoItem.premiumButtonDismiss);

				TextView txtPremiumRestore = rootView.findViewById(R.id.txtPremiumRestore);
				// The restore link appears only for logged-out users, since all it does is open
				// login.
				if (!app.isUserLoggedIn()) {
					txtPremiumRestore.setVisibility(View.VISIBLE);
					txtPremiumRestore.setText(app.getLanguageString("premium_dialog_already_subscribed"));
					txtPremiumRestore.setOnClickListener(restoreClickListener);
				} else
					txtPremiumRestore.setVisibility(View.GONE);

				// Sub Info and clickable links
				TextView txtPremiumTermsInfo = rootView.findViewById(R.id.txtPremiumTermsInfo);
				// The terms template holds #TERMS_URL# and #PRIVACY_URL# placeholders. If a lookup
				// or replacement throws, the exception is swallowed and the text keeps whatever
				// replacements were already made.
				String subscriptionText = app.getLanguageString("premium_dialog_terms_info");
				try {
					termsUrl = app.getTermsUrl();
					subscriptionText = subscriptionText.replace("#TERMS_URL#", termsUrl);
					subscriptionText = subscriptionText.replace("#PRIVACY_URL#", app.getPrivacyUrl());
				} catch (Exception ex) { }

				txtPremiumTermsInfo.setText(Html.fromHtml(subscriptionText));
				txtPremiumTermsInfo.setTextColor(subInfoTextColor);
				// LinkMovementMethod is needed for clickable spans in a TextView to receive taps.
				txtPremiumTermsInfo.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence currentText = txtPremiumTermsInfo.getText();
				if (currentText instanceof Spannable) {
					int end = currentText.length();
					Spannable spannableText = (Spannable) txtPremiumTermsInfo.getText();
					URLSpan[] spans = spannableText.getSpans(0, end, URLSpan.class);
					// Rebuilds the text. clearSpans drops every span from the HTML, including
					// styling, and then each original link range gets a UrlSpan so taps go through
					// UrlSpan.onClick.
					SpannableStringBuilder strBuilder = new SpannableStringBuilder(currentText);
					strBuilder.clearSpans();
					for(URLSpan item : spans) {
						UrlSpan myLink = new UrlSpan(item.getURL());
						strBuilder.setSpan(myLink, spannableText.getSpanStart(item),
								spannableText.getSpanEnd(item), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					txtPremiumTermsInfo.setText(strBuilder);
				}
			}
		}

		// These listeners and the gold button colour are applied even when the info feed was
		// missing.
		rootView.findViewById(R.id.lytButton).setOnClickListener(purchaseClickListener);
		CardView btnSubscribe = rootView.findViewById(R.id.btnSubscribe);
		btnSubscribe.setCardBackgroundColor(getResources().getColor(R.color.premium_gold));
		rootView.findViewById(R.id.btnDismiss).setOnClickListener(dismissClickListener);

	}

	public String getAccessibilityText(String header) {
		StringBuilder accText = new StringBuilder(header);
		// Appends the trial or subscribe hint that matches the button, for example the header, a
		// space, then the trial phrase when isTrialEligible is true.
		if (isTrialEligible()) {
			accText.append(" ");
			accText.append(app.getLanguageString("access_premium_trial_button"));
		} else {
			accText.append(" ");
			accText.append(app.getLanguageString("access_premium_subscribe_button"));
		}
		return accText.toString();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// LOGIN activity returned
		if (requestCode == 1234) {
			// On return from login, a premium account gets the restore toast and the sheet closes.
			// A logged-in account without premium goes straight into the purchase. A user who is
			// still logged out is told the purchase was cancelled.
			app.isUserPremium();
			if (app.isUserPremium()) {
				Toast.makeText(getContext(), app.getLanguageString("rc_restore_completed"), Toast.LENGTH_LONG).show();
				dismiss();
			} else if (app.isUserLoggedIn()) {
				RevenueCatManager.getInstance().makePurchase(getActivity(), RevenueCatManager.getInstance().getPremiumPackage());
			} else {
				Toast.makeText(getContext(), app.getLanguageString("rc_purchase_cancelled"), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog style has to be set in onCreate, before the dialog is created.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
		Analytics.getInstance().sendEvent("premium_prompt", "view", null, 1L);
	}

	@Override
	public void onDestroyView() {
		// Each time the sheet's view is destroyed, the shows feed is started and a close event is
		// logged, matching the view event sent in onCreate.
		super.onDestroyView();

		// Start the AppShowsFeed
		app.startAppShowsFeed(app);

		Analytics.getInstance().sendEvent("premium_prompt", "closed", null, 1L);
	}

	@Override
	public void onInitComplete(boolean success, boolean fromCache) {
		// Don't need to do anything
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onLogin(PurchaserInfo purchaserInfo) {
		// Don't need to do anything
	}

	@Override
	public void onOfferings(Offerings offerings) {
		// Don't need to do anything
	}

	@Override
	public void onOfferingsError(PurchasesError error) {
		// Offering errors are shown using the manager's own error text.
		Toast.makeText(getContext(), RevenueCatManager.getInstance().getErrorText(error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPurchase(Purchase purchase, PurchaserInfo purchaserInfo) {
		// After a purchase, the premium status feed is restarted with this fragment as observer;
		// update handles its result and closes the sheet.
		Toast.makeText(getContext(), app.getLanguageString("rc_purchase_completed"), Toast.LENGTH_LONG).show();
		// Refresh subscription status
		app.initFeed.startPremiumStatusFeed(this);
	}

	@Override
	public void onPurchaseError(PurchasesError error, boolean userCancelled) {
		if (userCancelled) {
			Toast.makeText(getContext(), app.getLanguageString("rc_purchase_cancelled"), Toast.LENGTH_LONG).show();
		}
        else {
			String toast = app.getLanguageString("rc_purchase_error");
			if (error != null) {
				// The error code's enum name replaces #ERROR_CODE#, and a null error puts "???"
				// there instead.
				toast = toast.replace("#ERROR_CODE#", error.getCode().name());
			} else {
				toast = toast.replace("#ERROR_CODE#", "???");
			}
			Toast.makeText(getContext(), toast, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRestore(PurchaserInfo purchaserInfo) {
		// Success is judged by the manager's subscription state, not by the purchaserInfo
		// argument.
		if (RevenueCatManager.getInstance().isSubscribed()) {
			Toast.makeText(getContext(), app.getLanguageString("rc_restore_completed"), Toast.LENGTH_LONG).show();
			// Refresh subscription status
			app.initFeed.startPremiumStatusFeed(this);
		}
        else {
			// No valid subscription
			String toast = app.getLanguageString("rc_restore_error");
			// A restore that finds no subscription reuses the restore error text with a fixed
			// code.
			toast = toast.replace("#ERROR_CODE#", "NO_VALID_SUBSCRIPTION");
			Toast.makeText(getContext(), toast, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRestoreError(PurchasesError error) {
		String toast = app.getLanguageString("rc_restore_error");
		toast = toast.replace("#ERROR_CODE#", error.getCode().name());
		Toast.makeText(getContext(), toast, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSubscriptions(List<SkuDetails> subscriptions) {
		// Don't need to do anything
	}

	@Override
	public void onSubscriptionsError(PurchasesError error) {
		// Subscription errors are shown the same way as offering errors.
		Toast.makeText(getContext(), RevenueCatManager.getInstance().getErrorText(error), Toast.LENGTH_LONG).show();
	}

	/**
	 * Implement update(Observable, Object) - Observer with
	 * PremiumStatusFeed. Uses Observer pattern to listen to
	 * Subscription status updates.
	 *
	 * @param observable (PremiumStatusFeed)
	 * @param data
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Other observables may also call update; only the premium status feed is acted on.
		Observable premiumStatusFeed = app.initFeed.premiumStatusFeed;

		if (observable == premiumStatusFeed) {
			// Unregistering first makes this a one-shot response to each startPremiumStatusFeed
			// call.
			premiumStatusFeed.deleteObserver(this);

			PremiumStatusItem premiumStatusItem = app.initFeed.premiumStatusFeed.getPremiumStatusItem();
			premiumStatusItem.toString();

			// Send updated user data for analytics
			SerendipityManager.getInstance().sendAnalytics();

			// The stream work and dismiss are posted to rootView, so they run on the main thread
			// after update returns.
			rootView.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Restart the premium stream or re-init the current station's stream
						app.isUserPremium();
						// A playing premium station is stopped and started again; otherwise the
						// current station's stream is initialised again.
						if (app.isPlaying() && StationManager.getInstance().isPremium()) {
							app.stopStreaming();
							app.startStreaming();
						} else {
							StationManager.getInstance().initStream(app.currentStation.getId());
						}

					} catch (Exception e) {
						e.getMessage();
						e.printStackTrace();
					}

					// Dismiss runs even if the stream restart threw, because that exception is
					// caught above.
					dismiss();
				}
			});
		}

	}
}
