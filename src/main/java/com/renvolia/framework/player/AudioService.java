package com.renvolia.framework.player;

import android.app.Service;

/**
 * Base of the app's audio services (live, on-demand and cast); each hands out its own binder.
 */
public abstract class AudioService extends Service {
}
