/*
 * Plays one stream whose address, optional license address and user agent arrive as intent extras,
 * after first trying to show a full-screen ad. onCreate starts the ad flow, and each way it ends
 * (ad dismissed, ad failed on both networks, or skipped because one was shown within the stored
 * interval) sets isLoaded and calls initializePlayer. From then on the lifecycle callbacks rebuild
 * the player on start or resume and release it on pause or stop, with the split chosen by SDK
 * level. initializePlayer plays a progressive source when the key extra is blank and a
 * Widevine-protected DASH source otherwise, and both paths rebuild themselves when playback falls
 * behind the live window.
 */
package com.veltanor.live

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import java.util.Calendar
import java.util.UUID

/**
 * Full-screen player screen; playback waits for the ad flow to finish, and the player is torn down
 * and rebuilt around lifecycle changes.
 */
class VideoPlayer : Activity() {

    /**
     * Audience Network interstitial, created on every onCreate by facebookAdsInterstitial.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set only when the Audience Network ad reports an error and the MoPub fallback runs.
     */
    private var moPubInterstitial:MoPubInterstitial?=null
    /**
     * Stream address from the "link" extra, parsed into a Uri by both playback branches.
     */
    private var link:String?=null
    private var userAgent:String?=null
    /**
     * License server address from the "key" extra; a blank or missing value selects the
     * progressive branch, anything else the DRM DASH branch.
     */
    private var key:String?=null
    /**
     * Stays false until the ad flow ends, so onStart and onResume do not start playback while an
     * ad is pending or showing.
     */
    private var isLoaded:Boolean=false
    private var playerView:PlayerView?=null
    /**
     * Replaced on each initializePlayer call; every replacement releases the previous instance
     * first.
     */
    private lateinit var simpleExoPlayer:SimpleExoPlayer
    private var trackSelector: DefaultTrackSelector? = null
    private lateinit var mediaDataSourceFactory: DataSource.Factory
    /**
     * Stays null until a DRM session manager is built successfully, and is handed as is to the
     * DASH source.
     */
    private var drmSessionManager: DefaultDrmSessionManager? = null
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView (R.layout.activity_video_player)
        link=intent.getStringExtra ("link")
        key=intent.getStringExtra ("key")
        intent.getStringExtra ("name")
        intent.getStringExtra ("code")
        userAgent=intent.getStringExtra ("userAgent")
        playerView= findViewById (R.id.idPlayerView)
        // Built here so releasePlayer, reached from onPause or onStop, has an initialized player
        // even if the ad flow never reaches initializePlayer; initializePlayer releases it and
        // replaces it.
        simpleExoPlayer= SimpleExoPlayer.Builder (this).build ()

        Log.e("message","Video")

