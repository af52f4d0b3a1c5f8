/*
 * Applies a typeface to an AppCompatEditText from the android:tag attribute alone; unlike
 * AimButton and AimTextView there is no styleable font attribute. Both attribute-taking
 * constructors run the same lookup: strip "@", try a string resource of that name, else use the
 * text as the font name for FontCache.
 */
package com.renvolia.framework.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import fonts.FontCache;

/**
 * EditText whose typeface is taken from the tag attribute
 * on your EditText view element.
 *
 */
public class AimEditText extends AppCompatEditText {

    public AimEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final String font = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
        if (font != null) {
            try {
                // Every "@" is removed, not just a leading one.
                String _font = font.replace("@", "");
                int resId = context.getResources().getIdentifier(_font, "string",
                        context.getPackageName());
                // A zero id means no such string resource, so the tag text names the font
                // directly.
                if (resId == 0)
                    setTypeface(FontCache.getTypeface(_font));
                else
                    setTypeface(FontCache.getTypeface(context.getString(resId)));
            } catch (Resources.NotFoundException e) {
                // A failed resource read is printed and the default typeface kept.
                e.printStackTrace();
            }
        }
    }

    public AimEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        final String font = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
        if (font != null) {
            try {
                String _font = font.replace("@", "");
                int resId = context.getResources().getIdentifier(_font, "string",
                        context.getPackageName());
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
     * No attributes, so no typeface is applied.
     */
    public AimEditText(Context context) {
        super(context);
    }

}
