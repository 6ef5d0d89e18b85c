// Stand-in for ExoPlayer (not served; a media player): plain, it keeps what it is given and logs
// what it would play.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        /** The User-Agent header its requests would carry. */
        String getUserAgent();
    }
}
