/*
 * Plays an HLS stream full screen, but first runs an interstitial ad whenever enough minutes have
 * passed since the last one. onCreate builds a placeholder player and hands control to
 * facebookAdsInterstitial, which either starts playback at once or loads an Audience Network ad.
 * If that ad fails, moPubInterstitial tries a MoPub ad instead. Dismissal of either ad, or a MoPub
 * failure, sets isLoaded and calls initializePlayer. From then on, the lifecycle callbacks stop
 * and restart the player, split by API level. Both ad networks write their show time under one
 * preference key, so they share a single interval.
 */
package com.veltanor.live

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.RepeatModeUtil
import com.google.android.exoplayer2.util.Util
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

import java.util.Calendar

class VideoPlayerM3u8 : Activity() {
    /**
     * Replaced by a new instance on every initializePlayer call, so other code must always read
     * this field and never keep its own reference.
     */
    private lateinit var simpleExoPlayer: SimpleExoPlayer
    private var playerView: PlayerView? = null
    private var userAgent: String? = null
    private var link: String? = null
    private var interstitialAd: InterstitialAd? = null
    private  var moPubInterstitial: MoPubInterstitial? = null
    /**
     * Stays false until the ad step ends, so onStart and onResume do not start playback under a
     * loading or showing interstitial.
     */
    private var isLoaded: Boolean = false

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        link = intent.getStringExtra("link")
        userAgent = intent.getStringExtra("userAgent")
        val name = intent.getStringExtra("name")
        val code = intent.getStringExtra("code")
        playerView = findViewById(R.id.idPlayerView)
        // Lets releasePlayer and initializePlayer release an existing instance even if a lifecycle
        // stop comes before any ad callback.
        simpleExoPlayer = SimpleExoPlayer.Builder(this).build()
        Log.e("message", "M3U8")
val nameCode:TextView = findViewById(R.id.nameCode)
        nameCode.visibility = View.GONE

