package app.api.call;

import com.google.android.gms.common.api.Api;

import common.ApiScopeSettings;
import common.ConnectionSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects the scopes the client needs and asks each api client for its remote service.
 */
public final class ServiceConnectTask extends ClientTask {
  public final ArrayList<Api.Client> services;
  public final ApiClientImpl client2;

  public ServiceConnectTask(ApiClientImpl client, ArrayList<Api.Client> callbacks) {
    super(client);
    client2 = client;
    services = callbacks;
  }

  @Override
  public final void doWork() {
    // With no connection settings, every service is asked with an empty scope set.
    ManagedApiClient apiClient = client2.manager.apiClient;
    ConnectionSettings settings = client2.clientSettings;
    Set scopes;
    if (settings == null) {
      scopes = Collections.emptySet();
    } else {
      // Required scopes are copied into a new set, so adding optional scopes never changes the
      // settings' own collection.
      scopes = new HashSet<>(settings.getRequiredScopes());
      Map apiSettings = client2.clientSettings.getOptionalApiSettings();
      // Optional scopes are added only for apis that have no client of their own.
      for (Api api : (Set<Api>) apiSettings.keySet()) {
        if (!client2.manager.clients.containsKey(api.zab())) {
          scopes.addAll(((ApiScopeSettings) apiSettings.get(api)).scopes);
        }
      }
    }
    // Scopes are stored on the managed client before any service is asked, and each request below
    // reads them back from there.
    apiClient.scopes = scopes;
    for (Api.Client service : services) {
      service.getRemoteService(client2.accountAccessor, client2.manager.apiClient.scopes);
    }
  }
}
