/*
 * Adapts many callback interfaces to a single object: each callback method casts the stored target
 * to the type it needs and forwards the callback's arguments to it. Only accept() reads the type
 * field; every other method acts the same whatever type holds. The caller must pair each instance
 * with a target of the class that the invoked method casts to, or that method throws
 * ClassCastException when called.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.ve0;
import com.google.android.gms.internal.ads.xf0;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.firebase.messaging.FirebaseMessaging;

import app.bridge.ErrorEventLogger;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import location.LocationSettingsResultCallback;

import app.measurement.LogWriter;
import app.measurement.LoggingContext;
import app.measurement.LogCallback;
import app.measurement.NetworkResponseHandler;
import app.measurement.NetworkResponseCallback;
import app.measurement.MeasurementManager;
import app.api.call.ThrowingBiConsumer;
import async.AsyncOperation;
import async.AsyncOperationSource;
import async.CompletionListener;
import async.OperationContinuation;
import images.BitmapCallback;
import images.ImageLoader;
import session.SessionCallback;
import session.SessionStoreRequest;
import token.TokenProvider;

public class CallbackWrapper implements xf0, BitmapCallback, SessionCallback, CompletionListener, ThrowingBiConsumer,
        ErrorEventLogger, NetworkResponseCallback, LogCallback, TokenProvider.TokenListener, OperationContinuation {

    public final Object target;
    // Selects the behaviour of accept()
    public final int type;

    /**
     * Nothing is checked here; a mismatched target only fails later, inside whichever callback
     * method casts it.
     */
    public CallbackWrapper(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void logError(String str, String str2, Bundle bundle) {
        // TextUtils.isEmpty counts null as empty, so a null or "" str goes to zzD without it, and
        // any other str is passed on as zzF's last argument.
        if (!TextUtils.isEmpty(str)) {
            ((MeasurementManager) target).zzF("auto", "_err", bundle, str);
        } else {
            ((MeasurementManager) target).zzD("auto", "_err", bundle);
        }
    }

    @Override
    public void accept(Object o, Object o2) {
        // Type 5 goes to zzJ and any other value falls to the default branch, so types 0 and 7
        // both go to zzL with the settings request.
        switch (type) {
            default:
                ((com.google.android.gms.internal.location.z_2) o).zzL((LocationSettingsRequest) target,
                        new LocationSettingsResultCallback((AsyncOperationSource) o2), null);
                break;
            case 5:
                ((com.google.android.gms.internal.location.z_2) o)
                        .zzJ((Location) target);
                ((AsyncOperationSource) o2).setResult(null);
                break;
        }
    }

    @Override
    public void onResponse(String str, int status, Throwable th, byte[] bArr, Map map) {
        ((NetworkResponseHandler) target).handleResponse(str, status, th, bArr, map);
    }

    @Override
    public void onComplete(AsyncOperation task) {
        ((ScheduledFuture) target).cancel(false);
    }

    @Override
    public void onNewToken(String str) {
        ((FirebaseMessaging) target).e(str);
    }

    @Override
    public Object then(AsyncOperation task) {
        AsyncOperationSource source = (AsyncOperationSource) target;
        // A failed task whose exception is null leaves the source unset, so the task returned
        // below stays pending.
        if (task.isSuccessful()) {
            source.trySetResult((Location) task.getResult());
        } else {
            Exception exception = task.getException();
            if (exception != null) {
                source.setException(exception);
            }
        }
        return source.getTask();
    }

    @Override
    public void zza(long requestId, int status, Object obj) {
        // Any non-zero status fails storeResult with an IOException; status 0 does nothing here,
        // because success arrives through zzb.
        if (status != 0) {
            ((SessionStoreRequest) target).storeResult.setException(new IOException("storing session is timeout"));
        }
    }

    @Override
    public void zzb(long requestId) {
        ((SessionStoreRequest) target).storeResult.setResult(null);
    }

    @Override
    public void zza(Bitmap bitmap) {
        ((ImageLoader) target).setBitmap(
                ImageLoader.zza(bitmap), 0);
    }

    @Override
    public void zza(boolean z) {
        ve0 controller = ((com.google.android.gms.ads.internal.overlay.b_2) target).c;
        // With a null controller the callback is ignored.
        if (controller != null) {
            controller.zzK();
        }
    }

    @Override
    public void zza(int level, String str, List list, boolean z, boolean z2) {
        LogWriter logger;

        // Shifting by one maps the level to a case: level 1 picks zzc, level 2 picks zzh, zzd or
        // zze by the flags, level 4 picks zzj, level 5 picks zzm, zzk or zzl, and level 3 or any
        // other value picks zzi.
        switch (level - 1) {
            case 0:
                logger = ((LoggingContext) target).service.zzay().zzc();
                break;
            case 1:
                if (z) {
                    logger = ((LoggingContext) target).service.zzay().zzh();
                } else if (!z2) {
                    logger = ((LoggingContext) target).service.zzay().zze();
                } else {
                    logger = ((LoggingContext) target).service.zzay().zzd();
                }
                break;
            default:
                logger = ((LoggingContext) target).service.zzay().zzi();
                break;
            case 3:
                logger = ((LoggingContext) target).service.zzay().zzj();
                break;
            case 4:
                if (z) {
                    logger = ((LoggingContext) target).service.zzay().zzm();
                } else if (!z2) {
                    logger = ((LoggingContext) target).service.zzay().zzl();
                } else {
                    logger = ((LoggingContext) target).service.zzay().zzk();
                }
                break;
        }
        // The list size picks the arity: 1 to 3 items are passed as arguments, while an empty list
        // or one with more items, say 4, logs only str and drops the items.
        int size = list.size();
        if (size != 1) {
            if (size != 2) {
                if (size != 3) {
                    logger.zza(str);
                } else {
                    logger.zzd(str, list.get(0), list.get(1), list.get(2));
                }
            } else {
                logger.zzc(str, list.get(0), list.get(1));
            }
        } else {
            logger.zzb(str, list.get(0));
        }
    }
}
