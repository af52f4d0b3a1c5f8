package com.google.android.exoplayer2.source.ads.obfuscated;

import com.google.android.exoplayer2.source.ads.AdPlaybackState;

/**
 * Stand-in for the members of an obfuscated ExoPlayer build's AdsMediaSource that
 * app.database.work.DeferredActionTask names: its component listener (c_2, with its stopped flag
 * and outer source), ad media source holders (a_2), ad playback state s, holders t and the two
 * update steps m() and n(). The served AdsMediaSource keeps them private under other names.
 * Nothing in the app creates it.
 */
public class AdsMediaSource {

    public AdPlaybackState s;
    public a_2[][] t;

    public void m() {
    }

    public void n() {
    }

    public static class a_2 {
    }

    public static class c_2 {
        public boolean b;
        public AdsMediaSource this$0;
    }
}
