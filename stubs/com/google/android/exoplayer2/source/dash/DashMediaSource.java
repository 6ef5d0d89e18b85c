// Stand-in for ExoPlayer (not served; a media player): plain, it keeps what it is given and logs
// what it would play.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends MediaSource {
    private final DefaultDrmSessionManager drmSessionManager;

    private DashMediaSource(Uri uri, DataSource.Factory segmentDataSourceFactory, DefaultDrmSessionManager drmSessionManager) {
        super("dash", uri, segmentDataSourceFactory);
        this.drmSessionManager = drmSessionManager;
    }

    @Override
    public String toString() {
        return drmSessionManager == null ? super.toString() : super.toString() + " drm=" + drmSessionManager;
    }

    public static final class Factory {
        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private DefaultDrmSessionManager drmSessionManager;

        /**
         * The manifest data source factory is dropped here, whereas ExoPlayer uses it to load the
         * manifest; only the chunk source's factory is kept, for logging.
         */
        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
        }

        public Factory setDrmSessionManager(DefaultDrmSessionManager drmSessionManager) {
            this.drmSessionManager = drmSessionManager;
            return this;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, chunkSourceFactory.dataSourceFactory, drmSessionManager);
        }
    }
}
