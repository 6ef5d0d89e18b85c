/*
 * Robolectric tests of the four screens a stream button can start: VideoPlayer, VideoPlayerM3u8,
 * IframeExternal and IframeActivity. Playback is checked through SimpleExoPlayer log lines of the
 * form "prepare <kind> <link> userAgent=<agent>/...", ending in " drm=license <key>" for DRM. Ads
 * are checked through the InterstitialAd and MoPubInterstitial tags. The start helper sends every
 * extra as a string and runs the activity through setup(). Two tests step the lifecycle by hand
 * instead, to check what happens in between.
 */
package com.veltanor.live

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.veltanor.live.iframe.IframeExternal
import com.veltanor.live.movies.IframeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoPlayersTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun <T : Activity> start(screen: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(app, screen)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    /**
     * The PlayerView must hold a SimpleExoPlayer, or the as-cast throws.
     */
    private fun player(activity: Activity) = activity.findViewById<PlayerView>(R.id.idPlayerView).player as SimpleExoPlayer

    @Test
    fun videoPlayerPlaysTheLinkProgressivelyAfterTheAdChain() {
        val activity = start(VideoPlayer::class.java, "link" to "http://h/v.mp4", "userAgent" to "UA1")
        // With no interstitial recorded in the preferences, one Facebook and one MoPub
        // interstitial load are expected before the progressive prepare.
        assertEquals(listOf("loadAd YOUR_FB_PLACEMENT_ID"), logs("InterstitialAd"))
        assertEquals(listOf("load YOUR_MOPUB_AD_UNIT_ID"), logs("MoPubInterstitial"))
        assertTrue(logs("SimpleExoPlayer").first { it.startsWith("prepare") }.startsWith("prepare progressive http://h/v.mp4 userAgent=UA1/"))
        // VideoPlayer is expected to repeat the whole stream and to start playing as soon as it is
        // ready.
        assertEquals(Player.REPEAT_MODE_ALL, player(activity).repeatMode)
        assertTrue(player(activity).playWhenReady)
    }

    @Test
    fun videoPlayerWithAKeyPlaysDash() {
        val activity = start(VideoPlayer::class.java, "link" to "http://h/v.mpd", "userAgent" to "UA-DASH", "key" to "http://h/lic")
        val played = logs("SimpleExoPlayer").single { it.startsWith("prepare") }
        // A key extra switches VideoPlayer to DASH with the key as license URL; single() also
        // requires exactly one prepare line.
        assertTrue(played, played.startsWith("prepare dash http://h/v.mpd userAgent=UA-DASH/") && played.endsWith(" drm=license http://h/lic"))
        assertEquals(Player.REPEAT_MODE_ALL, player(activity).repeatMode)
    }

    @Test
    fun aPlayerLeftAndOpenedAgainPlaysTheSameStreamAgain() {
        for (screen in listOf(VideoPlayer::class.java, VideoPlayerM3u8::class.java)) {
            val controller = Robolectric.buildActivity(screen, Intent(app, screen).putExtra("link", "http://h/v").putExtra("userAgent", "UA")).setup()
            val played = logs("SimpleExoPlayer").last()
            // After leaving and returning, the last SimpleExoPlayer line must be unchanged, so
            // nothing may be prepared or released again.
            controller.pause().stop().start().resume()
            assertEquals(played, logs("SimpleExoPlayer").last())
        }
    }

    @Test
    fun leavingWhileTheAdIsLoadingStillPlaysWhenTheAdChainEnds() {
        for (screen in listOf(VideoPlayer::class.java, VideoPlayerM3u8::class.java)) {
            val controller = Robolectric.buildActivity(screen, Intent(app, screen).putExtra("link", "http://h/v")).create().start().resume()
            // Runs one main-looper task at a time until the MoPub load is logged, so the activity
            // is stopped while the ad is still loading.
            while (logs("MoPubInterstitial").none { it.startsWith("load") }) shadowOf(Looper.getMainLooper()).runOneTask()
            controller.pause().stop().start().resume()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(logs("SimpleExoPlayer").toString(), logs("SimpleExoPlayer").last().startsWith("prepare"))
            // Clearing the logs keeps the first screen's lines out of the second screen's check.
            ShadowLog.clear()
        }
    }

    @Test
    fun m3u8PlayerPlaysHlsWithTheUserAgent() {
        val activity = start(VideoPlayerM3u8::class.java, "link" to "http://h/l.m3u8", "userAgent" to "UA2")
        assertTrue(logs("SimpleExoPlayer").first { it.startsWith("prepare") }.startsWith("prepare hls http://h/l.m3u8 userAgent=UA2/"))
        // Unlike VideoPlayer, the HLS player repeats one item.
        assertEquals(Player.REPEAT_MODE_ONE, player(activity).repeatMode)
    }

    @Test
    fun theInterstitialGateAsksForNoAdWithinMinutesInterstitial() {
        // An interstitial recorded just now, with a one-minute gap, must keep both ad networks
        // silent; the prepare is already logged after create(), before start.
        app.getSharedPreferences("preferences", 0).edit()
            .putLong("lastInterstial", System.currentTimeMillis()).putInt("minutesInterstitial", 1).commit()
        val controller = Robolectric.buildActivity(VideoPlayer::class.java,
            Intent(app, VideoPlayer::class.java).putExtra("link", "http://h/v.mp4")).create()
        assertTrue(logs("SimpleExoPlayer").first { it.startsWith("prepare") }.startsWith("prepare progressive http://h/v.mp4"))
        controller.start().resume()
        assertEquals(listOf<String>(), logs("InterstitialAd") + logs("MoPubInterstitial"))

        start(VideoPlayer::class.java, "link" to "http://h/v.mpd", "key" to "http://h/lic")
        // The second player in this test is expected to log a release for its DASH stream.
        assertTrue(logs("SimpleExoPlayer").any { it.startsWith("release dash http://h/v.mpd") })
    }

    @Test
    fun aMissingOrBlankUserAgentFallsBackToTheDefault() {
        start(VideoPlayer::class.java, "link" to "http://h/v.mp4", "userAgent" to " ")
        start(VideoPlayer::class.java, "link" to "http://h/v.mp4")
        start(VideoPlayerM3u8::class.java, "link" to "http://h/l.m3u8", "userAgent" to "  ")
        start(VideoPlayerM3u8::class.java, "link" to "http://h/l.m3u8", "userAgent" to "")
        start(VideoPlayer::class.java, "link" to "http://h/v.mpd", "key" to "http://h/lic")
        // Blank, empty and missing user agents are all covered, and each of the five prepares must
        // carry the default agent.
        val agents = logs("SimpleExoPlayer").filter { it.startsWith("prepare") }.map { it.substringAfter("userAgent=") }
        assertEquals(5, agents.size)
        assertTrue(agents.toString(), agents.all { it.startsWith("VLC/3.0.9 LibVLC/3.0.9/") })
    }

    @Test
    fun aTapOnThePlayerTogglesTheCastButtonWhichTriesTheMirroringSettingsInTurn() {
        // With checkActivities on, starting an activity that nothing resolves throws instead of
        // being recorded. With no settings screen installed, the first tap on the cast button is
        // expected to end in the toast.
        shadowOf(app).checkActivities(true)
        for (screen in listOf(VideoPlayer::class.java, VideoPlayerM3u8::class.java)) {
            val activity = start(screen, "link" to "http://h/v")
            val cast = activity.findViewById<ImageView>(R.id.cast)
            // Each tap on the player toggles the cast button: the first tap hides it, and the
            // second shows it again.
            activity.findViewById<PlayerView>(R.id.idPlayerView).performClick()
            assertEquals(View.GONE, cast.visibility)
            activity.findViewById<PlayerView>(R.id.idPlayerView).performClick()
            assertEquals(View.VISIBLE, cast.visibility)

            cast.performClick()
            assertEquals("Device not supported", ShadowToast.getTextOfLatestToast())

            val settings = ComponentName("com.android.settings", "Cast")
            // Registering an activity for CAST_SETTINGS lets the next tap start it. It is removed
            // again, so the second screen in the loop starts from the toast case.
            shadowOf(app.packageManager).addActivityIfNotPresent(settings)
            shadowOf(app.packageManager).addIntentFilterForActivity(settings, IntentFilter("android.settings.CAST_SETTINGS").apply { addCategory(Intent.CATEGORY_DEFAULT) })
            cast.performClick()
            assertEquals("android.settings.CAST_SETTINGS", shadowOf(activity).nextStartedActivity.action)
            shadowOf(app.packageManager).removeActivity(settings)
        }
    }

    @Test
    fun iframeExternalLoadsTheLinkAfterTheAdChain() {
        val activity = start(IframeExternal::class.java, "link" to "http://h/page")
        val web = activity.findViewById<WebView>(R.id.web_view)
        assertEquals(listOf("load YOUR_MOPUB_AD_UNIT_ID"), logs("MoPubInterstitial"))
        assertEquals("http://h/page", shadowOf(web).lastLoadedUrl)
        // The page needs JavaScript and DOM storage, and this screen keeps the cast button hidden.
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.cast).visibility)
    }

    @Test
    fun iframeActivityLoadsAnIframeAroundTheEscapedLink() {
        val activity = start(IframeActivity::class.java, "link" to "http://h/f?a=1&b='2'")
        val page = shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL
        assertEquals("https://drive.google.com/", page.baseUrl)
        // The link must be HTML-escaped inside the single-quoted src, with & as &amp; and ' as
        // &#39;, and loaded against the expected base URL. The web view must be shown and the cast
        // button not.
        assertTrue(page.data, page.data.startsWith("<iframe src='http://h/f?a=1&amp;b=&#39;2&#39;' "))
        assertEquals(listOf(true, false), listOf(R.id.web_view, R.id.cast).map { activity.findViewById<View>(it).isShown })
    }
}
