// Stand-in for Facebook Audience Network (not served; an ad service): a banner that never fills,
// shown as an empty grey strip of the banner's height.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight(Math.round(adSize.height * context.getResources().getDisplayMetrics().density));
    }

    public void loadAd() {
        Log.i("AdView", "loadAd " + placementId + ": " + AdError.NO_FILL);
    }

    public void destroy() {
        Log.i("AdView", "destroy " + placementId);
    }
}
