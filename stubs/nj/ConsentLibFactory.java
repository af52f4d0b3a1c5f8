/* Stand-in for the Sourcepoint consent library (cmplibrary, not served): no consent service behind it. */
package nj;

import android.app.Activity;

import fj.ConsentClient;
import fj.ConsentLibrary;

public final class ConsentLibFactory {
    private ConsentLibFactory() {
    }

    public static ConsentLibrary makeConsentLib(SpConfig config, Activity activity, ConsentClient client) {
        return new ConsentLibrary(config, activity, client);
    }
}
