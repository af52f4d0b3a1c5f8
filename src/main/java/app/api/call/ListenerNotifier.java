/*
 * Runnable that delivers the station's current value to a notifier. A null value is reported
 * through onNotifyListenerFailed instead of notifyListener.
 */
package app.api.call;

public final class ListenerNotifier implements Runnable {
    public final Station listeners;
    public final Station.Notifier notifier;

    public ListenerNotifier(Station listeners, Station.Notifier notifier) {
        this.listeners = listeners;
        this.notifier = notifier;
    }

    @Override
    public final void run() {
        Station station = this.listeners;
        Station.Notifier notifier = this.notifier;
        // The value is read once, so a change made during the run is not seen.
        Object obj = station.value;
        if (obj == null) {
            notifier.onNotifyListenerFailed();
            return;
        }
        try {
            notifier.notifyListener(obj);
        } catch (RuntimeException e) {
            // The failure hook runs before the exception is rethrown, so the notifier learns of
            // the failure and the caller still sees the error.
            notifier.onNotifyListenerFailed();
            throw e;
        }
    }
}
