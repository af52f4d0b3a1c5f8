/*
 * Supplies the Cast framework with options built around one fixed receiver application id.
 */
package com.renvolia.framework.chromecast.V3;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;

import java.util.List;

import app.media.Logger;

import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        Logger.d("getCastOptions");
        CastOptions.Builder builder = new CastOptions.Builder();
        // The receiver id is the only option set; every other option keeps the builder's default.
        CastOptions options =
                builder.setReceiverApplicationId("CC1AD845")
                        .build();
        return options;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
