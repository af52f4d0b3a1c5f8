package app.streaming;

import android.content.Context;

import java.util.LinkedList;

/**
 * Resolves a playlist url (.pls or .m3u) into the stream urls it lists, in order; the list is
 * empty when the playlist cannot be read.
 */
public class StreamingUrlFetcher {

    public final Context context;

    public StreamingUrlFetcher(Context context) {
        this.context = context;
    }

    public LinkedList<String> getStreamingUrl(String playlistUrl) {
        LinkedList<String> urls = new LinkedList<>();
        PlaylistParser parser = new PlaylistParser();
        // A null url, a failed parse or no entries all give an empty list, never null.
        if (playlistUrl != null && parser.parse(playlistUrl) && parser.entries != null) {
            for (PlaylistEntry entry : parser.entries) {
                // Entries without a file are skipped, so the list can be shorter than the
                // playlist.
                if (entry.file != null) {
                    urls.add(entry.file);
                }
            }
        }
        return urls;
    }
}
