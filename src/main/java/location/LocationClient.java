/*
 * Task-based client for the fused location API, built on GoogleApi with an ApiExceptionMapper.
 * One-shot operations (flush, last or current location, availability, mock settings and
 * PendingIntent updates) each wrap a runnable in a TaskApiCall with a method key and go through
 * doRead or doWrite. Callback updates are different: registerListener wraps the callback in a
 * ListenerHolder and registers paired register and unregister calls.
 * removeLocationUpdates(LocationCallback) later finds that registration again by a key made from
 * the same callback and tag.
 */
package location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.common.api.internal.RegistrationMethods;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.ads.qz;
import com.google.android.gms.internal.ads.zu0;
import com.google.android.gms.internal.location.zzba;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class LocationClient extends GoogleApi<Api.ApiOptions.NoOptions> {
    /**
     * Public string keys, presumably for extras attached to a Location.
     */
    @RecentlyNonNull
    public static final String KEY_MOCK_LOCATION = "mockLocation";
    @RecentlyNonNull
    public static final String KEY_VERTICAL_ACCURACY = "verticalAccuracy";

    public LocationClient(@RecentlyNonNull Context context) {
        super(context, LocationServices.API, Api.ApiOptions.NO_OPTIONS, new ApiExceptionMapper());
    }

    public LocationClient(@RecentlyNonNull Activity activity) {
        super(activity, LocationServices.API, Api.ApiOptions.NO_OPTIONS, new ApiExceptionMapper());
    }

    /**
     * Registers the callback for updates delivered on the given looper, with methodKey telling the
     * different callers apart; the returned task reflects the registration.
     */
    public final Task<Void> registerListener(zzba request, LocationCallback callback, Looper looper, ListenerRegistrationHook hook, int methodKey) {
        // The holder is tagged with the simple class name, and removeLocationUpdates builds its
        // key with the same tag, so the two must stay in step.
        ListenerHolder holder = ListenerHolders.createListenerHolder(callback, com.google.android.gms.internal.location.h0_2.zza(looper), LocationCallback.class.getSimpleName());
        // The same unregister call is handed to the register call and to the registration.
        UnregisterListenerCall unregisterCall = new UnregisterListenerCall(this, holder);
        RegisterListenerCall registerCall = new RegisterListenerCall(this, unregisterCall, callback, hook, request, holder);
        // The holder is handed to the registration so the callback can later be unregistered by
        // its key.
        return doRegisterEventListener(RegistrationMethods.builder()
                .register(registerCall)
                .unregister(unregisterCall)
                .withHolder(holder)
                .setMethodKey(methodKey)
                .build());
    }

    @RecentlyNonNull
    public Task<Void> flushLocations() {
        // A write with method key 2422 whose runnable is a shared static instance, since it needs
        // no arguments.
        return doWrite(TaskApiCall.builder()
                .run(com.google.android.gms.internal.cast.m1_2.q)
                .setMethodKey(2422)
                .build());
    }

    @RecentlyNonNull
    public Task<Location> getCurrentLocation(int priority, @RecentlyNonNull CancellationToken cancellationToken) {
        // The request is shaped for a single quick fix: intervals of 0 ask for updates as fast as
        // possible, and the 30000 ms expiration stops the request after 30 seconds.
        LocationRequest request = LocationRequest.create();
        request.setPriority(priority);
        request.setInterval(0);
        request.setFastestInterval(0);
        request.setExpirationDuration(30000);
        zzba requestWrapper = zzba.zza(null, request);
        requestWrapper.zzd(true);
        requestWrapper.zzb(10000);
        mc.g_2 currentLocationCall = new mc.g_2(this, cancellationToken, requestWrapper, 6);
        Task<Location> task = null;
        Task readTask = doRead(TaskApiCall.builder()
                .run(currentLocationCall)
                .setFeatures(LocationFeatures.currentLocationFeature)
                .setMethodKey(2415)
                .build());
        // With a token, the caller gets a TaskCompletionSource task bound to that token, so
        // cancelling the token cancels the returned task even if the read is still running; with
        // null, the read task is returned as it is.
        if (cancellationToken != null) {
            // Route the result through a source bound to the cancellation token.
            TaskCompletionSource<Location> completionSource = new TaskCompletionSource<>(cancellationToken);
            readTask.continueWithTask(new j3.u_2(completionSource, 4));
            task = completionSource.getTask();
        }
        return task != null ? task : readTask;
    }

    @RecentlyNonNull
    public Task<Location> getLastLocation() {
        // A read with method key 2414, whose runnable is given this client.
        return doRead(TaskApiCall.builder()
                .run(new j3.w_2(this))
                .setMethodKey(2414)
                .build());
    }

    @RecentlyNonNull
    public Task<LocationAvailability> getLocationAvailability() {
        // A read with method key 2416; it needs no arguments, so it uses a shared static runnable.
        return doRead(TaskApiCall.builder()
                .run(b1.a_2.m)
                .setMethodKey(2416)
                .build());
    }

    @RecentlyNonNull
    public Task<Void> removeLocationUpdates(@RecentlyNonNull PendingIntent pendingIntent) {
        // Removes updates that were requested with this PendingIntent (method key 2418).
        return doWrite(TaskApiCall.builder()
                .run(new androidx.appcompat.app.u_2(pendingIntent))
                .setMethodKey(2418)
                .build());
    }

    @RecentlyNonNull
    public Task<Void> requestLocationUpdates(@RecentlyNonNull LocationRequest locationRequest, @RecentlyNonNull PendingIntent pendingIntent) {
        // The request is wrapped in zzba before sending, just as in the callback overload.
        zzba requestWrapper = zzba.zza(null, locationRequest);
        return doWrite(TaskApiCall.builder()
                .run(new qz(this, requestWrapper, pendingIntent, 6))
                .setMethodKey(2417)
                .build());
    }

    @RecentlyNonNull
    public Task<Void> setMockLocation(@RecentlyNonNull Location location) {
        // Mock location and mock mode are separate writes, with keys 2421 and 2420.
        return doWrite(TaskApiCall.builder()
                .run(new j3.u_2(location, 5))
                .setMethodKey(2421)
                .build());
    }

    @RecentlyNonNull
    public Task<Void> setMockMode(boolean isMock) {
        return doWrite(TaskApiCall.builder()
                .run(new zu0(isMock))
                .setMethodKey(2420)
                .build());
    }

    @RecentlyNonNull
    public Task<Void> removeLocationUpdates(@RecentlyNonNull LocationCallback callback) {
        // The task fails if unregistering reports false, for example when no listener is
        // registered under this callback's key.
        return TaskUtil.toVoidTaskThatFailsOnFalse(doUnregisterEventListener(ListenerHolders.createListenerKey(callback, LocationCallback.class.getSimpleName())));
    }

    @RecentlyNonNull
    public Task<Void> requestLocationUpdates(@RecentlyNonNull LocationRequest locationRequest, @RecentlyNonNull LocationCallback locationCallback, @RecentlyNonNull Looper looper) {
        // The looper decides which thread the callbacks run on; no registration hook is passed,
        // and the method key is 2436.
        return registerListener(zzba.zza(null, locationRequest), locationCallback, looper, null, 2436);
    }
}
