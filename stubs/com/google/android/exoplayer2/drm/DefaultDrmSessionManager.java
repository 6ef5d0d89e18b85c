// Stand-in for ExoPlayer (not served; a media player): plain, it keeps what it is given and logs
// what it would play.
package com.google.android.exoplayer2.drm;

public class DefaultDrmSessionManager {
    final HttpMediaDrmCallback callback;
    final boolean multiSession;

    private DefaultDrmSessionManager(HttpMediaDrmCallback callback, boolean multiSession) {
        this.callback = callback;
        this.multiSession = multiSession;
    }

    @Override
    public String toString() {
        return "license " + callback.licenseUrl;
    }

    public static final class Builder {
        private boolean multiSession;

        public Builder setMultiSession(boolean multiSession) {
            this.multiSession = multiSession;
            return this;
        }

        public DefaultDrmSessionManager build(HttpMediaDrmCallback callback) {
            return new DefaultDrmSessionManager(callback, multiSession);
        }
    }
}
