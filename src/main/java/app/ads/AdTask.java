/*
 * Holds two untyped object slots and an integer selector, and on run() casts the slots to the
 * types that selector expects, then performs one short action. This lets one Runnable class stand
 * in for many small callbacks. The actions include delivering a sign-in result, forwarding an
 * error, placing ad-choices and image views, writing a length-prefixed pipe, bridging a future to
 * a callback, calling measurement services and completing a task continuation. No state is shared
 * between branches beyond the two slots. Each branch casts the slots itself, so the argument order
 * given to the constructor must match what that branch expects. toString only adds detail for
 * selector 17.
 */
package app.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.internal.ads.a9_2;
import com.google.android.gms.internal.ads.b03;
import com.google.android.gms.internal.ads.b9_2;
import com.google.android.gms.internal.ads.bh_2;
import com.google.android.gms.internal.ads.c03;
import com.google.android.gms.internal.ads.cb_2;
import com.google.android.gms.internal.ads.d21;
import com.google.android.gms.internal.ads.dl1;
import com.google.android.gms.internal.ads.dr_2;
import com.google.android.gms.internal.ads.fc0;
import com.google.android.gms.internal.ads.fi0;
import com.google.android.gms.internal.ads.ft;
import com.google.android.gms.internal.ads.gt;
import com.google.android.gms.internal.ads.if0;
import com.google.android.gms.internal.ads.j81;
import com.google.android.gms.internal.ads.ma0;
import com.google.android.gms.internal.ads.ma2;
import com.google.android.gms.internal.ads.mz;
import com.google.android.gms.internal.ads.n11;
import com.google.android.gms.internal.ads.na2;
import com.google.android.gms.internal.ads.oz;
import com.google.android.gms.internal.ads.p11;
import com.google.android.gms.internal.ads.r92;
import com.google.android.gms.internal.ads.s8_2;
import com.google.android.gms.internal.ads.st;
import com.google.android.gms.internal.ads.t92;
import com.google.android.gms.internal.ads.uz;
import com.google.android.gms.internal.ads.ve0;
import com.google.android.gms.internal.ads.vg_2;
import com.google.android.gms.internal.ads.w42;
import com.google.android.gms.internal.ads.x42;
import com.google.android.gms.internal.ads.x7_2;
import com.google.android.gms.internal.ads.xm_2;
import com.google.android.gms.internal.ads.xq_2;
import com.google.android.gms.internal.ads.y6_2;
import com.google.android.gms.internal.ads.ya0;
import com.google.android.gms.internal.ads.yw;
import com.google.android.gms.internal.ads.z92;
import com.google.android.gms.internal.ads.zc0;
import com.google.android.gms.internal.ads.zzbcr;
import com.google.android.gms.internal.ads.zzblk;
import com.google.android.gms.internal.ads.zzcaw;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzp;
import com.google.android.gms.signin.internal.zak;
import com.google.android.gms.tasks.RuntimeExecutionException;

import app.api.call.SignInCoordinator;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import app.measurement.DelayedRunnable;
import app.measurement.MeasurementComponent;
import app.measurement.MeasurementEngine;
import app.measurement.MeasurementService;
import app.measurement.MeasurementServiceClient;
import app.measurement.ServiceHolder;
import app.measurement.ThreadChecks;

import app.bridge.ValueReceiver;

import ads.mediation.CustomEventForwarder;

import com.google.android.gms.common.internal.Preconditions;

import util.Streams;

import runtime.AdServices;

import widget.AdRelativeLayout;

import tasks.CompletionListenerHolder;
import tasks.ContinuationRunnable;
import tasks.Task;

import dynamic.IObjectWrapper;
import dynamic.ObjectWrapper;

import signin.SignInApiClient;
import signin.SignInSettings;

import org.json.JSONObject;

/**
 * Runnable that performs one of several deferred actions, selected by taskType.
 */
