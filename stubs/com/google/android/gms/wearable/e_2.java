package com.google.android.gms.wearable;

/**
 * Stand-in for an obfuscated wearable API class that no served build has under this name: its
 * listener type, as wearable.impl.ChannelListenerRequest registers it (no member is called).
 */
public final class e_2 {
    private e_2() {
    }

    public interface b_2 {
    }
}
