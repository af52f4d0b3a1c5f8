/*
 * Sets a button's typeface from layout attributes when it is inflated. Each attribute-taking
 * constructor reads the buttonFont styleable, falls back to the raw android:tag value, strips any
 * "@" and then asks FontCache for a typeface named either by a matching string resource or by the
 * text itself.
 */
package com.renvolia.framework.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import res.Styleables;

import fonts.FontCache;

/**
 * Button whose typeface is taken from the buttonFont attribute,
 * or from the tag attribute when buttonFont is not set.
 * The value may name a String resource holding the font name.
 *
 */
public class AimButton extends Button {

    public AimButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only the three-argument constructor passes defStyle as the default style attribute, so a
        // style can supply buttonFont there.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.AimButton, defStyle, 0);
        String font = a.getString(Styleables.AimButton_buttonFont);
        a.recycle();

        // Without buttonFont, android:tag is used as the font source; with neither, the default
        // typeface stays.
        if (font == null)
            font = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");

        if (font != null) {
            try {
                font = font.replace("@", "");
                int resId = context.getResources()
                        .getIdentifier(font, "string", context.getPackageName());
                // getIdentifier returns 0 when no string resource has that name; then the text
                // itself is the font name, e.g. a tag of "@roboto" with no such resource asks
                // FontCache for "roboto".
                if (resId == 0)
                    setTypeface(FontCache.getTypeface(font));
                else
                    setTypeface(FontCache.getTypeface(context.getString(resId)));
            } catch (Resources.NotFoundException e) {
                // A missing resource leaves the default typeface; the error is only printed.
                e.printStackTrace();
            }
        }
    }

    public AimButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.AimButton, 0, 0);
        String font = a.getString(Styleables.AimButton_buttonFont);
        a.recycle();

        if (font == null)
            font = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");

        if (font != null) {
            try {
                font = font.replace("@", "");
                int resId = context.getResources()
                        .getIdentifier(font, "string", context.getPackageName());
                if (resId == 0)
                    setTypeface(FontCache.getTypeface(font));
                else
                    setTypeface(FontCache.getTypeface(context.getString(resId)));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Buttons created in code get no custom typeface.
     */
    public AimButton(Context context) {
        super(context);
    }

}
