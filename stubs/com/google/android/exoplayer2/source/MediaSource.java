// Stand-in for ExoPlayer (not served; a media player): plain, it keeps what it is given and logs
// what it would play.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public abstract class MediaSource {
    private final String kind;
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    protected MediaSource(String kind, Uri uri, DataSource.Factory dataSourceFactory) {
        this.kind = kind;
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public String toString() {
        return kind + " " + uri + " userAgent=" + dataSourceFactory.getUserAgent();
    }
}
