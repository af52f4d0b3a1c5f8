package com.bratebex.listen.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The settings screen's switch; the same view is also cast to SwitchCompat.
 */
public class AimSwitch extends SwitchCompat {

    /**
     * All three SwitchCompat constructors are kept, so the view inflates from layout XML with or
     * without a default style.
     */
    public AimSwitch(Context context) {
        super(context);
    }

    public AimSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AimSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
