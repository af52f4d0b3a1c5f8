/*
 * Multiplexes several unrelated callback roles through one class: the `kind` tag plus the untyped
 * `target` and `adapter` fields decide what each interface method casts them to. For native ad
 * events, `target` is a CustomEventListener and `adapter` the CustomEventAdapter passed along to
 * it. `accept` registers a location request with a client, `then` continues a finished Task, and
 * `interceptEvent` relays measurement events. Callers must pair the constructor arguments with the
 * role they will use, because a mismatched pairing fails with ClassCastException at call time.
 */
package ads.mediation;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.internal.ads.ma0;
import com.google.android.gms.internal.location.z_2;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import app.bridge.EvaluationContext;
import app.bridge.EventDelegate;
import app.bridge.TitleViewHolder;
import app.bridge.Value;

import app.api.call.ThrowingBiConsumer;

import app.measurement.BaseAppContext;
import app.measurement.EventInterceptor;

import location.TaskCallback;

import com.google.android.gms.tasks.TaskCompletionSource;
import tasks.OnCompleteListener;
import tasks.Task;

import customevent.CustomEventListener;
import customevent.NativeAdData;

import registry.PendingTasks;

import java.util.Objects;

public final class CustomEventForwarder
        implements NativeAdListener, OnCompleteListener, TitleViewHolder, ThrowingBiConsumer, EventInterceptor {

    /**
     * Selects the branch in `accept` and `then`: 3 means geofencing in `accept`, 1 means the
     * messaging bundle path in `then`, and any other value takes each method's default branch.
     */
    public final int kind;
    public final Object target;
    public final Object adapter;

    /**
     * Fixes `kind` at 5, so `accept` and `then` take their default branches; `interceptEvent`
     * reads `adapter` as the EventDelegate and `target` as the service.
     */
    public CustomEventForwarder(AppMeasurementDynamiteService service, EventDelegate adapter) {
        this.kind = 5;
        this.target = service;
        this.adapter = adapter;
    }

    @Override
    public EvaluationContext buildRequest(Value value) {
        // Gets the context from `adapter`, calls `zzf` on it with `target` read as a String key
        // and the given value, and returns that same context.
        EvaluationContext context = ((EvaluationContext) adapter).zza();
        context.zzf((String) target, value);
        return context;
    }

    @Override
    public void accept(Object client, Object completion) throws RemoteException {
        // Any kind other than 3, including 5, registers an activity transition request; both
        // branches finish through a TaskCallback wrapping the caller's completion source.
        switch (kind) {
            default:
                ActivityTransitionRequest activityTransitionRequest =
                        (ActivityTransitionRequest) adapter;
                PendingIntent pendingIntent = (PendingIntent) target;
                z_2 locationClient = (z_2) client;
                TaskCompletionSource completionSource = (TaskCompletionSource) completion;
                locationClient.zzr(
                        activityTransitionRequest,
                        pendingIntent,
                        new TaskCallback(completionSource));
                break;
            case 3:
                GeofencingRequest geofencingRequest = (GeofencingRequest) adapter;
                PendingIntent pendingIntent2 = (PendingIntent) target;
                z_2 locationClient2 = (z_2) client;
                TaskCompletionSource completionSource2 = (TaskCompletionSource) completion;
                locationClient2.zzv(
                        geofencingRequest,
                        pendingIntent2,
                        new TaskCallback(completionSource2, 0));
        }
    }

    @Override
    public void interceptEvent(String origin, String name, Bundle bundle, long l) {
        // A RemoteException is swallowed, so the caller never sees a failure; it is only reported
        // when the service's `a` context is non-null.
        try {
            ((EventDelegate) adapter).zze(origin, name, bundle, l);
        } catch (RemoteException remoteException) {
            BaseAppContext baseAppContext = ((AppMeasurementDynamiteService) target).a;
            if (baseAppContext != null) {
                baseAppContext.zzay().zzk().zzb("Event interceptor threw exception", remoteException);
            }
        }
    }

    @Override
    public void onAdClicked() {
        // Each ad callback first passes a fixed message to `ma0.zzd`, then forwards to the
        // listener with `adapter` as the source adapter.
        ma0.zzd("Custom event adapter called onAdClicked.");
        ((CustomEventListener) target).onAdClicked((CustomEventAdapter) adapter);
    }

    @Override
    public void onAdClosed() {
        ma0.zzd("Custom event adapter called onAdClosed.");
        ((CustomEventListener) target).onAdClosed((CustomEventAdapter) adapter);
    }

    @Override
    public void onAdFailedToLoad(errors.AdLoadError error) {
        ma0.zzd("Custom event adapter called onAdFailedToLoad.");
        ((CustomEventListener) target).onAdFailedToLoad((CustomEventAdapter) adapter, error);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        ma0.zzd("Custom event adapter called onAdFailedToLoad.");
        ((CustomEventListener) target).onAdFailedToLoad((CustomEventAdapter) adapter, errorCode);
    }

    @Override
    public void onAdImpression() {
        ma0.zzd("Custom event adapter called onAdImpression.");
        ((CustomEventListener) target).onAdImpression((CustomEventAdapter) adapter);
    }

    @Override
    public void onAdLeftApplication() {
        ma0.zzd("Custom event adapter called onAdLeftApplication.");
        ((CustomEventListener) target).onAdLeftApplication((CustomEventAdapter) adapter);
    }

    @Override
    public void onAdLoaded(NativeAdData nativeAdData) {
        ma0.zzd("Custom event adapter called onAdLoaded.");
        ((CustomEventListener) target).onAdLoaded((CustomEventAdapter) adapter, nativeAdData);
    }

    @Override
    public void onAdOpened() {
        ma0.zzd("Custom event adapter called onAdOpened.");
        ((CustomEventListener) target).onAdOpened((CustomEventAdapter) adapter);
    }

    @Override
    public Object then(Task task) {
        switch (kind) {
            case 1:
                break;
            default:
                // Locks on the PendingTasks object itself, so this removal is serialized with any
                // other code synchronized on it; the task is returned unchanged.
                synchronized ((PendingTasks) adapter) {
                    ((PendingTasks) adapter).tasks.remove((String) target);
                }
                return task;
        }
        // With kind 1, `adapter` is the messaging client and `target` the request bundle;
        // requireNonNull throws before the task is inspected if the client is null.
        com.google.android.gms.cloudmessaging.a_2 client = (com.google.android.gms.cloudmessaging.a_2) adapter;
        Bundle bundle = (Bundle) target;
        Objects.requireNonNull(client);
        if (task.isSuccessful()) {
            Bundle result = (Bundle) task.getResult();
            boolean containsKey = result != null && result.containsKey("google.messenger");
            // Only a successful result bundle that contains "google.messenger" triggers a
            // follow-up call with the same bundle, chained on a direct executor; any other outcome
            // returns the original task.
            return !containsKey ? task : client.b(bundle).onSuccessTask(Runnable::run, rpc.RpcContinuations.ON_SUCCESS);
        }
        return task;
    }

    /**
     * The first argument becomes `adapter` and the second becomes `target`, so callers must pass
     * them in that order.
     */
    public CustomEventForwarder(Object first, Object second, int i) {
        kind = i;
        adapter = first;
        target = second;
    }
}
