package com.renvolia.framework.androidauto;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The Android Auto play queue: the queue items built from a browse category's metadata, the media
 * id of the category it came from, and lookups in it.
 */
public final class QueueUtils {

    private QueueUtils() {
    }

    /** Each item's queue id is its position, so skipToQueueItem ids are indexes. */
    public static ArrayList<MediaSessionCompat.QueueItem> convertToQueue(List<MediaMetadataCompat> tracks) {
        ArrayList<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        // Ids count from 0 in list order, so the third track gets id 2.
        long id = 0;
        for (MediaMetadataCompat track : tracks) {
            queue.add(new MediaSessionCompat.QueueItem(track.getDescription(), id++));
        }
        return queue;
    }

    /**
     * Returns -1 when no item has this id.
     */
    public static int getMusicIndexOnQueue(List<MediaSessionCompat.QueueItem> queue, long queueId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getQueueId() == queueId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null mediaId always gives -1; with duplicate media ids, the first match wins.
     */
    public static int getMusicIndexOnQueue(List<MediaSessionCompat.QueueItem> queue, String mediaId) {
        for (int i = 0; i < queue.size(); i++) {
            if (mediaId != null && mediaId.equals(queue.get(i).getDescription().getMediaId())) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isIndexPlayable(int index, List<MediaSessionCompat.QueueItem> queue) {
        // False for a null queue or an index outside it, including the -1 from the lookups.
        return queue != null && index >= 0 && index < queue.size();
    }

    public static class QueueState {

        /**
         * Starts empty rather than null.
         */
        public ArrayList<MediaSessionCompat.QueueItem> playingQueue = new ArrayList<>();
        public String mediaId;

        public ArrayList<MediaSessionCompat.QueueItem> getPlayingQueue() {
            return playingQueue;
        }

        public void setPlayingQueue(ArrayList<MediaSessionCompat.QueueItem> playingQueue) {
            this.playingQueue = playingQueue;
        }

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }
    }
}
