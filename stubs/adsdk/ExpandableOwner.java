// Stand-in for the mobile ads SDK's entry point (MobileAds, carried by the app under the name
// adsdk.ExpandableOwner). Ad services are not rebuilt: initialize reports, on the main thread, a
// finished start-up with no ad adapters.
package adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class ExpandableOwner {

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return Collections.emptyMap();
                    }

                    @Override
                    public String toString() {
                        return "InitializationStatus(no adapters)";
                    }
                });
            }
        });
    }
}
