package com.google.android.exoplayer2.source.dash.obfuscated;

/**
 * Stand-in for the members of an obfuscated ExoPlayer build's DashMediaSource that
 * app.database.work.DispatchTask names: its media id constant and the manifest load step l(). The
 * served DashMediaSource keeps the step private (and the id as DEFAULT_MEDIA_ID). Nothing in the
 * app creates it.
 */
public class DashMediaSource {

    public static final String DUMMY_MEDIA_ID =
            com.google.android.exoplayer2.source.dash.DashMediaSource.DEFAULT_MEDIA_ID;

    public void l() {
    }
}
