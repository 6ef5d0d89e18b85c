/*
 * Robolectric tests for TappxAds, the toast extension and the Pastebin Retrofit client. Ad calls
 * are checked only through what the MoPub classes log under the MoPubView and MoPubInterstitial
 * tags. The API test reads a body served by LocalServer.
 */
package com.veltanor.live

import android.app.Activity
import android.os.Looper
import android.widget.Toast
import com.mopub.mobileads.MoPubView
import com.veltanor.live.allChannels.Channel
import com.veltanor.live.service.API
import com.veltanor.live.service.APIService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun adLogs() = ShadowLog.getLogs().filter { it.tag == "MoPubView" || it.tag == "MoPubInterstitial" }.map { it.msg }

    /**
     * Idles the main looper after init, so any work it posts has run before anything is asserted.
     */
    private fun tappx(type: String, view: MoPubView?) = TappxAds().also {
        it.init(activity, "unit-$type", type, view)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tappxAdsLoadsTheBannerOrInterstitialItIsAskedForAndReleasesThem() {
        val view = MoPubView(activity, null)
        val banner = tappx("Banner", view)
        assertEquals("unit-Banner", view.adUnitId)
        val interstitial = tappx("Interstitial", null)
        // The banner takes its unit id and logs a load that ends in NO_FILL; the interstitial logs
        // only its load.
        assertEquals(listOf("loadAd unit-Banner: NO_FILL", "load unit-Interstitial"), adLogs())

        banner.onDestroy()
        interstitial.onDestroy()
        // drop(2) skips the two load lines; the banner's destroy entry is expected twice.
        assertEquals(listOf("destroy unit-Banner", "destroy unit-Banner", "destroy unit-Interstitial"), adLogs().drop(2))
    }

    @Test
    fun tappxAdsLoadsNothingForAnotherTypeOrABannerWithoutAView() {
        tappx("Native", MoPubView(activity, null))
        tappx("Banner", null)
        // Neither a "Native" type nor a Banner without a view may log anything.
        assertEquals(listOf<String>(), adLogs())
    }

    @Test
    fun toastShowsAShortToast() {
        activity.toast("Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun theApiClientReadsTheChannelList() {
        LocalServer.pointApiHere()
        LocalServer.serve("/raw/list", """[{"name":"One","image":"http://h/1.png","des":"First"},{"name":"Two","image":"","des":""}]""")
        // The Pastebin client's base path is /raw/, so "list" resolves to /raw/list; blockingFirst
        // waits on the test thread for the parsed list.
        val channels = API.getPasteBin().create(APIService::class.java).getAllChannels("list").blockingFirst()
        assertEquals(listOf(Channel("One", "http://h/1.png", "First"), Channel("Two", "", "")), channels)
    }
}
