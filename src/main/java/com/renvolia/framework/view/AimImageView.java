/*
 * Subclasses AppCompatImageView with the three standard constructors unchanged, plus a static
 * helper that tints the image currently shown by any AppCompatImageView.
 */
package com.renvolia.framework.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.media.DrawableUtils;

/**
 * Image View
 */
public class AimImageView extends AppCompatImageView {

    public AimImageView(final Context context) {
        super(context);
    }

    /**
     * The Integer is unboxed, so a null color throws; the drawable tinted is whichever one the
     * view holds at call time.
     */
    public static void setImageIconColor(final AppCompatImageView appCompatImageView, Integer color) {
        DrawableUtils.colorDrawable(color.intValue(), appCompatImageView.getDrawable());
    }

    public AimImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AimImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

}
