/*
 * One click listener serves several kinds of target, with the constructor's action number choosing
 * the target's type and behaviour. Action 0 plays or pauses the episode in the clicked view's tag
 * for a SearchResultsFragment, following the same steps as BookmarksFragment's play button and
 * also sending a Search analytics event. Any other action casts the target to c_2.h_2 and passes
 * its this$0 and adapter position to c_2.a. A target of the wrong type makes the cast throw
 * ClassCastException.
 */
package app.ui;

import android.view.HapticFeedbackConstants;
import android.view.View;

import app.api.Analytics;

import com.bratebex.listen.model.AudibleOnDemandItem;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.Objects;

// Shared click listener; the action selects which target type handles the click
public final class SearchResultClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public SearchResultClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                final SearchResultsFragment fragment = (SearchResultsFragment) target;
                int i = SearchResultsFragment.defaultPosition;
                Objects.requireNonNull(fragment);
                AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) v.getTag();
                onDemandItem.toString();
                // Don't allow premium content to be played if the user isn't premium
                if (!fragment.app.isUserPremium() && onDemandItem.isPremiumOnly) {
                    // A premium-only episode for a non-premium user only opens the premium dialog
                    // for its show; an expired episode is ignored.
                    fragment.showPremiumDialog(0, fragment.app.showsFeed.getShowItemByName(onDemandItem.show));
                } else if (!onDemandItem.isExpired()) {
                    // If a stream is playing stop it
                    if (fragment.app.isPlaying()) {
                        fragment.app.stopStreaming();
                    }
                    if (!fragment.app.isOnDemandSelected(onDemandItem)) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                    if (fragment.app.isOnDemandSelected(onDemandItem) && fragment.app.isOnDemandPlaying()) {
                        fragment.app.pauseResumeOnDemand();
                        if (fragment.app.isOnDemandPaused()) {
                            Analytics.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0);
                            // The Search event label depends on type: exactly "podcast_episode"
                            // gives AppSearchPodcastEpisode, any other value AppSearchShowEpisode;
                            // type must be non-null for equals to be called.
                            Analytics.getInstance().sendEvent("Search", "play", onDemandItem.type.equals("podcast_episode") ? "AppSearchPodcastEpisode" : "AppSearchShowEpisode", 0);
                        }
                    } else {
                        // start playing the audible
                        Analytics.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0);
                        Analytics.getInstance().sendEvent("Search", "play", onDemandItem.type.equals("podcast_episode") ? "AppSearchPodcastEpisode" : "AppSearchShowEpisode", 0);
                        // Playback restarts with a one-item playlist at index 0, and the
                        // now-playing display is refreshed before the player is initialised.
                        fragment.app.stopOnDemand();
                        fragment.app.playlist.clear();
                        fragment.app.playlist.add(onDemandItem);
                        fragment.app.playlistIdx = 0;

                        fragment.updateNowPlaying2();
                        fragment.app.initOnDemand(fragment.app.playlist, 0, false);
                        OnDemandInfo info = fragment.app.getOnDemandInfo(onDemandItem.id);

                        // Playback starts 15000 before a saved position that is above 15000 and
                        // not past the duration, else at 0: saved 20000 of 180000 starts at 5000,
                        // while saved 12000 starts at 0.
                        int position = 0;
                        if (info != null && info.position > 15000) {
                            if ((info.position - 15000) <= (info.duration - 15000)) {
                                position = info.position - 15000;
                            }
                        }
                        fragment.app.startOnDemand(position);
                    }
                }
                break;
            }
            default: {
                com.google.android.exoplayer2.ui.c_2.h_2 keyPlayerUi = (com.google.android.exoplayer2.ui.c_2.h_2) target;
                com.google.android.exoplayer2.ui.c_2.a(keyPlayerUi.this$0, keyPlayerUi.getAdapterPosition());
                break;
            }
        }
    }
}
