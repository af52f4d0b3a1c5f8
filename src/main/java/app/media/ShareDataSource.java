package app.media;

import android.net.Uri;

import java.util.ArrayList;

/**
 *
 * Provides data to share,
 * either as a string or as a list of uris
 *
 **/
public interface ShareDataSource {
    String addStringData(String text);

    ArrayList<Uri> addUriData(String extensions);
}
