package containers;

import android.content.Context;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;

import java.util.ArrayList;
import java.util.List;

import actionstore.CacheSync;
import actionstore.ClusterDatabase;
import app.analytics.storage.PreferenceStore;
import app.cluster.ClusterTagger;

/**
 * Loads the POI tiles that the user's places lie in: the tiles covering the stored clusters of
 * the given type (all clusters when the type is null).
 */
public class ContainerLoader {
    public final Context context;
    public final PreferenceStore config;

    public ContainerLoader(Context context, PreferenceStore config) {
        this.context = context;
        this.config = config;
    }

    public List<String> load(Cluster.ClusterType type) {
        List<Cluster> clusters;
        // The lock is held only for the database read, not for the tagging.
        synchronized (CacheSync.CLUSTER_LOCK) {
            ClusterDatabase database = new ClusterDatabase(context);
            clusters = type == null ? database.getAllClusters() : database.getClustersByType(type);
        }
        // A null result gives an empty, modifiable list rather than null.
        if (clusters == null) {
            return new ArrayList<>();
        }
        return new ClusterTagger(context, config).getCoveringGeohashes(clusters);
    }
}
