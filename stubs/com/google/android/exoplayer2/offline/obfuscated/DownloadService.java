package com.google.android.exoplayer2.offline.obfuscated;

import com.google.android.exoplayer2.offline.DownloadManager;

/**
 * Stand-in for the members of an obfuscated ExoPlayer build's DownloadService that
 * app.database.work.MultiActionTask names: its init action and the download manager helper b_2.
 * The served DownloadService keeps the helper private. Nothing in the app creates it.
 */
public abstract class DownloadService extends com.google.android.exoplayer2.offline.DownloadService {

    public static final String ACTION_INIT = com.google.android.exoplayer2.offline.DownloadService.ACTION_INIT;

    protected DownloadService() {
        super(FOREGROUND_NOTIFICATION_ID_NONE);
    }

    public static class b_2 {
        public DownloadManager b;
    }
}
