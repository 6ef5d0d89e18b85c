/*
 * Loads MoPub ads for one ad unit. `init` saves the context and view, sets up the SDK, and starts
 * SDK initialization. When that finishes, the listener uses the `type` string to pick interstitial
 * or banner loading, so no ad request is made before the SDK is ready. An interstitial shows
 * itself as soon as it is loaded and ready. `onDestroy` releases whichever ad objects were
 * created.
 */
package com.veltanor.live

import android.app.Activity
import android.content.Context

import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView

class TappxAds {

    private lateinit var mContext: Context
    private var moPubView: MoPubView?=null
    private var moPubInterstitial: MoPubInterstitial?=null
    private var moPubBanner: MoPubView?=null
    private var moPubViewBannerAdListener: MoPubView.BannerAdListener?=null
    private lateinit var moPubInterstitialInterstitialAdListener: MoPubInterstitial.InterstitialAdListener

    /**
     * `type` must be exactly "Interstitial" or "Banner", and case matters. Any other value
     * initializes the SDK but loads no ad. For interstitials, `context` must be an Activity,
     * because the later cast throws otherwise.
     */
    fun init(context: Context, adunit: String, type: String, view: MoPubView?) {
        mContext = context
        moPubView = view
        val sdkConfiguration = SdkConfiguration.Builder(adunit)
            .withLogLevel(MoPubLog.LogLevel.DEBUG)
            .withLegitimateInterestAllowed(false)
            .build()
        MoPub.initializeSdk(mContext, sdkConfiguration, initSdkListener(type, view, adunit))
    }

    private fun initSdkListener(type: String, view: MoPubView?, adunit: String): SdkInitializationListener {
        return object: SdkInitializationListener {
            override fun onInitializationFinished() {
                // The two checks are separate `if`s, but the strings differ, so at most one branch
                // runs.
                if(type == "Interstitial") {
                    interstitialAds(adunit)
                }
                if(type == "Banner") {
                    bannerAds(view, adunit)
                }
            }
        }
    }

    private fun interstitialAds(adunit: String) {
        // If the SDK is not initialized, nothing is created and `moPubInterstitial` stays null,
        // which `onDestroy` handles.
        if(MoPub.isSdkInitialized()) {
            moPubInterstitial = MoPubInterstitial(mContext as Activity, adunit)
            moPubInterstitial?.load()
            moPubInterstitialInterstitialAdListener = object: MoPubInterstitial.InterstitialAdListener {
                override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                    // The ad is shown only when `isReady` is true, so a load callback alone does
                    // not display it.
                    if (moPubInterstitial!!.isReady) {
                        moPubInterstitial?.show()
                    }
                }

                override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {}
                override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {}
                override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {}
                override fun onInterstitialShown(interstitial: MoPubInterstitial?) {}
            }
            moPubInterstitial?.setInterstitialAdListener(moPubInterstitialInterstitialAdListener)
        }
    }

    private fun bannerAds(view: MoPubView?, adunit: String) {
        // A null view skips banner loading entirely.
        if (view != null) {
            moPubBanner = view
            // The ad unit id is set before `loadAd`, so the request uses the unit passed to
            // `init`.
            moPubBanner?.adUnitId = adunit
            moPubBanner?.loadAd()
            moPubViewBannerAdListener = object: MoPubView.BannerAdListener {
                override fun onBannerLoaded(banner: MoPubView) {
                }

                override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {
                }

                override fun onBannerClicked(banner: MoPubView?) {
                }

                override fun onBannerExpanded(banner: MoPubView?) {}
                override fun onBannerCollapsed(banner: MoPubView?) {}
            }
        }
    }

    /**
     * Call this from the host's teardown. Each reference is null-checked, because only the objects
     * for the chosen type exist.
     */
    fun onDestroy() {
        if(moPubBanner != null) moPubBanner!!.destroy()
        if(moPubInterstitial != null) moPubInterstitial!!.destroy()
        if(moPubView != null) moPubView!!.destroy()
    }
}
