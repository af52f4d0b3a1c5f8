/*
 * Shows the sign-in incentive screen. When the init feed supplies a SignInIncentiveItem, it shows
 * the logo, a background image, up to three benefit rows, a login button, an optional "why" link
 * and a skip button. Skips are limited by a counter stored under USED_SKIPS_TAG in app.settings
 * and compared with the item's total. Skipping increments that counter and opens the main activity
 * flagged as a skipped session. onCreate registers stackClearReceiver for the clear-stack action
 * and onDestroy unregisters it, guarded by receiverRegistered. Every key-down is consumed.
 */
package com.bratebex.listen.controller.activity;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.api.Analytics;
import app.api.ImageLoader;
import app.launch.PlayerActivity;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.model.SignInIncentiveItem;

import java.util.Objects;

public class LoginSkipActivity extends PlayerActivity {

    /**
     * Stays null when the init feed has no incentive. whyClickListener dereferences it, but that
     * listener is attached only when the item is present.
     */
    public SignInIncentiveItem incentiveItem = null;

    /**
     * Copied from the calculation in onCreate; stays 0 when there is no incentive item.
     */
    public int remainingSkips = 0;
    /**
     * Checked together with remainingSkips before the skip button is shown. Nothing in this class
     * sets it to false.
     */
    public boolean skipAllowed = true;
    private boolean receiverRegistered = false;

    /**
     * Settings key for the count of skips used, shared by onCreate and skipClickListener.
     */
    public static final String USED_SKIPS_TAG = "UsedSkips";

    @Override
    public void tintProgressBars() {

    }

