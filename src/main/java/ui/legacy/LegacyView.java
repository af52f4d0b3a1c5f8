package ui.legacy;

import android.content.Context;
import android.util.AttributeSet;

import view.BaseView;

/**
 * Verouderde subklasse van {@link BaseView} zonder eigen gedrag.

 @deprecated Voegt niets toe aan {@link BaseView}.
 */
@Deprecated
public class LegacyView extends BaseView {
    public LegacyView(Context context) {
        // Delegates with null attributes so both constructors reach BaseView through one path.
        this(context, null);
    }

    public LegacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
