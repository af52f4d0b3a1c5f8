/*
 * Shows a station-branded age check and reports the outcome to its caller as an activity result.
 * onCreate sets the background and logo, fills the text, and sets the three date pickers to today.
 * onEnterButtonListener adds 18 years to the picked date and passes the check only if that date is
 * already in the past. On a pass it saves AgeOver18 and returns RESULT_OK with the showName extra;
 * otherwise it switches to the under-18 layout. Back, the home arrow and the go-back button all
 * finish with RESULT_CANCELED.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.api.ImageLoader;
import app.launch.PlayerActivity;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AgeGateActivity extends PlayerActivity
{
  @Override
  public void onActionBarInit()
  {
    // The action bar may be absent, in which case no styling is applied.
    if (actionBar != null)
    {
      // Set transparent action bar
      actionBar.setTitle("");
      actionBar.setDisplayUseLogoEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.transparent)));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.age_gate);
    // Returns after the layout is set but before any view is filled.
    if (null == app || !app.frameworkInitialised) return;

    final View root = findViewById(IdRes.root);
    root.setBackgroundColor(listenApp.getAppBackgroundColor());

    setTitle(listenApp.getLanguageString("access_age_gate_page"));

    // Set up station branded header
    Intent intent = getIntent();
    String stationId = intent.getStringExtra("stationId");
    // The station colour is applied only when both the station list item and its StationItem are
    // found; otherwise the root background set above remains.
    StationListItem stationListItem = listenApp.appStationsFeed.getStationListItem(stationId);
    if (null != stationListItem)
    {
      StationItem stationItem = listenApp.initFeed.getStation(stationListItem.stationCode);
      if (null != stationItem)
      {
        ViewGroup contentLytRoot = (ViewGroup) findViewById(android.R.id.content);
        // The colour goes on the first child of the content frame, which is the inflated layout
        // root.
        contentLytRoot.getChildAt(0).setBackgroundDrawable(new ColorDrawable(Color.parseColor(stationItem.getColor())));
      }
    }

    // Set up station branded logo
    ImageView imgLogo = findViewById(IdRes.imgLogo);
    try
    {
      ImageLoader.with(activity)
      .load(listenApp.getSplashLogoUrl())
      .transition(DrawableTransitionOptions.withCrossFade())
      .into(imgLogo);
    }
    catch (Exception e)
    {
      // If the image load throws, the logo is left empty.
      imgLogo.setImageBitmap(null);
    }

    String adultsOnlyInfoString = intent.getStringExtra("adultsOnlyMessage");

    TextView ageGateInfoText = ((TextView) findViewById(IdRes.txtAgeGateInfo));
    ageGateInfoText.setText(adultsOnlyInfoString);

    GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();

    NumberPicker dayPicker = (NumberPicker) findViewById(IdRes.numAgeDay);
    // The day range is 1 to 31 for every month, so the check in onEnterButtonListener must handle
    // days that do not exist in the chosen month.
    dayPicker.setMinValue(1);
    dayPicker.setMaxValue(31);
    dayPicker.setValue(calendar.get(GregorianCalendar.DAY_OF_MONTH));

    NumberPicker monthPicker = (NumberPicker) findViewById(IdRes.numAgeMonth);
    monthPicker.setMinValue(1);
    monthPicker.setMaxValue(12);
    // Calendar.MONTH is 0-based while the picker is 1-based, hence the +1.
    monthPicker.setValue(calendar.get(GregorianCalendar.MONTH) + 1);

    NumberPicker yearPicker = (NumberPicker) findViewById(IdRes.numAgeYear);
    yearPicker.setMinValue(1900);
    // The range runs from 1900 to the current year, so a future year cannot be picked.
    yearPicker.setMaxValue(calendar.get(GregorianCalendar.YEAR));
    yearPicker.setValue(calendar.get(GregorianCalendar.YEAR));

    final TextView ageGateInstructionsText = ((TextView) findViewById(IdRes.txtAgeGateInstructions));
    ageGateInstructionsText.setText(listenApp.getLanguageString("age_gate_instructions"));

    final Button enterButton = ((Button) findViewById(IdRes.btnEnter));
    enterButton.setText(listenApp.getLanguageString("age_gate_enter"));

    final TextView under18InfoText = ((TextView) findViewById(IdRes.txtAgeGateUnder18Info));
    under18InfoText.setText(listenApp.getLanguageString("age_gate_under_18"));

    final Button goBackButton = ((Button) findViewById(IdRes.btnGoBack));
    goBackButton.setText(listenApp.getLanguageString("age_gate_go_back"));
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // On back pressed, finish activity
    if (keyCode == event.KEYCODE_BACK) {
      setResult(RESULT_CANCELED);
      finish();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    // The menu is cleared after the base class fills it, so this screen shows no menu items.
    menu.clear();
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Handle item selection
    switch (item.getItemId()) {
      case android.R.id.home:
        setResult(RESULT_CANCELED);
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public void onEnterButtonListener(View v)
  {
    NumberPicker dayPicker = (NumberPicker) findViewById(IdRes.numAgeDay);
    NumberPicker monthPicker = (NumberPicker) findViewById(IdRes.numAgeMonth);
    NumberPicker yearPicker = (NumberPicker) findViewById(IdRes.numAgeYear);

    Calendar calendar = Calendar.getInstance();

    // ...is it 18 years ago or longer ago?
    int year = yearPicker.getValue();
    year += 18; // 18 years in future
    // The month picker is 1-based, Calendar months are 0-based
    calendar.set(year, monthPicker.getValue() - 1, dayPicker.getValue());
    // Picking a birth date one day short of 18 years ago makes the target date tomorrow, which is
    // not before now, so the under-18 view is shown.
    boolean isLateAdulthood = new Date().after(calendar.getTime());
    if (isLateAdulthood)
    {
      // The flag is persisted before the result is returned.
      listenApp.settings.set("AgeOver18", true);
      listenApp.settings.save();

      Intent intent = new Intent();
      // The showName from the launching intent is passed back so the caller can continue with the
      // same show.
      intent.putExtra("showName", getIntent().getStringExtra("showName"));
      setResult(RESULT_OK, intent);
      finish();
    }
    else
    {
      // The activity stays open on the under-18 layout, so the user leaves through the go-back
      // button or back.
      findViewById(IdRes.lytAgeGate).setVisibility(View.GONE);
      findViewById(IdRes.lytAgeGateUnder18).setVisibility(View.VISIBLE);
    }
  }

  public void onGoBackButtonListener(View v)
  {
    // Going back always reports a cancelled result.
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }
}