    /**
     * Returns true without calling super for every key-down, so default key handling, such as back
     * navigation, is not started from here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_login_skip);

        // Returning early here also skips registering the receiver, so onDestroy does not
        // unregister it.
        if (app == null || !app.frameworkInitialised)
            return;

        findViewById(IdRes.root).setBackgroundColor(listenApp.getAppBackgroundColor());
        setTitle(listenApp.getLanguageString("access_login_page"));
        Analytics.getInstance().sendPageView("/login/");

        // Everything in this block depends on the item. Without it the screen keeps its layout
        // defaults, while the analytics events and the receiver below still run.
        if ((incentiveItem = listenApp.initFeed.getSignInIncentiveItem()) != null) {
            Objects.toString(listenApp.initFeed.getSignInIncentiveItem());

            ImageView imageView = (ImageView) findViewById(IdRes.imgLogo);
            // If the logo fails to load, the image view is left empty.
            try {
                ImageLoader.with(activity).load(listenApp.getSplashLogoUrl()).
                        transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
            } catch (Exception e) {
                imageView.setImageBitmap(null);
            }

            ImageView backgroundView = (ImageView) findViewById(IdRes.imgBackground);
            try {
                ImageLoader.with(activity).load(incentiveItem.getMobileImage()).
                        transition(DrawableTransitionOptions.withCrossFade())
                        .into(backgroundView);


                // The gradient runs transparent at the top and middle to the app colour at the
                // bottom, centred halfway down, and is laid over the background image. Any
                // exception clears the background instead.
                int colors[] = {Color.parseColor("#00000000"), Color.parseColor("#00000000"), listenApp.getAppColor()};
                GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                GradientDrawable gd = new GradientDrawable(orientation, colors);
                gd.setCornerRadius(0f);
                gd.setGradientCenter(0, 0.5f);

                backgroundView.setForeground(gd);
            } catch (Exception e) {
                backgroundView.setImageBitmap(null);
            }

            // Each row is shown only when its text is non-empty. For example, an empty benefit2
            // hides row 2 while rows 1 and 3 still show.
            String benefit1 = incentiveItem.getBenefit1();
            if (benefit1 != null && !benefit1.isEmpty()) {
                findViewById(IdRes.lytLoginBenefit1).setVisibility(View.VISIBLE);
                TextView txtLoginBenefit1 = (TextView) findViewById(IdRes.txtLoginBenefit1);
                txtLoginBenefit1.setText(benefit1);
            } else {
                findViewById(IdRes.lytLoginBenefit1).setVisibility(View.GONE);
            }

            String benefit2 = incentiveItem.getBenefit2();
            if (benefit2 != null && !benefit2.isEmpty()) {
                findViewById(IdRes.lytLoginBenefit2).setVisibility(View.VISIBLE);
                TextView txtLoginBenefit2 = (TextView) findViewById(IdRes.txtLoginBenefit2);
                txtLoginBenefit2.setText(benefit2);
            } else {
                findViewById(IdRes.lytLoginBenefit2).setVisibility(View.GONE);
            }

            String benefit3 = incentiveItem.getBenefit3();
            if (benefit3 != null && !benefit3.isEmpty()) {
                findViewById(IdRes.lytLoginBenefit3).setVisibility(View.VISIBLE);
                TextView txtLoginBenefit3 = (TextView) findViewById(IdRes.txtLoginBenefit3);
                txtLoginBenefit3.setText(benefit3);
            } else {
                findViewById(IdRes.lytLoginBenefit3).setVisibility(View.GONE);
            }

            TextView txtWhy = (TextView) findViewById(IdRes.txtWhy);
            txtWhy.setText(listenApp.getLanguageString("login_why"));

            CardView loginCard = (CardView) findViewById(IdRes.btnLogin);
            loginCard.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_enabled));
            TextView txtButtonTitle = (TextView) loginCard.findViewById(IdRes.txtButtonTitle);
            txtButtonTitle.setTextColor(listenApp.getAppColor());
            ((TextView) loginCard.findViewById(IdRes.txtButtonTitle)).setText(listenApp.getLanguageString("login_to_listen"));
            loginCard.findViewById(IdRes.lytButton).setOnClickListener(loginClickListener);

            CardView skipCard = (CardView) findViewById(IdRes.btnSkip);
            // A counter missing from settings counts as 0 used. Remaining is total minus used only
            // when the total is positive and not yet reached. For a total of 3: used 1 gives 2,
            // used 3 or 5 gives 0, and a total of 0 always gives 0.
            int totalSkips = incentiveItem.getTotalSkips();
            int usedSkips = 0;
            if (app.settings.contains(USED_SKIPS_TAG)) {
                usedSkips = app.settings.getInt(USED_SKIPS_TAG);
            }

            int remainingSkips = 0;
            if (totalSkips > 0) {
                if (usedSkips < totalSkips) {
                    remainingSkips = totalSkips - usedSkips;
                }
            }

            this.remainingSkips = remainingSkips;

            // The skip button uses the disabled background with white text. #COUNT# in the label
            // is replaced with the remaining number.
            if (this.remainingSkips > 0 && skipAllowed) {
                skipCard.setVisibility(View.VISIBLE);
                skipCard.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_disabled));
                String skipsLabel = listenApp.getLanguageString("login_skips_remaining");
                skipsLabel = skipsLabel.replace("#COUNT#", String.valueOf(remainingSkips));
                ((TextView) skipCard.findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getResources().getColor(ColorRes.white));
                ((TextView) skipCard.findViewById(IdRes.txtButtonTitle)).setText(skipsLabel);
                skipCard.findViewById(IdRes.lytButton).setOnClickListener(skipClickListener);
            } else {
                skipCard.setVisibility(View.GONE);
            }

            LinearLayout whyLayout = findViewById(IdRes.btnWhy);
            String webUrl = incentiveItem.getWebUrl();
            // Shown only for URLs starting with "http", which also covers https. The click handler
            // opens the item's signInIncentiveWebUrl field.
            if (webUrl != null && webUrl.startsWith("http")) {
                whyLayout.setVisibility(View.VISIBLE);
                whyLayout.setOnClickListener(whyClickListener);
                TextView txtWhy2 = (TextView) findViewById(IdRes.txtWhy);
                txtWhy2.setText(listenApp.getLanguageString("login_why"));
            } else {
                whyLayout.setVisibility(View.GONE);
            }
        }

        Analytics.getInstance().sendEvent("login", "view_login_screen", null, 1L);
        // This is the field, not the block-local variable, so it reports 0 when there is no
        // incentive item.
        Analytics.getInstance().sendEvent("login", "login_skip_bucket", null, remainingSkips);

        // The flag lets onDestroy unregister only after a real registration; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        this.registerReceiver(stackClearReceiver, intentFilter);
        receiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(stackClearReceiver);
            receiverRegistered = false;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is set up again on every resume.
        onActionBarInit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The incoming extras are added after fromSettings, so an incoming "fromSettings" value
     * replaces the true set here.
     */
    public View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, LoginActivity.class);
            i.putExtra("fromSettings", true);

            if (getIntent().getExtras() != null)
                i.putExtras(getIntent().getExtras());

            startActivity(i);
        }
    };

    public View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the stored counter again instead of using remainingSkips, then increments and
            // saves it before navigating, e.g. 1 becomes 2. This activity is not finished here.
            int usedSkips = 0;

            if (app.settings.contains(USED_SKIPS_TAG)) {
                usedSkips = app.settings.getInt(USED_SKIPS_TAG);
            }

            app.settings.set(USED_SKIPS_TAG, usedSkips + 1);
            app.settings.save();

            Intent i = new Intent(activity, listenApp.getMainActivityClass());
            if (getIntent().getExtras() != null)
                i.putExtras(getIntent().getExtras());
            // Added after the forwarded extras, so it always overrides any incoming skippedSession
            // value.
            i.putExtra("skippedSession", true);
            startActivity(i);
        }
    };

    public View.OnClickListener whyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the incentive page in BrowserActivity using the item's web URL field.
            Intent i = new Intent(activity, BrowserActivity.class);
            i.putExtra("url", incentiveItem.signInIncentiveWebUrl);
            startActivity(i);
        }
    };
}
