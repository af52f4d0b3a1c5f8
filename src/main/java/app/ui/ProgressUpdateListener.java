/*
 * Mirrors an integer animator's value onto a ProgressBar, and asks the owning dialog to update its
 * buttons once the value reaches exactly 100.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final EpisodePreviewDialog owner;
    public final ProgressBar progressBar;

    public ProgressUpdateListener(EpisodePreviewDialog owner, ProgressBar progressBar) {
        this.owner = owner;
        this.progressBar = progressBar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires an `int`-valued animator.
        int progress = (int) animation.getAnimatedValue();
        progressBar.setProgress(progress);
        if ( progress == 100 ) {
            owner.updateButtons2();
        }
    }
}
