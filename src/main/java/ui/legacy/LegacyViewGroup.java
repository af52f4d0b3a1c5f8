package ui.legacy;

import android.content.Context;
import android.util.AttributeSet;

import widget.BaseViewGroup;

/**
 * Verouderde subklasse van {@link BaseViewGroup} zonder eigen gedrag.

 @deprecated Voegt niets toe aan {@link BaseViewGroup}.
 */
@Deprecated
public class LegacyViewGroup extends BaseViewGroup {

    public LegacyViewGroup(Context context) {
        // Delegates with null attributes so both constructors reach BaseViewGroup through the same
        // super call.
        this(context, null);
    }

    public LegacyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
