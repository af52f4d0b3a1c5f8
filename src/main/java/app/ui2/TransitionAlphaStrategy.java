/*
 * Reads and writes a view's transition alpha where the platform provides it and falls back to
 * plain alpha otherwise. The first NoSuchMethodError switches off a static flag, so every later
 * call on any instance goes straight to plain alpha.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.view.View;

import app.util4.TrackingUtils;

public class TransitionAlphaStrategy extends TrackingUtils {

    public static boolean useTransitionAlpha = true;

    @Override
    @SuppressLint("NewApi")
    public float measureViewFloat(View object) {
        if (useTransitionAlpha)
            try {
                return object.getTransitionAlpha();
            }
            catch (NoSuchMethodError e) {
                useTransitionAlpha = false;
            }
        return object.getAlpha();
    }

    @Override
    @SuppressLint("NewApi")
    public void setViewScale(View object, float alpha) {
        // Despite its name, setViewScale sets alpha. It sets transition alpha and returns at once
        // when that is available, and otherwise falls through to View.setAlpha.
        if (useTransitionAlpha)
            try {
                object.setTransitionAlpha(alpha);
                return;
            }
            catch (NoSuchMethodError e) {
                useTransitionAlpha = false;
            }
        object.setAlpha(alpha);
    }

    @Override
    public void resetView(View object) {

    }

    @Override
    public void clearView(View object) {

    }
}
