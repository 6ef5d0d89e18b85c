// Stand-in for the MoPub SDK (its ad servers are gone): told when initializeSdk has finished.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
