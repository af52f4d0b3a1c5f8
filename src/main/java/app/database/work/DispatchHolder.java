/*
 * Serves as a single callback object for many unrelated interfaces: billing, ad mediation, a queue
 * request listener, image loading, Firebase messaging tasks, a Base64 encoder and a lazily
 * resolved cache directory. Each method casts the two slots primary and secondary to the types it
 * needs, so the constructor used and the slot contents must match the interface that will be
 * called, or a ClassCastException follows. mode is read only by the two onFailure methods,
 * onSuccess and toString; the other methods behave the same whatever the mode.
 */
package app.database.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64OutputStream;

import androidx.room.RoomDatabase;

import com.google.android.gms.cast.framework.media.MediaNotificationService;
import com.google.android.gms.internal.ads.ar0;
import com.google.android.gms.internal.ads.eq2;
import com.google.android.gms.internal.ads.l10;
import com.google.android.gms.internal.ads.l8_2;
import com.google.android.gms.internal.ads.ma0;
import com.google.android.gms.internal.ads.p20;
import com.google.android.gms.internal.ads.r92;
import com.google.android.gms.internal.ads.sp2;
import com.google.android.gms.internal.ads.vc0;
import com.google.android.gms.internal.ads.ve0;
import com.google.android.gms.internal.ads.w10;
import com.google.android.gms.internal.ads.xe_2;
import com.google.android.gms.internal.ads.y10;
import com.google.android.gms.internal.ads.ye_2;
import com.google.android.gms.internal.ads.z10;
import com.google.android.gms.internal.ads.zc0;
import com.google.android.gms.internal.ads.zw;
import com.google.android.gms.internal.ads.zzhz;
import com.google.firebase.messaging.EnhancedIntentService;
import com.google.firebase.messaging.FirebaseMessaging;

