package customevent;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

/** The native ad that a custom event hands to NativeAdListener.onAdLoaded: the served SDK's mapper. */
public class NativeAdData extends UnifiedNativeAdMapper {
}
