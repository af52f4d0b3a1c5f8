package tasks;

import android.content.Context;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import actionstore.CacheSync;
import actionstore.ClusterDatabase;
import actionstore.LocationStore;
import app.analytics.storage.PreferenceStore;

/**
 * The daily lifecycle work: clusters the fixes of the last {@value #WINDOW_DAYS} days with DBSCAN
 * (on the projected coordinates; eps from the preferences, in metres, and the minimum number of
 * fixes of a core point), replaces the stored clusters with the new ones and marks the fixes that
 * belong to no cluster as noise.
 */
public class LifeCycleTask implements Callable<Boolean> {
    public static final int WINDOW_DAYS = 28;

    public final Context context;
    public final PreferenceStore data;
    public final long lastRun;
    public final long now;

    public LifeCycleTask(Context context, PreferenceStore data, long lastRun, long now) {
        this.context = context;
        this.data = data;
        this.lastRun = lastRun;
        this.now = now;
    }

    @Override
    public Boolean call() {
        List<ContainerLocation> locations;
        // The fixes are read under LOCATION_LOCK, and the store is closed in finally even when the
        // read throws.
        synchronized (CacheSync.LOCATION_LOCK) {
            LocationStore store = new LocationStore(context);
            store.openReadDatabase();
            try {
                // The window is 28 days, 2,419,200,000 ms, before now, so lastRun does not narrow
                // it.
                locations = store.getLocationsBetween(now - TimeUnit.DAYS.toMillis(WINDOW_DAYS), now);
            } finally {
                store.close();
            }
        }
        List<Point> points = new ArrayList<>();
        for (ContainerLocation location : locations) {
            // Latitude and longitude are the point's coordinates; the projected y/x pair is its
            // axes, which neighbours() measures in metres.
            points.add(new Point(new double[]{location.getLatitude(), location.getLongitude()}, location.getTime(),
                    new double[]{location.getYLatitude(), location.getXLongitude()}, location.getLocationId(), null));
        }
        // The floors keep the clustering meaningful: a point counts as its own neighbour, so with
        // minPoints 1 every fix would be a core point. An eps of 0 or below becomes 1.
        List<Cluster> clusters = cluster(points, Math.max(1, data.getClusterEps()), Math.max(2, data.getAccuracyMin()));
        // Only the final status counts: a point first marked noise can later join a cluster as a
        // border point.
        List<Point> noise = new ArrayList<>();
        for (Point point : points) {
            if (point.getStatus() == Point.PointStatus.NOISE) {
                noise.add(point);
            }
        }
        // The stored clusters are replaced as a whole: cleared, then the new ones inserted under
        // the same lock.
        synchronized (CacheSync.CLUSTER_LOCK) {
            ClusterDatabase database = new ClusterDatabase(context);
            database.clearClusters();
            database.insertClusters(clusters);
        }
        // Noise is marked in a separate LOCATION_LOCK section, so the cluster lock is never held
        // together with it.
        synchronized (CacheSync.LOCATION_LOCK) {
            new LocationStore(context).markPointsAsNoise(noise);
        }
        // Failures surface as exceptions; a normal run always ends with true.
        return true;
    }

    /** DBSCAN over the points' projected axes; sets each point's status and label. */
    public static List<Cluster> cluster(List<Point> points, double eps, int minPoints) {
        // Labels follow discovery order: "cluster_0", "cluster_1", and so on.
        List<Cluster> clusters = new ArrayList<>();
        Set<Point> visited = new HashSet<>();
        for (Point point : points) {
            // A point already reached, as noise or through an earlier expansion, is not a new
            // seed.
            if (!visited.add(point)) {
                continue;
            }
            List<Point> neighbours = neighbours(point, points, eps);
            // This neighbour count includes the point itself, so a lone fix has 1.
            if (neighbours.size() < minPoints) {
                point.setStatus(Point.PointStatus.NOISE);
                continue;
            }
            String label = "cluster_" + clusters.size();
            Set<Point> members = new LinkedHashSet<>();
            point.setStatus(Point.PointStatus.CORE_POINT);
            point.setClusterLabel(label);
            members.add(point);
            // The seeds grow while they are walked, so an index loop is used; an iterator would
            // throw ConcurrentModificationException.
            List<Point> seeds = new ArrayList<>(neighbours);
            for (int i = 0; i < seeds.size(); i++) {
                Point current = seeds.get(i);
                if (visited.add(current)) {
                    List<Point> currentNeighbours = neighbours(current, points, eps);
                    if (currentNeighbours.size() >= minPoints) {
                        current.setStatus(Point.PointStatus.CORE_POINT);
                        for (Point n : currentNeighbours) {
                            // A linear check keeps each point in the seeds at most once.
                            if (!seeds.contains(n)) {
                                seeds.add(n);
                            }
                        }
                    } else {
                        current.setStatus(Point.PointStatus.BORDER_POINT);
                    }
                } else if (current.getStatus() == Point.PointStatus.NOISE) {
                    current.setStatus(Point.PointStatus.BORDER_POINT);
                }
                // members keeps insertion order, and the label is set only on first entry.
                if (members.add(current)) {
                    current.setClusterLabel(label);
                }
            }
            clusters.add(new Cluster(label, members, Cluster.ClusterType.VANILLA));
        }
        return clusters;
    }

    /**
     * The search is inclusive and runs over all points, so every call costs O(n) and a whole run
     * costs O(n²). For example, axes (0,0) and (3,4) are neighbours at eps 5.
     */
    private static List<Point> neighbours(Point point, List<Point> points, double eps) {
        List<Point> result = new ArrayList<>();
        double[] a = point.getPointsAxis();
        for (Point other : points) {
            double[] b = other.getPointsAxis();
            if (Math.hypot(a[0] - b[0], a[1] - b[1]) <= eps) {
                result.add(other);
            }
        }
        return result;
    }
}
