package app.fetch;

import android.util.Pair;

import com.norrilor.serendipity.internal.modules.poi.model.ContainerClientPoi;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseClientPoi;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiPoint;
import com.norrilor.serendipity.internal.servicelayer.serialisable.poi.PoiTile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.analytics.network.ApiClient;
import app.poi.PoiContainer;
import app.poi2.PoiRequestContext;
import retrofit2.Response;

/**
 * Fetches one client POI set (the pair's name) for the pair's tiles from the web API.
 */
public class ClusterFetchTask implements Callable<PoiContainer> {
    public final Pair<String, List<String>> request;
    public final PoiRequestContext requestContext;

    public ClusterFetchTask(Pair<String, List<String>> request, PoiRequestContext requestContext) {
        this.request = request;
        this.requestContext = requestContext;
    }

    @Override
    public PoiContainer call() throws Exception {
        // The credentials of the request come from the stored framework data.
        FrameworkData frameworkData = requestContext.store.getFrameworkData();
        List<ContainerClientPoi> pois = new ArrayList<>();
        // execute runs the request on the calling thread; network errors are thrown out of call().
        Response<ResponseClientPoi> response = ApiClient.getInstance(requestContext.store).service
                .getClientGeoPoints(frameworkData.getAuthenticationToken(), frameworkData.getClientId(),
                        frameworkData.getFrameworkId(), request.first, request.second)
                .execute();
        ResponseClientPoi body = response.body();
        // A failed response, a missing body or missing tiles gives an empty container rather than
        // an error.
        if (response.isSuccessful() && body != null && body.getTiles() != null) {
            // All points of this fetch get the same timestamp.
            long now = System.currentTimeMillis();
            for (PoiTile tile : body.getTiles()) {
                // Tiles without points are skipped, and so are points without a coordinate.
                if (tile.points == null) {
                    continue;
                }
                for (PoiPoint point : tile.points) {
                    if (point.getCoordinate() != null) {
                        pois.add(new ContainerClientPoi(request.first, point.name, point.poiId, tile.id,
                                point.getCoordinate(), now));
                    }
                }
            }
        }
        // The container is named by the requested set, even when it is empty.
        return new PoiContainer(request.first, pois);
    }
}
