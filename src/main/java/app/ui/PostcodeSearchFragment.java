/*
 * Lets the user type a postcode, checks it against a pattern, geocodes it to coordinates and asks
 * PostcodeSearchFeed for nearby locations of one station. Control runs from the keyboard's search
 * action through the pattern check, a background Geocoder lookup and a post back to the UI thread
 * into startPostcodeSearchFeed. The feed then calls update, which maps the returned postcodes to
 * locations and hands them to the adapter. Tapping a result saves that postcode for the station,
 * switches to it and finishes the activity. The station comes from the "stationId" argument and is
 * used by view setup, the click listener and the feed URL.
 */
package app.ui;

import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RegionStationAdapter;
import app.api.ListenUrls;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PostcodeSearchFeed;
import com.bratebex.listen.model.StationItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostcodeSearchFragment extends BaseListenFragment implements Observer {

    public Geocoder geocoder;
    /**
     * Application instance, assigned in onCreateView; used for settings, language strings and
     * station lookup.
     */
    public ListenMainApplication app5;

    public RecyclerView resultsList;
    /**
     * The adapter is built with this list, and update clears and refills this same list.
     */
    public ArrayList<Map<String, String>> locations = new ArrayList<>();
    public RegionStationAdapter resultsAdapter;

    public EditText postcodeEdit;
    public TextView invalidPostcodeText;
    public ImageView clearButton;

    public StationItem station;

    public PostcodeSearchFeed postcodeFeed =  new PostcodeSearchFeed();

    /**
     * The clear button is visible only while the field holds text.
     */
    public TextWatcher postcodeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            if (clearButton != null) {
                if (cs.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }  else {
                    clearButton.setVisibility(View.GONE);
                }

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is handled; any other action returns false so the default
            // handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                // find() accepts a match anywhere in the text, with case folded by the character
                // ranges. For example "AB1 2CD" passes: A is a letter, B is in A-H or J-Y, 1 is a
                // digit, the space is optional, then 2 is a digit and CD are two letters. "GIR
                // 0AA" matches the separate first branch.
                Pattern p = Pattern.compile("([Gg][Ii][Rr] 0[Aa]{2})|((([A-Za-z][0-9]{1,2})|(([A-Za-z][A-Ha-hJ-Yj-y][0-9]{1,2})|(([A-Za-z][0-9][A-Za-z])|([A-Za-z][A-Ha-hJ-Yj-y][0-9][A-Za-z]?))))\\s?[0-9][A-Za-z]{2})");
                Matcher m = p.matcher(postcodeEdit.getText().toString());
                if(!m.find()) {
                    // INVISIBLE keeps the list's space in the layout while the message shows.
                    invalidPostcodeText.setVisibility(View.VISIBLE);
                    resultsList.setVisibility(View.INVISIBLE);
                } else {
                    invalidPostcodeText.setVisibility(View.INVISIBLE);
                    resultsList.setVisibility(View.VISIBLE);

                    // user finished entering search query, perform lookup
                    final String query = postcodeEdit.getText().toString();
                    final View view = v;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Geocoder does network I/O on a background thread here. Only the first of up
                                // to 10 matches is used; no match leaves the list unchanged.
                                List<Address> addresses = geocoder.getFromLocationName(query, 10);

                                if (addresses != null && !addresses.isEmpty()) {

                                    final Address address = addresses.get(0);
                                    // Posting through the view moves startPostcodeSearchFeed back
                                    // onto the UI thread.
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startPostcodeSearchFeed(address.getLatitude(), address.getLongitude());
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                // A lookup failure is only printed, so the previous results stay
                                // on screen.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                handled = true;
            }
            return handled;
        }
    };

    /**
     * The row's tag holds the postcode. The setting is saved before the station changes, and
     * streaming stops before changeStationWithTag. A null tag skips all of that but still closes
     * the activity.
     */
    public View.OnClickListener onStationButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String postcode = (String) view.getTag();
            if (postcode != null) {
                app5.locationSettings.set(station.getRootAttribute("id"), postcode);
                app5.locationSettings.save();

                station.setCurrentStation(postcode);

                app.stopStreaming();

                changeStationWithTag(station, false, null);
            }

            // The root is hidden and the close animation is disabled so the activity disappears
            // without a visible transition.
            getActivity().findViewById(IdRes.root).setVisibility(ViewGroup.GONE);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    };

    public View.OnClickListener onClearSearch = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter gets a new empty list; the locations field keeps its old entries until
            // the next update clears them.
            resultsAdapter.setLocation(new ArrayList<Map<String,String>>());
            // Setting empty text fires the TextWatcher, which hides the clear button.
            postcodeEdit.setText("");
            invalidPostcodeText.setVisibility(View.INVISIBLE);
            resultsList.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        app5 = ListenMainApplication.getInstance();
        // The observer is added here and removed in onDestroyView, pairing with each view
        // lifetime.
        postcodeFeed.addObserver(this);

        Bundle args = getArguments();
        if (args != null) {
            String stationId = args.getString("stationId");
            // Without arguments the station stays null, yet onViewCreated reads its colour.
            station = app5.initFeed.getStation(stationId);
        }
        return inflater.inflate(LayoutRes.fragment_search_region, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        LinearLayout mainView = (LinearLayout) root.findViewById(IdRes.root);

        resultsList = (RecyclerView) root.findViewById(IdRes.recSearchItems);
        resultsAdapter = new RegionStationAdapter(locations);
        resultsAdapter.setStationButtonListener(onStationButtonListener);
        // The station's colour string is parsed and darkened for the result buttons.
        resultsAdapter.setStationButtonColor(darkenColor(Color.parseColor(station.getColor())));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //Leave as vertical, list scrolls vertically
        resultsList.setHasFixedSize(true);
        resultsList.setLayoutManager(layoutManager);
        resultsList.setAdapter(resultsAdapter);

        postcodeEdit = (EditText) root.findViewById(IdRes.edtPostcode);
        postcodeEdit.setOnEditorActionListener(editorActionListener);
        postcodeEdit.addTextChangedListener(postcodeTextWatcher);
        postcodeEdit.setHint(app5.getLanguageString("enter_postcode"));

        clearButton = (ImageView) root.findViewById(IdRes.imgClear);
        clearButton.setOnClickListener(onClearSearch);

        invalidPostcodeText = root.findViewById(IdRes.txtInvalidPostcode);
        invalidPostcodeText.setText(app5.getLanguageString("invalid_postcode"));
    }

    @Override
    public void onDestroyView() {
        postcodeFeed.deleteObserver(this);
        postcodeFeed.stopFeed();
        super.onDestroyView();
    }

    /**
     * Stopping first makes a new search replace any request still running from a previous one; up
     * to 3 load errors are allowed.
     */
    public void startPostcodeSearchFeed(double lat, double lng) {
        postcodeFeed.stopFeed();
        postcodeFeed.setUpdateInterval(-1);
        postcodeFeed.setMaxLoadErrors(3);
        postcodeFeed.setUrl(ListenUrls.getNearStationUrl(lat, lng, station.getId()));
        postcodeFeed.startFeed();
    }

    @Override
    public void update(final Observable observable, final Object data) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (observable instanceof PostcodeSearchFeed) {
                    // The feed's data is cast to a list of postcode strings.
                    List<String> postcodes = (List<String>) data;

                    locations.clear();
                    for (String postcode : postcodes) {
                        Map<String, String> location = station.getLocation(postcode);
                        // Postcodes the station has no location for are dropped, so three returned
                        // postcodes with one unknown give two rows.
                        if (location != null) {
                            locations.add(location);
                        }
                    }

                    resultsAdapter.setLocation(locations);
                    // setLocation receives the same list the adapter was built with, then a full
                    // notify redraws the rows.
                    resultsAdapter.notifyDataSetChanged();
                }
            }
        });
    }


}
