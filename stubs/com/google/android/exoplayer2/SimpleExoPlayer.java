// Stand-in for ExoPlayer 2.x (not served at the versions tried): plays nothing; prepare buffers, then ready.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ExoPlayer 2.x (not served by the registry here): only the members the ad views use; nothing is decoded or played. */
public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private float volume = 1f;

    public static final class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    /** Buffers, then becomes ready (listeners hear both, on the main thread). */
    public void prepare(MediaSource mediaSource) {
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (state == STATE_BUFFERING) {
                setState(STATE_READY);
            }
        });
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void stop() {
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    public void release() {
        state = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
