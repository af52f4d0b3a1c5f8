/*
 * Sets a TextView's typeface from the textFont styleable or, failing that, from android:tag, using
 * the same lookup as AimButton. The value has every "@" removed, is tried as a string resource
 * name, and the resource's text or else the value itself is handed to FontCache.
 */
package com.renvolia.framework.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import res.Styleables;

import fonts.FontCache;

/**
 * Text View
 * whose typeface is taken from the textFont attribute,
 * or from the tag attribute when textFont is not set.
 * The value may name a String resource holding the font name.
 *
 */
public class AimTextView extends TextView {

	public AimTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// defStyle feeds the default style attribute here, so textFont can come from a style; the
		// two-argument constructor passes 0.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.AimTextView, defStyle, 0);
		String font = a.getString(Styleables.AimTextView_textFont);
		a.recycle();

		if (font == null)
			font = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");

		if (font != null) {
			try {
				String _font = font.replace("@", "");
				int resId = context.getResources()
						.getIdentifier(_font, "string", context.getPackageName());
				// A value with no matching string resource gives id 0, so it is used as the font
				// name as is.
				if (resId == 0)
					setTypeface(FontCache.getTypeface(_font));
				else
					setTypeface(FontCache.getTypeface(context.getString(resId)));
			} catch (Resources.NotFoundException e) {
				// A lookup failure keeps the default typeface.
				e.printStackTrace();
			}
		}
	}

	public AimTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.AimTextView, 0, 0);
		String font = a.getString(Styleables.AimTextView_textFont);
		a.recycle();

		if (font == null)
			font = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");

		if (font != null) {
			try {
				String _font = font.replace("@", "");
				int resId = context.getResources()
						.getIdentifier(_font, "string", context.getPackageName());
				if (resId == 0)
					setTypeface(FontCache.getTypeface(_font));
				else
					setTypeface(FontCache.getTypeface(context.getString(resId)));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * No attributes, so the default typeface is kept.
	 */
	public AimTextView(final Context context) {
		super(context);
	}

}
