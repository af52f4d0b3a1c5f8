package com.ad.core.adManager;

import android.view.Surface;

import com.obleno.common.AdPlayer;
import com.obleno.common.macro.PlayerCapabilities;
import com.obleno.common.macro.PlayerState;
import com.obleno.common.video.AdVideoState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An ad player for tests: loads at once and reports play, pause, skip and end to its listeners. */
public class FakeAdPlayer implements AdPlayer {
    public final List<Listener> listeners = new ArrayList<>();
    public final List<String> loaded = new ArrayList<>();
    public double currentTime = 0.0;
    private Status status = Status.INITIALIZED;
    private int index = -1;
    private float volume = 1f;
    private boolean cacheAssets;
    private boolean enqueueEnabled;

    @Override public String getName() { return "FakeAdPlayer"; }
    @Override public String getVersion() { return "1"; }
    @Override public List<PlayerCapabilities> getPlayerCapabilities() { return Collections.emptyList(); }
    @Override public List<PlayerState> getPlayerState() { return Collections.emptyList(); }
    @Override public boolean getCacheAssetsHint() { return cacheAssets; }
    @Override public void setCacheAssetsHint(boolean b) { cacheAssets = b; }
    @Override public boolean getEnqueueEnabledHint() { return enqueueEnabled; }
    @Override public void setEnqueueEnabledHint(boolean b) { enqueueEnabled = b; }
    @Override public boolean isBufferingWhilePaused() { return false; }
    @Override public Double getDuration() { return null; }
    @Override public double getCurrentTime() { return currentTime; }
    @Override public float getVolume() { return volume; }
    @Override public void setVolume(float v) { volume = v; }
    @Override public void addListener(Listener listener) { if (!listeners.contains(listener)) listeners.add(listener); }
    @Override public void removeListener(Listener listener) { listeners.remove(listener); }
    @Override public Status status() { return status; }

    @Override public void load(String url) {
        loaded.add(url);
        index++;
        int i = index;
        for (Listener l : new ArrayList<>(listeners)) l.onLoading(i);
        for (Listener l : new ArrayList<>(listeners)) l.onLoadingFinished(i);
    }

    @Override public void enqueue(String url, int i) { }
    @Override public void dequeue(int i) { }

    @Override public void play() {
        Status before = status;
        status = Status.PLAYING;
        for (Listener l : new ArrayList<>(listeners)) {
            if (before == Status.PAUSED) l.onResume(); else l.onPlay();
        }
    }

    @Override public void pause() {
        status = Status.PAUSED;
        for (Listener l : new ArrayList<>(listeners)) l.onPause();
    }

    /** The current creative played to its end. */
    public void finishTrack() {
        currentTime = 0.0;
        for (Listener l : new ArrayList<>(listeners)) l.onEnded();
    }

    @Override public void seekToTrackEnd() {
        currentTime = 0.0;
        int i = index;
        for (Listener l : new ArrayList<>(listeners)) l.onSeekToTrackEnd(i);
    }

    @Override public void reset() { status = Status.INITIALIZED; index = -1; }
    @Override public void setVideoState(AdVideoState state) { }
    @Override public void setVideoSurface(Surface surface) { }
    @Override public void clearVideoSurface(Surface surface) { }
}
