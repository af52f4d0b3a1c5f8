package app.cluster;

import android.content.Context;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;

import java.util.ArrayList;
import java.util.List;

import app.analytics.storage.PreferenceStore;

/**
 * Tags the user's clusters with the client POI sets near them; gives the POI tiles (geohash cells
 * of {@value #TILE_PRECISION} characters) that cover the clusters.
 */
public class ClusterTagger {
    public static final int TILE_PRECISION = 5;

    public final Context context;
    public final PreferenceStore store;

    public ClusterTagger(Context context, PreferenceStore store) {
        this.context = context;
        this.store = store;
    }

    /**
     * Empty input gives an empty list.
     */
    public List<String> getCoveringGeohashes(List<Cluster> clusters) {
        List<String> tiles = new ArrayList<>();
        for (Cluster cluster : clusters) {
            // A cluster with no tile gives null and is skipped.
            String tile = cluster.getQuadTree(TILE_PRECISION);
            // contains is a linear scan: duplicates are dropped and first-seen order is kept.
            if (tile != null && !tiles.contains(tile)) {
                tiles.add(tile);
            }
        }
        return tiles;
    }
}
