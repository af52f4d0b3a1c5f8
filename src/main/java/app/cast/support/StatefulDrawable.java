package app.cast.support;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A transparent drawable that carries a DrawableState (its changing configurations and extra
 * value), so copies made from the state keep them.
 */
public final class StatefulDrawable extends Drawable {

    public final DrawableState state;

    public StatefulDrawable(DrawableState state) {
        this.state = new DrawableState(state);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | state.changingConfigurations;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
