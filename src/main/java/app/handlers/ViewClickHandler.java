package app.handlers;

import android.view.View;

/**
 * A click target that the shared click listeners hand a click on to.
 */
public interface ViewClickHandler {

    void onClick(View view);

    static void handleClick(ViewClickHandler handler, View view) {
        // A null handler throws NullPointerException here.
        handler.onClick(view);
    }
}
