/*
 * Resolves a string through AdServices from the context and key at construction, wraps it in a qa0
 * loader, and keeps the token; zza later hands that token to the loader.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.qa0;

import runtime.AdServices;

public final class TokenRequest extends AdTaskBase {
    @Override
    public final void zza() {
        this.loader.zza(this.token);
    }

    public final String token;
    public final qa0 loader;

    public TokenRequest(Context context, String key, String token) {
        super();
        String resolved = AdServices.zzc().zze(context, key);
        this.loader = new qa0(resolved);
        this.token = token;
    }
}
