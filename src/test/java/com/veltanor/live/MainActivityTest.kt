/*
 * Two Robolectric tests of MainActivity's home screen: what it shows once the main looper is idle,
 * and which screen each of its six buttons starts. Both build the activity through setup(), so
 * onCreate, onStart and onResume have run before any check.
 */
package com.veltanor.live

import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import com.facebook.ads.AdView
import com.mopub.mobileads.MoPubView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun homeScreenShowsButtonsAndBannersAndClosesTheLoadingDialogAfterTheAdChain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idling lets the posted ad chain finish, and after that the loading dialog must be
        // closed.
        shadowOf(Looper.getMainLooper()).idle()

        val texts = listOf(R.id.card_events, R.id.card_program_tv, R.id.card_result_soccer,
            R.id.card_result_basketball, R.id.card_my_account, R.id.dmca).map { activity.findViewById<Button>(it).text.toString() }
        assertEquals(listOf("Events", "TV programme", "Soccer results", "Basketball results", "My account", "DMCA"), texts)
        // The first child of llMainActivity must be the Facebook AdView.
        assertTrue(activity.findViewById<LinearLayout>(R.id.llMainActivity).getChildAt(0) is AdView)
        assertEquals("YOUR_MOPUB_BANNER_ID", activity.findViewById<MoPubView>(R.id.banner_view).adUnitId)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        // Exactly one FirebaseMessaging log entry is expected: the subscription to "general".
        assertEquals(listOf("subscribeToTopic general"), ShadowLog.getLogsForTag("FirebaseMessaging").map { it.msg })
    }

    @Test
    fun eachHomeButtonOpensItsScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val opened = listOf(R.id.card_events, R.id.card_program_tv, R.id.card_result_soccer,
            R.id.card_result_basketball, R.id.card_my_account, R.id.dmca).map {
            activity.findViewById<Button>(it).performClick()
            // nextStartedActivity takes and removes the oldest started intent, so each click is
            // paired with the intent it started.
            val intent = shadowOf(activity).nextStartedActivity
            "${intent.component!!.shortClassName} ${intent.getStringExtra("link")}"
        }
        // shortClassName is relative to the package, hence the leading dot; screens started
        // without a link show null.
        assertEquals(listOf(".events.EventsActivity null",
            ".iframe.IframeExternal https://m.livesoccertv.com/es/",
            ".iframe.IframeExternal https://www.aiscore.com/es?width=1200&theme=blue",
            ".iframe.IframeExternal https://www.aiscore.com/es/basketball?width=1200&theme=blue",
            ".settings.SettingsActivity null", ".dmca.DmcaActivity null"), opened)
    }
}
