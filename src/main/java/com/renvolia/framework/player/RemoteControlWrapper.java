package com.renvolia.framework.player;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * Wraps the platform RemoteControlClient (lock screen and media button controls before Android
 * O). RemoteControlRegistry registers the wrapped client with the AudioManager.
 */
@SuppressWarnings("deprecation")
public class RemoteControlWrapper {

    public final RemoteControlClient client;

    public RemoteControlWrapper(PendingIntent pendingIntent) {
        client = new RemoteControlClient(pendingIntent);
    }

    /**
     * Loads the platform class by name through the given loader, so the caller gets it as that
     * loader sees it; throws ClassNotFoundException when that loader cannot find it.
     */
    public static Class<?> getActualRemoteControlClientClass(ClassLoader classLoader) throws ClassNotFoundException {
        return classLoader.loadClass("android.media.RemoteControlClient");
    }

    public Object getActualRemoteControlClientObject() {
        return client;
    }

    public void setPlaybackState(int state) {
        client.setPlaybackState(state);
    }

    public void setTransportControlFlags(int flags) {
        client.setTransportControlFlags(flags);
    }

    /**
     * With startEmpty true the editor starts with no metadata, otherwise with what was set before;
     * nothing shows until apply().
     */
    public MetadataEditor editMetadata(boolean startEmpty) {
        return new MetadataEditor(client.editMetadata(startEmpty));
    }

    public static class MetadataEditor {

        public final RemoteControlClient.MetadataEditor editor;

        MetadataEditor(RemoteControlClient.MetadataEditor editor) {
            this.editor = editor;
        }

        /**
         * Each put returns this editor, so calls chain before apply().
         */
        public MetadataEditor putString(int key, String value) {
            editor.putString(key, value);
            return this;
        }

        public MetadataEditor putBitmap(int key, Bitmap bitmap) {
            editor.putBitmap(key, bitmap);
            return this;
        }

        public MetadataEditor putLong(int key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
