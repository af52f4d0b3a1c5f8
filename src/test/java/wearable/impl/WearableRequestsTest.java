package wearable.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStatusCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearableRequestsTest {

    @Test
    public void channelToAMissingWatchFailsAndClearingNodesSucceeds() throws Exception {
        GoogleApiClient apiClient = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Wearable.API).build();
        WearableApiClient client = new WearableApiClient(new NoWatchService());
        List<Status> statuses = new ArrayList<>();

        OpenChannelRequest open = new OpenChannelRequest(apiClient, "watch-1", "/player/now-playing");
        open.addStatusListener(statuses::add);
        open.run(client);

        ClearNodesRequest clear = new ClearNodesRequest(apiClient);
        clear.addStatusListener(statuses::add);
        clear.run(client);

        assertTrue(open.isReady());
        assertEquals(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED, statuses.get(0).getStatusCode());
        assertTrue(statuses.get(1).isSuccess());
    }
}
