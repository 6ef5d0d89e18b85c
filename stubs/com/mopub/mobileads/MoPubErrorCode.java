// Stand-in for the MoPub SDK (its ad servers are gone): why an ad failed.
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_FILL }
