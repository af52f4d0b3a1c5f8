package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The plain view that the legacy views extend.
 */
public class BaseView extends View {

    /**
     * This is the two-argument constructor that layout inflation calls.
     */
    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
