/*
 * A single Runnable whose behaviour is chosen by the integer type given at construction; the
 * target and payload are cast to whatever that branch expects. Type 0 initializes a
 * ServiceHolder's measurement and applies a zzp app-metadata payload. Type 1 takes a Bundle
 * describing a conditional user property, builds a cleared property together with its expiry
 * event, and sends it through the service client, unless measurement is disabled or event creation
 * rejects the input. Every other type stores a flag value in an AtomicReference and wakes a thread
 * waiting on that reference.
 */
package app.measurement;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzab;
import com.google.android.gms.measurement.internal.zzat;
import com.google.android.gms.measurement.internal.zzkv;
import com.google.android.gms.measurement.internal.zzp;

import java.util.concurrent.atomic.AtomicReference;

import app.common.Preconditions;

public final class TaskRunnable
        implements Runnable {

    /**
     * The type must match the objects passed as target and payload, because each branch casts
     * them; a mismatch fails in run with a ClassCastException.
     */
    public final int type;

    // shared fields
    public final Object target;   // usually MeasurementManager or ServiceHolder
    public final Object payload;  // Bundle / zzp / etc.

    public TaskRunnable(Object target, Object payload, int type) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (type) {

            /* ---------------------------------------------------------
             * type 0 — ServiceHolder: apply the app metadata
             * --------------------------------------------------------- */
            case 0: {
                ServiceHolder h = (ServiceHolder) target;
                // The metadata is applied only after init has run on the same measurement object.
                h.measurement.init();
                h.measurement.setAppMetadata((zzp) payload);
                return;
            }

            /* ---------------------------------------------------------
             * type 1 — clear a conditional user property
             * --------------------------------------------------------- */
            case 1: {
                MeasurementManager mgr = (MeasurementManager) target;
                Bundle bundle = (Bundle) payload;

                // The manager is initialized before checkInitialized runs, so that the check sees
                // the initialized state.
                mgr.initialize();
                mgr.checkInitialized();

                Preconditions.checkNotNull(bundle);
                Preconditions.checkNotEmpty(bundle.getString("name"));

                // When measurement is disabled, the request is only logged at debug level and
                // nothing is sent.
                if (!mgr.service.isEnabled()) {
                    mgr.service.getLogger().debug()
                            .log("Conditional property not cleared since app measurement is disabled");
                    return;
                }

                // This one flag decides three things: whether the zzkv's last argument is "" or
                // null, and whether an empty string replaces the bundle's origin in both the event
                // and the zzab.
                boolean usePropValue =
                        mgr.service.getConfig().isFlagEnabled(null, FlagConstants.useEmptyStrings);

                zzkv propEvent = usePropValue
                        ? new zzkv(bundle.getString("name"), 0L, null, "")
                        : new zzkv(bundle.getString("name"), 0L, null, null);

                // The expiry event is built from the expired_event_* entries. It carries the same
                // app id and creation timestamp as the cleared property.
                zzat event;
                try {
                    event = mgr.service.getUtils().createEvent(
                            bundle.getString("app_id"),
                            bundle.getString("expired_event_name"),
                            bundle.getBundle("expired_event_params"),
                            mgr.service.getConfig().isFlagEnabled(null, FlagConstants.useEmptyStrings)
                                    ? ""
                                    : bundle.getString("origin"),
                            bundle.getLong("creation_timestamp"),
                            true,
                            true
                    );
                } catch (IllegalArgumentException e) {
                    // If the event arguments are rejected, the task ends silently and no property
                    // is sent.
                    return;
                }

                // The two null arguments leave those slots of the cleared property empty. The
                // remaining values come from the bundle, apart from propEvent and event, which
                // were built above.
                zzab cleared = new zzab(
                        bundle.getString("app_id"),
                        mgr.service.getConfig().isFlagEnabled(null, FlagConstants.useEmptyStrings)
                                ? ""
                                : bundle.getString("origin"),
                        propEvent,
                        bundle.getLong("creation_timestamp"),
                        bundle.getBoolean("active"),
                        bundle.getString("trigger_event_name"),
                        null,
                        bundle.getLong("trigger_timeout"),
                        null,
                        bundle.getLong("time_to_live"),
                        event
                );

                mgr.service.getServiceClient().sendConditionalUserProperty(cleared);
                return;
            }

            /* ---------------------------------------------------------
             * any other type — read a flag value into the shared
             * reference and wake the waiting thread
             * --------------------------------------------------------- */
            default: {
                // For this branch, the payload must be the AtomicReference that the requesting
                // thread is waiting on.
                AtomicReference ref = (AtomicReference) payload;

                // Holding the reference's monitor is required for notify. The waiter must
                // synchronize on the same object.
                synchronized (ref) {
                    try {
                        MeasurementManager mgr = (MeasurementManager) target;
                        ref.set(
                                mgr.service.getConfig().getFlagValue(
                                        mgr.service.getAppInfo().getAppId(),
                                        FlagConstants.requestedFlag
                                )
                        );
                    } finally {
                        // notify runs in a finally block, so the waiter wakes even if reading the
                        // flag throws; in that case the reference keeps its previous value. Only
                        // one waiting thread is woken.
                        ref.notify();
                    }
                }
            }
        }
    }
}
