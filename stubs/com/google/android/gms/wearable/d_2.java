package com.google.android.gms.wearable;

/**
 * Stand-in for an obfuscated wearable API class that no served build has under this name: the
 * listener type that wearable.impl.ChannelListenerRequest's holder holds (no member is called).
 */
public final class d_2 {
    private d_2() {
    }

    public interface b_2 {
    }
}
