package com.google.android.gms.internal.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the obfuscated location-services client of a Play services build that no registry
 * serves with these members (a device service, not rebuilt). It connects at once; the last
 * location comes from the platform's LocationManager (or a mock location set through zzJ); the
 * update, geofence, activity and settings requests are kept in {@link #requests} and get no
 * answers, as on a device without location services.
 */
public class z_2 implements Api.Client {

    public final Context context;
    public final Looper looper;
    public final String serviceName;
    public final List<Object[]> requests = new ArrayList<>();
    public Location mockLocation;
    /**
     * The connection callbacks and failure listener are not kept, so they are never told of a
     * connection or a failure, unlike a Play services client, which reports both to them.
     */
    private boolean connected;

    public z_2(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
               GoogleApiClient.OnConnectionFailedListener connectionFailedListener, String serviceName, Object clientSettings) {
        this.context = context;
        this.looper = looper;
        this.serviceName = serviceName;
    }

    /** The last known location: the mock one when set, else the platform's newest fix. */
    public Location zzz(Object attributionTag) {
        if (mockLocation != null) {
            return mockLocation;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return best;
    }

    /** Sets the mock location that zzz answers with. */
    public void zzJ(Location location) {
        mockLocation = location;
    }

    public void zzL(Object settingsRequest, Object callback, String tag) {
        requests.add(new Object[]{"checkLocationSettings", settingsRequest, callback});
    }

    public void zzB(Object locationRequest, Object listener, Object callback) {
        requests.add(new Object[]{"requestLocationUpdates", locationRequest, listener, callback});
    }

    public void zzH(Object listenerKey, Object callback) {
        requests.add(new Object[]{"removeLocationUpdates", listenerKey, callback});
    }

    public void zzy(List<?> transitionRequests, Object callback) {
        requests.add(new Object[]{"requestActivityUpdates", transitionRequests, callback});
    }

    public void zzu(Object pendingIntent, Object callback) {
        requests.add(new Object[]{"removeActivityUpdates", pendingIntent, callback});
    }

    public void zzr(Object transitionRequest, Object pendingIntent, Object callback) {
        requests.add(new Object[]{"requestActivityTransitionUpdates", transitionRequest, pendingIntent, callback});
    }

    public void zzv(Object geofencingRequest, Object pendingIntent, Object callback) {
        requests.add(new Object[]{"addGeofences", geofencingRequest, pendingIntent, callback});
    }

    // Api.Client: a local client that is connected once connect is called.

    @Override
    public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        // Connects at once without calling the progress callbacks, which BaseGmsClient calls once
        // its service is bound.
        connected = true;
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public void disconnect(String reason) {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + serviceName + " connected=" + connected);
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }
}
