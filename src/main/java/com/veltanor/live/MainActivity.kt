/*
 * Runs the home screen, whose buttons open the events, settings and DMCA screens or pass a web
 * address to IframeExternal, while ads load around them. onCreate shows a loading dialog, starts
 * the Remote Config sync in MyMoPub and subscribes to the "general" messaging topic. It then loads
 * a MoPub banner, an Audience Network banner and an Audience Network interstitial, each reading
 * its unit ID from the "preferences" store that MyMoPub writes. The interstitial shows itself as
 * soon as it loads, and if it errors a MoPub interstitial is loaded instead. The loading dialog
 * closes when either interstitial is dismissed, when the MoPub one fails, or in onDestroy.
 */
package com.veltanor.live

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.veltanor.live.dmca.DmcaActivity
import com.veltanor.live.events.EventsActivity
import com.veltanor.live.iframe.IframeExternal
import com.veltanor.live.settings.SettingsActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView

import dmax.dialog.SpotsDialog

class MainActivity : AppCompatActivity() {

    /**
     * Loading spinner shown in onCreate; the interstitial listeners and onDestroy dismiss it.
     */
    private lateinit var dialog: AlertDialog
    /**
     * Created only by moPubInterstitial(), the fallback run when the Audience Network interstitial
     * errors, so it stays null on most launches.
     */
    private var moPubInterstitial: MoPubInterstitial? = null
    private var moPubBanner: MoPubView? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private lateinit var firebaseMessaging: FirebaseMessaging

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        dialog = SpotsDialog.Builder()
            .setContext(this)
            .setMessage(resources.getString(R.string.dialog_title_loading))
            .setCancelable(true)
            .build()

        // The dialog stays up while the interstitial loads and only closes through the ad
        // callbacks, so a dismissed ad or a failed fallback is what reveals the screen.
        dialog.show()

        // The Remote Config fetch started here completes later on a callback, so the ad IDs read
        // below come from values stored on an earlier run or from the placeholder defaults passed
        // to getString.
        MyMoPub().init(this)

        firebaseMessaging = FirebaseMessaging.getInstance()

        firebaseMessaging.subscribeToTopic("general")

        // Audience Network is initialized before facebookAds and facebookAdsInterstitial create
        // its AdView and InterstitialAd.
        AudienceNetworkAds.initialize(this)

        moPub()
        facebookAds()
        facebookAdsInterstitial()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every return to the foreground, so each button's click listener is set again,
        // replacing the previous one.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        findViewById<Button>(R.id.card_events).setOnClickListener {
            val intent = Intent(this, EventsActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.card_program_tv).setOnClickListener {
            // IframeExternal receives the page to load through the "link" extra.
            val intent = Intent(this, IframeExternal::class.java)
            intent.putExtra("link", "https://m.livesoccertv.com/es/")
            startActivity(intent)
        }

        findViewById<Button>(R.id.card_result_soccer).setOnClickListener {
            val intent = Intent(this, IframeExternal::class.java)
            intent.putExtra("link", "https://www.aiscore.com/es?width=1200&theme=blue")
            startActivity(intent)
        }

        findViewById<Button>(R.id.card_result_basketball).setOnClickListener {
            val intent = Intent(this, IframeExternal::class.java)
            intent.putExtra("link", "https://www.aiscore.com/es/basketball?width=1200&theme=blue")
            startActivity(intent)
        }

