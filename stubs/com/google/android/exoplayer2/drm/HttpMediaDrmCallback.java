// Stand-in for ExoPlayer (not served; a media player): plain, it keeps what it is given and logs
// what it would play.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DataSource;

public class HttpMediaDrmCallback {
    final String licenseUrl;
    final DataSource.Factory dataSourceFactory;

    public HttpMediaDrmCallback(String licenseUrl, DataSource.Factory dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }
}
