/*
 * Runnable base that runs a subclass's doWork under the client's lock and routes any
 * RuntimeException it throws to the manager's handler as message 2.
 */
package app.api.call;

import android.os.Message;

public abstract class ClientTask implements Runnable {
  public final ApiClientImpl client;

  public ClientTask(ApiClientImpl client) {
    this.client = client;
  }

  @Override
  public final void run() {
    client.lock.lock();
    try {
      // Thread.interrupted also clears the interrupt flag, so an interrupted task is dropped
      // without running.
      if (Thread.interrupted()) return;
      doWork();
    } catch (RuntimeException ex) {
      // Hand the exception to the manager's handler.
      final ConnectionManager main = client.manager;
      Message message = main.handler.obtainMessage(2, ex);
      main.handler.sendMessage(message);
    } finally {
      client.lock.unlock();
    }
  }

  /** Called with the client's lock held. */
  public abstract void doWork();
}