public final class AdTask implements Runnable {
    /**
     * Selects the branch in run(). Values 0 through 24 each have their own case, and any other
     * value falls to the default branch, which treats payload as a completion-listener holder.
     */
    public final int taskType;
    /**
     * Second object slot, whose runtime type is fixed by taskType. A mismatch only shows up as a
     * ClassCastException when run() executes.
     */
    public final Object payload;
    /**
     * First object slot, cast per branch just like payload.
     */
    public final Object target;

    /**
     * The first argument is stored as target and the second as payload.
     */
    public AdTask(Object target, Object payload, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Dispatches on taskType. Every case ends in its own return, so no case falls through into the
     * next.
     */
    @Override
    public final void run() {
        int i = this.taskType;
        boolean shouldRun = false;
        switch (i) {
            case 0:
                ServiceRequest serviceRequest = (ServiceRequest) this.target;
                z92 executor = (z92) this.payload;
                Objects.requireNonNull(serviceRequest);
                // On a false result the same context, name and value are passed to zzf and nothing
                // is queued. Only on true does an EventSyncManager built from the request go to
                // the executor.
                if (!AdServices.zzm().zze(serviceRequest.context, serviceRequest.name, serviceRequest.value)) {
                    AdServices.zzm().zzf(serviceRequest.context, serviceRequest.name, serviceRequest.value);
                    return;
                }
                executor.execute(new EventSyncManager(serviceRequest, 1));
                return;
            case 1:
                SignInCoordinator coordinator = (SignInCoordinator) this.payload;
                zak signInResponse = (zak) this.target;
                com.google.android.gms.common.api.a_2.a_3<? extends SignInApiClient, SignInSettings> clientBuilder = SignInCoordinator.clientBuilder;
                // The outer result is checked first. Its failure goes straight to zae, and only on
                // success is the nested account response examined.
                ConnectionResult connectionResult = signInResponse.zaa();
                if (connectionResult.isSuccess()) {
                    zav accountResponse = signInResponse.zab();
                    // The nested response must exist once sign-in succeeded; a null here throws
                    // instead of being reported through callbacks.
                    Preconditions.checkNotNull(accountResponse);
                    zav resolveResponse = accountResponse;
                    ConnectionResult accountResult = resolveResponse.zaa();
                    if (!accountResult.isSuccess()) {
                        String resultText = String.valueOf(accountResult);
                        // The capacity is the 48 characters of the fixed prefix plus the result
                        // text, so the builder never has to grow.
                        StringBuilder sb = new StringBuilder(resultText.length() + 48);
                        sb.append("Sign-in succeeded with resolve account failure: ");
                        sb.append(resultText);
                        Log.wtf("SignInCoordinator", sb.toString(), new Exception());
                        coordinator.callbacks.zae(accountResult);
                        coordinator.signInClient.disconnect();
                        return;
                    }
                    // On full success the response's zab() value and the coordinator's scopes go
                    // to zaf. Every path through this branch disconnects signInClient once before
                    // returning.
                    coordinator.callbacks.zaf(resolveResponse.zab(), coordinator.scopes);
                } else {
                    coordinator.callbacks.zae(connectionResult);
                }
                coordinator.signInClient.disconnect();
                return;
            case 2:
                a9_2 errorSource = (a9_2) this.target;
                Exception exception = (Exception) this.payload;
                b9_2 errorTarget = errorSource.b;
                int sdkVersion = x7_2.zza;
                // Forwards the exception unchanged to the nested target's zzB.
                errorTarget.zzB(exception);
                return;
            case 3:
            case 4:
                // No action for these task types.
                return;
            case 5:
                ((cb_2) this.target).zza();
                return;
            case 6:
                bh_2 fetchTask = (bh_2) this.payload;
                View view = (View) this.target;
                xq_2<String> tagIdName = dr_2.zzQ;
                Objects.requireNonNull(fetchTask);
                try {
                    // Snapshot built from eight fields of the fetch task, passed to the view scan
                    // and then possibly handed on.
                    vg_2 content = new vg_2(fetchTask.f, fetchTask.g, fetchTask.h, fetchTask.i, fetchTask.j, fetchTask.k, fetchTask.l, fetchTask.o);
                    Context appContext = AdServices.zzf().zze();
                    // A view is skipped when its tag, stored under a resource id whose name comes
                    // from the zzQ setting, equals fetchTask.m. The check needs both an
                    // application context and a non-empty m.
                    if (appContext != null && !TextUtils.isEmpty(fetchTask.m)) {
                        // getIdentifier returns 0 when no id of that name exists in the package.
                        String tag = (String) view.getTag(appContext.getResources().getIdentifier(xm_2.zzc().zzb(tagIdName), "id", appContext.getPackageName()));
                        if (tag != null && tag.equals(fetchTask.m)) {
                            return;
                        }
                    }
                    y6_2 counts = fetchTask.a(view, content);
                    content.zzk();
                    // The snapshot is handed to zzd only when the scan counted something, and
                    // either counts.b or content.k is non-zero, and either counts.b is non-zero or
                    // zzb(content) is false. Example: counts.a=1, counts.b=0, content.k=3, with
                    // zzb returning true, is skipped; the same with zzb false is handed on.
                    if (counts.a != 0 || counts.b != 0) {
                        if (counts.b != 0 || content.k != 0) {
                            if (counts.b != 0 || !fetchTask.d.zzb(content)) {
                                fetchTask.d.zzd(content);
                            }
                        }
                    }
                } catch (Exception e) {
                    ma0.zzg("Exception in fetchContentOnUIThread", e);
                    AdServices.zzg().zzg(e, "ContentFetchTask.fetchContent");
                }
                return;
            case 7:
                ya0 settableFuture = (ya0) this.target;
                Future future = (Future) this.payload;
                // Propagates cancellation one way: when the settable future was cancelled, the
                // source future is cancelled with interruption allowed. Otherwise nothing happens.
                if (settableFuture.isCancelled()) {
                    future.cancel(true);
                    return;
                }
                return;
            case 8:
                ((oz) this.target).a.loadUrl((String) this.payload);
                return;
            case 9:
                mz jsEngine = (mz) this.payload;
                // The /result handler is registered before zzi is called.
                jsEngine.zzm("/result", yw.zzo);
                jsEngine.zzi();
                return;
            case 10:
                DataOutputStream dataOutputStream = null;
                OutputStream outputStream = (OutputStream) this.target;
                byte[] data = (byte[]) this.payload;
                Parcelable.Creator<zzcaw> creator = zzcaw.CREATOR;
                // Writes the length-prefixed data and always closes the stream.
                try {
                    dataOutputStream = new DataOutputStream(outputStream);
                    // writeInt emits the length as four big-endian bytes before the data, so a
                    // 3-byte array produces 7 bytes on the stream.
                    dataOutputStream.writeInt(data.length);
                    dataOutputStream.write(data);
                } catch (IOException e) {
                    ma0.zzg("Error transporting the ad response", e);
                    AdServices.zzg().zzg(e, "LargeParcelTeleporter.pipeData.1");
                } finally {
                    // Closing the DataOutputStream also closes the stream it wraps. The raw stream
                    // is closed directly only when the wrapper was never created.
                    if (dataOutputStream == null) {
                        Streams.closeQuietly(outputStream);
                    } else {
                        Streams.closeQuietly(dataOutputStream);
                    }
                }
                return;
            case 11:
                fc0 eventSink = (fc0) this.target;
                Map params = (Map) this.payload;
                int cacheState = zc0.zzc;
                // Sends the payload map as an onGcacheInfoEvent event.
                eventSink.zze("onGcacheInfoEvent", params);
                return;
            case 12:
                if0 player = (if0) this.target;
                Map command = (Map) this.payload;
                // Sends the payload map as a pubVideoCmd event through the target's field a.
                player.a.zze("pubVideoCmd", command);
                return;
            case 13:
                ((ve0) this.target).zzr("AFMA_updateActiveView", (JSONObject) this.payload);
                return;
            case 14:
                p11 presenter = (p11) this.target;
                d21 adView = (d21) this.payload;
                ViewGroup choicesContainer = null;
                // A container is searched for only when either flag on presenter.c is set. Asset
                // ids 1098 and 3011 are tried in that order, and the first one that is a ViewGroup
                // is used.
                if (presenter.c.zze() || presenter.c.zzc()) {
                    for (String assetId : new String[]{"1098", "3011"}) {
                        View candidate = adView.zzm(assetId);
                        if (candidate != null && (candidate instanceof ViewGroup)) {
                            choicesContainer = (ViewGroup) candidate;
                            break;
                        }
                    }
                }
                Context context = adView.zzbR().getContext();
                // Wrap-content params. They are positioned by p11.a only when no container was
                // found, because the view will then sit inside a full-size wrapper.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                View choicesView = null;
                // The view from zzy() takes precedence. Only when it is null is a gt built from
                // zzx(), and only if that value is an ft; otherwise no choices view is placed.
                if (presenter.d.zzy() != null) {
                    choicesView = presenter.d.zzy();
                    zzblk options = presenter.i;
                    if (options != null && choicesContainer == null) {
                        p11.a(layoutParams, options.zze);
                        choicesView.setLayoutParams(layoutParams);
                    }
                } else if (presenter.d.zzx() instanceof ft) {
                    ft choicesInfo = (ft) presenter.d.zzx();
                    if (choicesContainer == null) {
                        p11.a(layoutParams, choicesInfo.zzi());
                    }
                    gt choicesLayout = new gt(context, choicesInfo, layoutParams);
                    choicesLayout.setContentDescription(xm_2.zzc().zzb(dr_2.zzci));
                    choicesView = choicesLayout;
                }
                if (choicesView != null) {
                    // Android refuses to add a view that already has a parent, so the view is
                    // detached from any current parent first.
                    if (choicesView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) choicesView.getParent()).removeView(choicesView);
                    }
                    if (choicesContainer != null) {
                        // A found container keeps only the choices view.
                        choicesContainer.removeAllViews();
                        choicesContainer.addView(choicesView);
                    } else {
                        // Without a container, the view goes into a match-parent AdRelativeLayout
                        // added to the zzbN frame. If that frame is null, the wrapper is built but
                        // never attached.
                        AdRelativeLayout wrapper = new AdRelativeLayout(adView.zzbR().getContext());
                        wrapper.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                        wrapper.addView(choicesView);
                        FrameLayout frame = adView.zzbN();
                        if (frame != null) {
                            frame.addView(wrapper);
                        }
                    }
                    // Called only when a choices view was placed, with the zzn() value and true.
                    adView.zzi(adView.zzn(), choicesView, true);
                }
                ViewGroup viewGroup = null;
                // The first asset id in n11.zza whose view is a ViewGroup becomes the media
                // container; it stays null if none match.
                Iterator iterator = n11.zza.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    View assetView = adView.zzm((String) iterator.next());
                    if (assetView instanceof ViewGroup) {
                        viewGroup = (ViewGroup) assetView;
                        break;
                    }
                }
                // The s8_2 task is queued with the container even when that container is null,
                // before any media handling below.
                presenter.h.execute(new s8_2(presenter, viewGroup, 9));
                if (viewGroup != null) {
                    // A uz task goes to zzR() when b(viewGroup, true) succeeds. Failing that, it
                    // goes to zzS() only if the zzgE setting is on and b(viewGroup, false)
                    // succeeds. In either case nothing is posted if the target is null.
                    if (presenter.b(viewGroup, true)) {
                        if (presenter.d.zzR() != null) {
                            presenter.d.zzR().zzap(new uz(adView, viewGroup, 5, null));
                        }
                    } else {
                        if (((Boolean) xm_2.zzc().zzb(dr_2.zzgE)).booleanValue() && presenter.b(viewGroup, false)) {
                            if (presenter.d.zzS() != null) {
                                presenter.d.zzS().zzap(new uz(adView, viewGroup, 5, null));
                            }
                        } else {
                            // Fallback: the container is emptied, then filled with the main image
                            // drawable when one can be obtained.
                            viewGroup.removeAllViews();
                            View rootView = adView.zzbR();
                            Context viewContext = rootView != null ? rootView.getContext() : null;
                            if (viewContext != null) {
                                st imageSource = presenter.j.zza();
                                if (imageSource != null) {
                                    IObjectWrapper imageWrapper;
                                    try {
                                        imageWrapper = imageSource.zzg();
                                    } catch (RemoteException e) {
                                        ma0.zzi("Could not get main image drawable");
                                        return;
                                    }
                                    if (imageWrapper != null) {
                                        Drawable drawable = (Drawable) ObjectWrapper.unwrap(imageWrapper);
                                        if (drawable != null) {
                                            ImageView imageView = new ImageView(viewContext);
                                            imageView.setImageDrawable(drawable);
                                            IObjectWrapper scaleWrapper = adView.zzo();
                                            // CENTER_INSIDE is used unless zzo() returns a wrapper
                                            // and the zzex setting is on; in that case the
                                            // unwrapped scale type is applied.
                                            if (scaleWrapper == null) {
                                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                            } else {
                                                if (((Boolean) xm_2.zzc().zzb(dr_2.zzex)).booleanValue()) {
                                                    imageView.setScaleType((ImageView.ScaleType) ObjectWrapper.unwrap(scaleWrapper));
                                                } else {
                                                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                }
                                            }
                                            // The image fills the container in both directions.
                                            imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                                            viewGroup.addView(imageView);
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            }
                        }
                    }
                }
                return;
            case 15:
                j81 reporter = (j81) this.target;
                String message = (String) this.payload;
                // Passes the message string to the target's field c.
                reporter.c.zza(message);
                return;
            case 16:
                fi0 listener = (fi0) this.target;
                zzbcr errorParcel = (zzbcr) this.payload;
                ((dl1) listener.c).d.zze().zzbV(errorParcel);
                return;
            case 17:
                Future sourceFuture = (Future) this.target;
                r92 callback = (r92) this.payload;
                // For an ma2 source, a failure reported by na2.zza is delivered straight to zza
                // without reading the future.
                if (sourceFuture instanceof ma2) {
                    Throwable failure = na2.zza((ma2) sourceFuture);
                    if (failure != null) {
                        callback.zza(failure);
                        return;
                    }
                }
                Object result;
                try {
                    // Exactly one callback call results: ExecutionException is unwrapped to its
                    // cause, RuntimeException and Error go to zza as they are, and a value goes to
                    // zzb.
                    result = t92.zzq(sourceFuture);
                } catch (ExecutionException e) {
                    callback.zza(e.getCause());
                    return;
                } catch (RuntimeException | Error e) {
                    Throwable thrown = e;
                    callback.zza(thrown);
                    return;
                }
                callback.zzb(result);
                return;
            case 18:
                b03 failureSource = (b03) this.target;
                Exception cause = (Exception) this.payload;
                c03 failureTarget = failureSource.b;
                int sdkLevel = x7_2.zza;
                // Same shape as selector 2, but the exception goes to zzK.
                failureTarget.zzK(cause);
                return;
            case 19:
                ((MeasurementComponent) this.target).zzaw();
                // When ThreadChecks.zza() is true, this same task is re-posted through zzaz().zzp
                // and the actual work happens on that later run.
                if (ThreadChecks.zza()) {
                    ((MeasurementComponent) this.target).zzaz().zzp(this);
                    return;
                }
                // scheduledTime is read, then cleared before runTask runs. Example: 5000 is
                // cleared to 0 and runTask runs; a duplicate run then sees 0 and does nothing.
                if (((DelayedRunnable) this.payload).scheduledTime != 0) {
                    shouldRun = true;
                }
                ((DelayedRunnable) this.payload).scheduledTime = 0;
                if (shouldRun) {
                    ((DelayedRunnable) this.payload).runTask();
                    return;
                }
                return;
            case 20:
                ((ServiceHolder) this.payload).engine.prepare();
                MeasurementEngine engine = ((ServiceHolder) this.payload).engine;
                zzp appMetadata = (zzp) this.target;
                engine.zzaz().zzg();
                engine.checkInitialized();
                // A null or empty zza throws here, and the metadata never reaches handle.
                Preconditions.checkNotEmpty(appMetadata.zza);
                engine.handle(appMetadata);
                return;
            case 21:
                ((AppMeasurementDynamiteService) this.payload).a.zzt().zzt((ValueReceiver) this.target);
                return;
            case 22:
                MeasurementServiceClient client = (MeasurementServiceClient) this.payload;
                MeasurementService service = client.service;
                // With no connected service, the failure is only logged and the settings are
                // dropped.
                if (service == null) {
                    client.component.zzay().zzd().zza("Failed to send consent settings to service");
                    return;
                }
                try {
                    Preconditions.checkNotNull((zzp) this.target);
                    // onServiceUsed runs only after a successful send. A RemoteException skips it
                    // and is logged, not rethrown.
                    service.zzp((zzp) this.target);
                    ((MeasurementServiceClient) this.payload).onServiceUsed();
                    return;
                } catch (RemoteException e) {
                    ((MeasurementServiceClient) this.payload).component.zzay().zzd().zzb("Failed to send consent settings to the service", e);
                    return;
                }
            case 23:
                ((AppMeasurementDynamiteService) this.payload).a.zzq().zzU((CustomEventForwarder) this.target);
                return;
            case 24:
                // A cancelled source task cancels the result task without calling the
                // continuation.
                if (((Task) this.target).isCanceled()) {
                    ((ContinuationRunnable) this.payload).resultTask.setCanceled();
                    return;
                }
                Object continuationResult;
                try {
                    continuationResult = ((ContinuationRunnable) this.payload).continuation.then((Task) this.target);
                } catch (RuntimeExecutionException e) {
                    // A RuntimeExecutionException wrapping an Exception sets that cause on the
                    // result task. Any other cause leaves the wrapper itself as the exception.
                    // Errors thrown by the continuation are not caught here.
                    if (e.getCause() instanceof Exception) {
                        ((ContinuationRunnable) this.payload).resultTask.setException((Exception) e.getCause());
                        return;
                    } else {
                        ((ContinuationRunnable) this.payload).resultTask.setException((Exception) e);
                        return;
                    }
                } catch (Exception e) {
                    ((ContinuationRunnable) this.payload).resultTask.setException(e);
                    return;
                }
                ((ContinuationRunnable) this.payload).resultTask.setResult(continuationResult);
                return;
            default:
                // The null check and the onComplete call both happen under the holder's lock, so
                // other code holding that lock cannot change the listener between them.
                synchronized (((CompletionListenerHolder) this.payload).lock) {
                    if (((CompletionListenerHolder) this.payload).listener != null) {
                        ((CompletionListenerHolder) this.payload).listener.onComplete((Task) this.target);
                    }
                }
                return;
        }
    }

    /**
     * For selector 17, x42.zza builds a description that includes the payload callback; every
     * other selector uses the default Object text.
     */
    @Override
    public final String toString() {
        int i = this.taskType;
        if (i != 17) {
            return super.toString();
        }
        w42 helper = x42.zza(this);
        helper.zza((r92) this.payload);
        return helper.toString();
    }

    /**
     * Same as the main constructor, with the two object arguments in the other order.
     */
    public AdTask(Object obj, Object obj2, int i, android.support.v4.media.session.c_2 c_2) {
        // The fourth argument is never read, and the first argument is stored as payload rather
        // than target.
        this.taskType = i;
        this.payload = obj;
        this.target = obj2;
    }
}
