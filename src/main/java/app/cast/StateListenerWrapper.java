/*
 * Adapts a CastStateListener to the CastStateCallback type, forwarding each state change to it.
 */
package app.cast;

import wrapper.IObjectWrapper;
import wrapper.ObjectWrapper;

public final class StateListenerWrapper extends CastStateCallback {
    public final CastStateListener listener;

    public StateListenerWrapper(CastStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final IObjectWrapper getWrappedThis() {
        // Wraps the inner listener rather than this adapter.
        return ObjectWrapper.wrap(listener);
    }

    @Override
    public final void onStateChanged(int state) {
        listener.onCastStateChanged(state);
    }
}
