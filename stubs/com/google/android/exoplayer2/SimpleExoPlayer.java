// Stand-in for ExoPlayer (not served; a media player): plain, it keeps what it is given and logs
// what it would play.
package com.google.android.exoplayer2;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean playWhenReady;
    private boolean released;

    private SimpleExoPlayer() {
    }

    /**
     * Unlike ExoPlayer, this only stores and logs the source: nothing is loaded or played, and no
     * listener is ever called, so onPlayerError never fires.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            Log.w("SimpleExoPlayer", "cannot prepare a released player: " + mediaSource);
            return;
        }
        this.mediaSource = mediaSource;
        Log.i("SimpleExoPlayer", "prepare " + mediaSource);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void release() {
        Log.i("SimpleExoPlayer", "release " + mediaSource);
        released = true;
        listeners.clear();
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder(Context context, DefaultRenderersFactory renderersFactory) {
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            return this;
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            return this;
        }

        /**
         * This builder ignores the context, renderers factory, track selector and load control, so
         * a max video size set on the selector has no effect.
         */
        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }
}
