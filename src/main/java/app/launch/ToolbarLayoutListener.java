package app.launch;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.bratebex.listen.controller.activity.CarModeActivity;

/**
 * Once the car mode toolbar is laid out, gives its close (up) button the spoken description that
 * the app's other close buttons have.
 */
public class ToolbarLayoutListener implements View.OnLayoutChangeListener {

    public final CarModeActivity activity;

    public ToolbarLayoutListener(CarModeActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on every layout change, so buttons added later also get the description.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (activity.listenApp == null) {
            return;
        }
        // The cast throws ClassCastException if this listener is on a view that is not a Toolbar.
        Toolbar toolbar = (Toolbar) v;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Every ImageButton child gets the close description.
            if (child instanceof ImageButton) {
                child.setContentDescription(activity.listenApp.getLanguageString("access_misc_close_button", "access_suffix_button"));
            }
        }
    }
}