        val nameCode=findViewById<TextView>(R.id.nameCode)
        nameCode.visibility=View.GONE
        // The SDK is initialized before facebookAdsInterstitial creates and loads the ad.
        AudienceNetworkAds.initialize (this)
        facebookAdsInterstitial ()


    }
    private fun initializePlayer() {
        // The agent is read from the intent on every call, so a second call does not wrap the
        // agent that the first one built.
        userAgent=intent.getStringExtra ("userAgent")
        // A null, empty or whitespace-only key selects plain progressive playback with no DRM.
        if (key.isNullOrBlank ()) {
            Log.e("message","Video "+link)
            // For example null, "" or "   " all get the default agent, while "MyAgent" is passed
            // to Util.getUserAgent, which builds a full agent string that includes it along with
            // app and device details.
            userAgent = if (userAgent.isNullOrEmpty() || userAgent!!.isBlank ()) {
                Util.getUserAgent(this, "VLC/3.0.9 LibVLC/3.0.9")
            }
            else {
                Util.getUserAgent(this, userAgent!!)
            }
            mediaDataSourceFactory= DefaultDataSourceFactory (this, userAgent!!)
            var mediaSource= ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(Uri.parse(link))

            // A released player cannot be prepared again, so each call plays on a new one.
            simpleExoPlayer.release ()
            simpleExoPlayer= SimpleExoPlayer.Builder (this).build ()
            // Neither position nor state is reset, but on a freshly built player playback starts
            // at the source's default position.
            simpleExoPlayer.prepare(mediaSource, false, false)
            // Repeat-all makes a finished file start over instead of stopping.
            simpleExoPlayer.repeatMode = Player.REPEAT_MODE_ALL
            simpleExoPlayer.playWhenReady = true
            // The listener is attached to the new player only, so a recovery call builds another
            // player with its own listener.
            simpleExoPlayer.addListener(object : Player.EventListener {
                override fun onPlayerError(e: ExoPlaybackException) { // Check the type of exception
                    super.onPlayerError(e)
                    if (isBehindLiveWindow(e)) {
                        // Re-initialize player at the top of latest live edge
                        initializePlayer()
                    }
                }
            })
            playerView?.setShutterBackgroundColor(Color.TRANSPARENT)
            playerView?.setRepeatToggleModes(Player.REPEAT_MODE_ALL)
            playerView?.player=(simpleExoPlayer)
            playerView?.requestFocus()
            // Local to this call and shared by the two click listeners below, so each
            // initializePlayer call starts with the cast button treated as shown.
            var isShow = true
            // hide or show cast button
            playerView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isShow) {
                        val cast = findViewById<ImageView>(R.id.cast)
                        cast.visibility = View.GONE
                        isShow = false
                    } else {
                        val cast = findViewById<ImageView>(R.id.cast)
                        cast.visibility = View.VISIBLE
                        isShow = true
                    }
                }
            })

            // Tries the wireless display settings first; only if that activity is missing does it
            // try a vendor display picker, then the cast settings, and a toast reports when none
            // of the three can be opened.
            findViewById<ImageView>(R.id.cast).setOnClickListener {

                // Clearing the flag without hiding the button means the next tap on the player
                // shows the button rather than hiding it.
                isShow = false
                try {
                    startActivity(Intent("android.settings.WIFI_DISPLAY_SETTINGS"))
                } catch (streamingEx: ActivityNotFoundException) {
                    streamingEx.printStackTrace()
                    try {
                        startActivity(Intent("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG"))
                    } catch (samsungException: Exception) {
                        try {
                            startActivity(Intent("android.settings.CAST_SETTINGS"))
                        } catch (exception: Exception) {
                            Toast.makeText(
                                applicationContext,
                                "Device not supported",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }
        }
        else {
            // A missing agent, or one of fewer than 4 characters, is replaced with the default.
            if ((userAgent?.length ?: 0) < 4) { userAgent = Util.getUserAgent(this, "VLC/3.0.9 LibVLC/3.0.9")
            }
            else {
                // Agents of four or more characters are wrapped by Util.getUserAgent with app and
                // device details.
                userAgent = Util.getUserAgent(this, userAgent!!)
            }
            // The Widevine UUID is turned to a string and back through Util.getDrmUuid, which
            // accepts a UUID string.
            C.WIDEVINE_UUID.let {
                try {
                    // The key extra serves as the license URL. On UnsupportedDrmException the
                    // field keeps its earlier value, null on the first call, and playback
                    // continues with that.
                    drmSessionManager = buildDrmSessionManager(Util.getDrmUuid(it.toString()), key!!, true)
                } catch (e: UnsupportedDrmException) {
                    e.printStackTrace()
                }
            }
            // The selector caps chosen video tracks at 200 by 200 pixels, so adaptive selection
            // stays at or below that size.
            trackSelector=DefaultTrackSelector (this)
            trackSelector!!.setParameters(trackSelector!!.buildUponParameters ()
                .setMaxVideoSize(200, 200))
            // PREFER mode uses extension decoders ahead of platform decoders when both are
            // available.
            val renderersFactory = DefaultRenderersFactory(this)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            // Replaces the player built in onCreate, or by an earlier call, so this branch gets the
            // custom track selector and renderers. The player it replaces is released first.
            simpleExoPlayer.release ()
            simpleExoPlayer=SimpleExoPlayer.Builder (this, renderersFactory)
                .setTrackSelector (trackSelector!!)
                .setLoadControl (DefaultLoadControl())
                .build ()
            playerView!!.player=(simpleExoPlayer)
            simpleExoPlayer.playWhenReady = true
            val uri = Uri.parse(link)
            val mediaSource = buildDashMediaSource(uri)
            // Position is reset here, so each rebuild, including recovery after falling behind the
            // live window, starts at the source's default position.
            simpleExoPlayer.prepare(mediaSource, true, false)
            simpleExoPlayer.repeatMode=Player.REPEAT_MODE_ALL
            simpleExoPlayer.playWhenReady=true
            simpleExoPlayer.addListener(object : Player.EventListener {
                override fun onPlayerError(e: ExoPlaybackException) { // Check the type of exception
                    super.onPlayerError(e)
                    if (isBehindLiveWindow(e)) {
                        // Re-initialize player at the top of latest live edge
                        initializePlayer()
                    }
                }
            })
            playerView?.setShutterBackgroundColor(Color.TRANSPARENT)
            playerView?.setRepeatToggleModes(Player.REPEAT_MODE_ALL)
            playerView?.player=(simpleExoPlayer)
            playerView?.requestFocus()
            // Same per-call toggle state as in the progressive branch, shared by the two listeners
            // below.
            var isShow = true
            // hide or show cast button
            playerView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isShow) {
                        val cast = findViewById<ImageView>(R.id.cast)
                        cast.visibility = View.GONE
                        isShow = false
                    } else {
                        val cast = findViewById<ImageView>(R.id.cast)
                        cast.visibility = View.VISIBLE
                        isShow = true
                    }
                }
            })

            // Same fallback chain as the progressive branch: wireless display settings, then a
            // vendor picker, then cast settings, then a toast.
            findViewById<ImageView>(R.id.cast).setOnClickListener {
                isShow = false
                try {
                    startActivity(Intent("android.settings.WIFI_DISPLAY_SETTINGS"))
                } catch (streamingEx: ActivityNotFoundException) {
                    streamingEx.printStackTrace()
                    try {
                        startActivity(Intent("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG"))
                    } catch (samsungException: Exception) {
                        try {
                            startActivity(Intent("android.settings.CAST_SETTINGS"))
                        } catch (exception: Exception) {
                            Toast.makeText(
                                applicationContext,
                                "Device not supported",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }

        }

    }

    /**
     * True only for source errors whose cause chain contains a BehindLiveWindowException; renderer
     * and unexpected errors return false at once.
     */
    private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false
        }
        // Walks the whole cause chain, since the live-window exception may be wrapped in other
        // exceptions.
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
     * Expects userAgent to be non-null; initializePlayer assigns it in the DRM branch before
     * calling this.
     */
    private fun buildDashMediaSource(uri: Uri): DashMediaSource {
        // Segment requests carry the agent and a bandwidth meter, so adaptive track selection can
        // follow measured throughput. The manifest is fetched through its own factory, and the
        // DRM session manager gets the keys.
        val dashChunkSourceFactory = DefaultDashChunkSource.Factory(
            DefaultHttpDataSourceFactory(
                userAgent!!,
                DefaultBandwidthMeter()
            )
        )
        // Manifest requests use a fixed agent string rather than the one from the intent, and no
        // bandwidth meter.
        val manifestDataSourceFactory =
            DefaultHttpDataSourceFactory("ExoPlayer-Drm")
        // A null drmSessionManager is passed through unchanged when the DRM session manager could
        // not be built.
        return DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory)
            .setDrmSessionManager(drmSessionManager)
            .createMediaSource(uri)
    }

    /**
     * Builds a session manager whose license requests go by HTTP to licenseUrl; the caller passes
     * true, so multiple DRM sessions are allowed.
     */
    @Throws(UnsupportedDrmException::class)
    private fun buildDrmSessionManager(
        uuid: UUID,
        licenseUrl: String,
        multiSession: Boolean
    ): DefaultDrmSessionManager {
        // License requests carry an agent built from the package name, not the agent from the
        // intent.
        val drmCallback = HttpMediaDrmCallback(
            licenseUrl, DefaultHttpDataSourceFactory(
                Util.getUserAgent(
                    this,
                    application.packageName
                )
            )
        )
        return DefaultDrmSessionManager.Builder()
            .setMultiSession(multiSession)
            .build(drmCallback)
    }

    /**
     * Only releases the player; initializePlayer builds a new one before playback can resume.
     */
    private fun releasePlayer() {
        simpleExoPlayer.release ()
    }

    override fun onDestroy() {
        // The ads are destroyed here, not with the player: an interstitial shown over this screen
        // stops it, and its dismissal is what starts playback.
        // An Audience Network ad is always created, and a MoPub one only after a fallback. Each is
        // destroyed on its own.
        if (interstitialAd!=null) {
            interstitialAd!!.destroy()
        }
        if (moPubInterstitial!=null) {
            moPubInterstitial!!.destroy()
        }
        super.onDestroy ()
    }
    /**
     * From API 24 up playback runs from onStart to onStop, so it keeps going while the activity is
     * visible but not focused; isLoaded keeps it off until the ad flow ends.
     */
    public override fun onStart() {
        super.onStart ()
        if (Util.SDK_INT > Build.VERSION_CODES.M) run { if (isLoaded) {
            initializePlayer()
        } } }

    /**
     * At API 23 and below the player is built in onResume instead, pairing with the release in
     * onPause.
     */
    public override fun onResume() {
        super.onResume ()
        if (Util.SDK_INT <= Build.VERSION_CODES.M) { if (isLoaded) {
            initializePlayer()
        }}
    }

    /**
     * Pairs with onResume: releases only on API 23 and below.
     */
    public override fun onPause() {
        super.onPause ()
        if (Util.SDK_INT<=Build.VERSION_CODES.M){ releasePlayer()}
    }

    /**
     * Pairs with onStart: releases only above API 23.
     */
    public override fun onStop() {
        super.onStop ()
        if (Util.SDK_INT>Build.VERSION_CODES.M){ releasePlayer() }
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Immersive flags are cleared when the window loses focus, so they are set again each time
        // it regains focus.
        if (hasFocus) {
            hideSystemUI()
        }
    }
    private fun hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
    /**
     * Decides whether to show an Audience Network interstitial, using a placement ID, an interval
     * in minutes and the last show time, all read from the "preferences" store.
     */
    private fun facebookAdsInterstitial() {
        val preferences= getSharedPreferences ("preferences", Context.MODE_PRIVATE)
        val interstitial=preferences.getString ("interstialFB", "YOUR_FB_PLACEMENT_ID")
        interstitialAd= InterstitialAd (this, interstitial)
        // The interval defaults to 1 minute and the last show time to 0, so with no stored time
        // the elapsed minutes are huge and an ad is always requested.
        var minutesInterstitial=preferences.getInt ("minutesInterstitial", 1)
        val lastInterstitial=preferences.getLong ("lastInterstial", 0)
        val cal= Calendar.getInstance()
        val timeCurrent=cal.timeInMillis
        // minutes since the last interstitial was shown
        val minutesSinceLast=(timeCurrent-lastInterstitial) / 1000 /60
        Log.e("message", "Minutos "+minutesSinceLast+" de "+minutesInterstitial)
        // Integer division floors the elapsed time: for example 150,000 ms since the last ad gives
        // 150 s and then 2 minutes, which meets a 2-minute interval but not a 3-minute one.
        if (minutesSinceLast>=minutesInterstitial) {
            val interstitialAdsListener = object : InterstitialAdListener {
                override fun onLoggingImpression(ad: Ad?) { Log.e ("Message", ad.toString ()) }
                override fun onInterstitialDisplayed(ad: Ad?) { Log.e ("Message", ad.toString ()) }
                override fun onAdClicked(ad: Ad?) { Log.e ("Message", "onAdClicked " + ad) }
                // Dismissal is the point where playback starts after an ad was shown.
                override fun onInterstitialDismissed(ad: Ad?) {
                    Log.e ("Message", "onInterstitialDismissed " + ad)
                    isLoaded=true
                    initializePlayer()
                }

                override fun onError(ad: Ad?, adError: AdError?) {
                    Log.e ("Message", "onError " + adError?.errorMessage)
                    // An Audience Network failure falls back to MoPub, which then decides when
                    // playback starts.
                    moPubInterstitial()

                }

                // The show time is stored when the ad loads, just before show, and uses the time
                // captured when the ad was requested.
                override fun onAdLoaded(ad: Ad?) {
                    Log.e ("Message", "onAdLoaded")
                    val preferences= getSharedPreferences ("preferences", Context.MODE_PRIVATE)
                    val editor=preferences.edit ()
                    editor.putLong ("lastInterstial", timeCurrent)
                    editor.apply ()
                    interstitialAd!!.show()
                }
            }
            val loadAdConfig=interstitialAd!!.buildLoadAdConfig ().withAdListener (interstitialAdsListener).build ()
            interstitialAd!!.loadAd (loadAdConfig)
        }
        else {
            com.google.android.exoplayer2.util.Log.e("message", "Minutos "+minutesSinceLast+" de "+minutesInterstitial+" Before "+lastInterstitial+" Actual "+timeCurrent)
            isLoaded=true
            initializePlayer()
        }
    }
    /**
     * Fallback ad flow: loads a MoPub interstitial using the unit ID from the "interstialTW"
     * preference, and starts playback once it fails or is dismissed.
     */
    private fun moPubInterstitial() {
        val preferences= getSharedPreferences ("preferences", Context.MODE_PRIVATE)
        val interstitialTW: String? =preferences.getString("interstialTW", "YOUR_MOPUB_AD_UNIT_ID")
        moPubInterstitial= MoPubInterstitial (this, interstitialTW!!)
        moPubInterstitial!!.load ()
        moPubInterstitial!!.interstitialAdListener=object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
                // The show time is recorded only when the ad reports ready, using the time of the
                // load callback.
                if (moPubInterstitial!!.isReady) {
                    val cal= Calendar.getInstance()
                    val timeCurrent=cal.timeInMillis
                    val preferences= getSharedPreferences ("preferences", Context.MODE_PRIVATE)
                    val editor=preferences.edit ()
                    editor.putLong ("lastInterstial", timeCurrent)
                    editor.apply ()
                    moPubInterstitial?.show()
                }
            }
            override fun onInterstitialShown(interstitial: MoPubInterstitial?) {

            }

            // A MoPub failure ends the ad flow, so playback starts with no ad.
            override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
                com.google.android.exoplayer2.util.Log.e ("message", "Error TW onInterstitialFailed "+errorCode)
                isLoaded=true
                initializePlayer()
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {

            }

            // Dismissing the MoPub ad starts playback, the same as an Audience Network dismissal.
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
                isLoaded=true
                initializePlayer()
            }

        }
    }


}
