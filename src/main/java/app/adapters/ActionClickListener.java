/*
 * Routes one click handler to three behaviours, chosen by the integer action fixed at
 * construction: 0 deletes the tagged PageItem from a SubscriptionsAdapter, 1 plays, pauses or
 * gates the tagged station from a SearchResultsFragment, and any other value clears track
 * selection overrides for a c_2.b_2 target. The target is held as Object and cast only inside its
 * branch, so whoever builds the listener must pair action and target type; a mismatch fails with
 * ClassCastException on click. Each branch reads its data from the clicked view's tag.
 */
package app.adapters;

import android.view.View;

import app.api.Analytics;
import app.ui.BaseListenFragment;
import app.ui.SearchResultsFragment;

import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.c_2;
import com.renvolia.framework.player.StreamingApplication;

import java.util.Objects;

import com.google.android.exoplayer2.ui.R;
import com.google.android.exoplayer2.util.Assertions;

public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int action;

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        int index = 0;
        switch (action) {
            case 0:
                SubscriptionsAdapter subscriptionsAdapter = (SubscriptionsAdapter) this.target;
                Objects.requireNonNull(subscriptionsAdapter);
                PageItem pageItem = (PageItem) view.getTag();
                pageItem.toString();
                // The tagged item is located by indexOf on the adapter's current list; if it is
                // not there, indexOf gives -1 and that value is passed to deleteItem unchanged.
                subscriptionsAdapter.deleteItem(subscriptionsAdapter.getCurrentList().indexOf(pageItem));
                return;

            case 1:
                BaseListenFragment searchResultsFragment = (SearchResultsFragment) this.target;
                int position = SearchResultsFragment.defaultPosition;
                Objects.requireNonNull(searchResultsFragment);
                view.performHapticFeedback(1);
                StationListItem stationListItem = (StationListItem) view.getTag();
                // A tap on a station other than the current one, or with no current station,
                // switches to it; a tap on the current station controls playback instead. Stations
                // are matched by the current station's name attribute against stationName.
                if (searchResultsFragment.app.currentStation == null || !searchResultsFragment.app.currentStation.getRootAttribute("name").equals(stationListItem.stationName)) {
                    // Premium stations switch only for premium users; for everyone else the
                    // premium dialog opens with the tapped item and nothing plays.
                    if (!stationListItem.isPremium() || searchResultsFragment.app.isUserPremium()) {
                        StationItem rootStationByName = searchResultsFragment.app.initFeed.getRootStationByName(stationListItem.stationName);
                        searchResultsFragment.changeStation(rootStationByName, false);
                        Analytics.getInstance().sendEvent("Search", "play", "AppsSearchStation", 0L);
                        return;
                    }
                    searchResultsFragment.showPremiumDialog(0, stationListItem);
                    return;
                } else if (searchResultsFragment.app.getCurrentStreamingState() == StreamingApplication.PlayerState.PLAYING) {
                    if (StationManager.getInstance().isHls()) {
                        searchResultsFragment.app.pauseResumeLive();
                        return;
                    } else {
                        searchResultsFragment.app.stopStreaming();
                        return;
                    }
                } else if (searchResultsFragment.app.getCurrentStreamingState() == StreamingApplication.PlayerState.PAUSED) {
                    searchResultsFragment.app.pauseResumeLive();
                    Analytics.getInstance().sendEvent("Search", "play", "AppsSearchStation", 0L);
                    return;
                } else {
                    searchResultsFragment.app.startStreaming();
                    return;
                }

            default:
                c_2.b_2 trackAdapter = (c_2.b_2) this.target;
                DefaultTrackSelector defaultTrackSelector = trackAdapter.this$0$.y0;
                if (defaultTrackSelector != null) {
                    // Every integer in d is passed to clearSelectionOverrides on one builder,
                    // which is applied in a single setParameters call after the loop.
                    DefaultTrackSelector.ParametersBuilder buildUpon = defaultTrackSelector.getParameters().buildUpon();
                    while (true) {
                        int current = index;
                        if (current < trackAdapter.d.size()) {
                            buildUpon = buildUpon.clearSelectionOverrides(trackAdapter.d.get(current).intValue());
                            index = current + 1;
                        } else {
                            DefaultTrackSelector defaultTrackSelector2 = trackAdapter.this$0$.y0;
                            Assertions.checkNotNull(defaultTrackSelector2);
                            defaultTrackSelector2.setParameters(buildUpon);
                            break;
                        }
                    }
                }
                // This label update and the dismiss run even when y0 is null and no parameters
                // were changed.
                trackAdapter.this$0$.p0.e[1] = trackAdapter.this$0$.getResources().getString(R.string.exo_track_selection_auto);
                trackAdapter.this$0$.r0.dismiss();
                return;
        }
    }
}
