/*
 * ImageView subclass built with a null context whose onDraw and onMeasure overrides both throw
 * instead of returning.
 */
package app.cast.support;

import android.graphics.Canvas;
import android.widget.ImageView;

public final class BlankImageView extends ImageView {

	protected BlankImageView() {
		super(null);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		throw null;
	}

	@Override
	public final void onMeasure(int i, int i2) {
		throw null;
	}
}
