/*
 * Supplies the media-route controller dialog, which the library shows for an active route, built
 * with the app's own controller theme from Styles.
 */
package app.api;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

import app.res.Styles;

public class CastControllerDialogFragment extends MediaRouteControllerDialogFragment {
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteControllerDialog(context, Styles.CastControllerDialogTheme);
    }
}
