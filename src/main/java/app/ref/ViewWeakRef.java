/*
 * Holds a View weakly; get() returns null once the view is collected.
 */
package app.ref;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewWeakRef extends WeakReference<View> {

    public ViewWeakRef(View referent) {
        super(referent);
    }
}
