/*
 * Handles an error reaching a stream's error consumer, using up to three values captured when the
 * instance was built. Id 0 forwards a tracking error, with the tracker, event name and properties,
 * to the tracker's static helper. Every other id handles a failed metrics upload. Only HTTP client
 * errors delete the metrics; all other failures leave them stored.
 */
package app.internal;

import com.welredor.android.EventProperties;
import com.welredor.android.EventTrackerImpl;
import com.welredor.android.metrics.db.model.MetricContextEntity;

import java.util.List;

import retrofit2.HttpException;

import kotlin.jvm.internal.Intrinsics;

import network.HttpStatus;

public final class ResultConsumer implements io.reactivex.functions.Consumer {
    /**
     * Any id other than 0 runs the metrics branch.
     */
    public final int id;
    /**
     * First captured value: the tracker for id 0, the metrics owner otherwise; the second and
     * third follow the same per-id typing.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public ResultConsumer(Object first, Object second, Object third, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.id) {
            case 0:
                EventTrackerImpl.f((EventTrackerImpl) this.first, (String) this.second, (EventProperties) this.third, (Throwable) obj);
                return;
            default:
                {
                    com.welredor.android.metrics.a_2 metrics = (com.welredor.android.metrics.a_2) this.first;
                    MetricContextEntity context = (MetricContextEntity) this.second;
                    List chunkedMetrics = (List) this.third;
                    Throwable error = (Throwable) obj;
                    Intrinsics.checkNotNullParameter(metrics, "this$0");
                    Intrinsics.checkNotNullParameter(context, "$context");
                    Intrinsics.checkNotNullParameter(chunkedMetrics, "$chunkedMetrics");
                    // Client errors will not succeed on retry, so the metrics are dropped.
                    if (error instanceof HttpException && HttpStatus.isClientError(((HttpException) error).code())) {
                        // Removes exactly the chunk that failed for this context; other chunks and
                        // contexts stay stored.
                        metrics.b.delete(context, chunkedMetrics);
                    }
                    // Any other failure, such as an IOException or a non-client HTTP code, returns
                    // here without deleting, so the metrics stay stored.
                    return;
                }
        }
    }
}
