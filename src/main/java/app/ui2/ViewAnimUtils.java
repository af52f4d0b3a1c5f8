/*
 * Animation helpers that route view alpha and bounds through a strategy chosen once by API level,
 * and expose transition alpha as an animatable Property.
 */
package app.ui2;

import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import app.util4.TrackingUtils;

import compat.ViewCompat;

public class ViewAnimUtils {

    public static TrackingUtils alphaStrategy;

    static {
        // The strategy is picked at class load: API 29 and above get the dedicated strategy and
        // older releases get the compat one.
        if (Build.VERSION.SDK_INT >= 29) {
            alphaStrategy = new Api29ViewAlphaStrategy();
        }
        else {
            alphaStrategy = new CompatViewAlphaStrategy();
        }
    }

    /**
     * Lets an animator drive transition alpha by property name. set unboxes the Float, so a null
     * value throws NullPointerException.
     */
    public static final Property<View, Float> TRANSLATION_ALPHA = new Property<View, Float>(Float.class, "translationAlpha") {
        @Override
        public Float get(View view) {
            return getTransitionAlpha(view);
        }

        @Override
        public void set(View object, Float alpha) {
            alphaStrategy.setViewScale(object, alpha);
        }
    };

    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        // Passes the four edges to the selected strategy's setViewBounds.
        alphaStrategy.setViewBounds(view, left, top, right, bottom);
    }

    public static float getTransitionAlpha(View view) {
        return alphaStrategy.measureViewFloat(view);
    }

    static {
        new Property<View, Rect>(Rect.class, "clipBounds") {
            @Override
            public Rect get(View view) {
                return ViewCompat.getClipBounds(view);
            }

            @Override
            public void set(View view, Rect clipBounds) {
                ViewCompat.setClipBounds(view, clipBounds);
            }
        };
    }
}
