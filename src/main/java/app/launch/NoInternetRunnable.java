/*
 * Opens NoInternetActivity from the given SplashActivity; onCreate posts it to the UI thread when
 * it finds no network connection.
 */
package app.launch;

import android.content.Intent;

import com.bratebex.listen.controller.activity.NoInternetActivity;

public class NoInternetRunnable implements Runnable {
    public final SplashActivity activity;

    public NoInternetRunnable(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.activity, NoInternetActivity.class);
        this.activity.startActivity(intent);
    }
}
