package app.api.call;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A registry for all outstanding {@link BasePendingResult} objects that is capable of being
 * cleared of all outstanding results.
 *
 */
public final class PendingResultsRegistry {
  /**
   * Weak keys let a result that nobody else references drop out of the registry; the set is
   * synchronized for use across threads.
   */
  public final Set<BasePendingResult<?>> pendingResults =
      Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<BasePendingResult<?>, Boolean>()));

  public final ResultsOwnerRef releaser = new ResultsOwnerRef(this);

  public static final Status CONNECTION_LOST =
      new Status(8, "The connection to Google Play services was lost");

  /** Detaches every outstanding result and drops those that report being finished. */
  public final void cancelAll() {
    final Set<BasePendingResult<?>> results = pendingResults;
    // Iterates over a copy, so removing entries during the loop cannot break iteration.
    for (BasePendingResult<?> pendingResult : results.toArray(new BasePendingResult<?>[0])) {
      pendingResult.zan(null);
      // Only results that report being finished are removed; the others stay registered.
      if (pendingResult.zam()) {
        pendingResults.remove(pendingResult);
      }
    }
  }

}
