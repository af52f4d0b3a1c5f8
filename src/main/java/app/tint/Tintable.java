/*
 * Contract for objects that accept a single tint color, a tint color list and a PorterDuff
 * blending mode.
 */
package app.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface Tintable {
    void setTint(int tintColor);

    void setTintList(ColorStateList tintList);

    void setTintMode(PorterDuff.Mode tintMode);
}
