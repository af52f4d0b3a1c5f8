/*
 * Base for calls that report their outcome through a TaskCompletionSource: subclasses implement
 * doExecute, and execute turns remote and runtime failures into exceptions on the task.
 */
package app.api.call;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskApiCall<T> extends FeatureGatedCall {
  public final TaskCompletionSource<T> completer;

  public TaskApiCall(int callType, TaskCompletionSource<T> completer) {
    super(callType);
    this.completer = completer;
  }

  public abstract void doExecute(ClientSession<?> client) throws RemoteException;

  @Override
  public final void onStatusFailure(Status status) {
    // trySetException leaves an already completed task unchanged, so a second failure report is
    // ignored rather than throwing.
    completer.trySetException(new ApiException(status));
  }

  @Override
  public final void onException(Exception exception) {
    completer.trySetException(exception);
  }

  @Override
  public void setListenerRegistration(PendingResultTracker tracker, boolean executing) {}

  @Override
  public final void execute(ClientSession<?> client) throws DeadObjectException {
    try {
      doExecute(client);
    } catch (DeadObjectException e) {
      onStatusFailure(RemoteErrors.toStatus(e));
      throw e;
    } catch (RemoteException e) {
      onStatusFailure(RemoteErrors.toStatus(e));
    } catch (RuntimeException e2) {
      completer.trySetException(e2);
    }
  }
}
