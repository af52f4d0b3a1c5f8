package com.nielsen.app.sdk;

/**
 * Stand-in for Nielsen's AppSdk event callback (the SDK is not served).
 */
public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int eventCode, String info);
}
