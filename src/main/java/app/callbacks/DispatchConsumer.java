/*
 * Routes a value pushed to accept() to one of three handlers, chosen by kind. It either forwards a
 * configuration's JavaScript retrieval interval to a subject, stores a pair in an engine and then
 * calls its d(), or clears stored errors when a Throwable arrives. The constructor's target must
 * have the type its kind expects. The incoming value must be the matching SdkConfiguration, Pair
 * or Throwable, or the casts throw ClassCastException.
 */
package app.callbacks;

import android.database.sqlite.SQLiteBlobTooBigException;

import checks.Intrinsics;

import com.welredor.android.config.api.model.SdkConfiguration;

import consumers.ValueConsumer;

import errors.ErrorRecorder;

import io.reactivex.subjects.PublishSubject;

import kotlin.Pair;

public final class DispatchConsumer implements ValueConsumer {

    public final int kind;
    public final Object target;

    public DispatchConsumer(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                PublishSubject publishSubject = (PublishSubject) this.target;
                SdkConfiguration sdkConfiguration = (SdkConfiguration) obj;
                Intrinsics.checkNotNullParameter(publishSubject, "$intervalSubject");
                publishSubject.onNext(sdkConfiguration.getJavaScriptRetrievalInSeconds());
                return;
            case 1:
                com.welredor.android.engine.f_2 engine = (com.welredor.android.engine.f_2) this.target;
                Pair pair = (Pair) obj;
                com.welredor.android.engine.f_2.a_2 companion = com.welredor.android.engine.f_2.Companion;
                Intrinsics.checkNotNullParameter(engine, "this$0");
                engine.o.store(pair);
                engine.d();
                return;
            default:
                ErrorRecorder recorder = (ErrorRecorder) this.target;
                Throwable error = (Throwable) obj;
                Intrinsics.checkNotNullParameter(recorder, "this$0");
                // Only the oversized-blob error clears the store; any other Throwable is ignored.
                if (error instanceof SQLiteBlobTooBigException) {
                    recorder.errorStore.deleteAllErrors();
                    return;
                }
                return;
        }
    }
}
