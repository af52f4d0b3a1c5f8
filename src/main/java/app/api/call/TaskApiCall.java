package app.api.call;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import tasks.TaskCompletionSource;

public abstract class TaskApiCall<T> extends FeatureGatedCall {
  public final TaskCompletionSource<T> completer;

  public TaskApiCall(int callType, TaskCompletionSource<T> completer) {
    super(callType);
    this.completer = completer;
  }

  public abstract void doExecute(ApiConnection<?> client) throws RemoteException;

  /**
   * trySetException leaves an already completed task unchanged, so a late failure is ignored.
   */
  @Override
  public final void failWithStatus(Status status) {
    completer.trySetException(new ApiException(status));
  }

  @Override
  public final void failWithException(Exception exception) {
    completer.trySetException(exception);
  }

  @Override
  public void onResultStateChanged(ResultTracker tracker, boolean isCompleted) {}

  /**
   * A dead remote object fails the task and is then rethrown so the caller sees the lost
   * connection; other remote errors only fail the task.
   */
  @Override
  public final void runWithClient(ApiConnection<?> client) throws DeadObjectException {
    try {
      doExecute(client);
    } catch (DeadObjectException e) {
      failWithStatus(RemoteErrors.toStatus(e));
      throw e;
    } catch (RemoteException e) {
      failWithStatus(RemoteErrors.toStatus(e));
    } catch (RuntimeException e2) {
      completer.trySetException(e2);
    }
  }
}
