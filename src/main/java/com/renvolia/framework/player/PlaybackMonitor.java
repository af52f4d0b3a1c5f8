/*
 * Polls the application every 175 ms on a daemon thread and tells observers about changes: a
 * Boolean when the connection switches between WiFi or LAN and other networks, a String for new
 * metadata, a PlayerState when the state changes, and an Exception when an error appears.
 * startMonitor and stopMonitor own the thread; the loop runs only while pollThread is the running
 * thread, and on exit observers receive STOPPED.
 */
package com.renvolia.framework.player;

import android.content.Context;

import java.util.Observable;

import pk.AppUtils;

public class PlaybackMonitor extends Observable implements Runnable {

    public volatile Thread pollThread;

    public Context context;
    public StreamingApplication app;
    /**
     * Last reported metadata; clearMetadata resets it so the next non-null value is reported even
     * if unchanged.
     */
    public String lastMetadata = null;
    public StreamingApplication.PlayerState lastState = StreamingApplication.PlayerState.IDLE;
    public boolean wifiOrLan = true;

    public PlaybackMonitor(StreamingApplication a) {
        context = a.getApplicationContext();
        app = a;
    }

    public void clearMetadata() {
        lastMetadata = null;
    }

    @Override
    public void run() {
        //init
        wifiOrLan = AppUtils.isNetworkWiFiOrLan(context);

        while (Thread.currentThread() == pollThread) {

            // Network type is compared only while connected, so a lost connection is not reported
            // as a switch.
            if (AppUtils.isNetworkConnected(context)) {
                boolean wifiOrLanThisPass = AppUtils.isNetworkWiFiOrLan(context);
                if (wifiOrLan != wifiOrLanThisPass) {
                    setChanged();
                    notifyObservers(wifiOrLanThisPass);
                }
                wifiOrLan = wifiOrLanThisPass;
            }

            String currentMeta = app.getMetadata();
            if (currentMeta != null) {
                // The comparison ignores case, so a title that changes only in letter case is not
                // reported again.
                if (lastMetadata == null || !currentMeta.equalsIgnoreCase(lastMetadata)) {
                    lastMetadata = currentMeta;
                    setChanged();
                    notifyObservers(currentMeta);
                }
            }

            StreamingApplication.PlayerState lastStateThisPass = app.getPlayerState();
            if (lastStateThisPass != lastState) {
                lastState = lastStateThisPass;
                setChanged();
                notifyObservers(lastState);
            }

            String error = app.getError();
            if (error != null) {
                // The monitor stops itself before reporting; the interrupt makes the sleep below
                // return at once, the loop ends and STOPPED follows the Exception.
                stopMonitor();
                setChanged();
                notifyObservers(new Exception(error));
            }

            try {
                Thread.sleep(175);
            } catch (InterruptedException e) {
            }
        }

        setChanged();
        notifyObservers(StreamingApplication.PlayerState.STOPPED);
    }

    public synchronized void startMonitor() {
        if (pollThread == null) {
            pollThread = new Thread(this);
            pollThread.setDaemon(true);
            pollThread.start();
        }
    }

    public synchronized void stopMonitor() {
        if (pollThread != null) {
            // The field is cleared before the interrupt so the loop condition fails on its next
            // check, and the interrupt cuts the thread's sleep short.
            Thread moribund = pollThread;
            pollThread = null;
            moribund.interrupt();
        }
    }

}
