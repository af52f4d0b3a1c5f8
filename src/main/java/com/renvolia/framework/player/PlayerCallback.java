/*
 * Callback a player uses to report state changes and errors and to reach its Context.
 */
package com.renvolia.framework.player;

import android.content.Context;

public interface PlayerCallback<K extends Context> {
	
     void setState(final StreamingApplication.PlayerState state);
     void setError(final String message);
     K getContext();

}
