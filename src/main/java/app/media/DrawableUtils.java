/*
 * Static helpers for Android drawing: bitmap masking and conversion, colour-filtered and tinted
 * drawables, state selectors and ripples, dp conversion, view hit tests and screen size lookup.
 * Two pieces of static state are shared across calls: parsedColors caches parseColor results, and
 * screenWidth and screenHeight cache the first measured display size, with 0 meaning not yet
 * measured. cleanUp empties only the colour cache.
 */
package app.media;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DrawableUtils {

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static HashMap<String, Integer> parsedColors = new HashMap<>();

    /**
     * Copies into a mutable ARGB_8888 bitmap so the input is left untouched. The outer x loop
     * walks rows and y walks columns, so getPixel(y, x) reads column y of row x.
     */
    public static Bitmap alphaToBlack(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // loop through all pixels
        for (int x = 0; x < result.getHeight(); ++x) {
            for (int y = 0; y < result.getWidth(); ++y) {
                int color = result.getPixel(y, x);
                if (result.getPixel(y, x) < 0xff000000) {
                    result.setPixel(y, x, 0xff000000); // set as black
                }
            }
        }
        return result;
    }

    /**
     * Creates a transparent mask for the passed in Bitmap image
     *
     * @param res          The resources
     * @param id_picture   the image to be masked
     * @param id_maskPath  the mask
     */
    public static Bitmap applyMaskToDrawable(android.content.res.Resources res, int id_picture, int id_maskPath) {

        // Load the image (image to be masked)
        Bitmap picture = BitmapFactory.decodeResource(res, id_picture);

        // Load the mask (Black & white asset as PNG with transparency)
        // Make sure the mask is the same outside size as your image
        // Note that if the mask size is smaller than your image, only the part that overlap with the mask will be shown
        Bitmap maskPath = BitmapFactory.decodeResource(res, id_maskPath);

        // The result takes the mask's size, so a picture larger than the mask is cropped. The
        // picture is drawn first, then the mask with DST_IN keeps picture pixels only where the
        // mask has alpha, scaling their alpha by the mask's alpha.
        Bitmap result = Bitmap.createBitmap(maskPath.getWidth(), maskPath.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuffXfermode porterDuffXfermode_DST_IN = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(porterDuffXfermode_DST_IN);

        canvas.drawBitmap(picture, 0, 0, null);
        canvas.drawBitmap(maskPath, 0, 0, paint);

        paint.setXfermode(null);

        return result;
    }

    public static void cleanUp() {
        if (parsedColors != null) {
            parsedColors.clear();
        }
    }

    /**
     * @return a drawable with the color filter applied to the passed in color
     */
    public static Drawable colorDrawable(int color, Drawable drawable) {
        if (drawable == null) return null;
        // mutate() gives this drawable its own state so the filter does not reach other drawables
        // loaded from the same resource; SRC_ATOP paints the colour only over the drawable's
        // opaque pixels.
        Drawable d = drawable.mutate();
        d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    /**
     * Set a tint color for a stateful drawable resource.
     *
     * @param drawable the StateListDrawable to tint
     * @param state    the state it to tint
     * @param color    the tint color
     */

    public static void colorStateListDrawable(StateListDrawable drawable, int state, Integer color) {
        // Any reflection failure is printed and ignored, leaving the drawable untinted.
        try {
            // getStateDrawable is looked up by reflection
            Method getStateDrawableMethod = StateListDrawable.class.getMethod("getStateDrawable", int.class);
            Drawable stateDrawable = (Drawable) getStateDrawableMethod.invoke(drawable, state);
            colorDrawable(color, stateDrawable);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        } catch (InvocationTargetException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        }
    }

    /**
     * convert dip to pixel
     */

    public static int dpToPx(int dip) {
        // Uses the system display density and truncates. Example: 10 dp at density 2.625 gives
        // 26.25, returned as 26.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip * scale);
    }

    /**
     * convert pasted in Drawable to Bitmap
     */

    public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap = null;

        // A BitmapDrawable's own bitmap is returned as is, not copied, so changes to the result
        // show in the drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, are drawn into a
        // 1x1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the caller's drawable, which keeps these bounds afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static ColorDrawable getColorDrawableFromColor(int color) {
        return new ColorDrawable(color);
    }

    public static android.graphics.drawable.Drawable getColorRippleDrawable(int normalColor, int pressedColor, float pressedAlpha) {
        // The content layer is a plain colour of normalColor. When normalColor is 0 that layer is
        // fully transparent, so a white mask gives the ripple an area to fill; otherwise the null
        // mask lets the content layer bound the ripple.
        RippleDrawable dr = new RippleDrawable(getPressedColorSelector(normalColor, pressedColor), getColorDrawableFromColor(normalColor), normalColor == 0 ? new ColorDrawable(Color.WHITE) : null);
        // Alpha is 3 times pressedAlpha scaled to 255: pressedAlpha 0.2 gives 153.
        dr.setAlpha((int) (3f * pressedAlpha * 255f));
        return dr;
    }

    public static Drawable getMediaRouteButtonDrawable(Context context) {
        // Wrapping the context in the MediaRouter theme lets the MediaRouteButton style attributes
        // resolve; the drawable is read before recycle() releases the TypedArray.
        TypedArray a = new ContextThemeWrapper(context, R.style.Theme_MediaRouter).obtainStyledAttributes(null, R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        Drawable remoteIndicator = a.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        a.recycle();
        return remoteIndicator;
    }

    public static ColorStateList getPressedColorSelector(int normalColor, int pressedColor) {
        // A single entry with an empty state set matches every state, so the ripple colour is
        // always pressedColor.
        return new ColorStateList(new int[][]{new int[]{}}, new int[]{pressedColor});
    }

    /**
     * Creates a ripple drawable over the given content
     *
     * @param content       drawable resource
     * @param mask          not used
     * @param normalColor   when 0, a white mask is used
     * @param pressedColor  color to apply when pressed action
     * @param pressedAlpha  transparency of pressed action
     *
     * @return              the ripple drawable
     *
     **/
    public static Drawable getRippleDrawable(Drawable content, Drawable mask, int normalColor, int pressedColor, float pressedAlpha) {
        // Same construction as getColorRippleDrawable, except that the caller's drawable becomes
        // the ripple's content layer.
        Drawable dr = new RippleDrawable(getPressedColorSelector(normalColor, pressedColor), content, normalColor == 0 ? new ColorDrawable(Color.WHITE) : null);
        dr.setAlpha((int) (3f * pressedAlpha * 255f));
        return dr;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            // Width and height are cached separately, so each getter measures on its own first
            // call.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        }
        return screenHeight;
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }
        return screenWidth;
    }

    public static boolean hitTest(View v, int x, int y) {
        // Translation is rounded to the nearest pixel by adding 0.5 and truncating: 2.6 becomes 3
        // and 2.4 becomes 2. The coordinates are in the parent's frame, since getLeft and the
        // other edges are relative to the parent.
        final int tx = (int) (v.getTranslationX() + 0.5f);
        final int ty = (int) (v.getTranslationY() + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;


        // All four edges are inclusive, so a point exactly on right or bottom counts as a hit.
        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }

    public static StateListDrawable makeSelector(int backgroundColor, int pressedColor, float pressedAlpha) {
        ColorDrawable bg = new ColorDrawable(backgroundColor);
        // Example: pressedAlpha 0.5 gives 127.5, cast to 127 (0x7F), so pressedColor 0x3366CC
        // becomes 0x7F3366CC; any alpha byte already in pressedColor is dropped.
        int alpha = (char) (pressedAlpha * 255);
        int pressedColorWithAlpha = (alpha << 24) | (pressedColor & 0x00ffffff);
        ColorDrawable pressed = new ColorDrawable(pressedColorWithAlpha);
        StateListDrawable bgSelector = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the empty catch-all set
        // must be added last; pressed and focused share one drawable.
        bgSelector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bgSelector.addState(new int[]{android.R.attr.state_focused}, pressed);
        bgSelector.addState(new int[]{}, bg);

        return bgSelector;
    }

    public static StateListDrawable makeSelector(Drawable bg, Drawable pressed) {
        final StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{android.R.attr.state_focused}, pressed);
        selector.addState(new int[]{}, bg);
        return selector;
    }

    public static int parseColor(String color) {
        if (color == null) {
            return Color.BLACK;
        }

        // Only successful parses are cached; an unparseable string is logged and parsed again on
        // every call, giving black each time.
        Integer parsed = parsedColors.get(color);
        if (parsed == null) {
            try {
                parsed = Color.parseColor(color);
                parsedColors.put(color, parsed);
            } catch (IllegalArgumentException e) {
                Logger.w("Could not parse color: " + color);
                parsed = Color.BLACK;
            }
        }

        return parsed;
    }

    static public Drawable setTint(Drawable dr, int color) {
        // wrap may return a different object, and the tint is set on that one, so callers must use
        // the returned drawable.
        dr = DrawableCompat.wrap(dr);
        DrawableCompat.setTint(dr, color);
        return dr;
    }

    /**
     * @return return a drawable with color filter and alpha filter applied
     */
    public static Drawable colorDrawable(int color, int alpha, Drawable drawable) {
        if (drawable == null) return null;
        // Unlike the two-argument form there is no mutate() here, so the filter and the alpha, 0
        // to 255, are set on the drawable as given.
        Drawable d = drawable;
        d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        d.setAlpha(alpha);
        return d;
    }

    public static ColorDrawable getColorDrawableFromColor(String color) {
        // A null or unparseable string gives black through parseColor.
        return getColorDrawableFromColor(parseColor(color));
    }
}