import adloading.UrlLoadCallback;
import ads.AdError;
import app.bridge.ContextFactory;
import app.bridge.EvaluationContext;
import app.bridge.Value;
import billinglog.BillingLogger;
import castrequest.QueueRequestHandler;
import castrequest.RequestListener;
import imaging.ImageCallback;
import mediation.MediationAdHandle;
import mediation.MediationAdLoadCallback;
import mediation.MediationAdResult;
import messagingrpc.RpcClient;
import messagingrpc.SenderIds;
import tasks.Continuation;
import tasks.OnCompleteListener;
import tasks.Task;
import tokentasks.TokenDeletedContinuation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public class DispatchHolder implements
        sp2,
        ImageCallback,
        RequestListener,
        MediationAdLoadCallback,
        xe_2,
        r92,
        eq2,
        ContextFactory,
        OnCompleteListener,
        Continuation {

    // Selects which behaviour the shared callback methods provide.
    public final int mode;
    public Object primary;
    public Object secondary;

    public DispatchHolder() {
        // Mode 5 makes toString() drain the encoder; bytes written to secondary are Base64-encoded
        // into the buffer held in primary.
        this.mode = 5;
        this.primary = new ByteArrayOutputStream(4096);
        this.secondary = new Base64OutputStream((ByteArrayOutputStream) this.primary, 10);
    }

    @Override
    public EvaluationContext createContext(Value p) {
        EvaluationContext context = ((EvaluationContext) primary).zza();
        context.zze((String) secondary, p);
        return context;
    }

    public void unregisterBillingReceiver() {
        com.android.billingclient.api.f0_2 billingReceiver = (com.android.billingclient.api.f0_2) secondary;
        Context context = (Context) primary;
        // If b is set, the receiver reached through billingReceiver.c.secondary is unregistered
        // and b is cleared, so a repeated call only logs instead of unregistering twice, which
        // Android rejects with IllegalArgumentException.
        if (billingReceiver.b) {
            context.unregisterReceiver((com.android.billingclient.api.f0_2) billingReceiver.c.secondary);
            billingReceiver.b = false;
        } else {
            BillingLogger.zzb("BillingBroadcastManager", "Receiver is not registered.");
        }
    }

    @Override public void zza(Throwable e) {}
    @Override public ye_2 zza_2() {
        zc0 client = (zc0) primary;
        xe_2 params = (xe_2) secondary;
        // secondary is itself an xe_2, so the parameters come from another provider's zza_2(),
        // which may be another DispatchHolder.
        return new vc0(client.c, params.zza_2(), client.q, client.r, client, new ar0(client, 8));
    }
    @Override public void zza(zzhz error) {
        String url = (String) primary;
        String errorString = error.toString();
        // The capacity counts the 20-character prefix plus the newline: a 10-character url and a
        // 30-character error give 10 + 21 + 30 = 61. A null url counts as "null", four characters.
        int len = String.valueOf(url).length() + 21 + String.valueOf(errorString).length();
        ma0.zzi(new StringBuilder(len).append("Failed to load URL: ").append(url).append("\n").append(errorString).toString());
        ((UrlLoadCallback) secondary).zza(null);
    }

    @Override public File zza() {
        java.io.File cacheDir = (java.io.File) primary;
        // The directory is built on the first call only and cached in primary; new File does not
        // create it on disk. With the Context constructor primary starts null, so the first call
        // resolves cacheDir/volley.
        if (cacheDir == null) {
            cacheDir = new java.io.File(((Context) secondary).getCacheDir(), "volley");
            primary = cacheDir;
        }
        return (java.io.File) primary;
    }

    @Override public void zzb(long j) {
        RequestListener prev = (RequestListener) primary;
        if (prev != null) {
            prev.zzb(j);
        }
    }

    @Override public void zzb(Object obj) {
        ((ve0) obj).zzab((String) primary, (zw) secondary);
    }

    @Override public void zza(long j, int i, Object obj) {
        // With no listener in primary the call is dropped entirely, including the 2001 refetch.
        if (((RequestListener) primary) != null) {
            // Code 2001 logs the local sequence number and asks queueFetcher to refetch before the
            // code is forwarded unchanged.
            if (i == 2001) {
                QueueRequestHandler params = (QueueRequestHandler) secondary;
                int localSequenceNumber = params.localSequenceNumber;
                params.logger.w("Possibility of local queue out of sync with receiver queue. Refetching sequence number. Current Local Sequence Number = %d", Integer.valueOf(localSequenceNumber));
                ((QueueRequestHandler) secondary).queueFetcher.zzl();
                i = 2001;
            }
            ((RequestListener) primary).zza(j, i, obj);
        }
    }

    public DispatchHolder(RoomDatabase db) {
        this.mode = 0;
        // An identity-based set: members are compared with ==, so two equal but distinct objects
        // are both kept.
        this.primary = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        this.secondary = db;
    }

    public DispatchHolder(Context context) {
        this.mode = 10;
        this.secondary = context;
        this.primary = null;
    }

    public DispatchHolder(Context context, com.android.billingclient.api.n_2 n2Listener) {
        this.mode = 1;
        this.primary = context;
        // The billing receiver is created with this holder and kept in secondary, where
        // unregisterBillingReceiver() reads it.
        this.secondary = new com.android.billingclient.api.f0_2(this, n2Listener);
    }

    public DispatchHolder(Object a, Object b, int mode) {
        this.mode = mode;
        this.primary = a;
        this.secondary = b;
    }

    /**
     * Unlike the three-argument constructor, a goes to secondary and b to primary.
     */
    public DispatchHolder(Object a, Object b, int mode, android.support.v4.media.session.c_2 session) {
        this.mode = mode;
        this.secondary = a;
        this.primary = b;
    }

    @Override public void onFailure(AdError adError) {
        switch (mode) {
            case 6:
                // All three remote calls share one try, so a RemoteException from zzx skips zzw
                // and zzg; the error is only logged.
                try {
                    y10 y10Adapter = (y10) secondary;
                    String adapterCanonical = y10Adapter.a.getClass().getCanonicalName();
                    int code = adError.getCode();
                    String message = adError.getMessage();
                    String domain = adError.getDomain();
                    // The constant 85 covers the three fixed texts (41 + 17 + 16 = 74 characters)
                    // plus 11 for the longest int code, such as -2147483648.
                    int len = String.valueOf(adapterCanonical).length() + 85 + String.valueOf(message).length() + String.valueOf(domain).length();
                    ma0.zzd(new StringBuilder(len).append(adapterCanonical).append("failed to load mediation ad: ErrorCode = ").append(code).append(". ErrorMessage = ").append(message).append(". ErrorDomain = ").append(domain).toString());
                    ((l10) primary).zzx(adError.zza());
                    ((l10) primary).zzw(adError.getCode(), adError.getMessage());
                    ((l10) primary).zzg(adError.getCode());
                } catch (RemoteException e) {
                    ma0.zzg("", e);
                }
                break;
            default:
                try {
                    ((p20) primary).zzg(adError.zza());
                } catch (RemoteException e) {
                    ma0.zzg("", e);
                }
                break;
        }
    }

    @Override public void onFailure(String paramString) {
        switch (mode) {
            case 6:
                // Both branches build the same AdError with code 0 and domain "undefined"; mode is
                // then applied by onFailure(AdError).
                onFailure(new AdError(0, paramString, "undefined"));
                break;
            default:
                onFailure(new AdError(0, paramString, "undefined"));
                break;
        }
    }

    @Override public Object onSuccess(Object pathTemplate) {
        switch (mode) {
            // Slot layouts differ by mode: here primary is the l10 and secondary the y10, while
            // the default branch treats primary as a p20 and secondary as the l10.
            case 6:
                try {
                    ((y10) secondary).g = (MediationAdHandle) pathTemplate;
                    ((l10) primary).zzj();
                } catch (RemoteException e) {
                    ma0.zzg("", e);
                }
                return new w10((l10) primary);
            default:
                l8_2 result = null;
                MediationAdResult loadedAd = (MediationAdResult) pathTemplate;
                // A null result is reported through zzf and returns null; zzh is not called.
                if (loadedAd == null) {
                    ma0.zzi("Adapter incorrectly returned a null ad. The onFailure() callback should be called if an adapter fails to load an ad.");
                    try {
                        ((p20) primary).zzf("Adapter returned null.");
                    } catch (RemoteException e) {
                        ma0.zzg("", e);
                    }
                    return null;
                }
                try {
                    ((p20) primary).zzh(new z10(loadedAd));
                } catch (RemoteException e) {
                    ma0.zzg("", e);
                }
                result = new l8_2((l10) secondary, 5);
                return result;
        }
    }

    @Override public void zza(Bitmap bitmap) {
        com.android.billingclient.api.y_2 token = (com.android.billingclient.api.y_2) primary;
        // The bitmap is set on the token before the token is installed and before c() runs.
        token.c = bitmap;
        ((MediaNotificationService) secondary).l = token;
        ((MediaNotificationService) secondary).c();
    }

    /**
     * The task is not inspected; the intent is handed to a() whether the task succeeded or failed.
     */
    @Override public void onComplete(Task task) {
        ((EnhancedIntentService) primary).a((Intent) secondary);
    }

    @Override public Object then(Task task) {
        FirebaseMessaging firebaseMessaging = (FirebaseMessaging) primary;
        ExecutorService context = (ExecutorService) secondary;
        RpcClient rpc = firebaseMessaging.e;
        String token = (String) task.getResult();
        // Fails fast with NullPointerException if the messaging instance holds no RpcClient in e.
        Objects.requireNonNull(rpc);
        // The task's result is the token to delete; the RPC sends delete=1 for scope "*" under the
        // default sender id, and the reply is passed through TokenDeletedContinuation on the
        // executor held in secondary.
        Bundle bundle = new Bundle();
        bundle.putString("delete", "1");
        return rpc.extractResponse(rpc.startRpc(token, SenderIds.getDefaultSenderId(rpc.app), "*", bundle)).continueWith(context, new TokenDeletedContinuation(firebaseMessaging));
    }

    @Override public String toString() {
        switch (mode) {
            // Closing the Base64 stream flushes its last encoded bytes into primary before that
            // buffer is read.
            case 5:
                // HashManager toString - converting to Base64.
                try {
                    ((Base64OutputStream) secondary).close();
                } catch (IOException e) {
                    // If closing the encoder fails, the text gathered so far is still returned
                    // below.
                    ma0.zzg("HashManager: Unable to convert to Base64.", e);
                }
                try {
                    ((ByteArrayOutputStream) primary).close();
                    return ((ByteArrayOutputStream) primary).toString();
                } catch (IOException e) {
                    ma0.zzg("HashManager: Unable to convert to Base64.", e);
                    return "";
                } finally {
                    // Both slots are cleared afterwards, so the encoded text can be taken only
                    // once, and this holder must not be converted to a string before encoding is
                    // complete.
                    primary = null;
                    secondary = null;
                }
            default:
                return super.toString();
        }
    }
}