        AudienceNetworkAds.initialize(this)
        facebookAdsInterstitial()

    }

    private fun initializePlayer() {
        // The agent is read from the intent on every call, so a second call does not wrap the
        // agent that the first one built.
        userAgent = intent.getStringExtra("userAgent")
        // Null or empty falls back to the fixed base string, any non-blank value is wrapped, and a
        // whitespace-only value such as "  " reaches the last branch and also gets the fixed base.
        if (userAgent.isNullOrEmpty()) {
            Log.e("message", "aca")
            userAgent = Util.getUserAgent(this, "VLC/3.0.9 LibVLC/3.0.9")
        } else if (!userAgent.isNullOrBlank()) {
            userAgent = Util.getUserAgent(this, userAgent!!)
        } else {
            Log.e("message", "aca")
            userAgent = Util.getUserAgent(this, "VLC/3.0.9 LibVLC/3.0.9")
        }
          // Every playlist and segment request made through this factory carries the agent built
          // above.
          val dataSourceFactory : DataSource.Factory = DefaultHttpDataSourceFactory(userAgent!!)
        val videoSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(link))


        // A released player cannot be prepared again, so each call plays on a new one with a
        // single error listener. A retry after a live-window error therefore starts at the default
        // position, the live edge.
        simpleExoPlayer.release()
        simpleExoPlayer = SimpleExoPlayer.Builder(this).build()
        simpleExoPlayer.prepare(videoSource, false, false)
        // Repeat-one here and REPEAT_TOGGLE_MODE_ONE on the view keep the control's repeat button
        // on the same single mode.
        simpleExoPlayer.repeatMode = Player.REPEAT_MODE_ONE
        simpleExoPlayer.playWhenReady = true
        // Only a behind-live-window error restarts playback; any other error leaves this player in
        // its error state.
        simpleExoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerError(e: ExoPlaybackException) {
            super.onPlayerError(e)
                if (isBehindLiveWindow(e)) {
                    initializePlayer()
                }
            }
        })

        playerView?.setShutterBackgroundColor(Color.TRANSPARENT)
        playerView?.setRepeatToggleModes(RepeatModeUtil.REPEAT_TOGGLE_MODE_ONE)
        playerView?.setPlayer(simpleExoPlayer)
        playerView?.requestFocus()

        // Each call makes a fresh flag shared by both click listeners, and those listeners replace
        // the ones set by the previous call. After a tap on the cast icon sets it false, the next
        // tap on the video shows the icon again.
        var isShow = true
        playerView?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                if (isShow){
                    val cast : ImageView = findViewById(R.id.cast)
                    cast.visibility = View.GONE
                    isShow = false
                }else{
                    val cast : ImageView = findViewById(R.id.cast)
                    cast.visibility = View.VISIBLE
                    isShow = true
                }

            }
        })

        val cast : ImageView = findViewById(R.id.cast)
        cast.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The three intents are tried in order: wireless display settings, then a vendor
                // picker, then cast settings. A toast appears only when all three fail to start.
                try {
                    isShow = false
                    startActivity(Intent("android.settings.WIFI_DISPLAY_SETTINGS"))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    try {
                        startActivity(Intent("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG"))
                    } catch (e: Exception) {
                        try {
                            startActivity(Intent("android.settings.CAST_SETTINGS"))
                        } catch (e: Exception) {
                            Toast.makeText(applicationContext, "Device not supported", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        })


    }

    /**
     * Every lifecycle path that stops playback goes through here. The ads are destroyed only in
     * onDestroy: an interstitial shown over this screen stops it, and its dismissal starts playback.
     */
    private fun releasePlayer() {
        simpleExoPlayer.release()
    }

    override fun onDestroy() {
       // Either ad may be null here; the MoPub one exists only after an Audience Network error.
       interstitialAd?.destroy()
        moPubInterstitial?.destroy()
        super.onDestroy()
    }

    public override fun onStart() {
        super.onStart()
        // Above API 23 playback is tied to start and stop, and at or below it to resume and pause.
        // Exactly one start path and one stop path apply per level.
        if (Util.SDK_INT > Build.VERSION_CODES.M && isLoaded) {
                initializePlayer()

        }
    }

    public override fun onResume() {
        super.onResume()
        if (Util.SDK_INT <= Build.VERSION_CODES.M && isLoaded) {
            initializePlayer()
        }
    }

    public override fun onPause() {
        super.onPause()
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    public override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    /**
     * The type check must come first, because ExoPlaybackException.sourceException throws when the
     * type is not TYPE_SOURCE.
     */
    private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false
        }
        // Walks the whole cause chain, so an IOException wrapping a BehindLiveWindowException
        // still returns true.
        var cause: Throwable? = e.sourceException
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    /**
     * Reapplies the flags each time focus comes back, for example after an interstitial or a
     * settings screen closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        // The LAYOUT flags let the video draw behind the bars. IMMERSIVE keeps them hidden until
        // the user swipes from an edge.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    private fun facebookAdsInterstitial() {
        val prefs = getSharedPreferences("preferences", MODE_PRIVATE)
        // The same shared "preferences" file holds the placement id, the interval and the last
        // show time.
        val interstitialFB = prefs.getString("interstialFB", "YOUR_FB_PLACEMENT_ID")
        interstitialAd = InterstitialAd(this, interstitialFB)

        // The defaults are one minute and zero, so with nothing stored the elapsed time is huge
        // and an ad is attempted.
        val minutes = prefs.getInt("minutesInterstitial", 1)
        val lastInterstitial = prefs.getLong("lastInterstial", 0)
        val calendar = Calendar.getInstance()
        val timeCurrent = calendar.timeInMillis
        // Integer division floors the result. For a last show at 10:00:00 and now at 10:02:30,
        // 150000 ms gives 150 s and then 2 minutes. That passes a setting of 1 but not a setting
        // of 3.
        val minutesSinceLast = (timeCurrent - lastInterstitial) / 1000 / 60
        Log.e("message", "Minutos $minutesSinceLast de $minutes")

        // Show an interstitial only once the configured number of minutes has passed since the last one
        if (minutesSinceLast >= minutes) {
            val loadAdConfig =
                interstitialAd!!.buildLoadAdConfig()
                    .withAdListener(object : InterstitialAdListener {
                        override fun onAdClicked(ad: Ad?) {
                            android.util.Log.e("Message", "onAdClicked $ad")
                        }

                        // This is the only Audience Network callback that starts playback; a load
                        // error goes to MoPub instead.
                        override fun onInterstitialDismissed(ad: Ad?) {
                            android.util.Log.e("Message", "onInterstitialDismissed $ad")
                            isLoaded = true
                            initializePlayer()
                        }

                        override fun onLoggingImpression(ad: Ad?) {
                            android.util.Log.e("Message", "$ad")
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            android.util.Log.e("Message", "onAdLoaded")
                            val editor = getSharedPreferences("preferences", MODE_PRIVATE).edit()
                            // Stores the time taken when the load began, not the time the ad
                            // appears. Its key must match the one read above and the one written
                            // in the MoPub listener.
                            editor.putLong("lastInterstial", timeCurrent)
                            editor.apply()
                            interstitialAd!!.show()
                        }

                        override fun onError(ad: Ad?, adError: AdError?) {
                            android.util.Log.e("Message", "onError ${adError?.errorMessage}")
                            // Falls back to the second network, whose listener then decides when
                            // playback starts.
                            moPubInterstitial()
                        }

                        override fun onInterstitialDisplayed(ad: Ad?) {
                            android.util.Log.e("Message", "$ad")

                        }

                    })
                    .build()
            interstitialAd!!.loadAd(loadAdConfig)


        }else{
            Log.e("message", "Minutos $minutesSinceLast de $minutes Before $lastInterstitial Actual $timeCurrent")
            // Inside the interval no ad is requested, so playback starts straight away.
            isLoaded = true
            initializePlayer()
        }
    }

    private fun moPubInterstitial(){
       val prefsTW = getSharedPreferences("preferences", MODE_PRIVATE)
        val interstitialTW =
            prefsTW.getString("interstialTW", "YOUR_MOPUB_AD_UNIT_ID")
            // A new MoPub object is created on each fallback; onDestroy frees the last one
            // assigned.
            moPubInterstitial = MoPubInterstitial(this, interstitialTW!!)
            moPubInterstitial?.load()

                moPubInterstitial?.setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener{
                    override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                        // Writes the show time under the same key as the Audience Network path, so
                        // both networks count toward one interval.
                        if (moPubInterstitial!!.isReady){
                            val calendar =
                                Calendar.getInstance()
                            val timeCurrent = calendar.timeInMillis
                            val editor = getSharedPreferences("preferences", MODE_PRIVATE).edit()
                            editor.putLong("lastInterstial", timeCurrent)
                            editor.apply()
                            moPubInterstitial?.show()
                        }
                    }

                    override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
                        Log.e("message", "Error TW onInterstitialFailed $errorCode")
                        // Starts playback so a failure on both networks still ends at the stream.
                        isLoaded = true
                        initializePlayer()
                    }

                    override fun onInterstitialShown(interstitial: MoPubInterstitial?) {

                    }

                    override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {

                    }

                    override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                        // Dismissal plays the same role as in the Audience Network listener: it
                        // marks the ad step done and starts the stream.
                        isLoaded = true
                        initializePlayer()
                    }

                })

    }


 }
