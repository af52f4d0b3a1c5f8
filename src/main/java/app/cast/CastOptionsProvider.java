/*
 * Supplies, for a given Context, the cast options plus a list of additional session providers.
 */
package app.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;

import java.util.List;

public interface CastOptionsProvider {
    List<com.google.android.gms.cast.framework.SessionProvider> getAdditionalSessionProviders(Context context);

    CastOptions getCastOptions(Context context);
}
