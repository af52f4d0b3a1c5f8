package app.widget;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Drawable callback for a one-shot frame animation: forwards redraws to the view showing it and
 * calls onAnimationComplete once the last frame is scheduled to end.
 */
public abstract class AnimationEndCallback implements Drawable.Callback {

    public final AnimationDrawable animation;
    public final ImageView view;
    /**
     * Set on the first redraw that shows the last frame, so onAnimationComplete is scheduled once.
     */
    public boolean finished;

    public AnimationEndCallback(AnimationDrawable animation, ImageView view) {
        this.animation = animation;
        this.view = view;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        view.invalidate();
        int frames = animation.getNumberOfFrames();
        // Checked on every redraw. The last frame can only be spotted once it becomes current, and
        // an empty animation never completes.
        if (!finished && frames > 0 && animation.getCurrent() == animation.getFrame(frames - 1)) {
            finished = true;
            // Waits the last frame's own duration, so completion follows its display: a 120 ms
            // frame means 120 ms later.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAnimationComplete();
                }
            }, animation.getDuration(frames - 1));
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        view.scheduleDrawable(who, what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        view.unscheduleDrawable(who, what);
    }

    public abstract void onAnimationComplete();
}
