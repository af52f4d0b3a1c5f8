/*
 * Supplies the media-route chooser dialog, the list of cast targets, built with the app's own
 * chooser theme from Styles.
 */
package app.api;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

import app.res.Styles;

public class CastChooserDialogFragment extends MediaRouteChooserDialogFragment {
    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteChooserDialog(context, Styles.CastChooserDialogTheme);
    }
}
