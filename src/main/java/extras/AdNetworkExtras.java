package extras;

import com.google.android.gms.ads.mediation.NetworkExtras;

/** Settings handed to an ad network's adapter (AdExtras): the served SDK's NetworkExtras. */
public interface AdNetworkExtras extends NetworkExtras {
}
