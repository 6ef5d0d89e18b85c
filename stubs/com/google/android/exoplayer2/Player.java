// Stand-in for ExoPlayer (not served; a media player): plain, it keeps what it is given and logs
// what it would play.
package com.google.android.exoplayer2;

public interface Player {
    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    interface EventListener {
        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
