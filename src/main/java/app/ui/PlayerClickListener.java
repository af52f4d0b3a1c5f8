/*
 * One View.OnClickListener serves several kinds of target: the action number fixed at construction
 * decides how target is cast and what a click does. Action 0 opens EpisodePreviewDialog for the
 * clicked episode from a SearchResultsFragment, 1 and 2 work on player UI objects, and any other
 * value hands the click to ViewClickHandler. If the action does not match the target's type, the
 * cast throws ClassCastException.
 */
package app.ui;

import android.view.View;

import app.handlers.ViewClickHandler;
import com.google.android.exoplayer2.util.Assertions;

import com.bratebex.listen.model.AudibleOnDemandItem;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.Objects;

// Shared click listener; the action selects which target type handles the click
public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public PlayerClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                final SearchResultsFragment fragment = (SearchResultsFragment) target;
                int i = SearchResultsFragment.defaultPosition;
                EpisodePreviewDialog dialog = null;
                Objects.requireNonNull(fragment);
                dialog = EpisodePreviewDialog.newInstance();
                // The dialog gets the episode from the clicked view's tag, its show by name from
                // the fragment's showsFeed, and the fragment's onPlayButtonListener for its play
                // button.
                AudibleOnDemandItem episode = (AudibleOnDemandItem) view.getTag();
                dialog.setEpisode(episode);
                Objects.toString(episode);
                dialog.setShow(fragment.app.showsFeed.getShowItemByName(episode.getShow()));
                dialog.setOnPlayClickListener(fragment.onPlayButtonListener);
                dialog.show(fragment.getChildFragmentManager(), "EpisodePreviewDialog");
                break;
            }
            case 1: {
                com.google.android.exoplayer2.ui.c_2 ui = (com.google.android.exoplayer2.ui.c_2)target;
                // Runs only when both S and D0 are set: T is flipped, D0 gets image K with
                // description M when T becomes true or L with N when false, and the new T is
                // passed to S.onFullScreenModeChanged.
                if (ui.S != null && ui.D0 != null) {
                    ui.T = ! ui.T;
                    if (ui.T) {
                        ui.D0.setImageDrawable(ui.K);
                        ui.D0.setContentDescription(ui.M);
                    } else {
                        ui.D0.setImageDrawable(ui.L);
                        ui.D0.setContentDescription(ui.N);
                    }
                    if (ui.S != null) {
                        ui.S.onFullScreenModeChanged(ui.T);
                    }
                    return;
                }
                break;
            }
            case 2: {
                com.google.android.exoplayer2.ui.c_2.j_2 playerUi = (com.google.android.exoplayer2.ui.c_2.j_2) target;
                DefaultTrackSelector trs = playerUi.this$0$.y0;
                if (trs != null) {
                    DefaultTrackSelector.ParametersBuilder builder = trs.getParameters().buildUpon();
                    // Each renderer index listed in d has its selection overrides cleared and is
                    // disabled in one builder, which is then applied to y0 before r0.dismiss()
                    // runs; nothing happens when y0 is null.
                    for (int i = 0; i < playerUi.d.size(); i++) {
                        int rendererIndex = playerUi.d.get(i);
                        builder = builder.clearSelectionOverrides(rendererIndex)
                                .setRendererDisabled(rendererIndex, true);
                    }
                    Assertions.checkNotNull(playerUi.this$0$.y0)
                            .setParameters(builder);
                    playerUi.this$0$.r0.dismiss();
                }
                break;
            }
            default:
                ViewClickHandler.handleClick((ViewClickHandler)target, view);
                break;
        }
    }
}
