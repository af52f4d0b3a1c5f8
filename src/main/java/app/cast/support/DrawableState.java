/*
 * Shareable drawable state holding a configuration-change mask and one extra integer, copied from
 * an earlier state when one is given; newDrawable wraps this same state in a new StatefulDrawable.
 */
package app.cast.support;

import android.graphics.drawable.Drawable;

public final class DrawableState extends Drawable.ConstantState {
	public int changingConfigurations;
	public int extraValue;

	public DrawableState(DrawableState state) {
		if (state != null) {
			this.changingConfigurations = state.changingConfigurations;
			this.extraValue = state.extraValue;
		}
	}

	@Override
	public final int getChangingConfigurations() {
		return this.changingConfigurations;
	}

	@Override
	public final Drawable newDrawable() {
		return new StatefulDrawable(this);
	}
}
