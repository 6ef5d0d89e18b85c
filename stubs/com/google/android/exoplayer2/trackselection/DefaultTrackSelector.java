// Stand-in for ExoPlayer (not served; a media player): plain, it keeps what it is given and logs
// what it would play.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector {
    private ParametersBuilder parameters = new ParametersBuilder();

    public DefaultTrackSelector(Context context) {
    }

    public ParametersBuilder buildUponParameters() {
        return parameters;
    }

    public void setParameters(ParametersBuilder parameters) {
        this.parameters = parameters;
    }

    public static final class ParametersBuilder {
        int maxVideoWidth = Integer.MAX_VALUE;
        int maxVideoHeight = Integer.MAX_VALUE;

        public ParametersBuilder setMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
            return this;
        }
    }
}
