package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The plain view group that the legacy view groups extend; children are laid out as in a
 * FrameLayout.
 */
public class BaseViewGroup extends FrameLayout {

    /**
     * This is the two-argument constructor that layout inflation calls.
     */
    public BaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
