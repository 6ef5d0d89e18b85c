/*
 * Opens the URL passed in the intent's "link" extra in a full-screen WebView, after an
 * interstitial ad when enough minutes have passed since the last one. onCreate reads the link and
 * starts the ad flow. The flow loads an Audience Network interstitial and falls back to a MoPub
 * one if that fails. Dismissal of either ad, a MoPub failure or a skipped interval sets isLoaded
 * and calls showWebView, which sets up the WebView and loads the link. The "preferences" file
 * holds the placement IDs, the interval in minutes and the time the last ad loaded.
 */
package com.veltanor.live.iframe

import android.content.Context
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.veltanor.live.R
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

import java.util.Calendar

/**
 * isLoaded ties the ad callbacks to onStart, so the page opens only after the ad flow has ended.
 */
class IframeExternal : AppCompatActivity() {

    /**
     * Created on every onCreate, even when the interval skips the ad, so onDestroy releases it in
     * each case.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Created only when the Audience Network ad reports an error, so it stays null otherwise.
     */
    private var moPubInterstitial: MoPubInterstitial? = null
    /**
     * Stays null if the intent has no "link" extra.
     */
    private var link: String? = null
    private var isLoaded = false
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iframe)

        val castIcon = findViewById<ImageView>(R.id.cast)
        // The shared layout's cast button has no use on this screen.
        castIcon.visibility = View.GONE

        link = intent.getStringExtra("link")

        webView = findViewById(R.id.web_view)
        // The SDK is initialized before facebookAdsInterstitial builds the InterstitialAd.
        AudienceNetworkAds.initialize(this)
        facebookAdsInterstitial()
    }

    override fun onStart() {
        super.onStart()
        // On the first start the ad flow has not finished, so the page waits for it. On later
        // starts, such as returning from another app, showWebView runs again and reloads the link.
        if (isLoaded)
            showWebView()
    }

    override fun onDestroy() {
        interstitialAd?.destroy()
        moPubInterstitial?.destroy()
        // webView is always assigned in onCreate, so it is initialized by the time onDestroy runs.
        webView.destroy()
        super.onDestroy()
    }

    private fun showWebView() {
        // Every page dialog except beforeunload is answered with true after cancel, so the page
        // gets a cancel result and the user sees no dialog.
        webView.webChromeClient = object: WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Log.e("message", "onJsAlert ===> $message")
                // The page's dialog is cancelled and only its message is logged. Returning true
                // keeps the WebView from showing its own dialog.
                result?.cancel()
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Log.e("message", "onJsConfirm ===> $message")
                result?.cancel()
                return true
            }

            override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Log.e("message", "onJsBeforeUnload ===> $message")
                result?.cancel()
                return false
            }

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                Log.e("message", "onJsPrompt ===> $message")
                result?.cancel()
                return true
            }
        }

        webView.webViewClient = object: WebViewClient() {
            // The default implementation cancels the load on certificate errors
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            // Deferring to the superclass lets the WebView load the requested URL itself, so
            // navigation is only logged here.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Log.e("message", "shouldOverrideUrlLoading ===> ${request?.url}")
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        // JavaScript, DOM storage and script-opened windows are enabled, while universal access
        // from file URLs stays off.
        val webSettings = webView.settings

        webSettings.allowContentAccess = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.setSupportMultipleWindows(true)
        webSettings.allowContentAccess = true

        // The !! throws NullPointerException when the "link" extra was missing.
        webView.loadUrl(link!!)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flags are reapplied each time the window regains focus, for example after an ad
        // activity closes, because focus changes can bring the bars back.
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        window.decorView.apply {
            // IMMERSIVE without STICKY keeps the bars hidden until the user swipes. The LAYOUT_
            // flags lay content out as if the bars were absent, so it does not jump when they
            // show.
            systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    private fun showSystemUI() {
        window.decorView.apply {
            // Only the layout flags remain, so the bars show over content laid out full screen and
            // the view does not resize.
            systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    private fun facebookAdsInterstitial() {
        val preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE)
        // The key is read exactly as spelled.
        val interstitialFB = preferences.getString("interstialFB", "YOUR_FB_PLACEMENT_ID")
        interstitialAd = InterstitialAd(this, interstitialFB)
        val minutesInterstitial = preferences.getInt("minutesInterstitial", 1)
        // A missing timestamp reads as 0, so the elapsed minutes are huge and the first run always
        // tries an ad.
        val timeBeforeInterstitial = preferences.getLong("lastInterstial", 0)


        val calendar = Calendar.getInstance()
        val timeCurrent = calendar.timeInMillis

        // Integer division truncates. For example, 150000 ms since the last load is 150 s, or 2
        // minutes, and passes an interval of 1. 59999 ms is 0 minutes and skips the ad.
        val minutes = ((timeCurrent - timeBeforeInterstitial) / 1000 / 60)

        Log.e("message", "Minutos $minutes de $minutesInterstitial")

        if (minutes >= minutesInterstitial) {
            val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad?) {
                    Log.e("Message", "" + ad)
                }

                override fun onInterstitialDismissed(ad: Ad?) {
                    Log.e("Message", "onInterstitialDismissed $ad")
                    isLoaded = true
                    showWebView()
                }

                // isLoaded stays false here, and the page waits for the MoPub path to end.
                override fun onError(ad: Ad?, adError: AdError?) {
                    Log.e("Message", "onError " + adError?.errorMessage)
                    moPubInterstitial()
                }

                override fun onAdLoaded(ad: Ad?) {
                    Log.e("Message", "onAdLoaded")
                    val editor = preferences.edit()
                    // The timestamp is saved when the ad loads, not when it is dismissed, so the
                    // interval is measured from load time. timeCurrent is captured once, before the
                    // load request.
                    editor.putLong("lastInterstial", timeCurrent)
                    editor.apply()

                    // The ad is shown as soon as it loads. Its dismissal then opens the page.
                    interstitialAd!!.show()
                }

                override fun onAdClicked(ad: Ad?) {
                    Log.e("Message", "onAdClicked $ad")
                }

                override fun onLoggingImpression(ad: Ad?) {
                    Log.e("Message", "" + ad)
                }
            }


            // The listener travels in the load config, so it is in place before loadAd starts.
            val loadAdConfig = interstitialAd!!.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build()

            interstitialAd!!.loadAd(loadAdConfig)
        } else {
            // The skip branch logs through ExoPlayer's Log utility and opens the page at once.
            com.google.android.exoplayer2.util.Log.e("message", "Minutos $minutes de $minutesInterstitial Before $timeBeforeInterstitial Actual $timeCurrent")
            isLoaded = true
            showWebView()
        }
    }

    private fun moPubInterstitial() {
        val preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE)
        val interstitialTW = preferences.getString("interstialTW", "YOUR_MOPUB_AD_UNIT_ID")

        moPubInterstitial = MoPubInterstitial(this, interstitialTW!!)
        moPubInterstitial?.load()
        moPubInterstitial?.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                // This path stores its own fresh timestamp, and only when the ad reports ready
                // before show.
                if (moPubInterstitial!!.isReady) {
                    val calendar = Calendar.getInstance()
                    val timeCurrent = calendar.timeInMillis

                    val editor = preferences.edit()
                    editor.putLong("lastInterstial", timeCurrent)
                    editor.apply()

                    moPubInterstitial?.show()
                }
            }

            override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
                com.google.android.exoplayer2.util.Log.e("message", "Error TW onInterstitialFailed $errorCode")
                // If the fallback also fails, the page opens without an ad. The saved timestamp is
                // not changed, so the next launch tries again.
                isLoaded = true
                showWebView()
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial?) {}

            override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {}

            // Closing the MoPub ad leads to the page, as the Audience Network dismissal does.
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                isLoaded = true
                showWebView()
            }
        }
    }
}
