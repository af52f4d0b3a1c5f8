/*
 * Records one consumption after checking consent and registration. It then saves two
 * driving-related container states, may upload at once, and chooses the next tracking step. The
 * listener hears success before any storage work runs, so later failures are not reported to it.
 * The insert runs under the shared cache lock, and the later steps all read through the
 * collector's store.
 */
package app.tasks;

import android.content.Context;

import com.norrilor.serendipity.api.SerendipityError;
import com.norrilor.serendipity.api.SerendipityListener;
import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.internal.application.model.ContainerState;

import actionstore.CacheSync;
import actionstore.ConsumptionStore;

import app.analytics.storage.PreferenceStore;
import app.analytics.sync.DataUploader;
import app.analytics.sync.SyncDispatcher;
import common.NetworkUtils;
import app.analytics.consumption.ConsumptionCollector;
import app.state.Flags;
import common.TimeUtils;
import location.tracking.TrackingScheduler;

import java.util.ArrayList;
import java.util.UUID;

public class ConsumptionTask implements Runnable {

  public final PreferenceStore store;
  public final SerendipityListener listener;
  public final Context context;
  public final Consumption consumption;

  public ConsumptionTask(
      SdkHolder sdkHolder,
      PreferenceStore store,
      SerendipityListener listener,
      Context context,
      Consumption consumption) {
    this.store = store;
    this.listener = listener;
    this.context = context;
    this.consumption = consumption;
  }

  @Override
  public void run() {

    // Consent is checked before registration, so a user without consent gets USER_DID_NOT_CONSENT
    // even when not initialised; a null listener only skips the report.
    if (!store.isUserConsentGranted()) {
      if (listener != null) {
        listener.onError(SerendipityError.USER_DID_NOT_CONSENT, "User did not consent");
      }
      return;
    }

    if (!store.isFrameworkRegistered()) {
      if (listener != null) {
        listener.onError(
            SerendipityError.NOT_INITIALISED, "Serendipity has not been initialised");
      }

      return;
    }

    if (listener != null) {
      listener.onSuccess();
    }

    final ConsumptionCollector consumptionHelper = new ConsumptionCollector(context, store);
    // Holding CacheSync.lock serialises this insert with any other block synchronized on the same
    // lock.
    synchronized (CacheSync.lock) {
      new ConsumptionStore(consumptionHelper.context).insert(consumption);
    }

    // Two states share the "Driving" label: the stored USER_DRIVING flag (false when absent) under
    // driving_algo, and current network connectivity under driving_connection.
    final ArrayList<ContainerState> containerStates = new ArrayList<>(2);
    containerStates.add(
        new ContainerState(
            UUID.randomUUID().toString(),
            "Driving",
            consumptionHelper.store.preferences.getBoolean("USER_DRIVING", false),
            "driving_algo",
            System.currentTimeMillis(),
            TimeUtils.currentTimeZone()));
    containerStates.add(
        new ContainerState(
            UUID.randomUUID().toString(),
            "Driving",
            NetworkUtils.isConnected(consumptionHelper.context),
            "driving_connection",
            System.currentTimeMillis(),
            TimeUtils.currentTimeZone()));
    consumptionHelper.store.storeContainerStates(consumptionHelper.context, containerStates);

    // if real time uploading is turned on then we may need to upload the consumption
    final boolean shouldUpload =
        consumptionHelper.store.isRealTime()
            && Consumption.Action.STOP.equals(consumption.getAction());
    // An upload happens only for a STOP action in real-time mode, and then only if shouldSync
    // allows it; other actions are not uploaded here.
    if (shouldUpload) {
      final SyncDispatcher controller = new SyncDispatcher();
      if (SyncDispatcher.shouldSync(consumptionHelper.context, consumptionHelper.store)) {
        new DataUploader(consumptionHelper.context, consumptionHelper.store).uploadConsumption();
      }
    }
    final long consumptionTimestamp = consumption.getTimestamp().getTime();
    consumptionHelper.store.getLifeCycleTimestamp();
    TimeUtils.markTime(consumptionTimestamp);
    TimeUtils.markTime(consumptionHelper.store.getLifeCycleTimestamp());
    // The lifecycle path needs a positive consumption time, isSameDay holding against the stored
    // lifecycle timestamp, and the suppressed flag clear; for example a timestamp of 0 always goes
    // to startProcessing.
    final boolean showLifecycleNotification =
        consumptionTimestamp > 0L
            && TimeUtils.isSameDay(
                consumptionTimestamp, consumptionHelper.store.getLifeCycleTimestamp());
    final boolean shouldShowLifecycleNotification =
        showLifecycleNotification && !Flags.suppressed.get();
    if (shouldShowLifecycleNotification) {
      new TrackingScheduler().startLifecycleService(consumptionHelper.context, consumptionTimestamp);
    } else {
      new TrackingScheduler().startProcessing(consumptionHelper.context, consumptionHelper.store);
    }
  }
}
