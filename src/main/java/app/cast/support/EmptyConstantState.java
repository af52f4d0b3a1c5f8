/*
 * Constant state with no configuration dependencies whose newDrawable always returns the shared
 * EmptyDrawable.INSTANCE rather than a new drawable.
 */
package app.cast.support;

import android.graphics.drawable.Drawable;

public final class EmptyConstantState extends Drawable.ConstantState {

	@Override
	public final int getChangingConfigurations() {
		return 0;
	}

	@Override
	public final Drawable newDrawable() {
		return EmptyDrawable.INSTANCE;
	}
}
