/*
 * Contract for objects that expose, and can replace, a Drawable they wrap.
 */
package app.tint;

import android.graphics.drawable.Drawable;

public interface WrappedDrawable {
    Drawable getWrappedDrawable();

    void setWrappedDrawable(Drawable drawable);
}
