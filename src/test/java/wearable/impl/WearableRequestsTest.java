package wearable.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStatusCodes;

import android.content.IntentFilter;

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

        // No watch "watch-1" is reachable through NoWatchService, so opening fails with
        // TARGET_NODE_NOT_CONNECTED.
        OpenChannelRequest open = new OpenChannelRequest(apiClient, "watch-1", "/player/now-playing");
        open.addStatusListener(statuses::add);
        open.run(client);

        ClearNodesRequest clear = new ClearNodesRequest(apiClient);
        clear.addStatusListener(statuses::add);
        clear.run(client);

        // The request counts as ready even though it failed.
        assertTrue(open.isReady());
        assertEquals(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED, statuses.get(0).getStatusCode());
        assertTrue(statuses.get(1).isSuccess());
    }

    @Test
    public void channelListenerIsAddedWithItsFiltersAndRemovedOnce() throws Exception {
        GoogleApiClient apiClient = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Wearable.API).build();
        WearableApiClient client = new WearableApiClient(new NoWatchService());
        // equals and hashCode follow identity, so the proxy can key client.listeners; every other
        // method returns null, which a void listener method ignores.
        ChannelApi.ChannelListener listener = (ChannelApi.ChannelListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ChannelApi.ChannelListener.class}, (p, m, a) -> m.getName().equals("hashCode") ? System.identityHashCode(p)
                        : m.getName().equals("equals") ? p == a[0] : null);
        IntentFilter[] filters = {IntentFilters.forAction("com.google.android.gms.wearable.CHANNEL_EVENT")};
        List<Status> statuses = new ArrayList<>();

        ShowRow<ChannelApi.ChannelListener> add = new ShowRow<>(apiClient, listener, null, new IntentFilterHolder(filters));
        add.addStatusListener(statuses::add);
        add.run(client);
        assertTrue(statuses.get(0).isSuccess());
        // After the run, client.listeners maps the listener to the filters it was given.
        assertEquals("com.google.android.gms.wearable.CHANNEL_EVENT", client.listeners.get(listener)[0].getAction(0));

        // The same listener is removed twice: the first removal succeeds, and the second gets
        // UNKNOWN_LISTENER because it is gone.
        for (int i = 0; i < 2; i++) {
            RemoveListenerRequest remove = new RemoveListenerRequest(apiClient, listener, null);
            remove.addStatusListener(statuses::add);
            remove.run(client);
        }
        assertTrue(statuses.get(1).isSuccess());
        assertEquals(WearableStatusCodes.UNKNOWN_LISTENER, statuses.get(2).getStatusCode());
    }
}
