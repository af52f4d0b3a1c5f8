package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.extractor.SeekMap;

/**
 * Stand-in for an obfuscated ExoPlayer build's progressive media period that the app's merged
 * task classes name: seek map y, icy headers r, duration z, live flag A, length F, data type B,
 * listener g, released flag v and its maybe-finish-prepare step e(). The served ExoPlayer keeps
 * these private. Nothing in the app creates it.
 */
public class m_2 {
    public SeekMap y;
    public Object r;
    public long z;
    public boolean A;
    public long F;
    public int B;
    public Object g;
    public boolean v;

    public void e() {
    }
}