        findViewById<Button>(R.id.card_my_account).setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.dmca).setOnClickListener {
            val intent = Intent(this, DmcaActivity::class.java)
            startActivity(intent)
        }


    }

    /**
     * Each ad object is released through a safe call because the MoPub interstitial exists only
     * after a fallback and the others depend on their setup having run; dismissing the dialog
     * keeps its window from outliving the activity.
     */
    override fun onDestroy() {
        moPubBanner?.destroy()
        moPubInterstitial?.destroy()
        adView?.destroy()
        interstitialAd?.destroy()
        dialog.dismiss()

        super.onDestroy()
    }


    /**
     * getString returns the placeholder when "bannerTW" is absent, so the !! fails only if null
     * was stored under that key. The same ID configures the SDK and names the banner unit.
     */
    private fun moPub() {
        // Create your Banner SDK configuration
        val bannerId = (this.getSharedPreferences("preferences", MODE_PRIVATE).getString("bannerTW", "YOUR_MOPUB_BANNER_ID"))!!
        val mopubConfiguration = SdkConfiguration.Builder(bannerId)
            .withLogLevel(MoPubLog.LogLevel.DEBUG)
            .withLegitimateInterestAllowed(false)
            .build()

        moPubBanner = findViewById<MoPubView>(R.id.banner_view)
        // The banner gets its unit ID and starts loading only inside the completion callback,
        // after the SDK has finished initializing.
        MoPub.initializeSdk(this, mopubConfiguration, object : SdkInitializationListener {
            override fun onInitializationFinished() {
                moPubBanner?.setAdUnitId(bannerId)
                moPubBanner?.loadAd()
            }
        })
    }

    /**
     * Fallback interstitial, called only from the Audience Network onError callback. It reads
     * "interstialTW" the same way moPub() reads the banner ID.
     */
    private fun moPubInterstitial() {
        val interstitialId =
            (this.getSharedPreferences("preferences", MODE_PRIVATE).getString("interstialTW", "YOUR_MOPUB_INTERSTITIAL_ID"))!!
        moPubInterstitial = MoPubInterstitial(this, interstitialId)
        moPubInterstitial?.load()

        moPubInterstitial?.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                Log.e("message", "Error TW onInterstitialLoaded")
                // The ad is shown as soon as it loads, but only when the SDK reports it ready.
                if(moPubInterstitial!!.isReady) {
                    moPubInterstitial?.show()
                }
            }

            override fun onInterstitialFailed(
                interstitial: MoPubInterstitial?,
                errorCode: MoPubErrorCode?
            ) {
                Log.e("message", "Error TW onInterstitialFailed ${errorCode}")

                // No further ad will arrive after this failure, so the spinner is closed here to
                // uncover the screen.
                dialog.dismiss()
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                // Closing the ad also closes the spinner that was shown under it.
                dialog.dismiss()
            }

        })
    }

    private fun facebookAds() {

        // No !! here: AdView receives the value as returned, so if null is stored under "bannerFB"
        // the AdView gets null as its placement ID.
        val bannerId = (this.getSharedPreferences("preferences", MODE_PRIVATE).getString("bannerFB", "YOUR_FB_BANNER_PLACEMENT_ID"))

        adView = AdView(this, bannerId, AdSize.BANNER_HEIGHT_50)

        // Index 0 places the banner above the layout's other children.
        findViewById<LinearLayout>(R.id.llMainActivity).addView(adView, 0)

        adView!!.loadAd()
    }

    /**
     * Builds the primary interstitial. Its listener shows it on load and falls back to
     * moPubInterstitial() on error, so at most one error leads to one MoPub load per call.
     */
    private fun facebookAdsInterstitial() {
        val interstitialId =
            (this.getSharedPreferences("preferences", MODE_PRIVATE).getString("interstialFB", "YOUR_FB_INTERSTITIAL_PLACEMENT_ID"))

        interstitialAd = InterstitialAd(this, interstitialId)

        // Create listeners for the Interstitial Ad
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                Log.e("Message", ad.toString())
            }

            override fun onAdClicked(ad: Ad?) {
                Log.e("Message", "onAdClicked " + ad)
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                Log.e("Message", "onInterstitialDismissed " + ad)
                // Dismissing this ad uncovers the screen, just like the MoPub path.
                dialog.dismiss()

            }

            override fun onError(ad: Ad?, adError: AdError?) {
                Log.e("Message", "onError " + adError?.errorMessage)
                // Any load or display error switches to the MoPub interstitial, which handles the
                // dialog from then on.
                moPubInterstitial()
            }

            override fun onAdLoaded(ad: Ad?) {
                Log.e("Message", "onAdLoaded")
                // Shown immediately, over the loading dialog, without waiting for user action.
                interstitialAd!!.show()
            }

            override fun onLoggingImpression(ad: Ad?) {
                // Ad impression logged callback
                Log.e("Message", ad.toString())
            }
        }

        // The listener is attached through the load configuration, so callbacks begin with this
        // load request.
        interstitialAd!!.loadAd(
            interstitialAd!!.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build()
        )
    }

}
