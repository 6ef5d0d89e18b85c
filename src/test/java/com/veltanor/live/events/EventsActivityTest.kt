/*
 * Robolectric tests of the events screen, fed by LocalServer, which setUp points the API at. feed
 * turns start times into a JSON list of Soccer events with ids and titles by index, start builds
 * the activity and waits for a list or the reload button, and tabs, texts, shown and select read
 * tab labels and the current tab's item count. setUp pins the local clock to noon and tearDown
 * restores the zone, so tab splits and labels hold at any hour.
 */
package com.veltanor.live.events

import android.os.Looper
import android.widget.Button
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.veltanor.live.LocalServer
import com.veltanor.live.R
import com.veltanor.live.event.EventActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class EventsActivityTest {
    private val zone = TimeZone.getDefault()
    private val now = System.currentTimeMillis()
    private val minute = 60_000L
    private val day = 24 * 60 * minute

    @Before
    fun setUp() {
        // The local day is set so that now is noon: "later today" and "tomorrow" hold at any hour.
        TimeZone.setDefault(SimpleTimeZone((12 * 60 * minute - now % day).toInt(), "noon"))
        LocalServer.pointApiHere()
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    private fun feed(vararg starts: Long) = Gson().toJson(starts.mapIndexed { i, start ->
        mapOf("id" to "$i", "dateTime" to "$start", "titleStreaming" to "Team$i VS Other$i", "sport" to "Soccer")
    })

    private fun label(time: Long) = SimpleDateFormat("EEE dd/MM").format(Date(time))

    private fun start(): EventsActivity {
        val activity = Robolectric.buildActivity(EventsActivity::class.java).setup().get()
        // Either outcome ends the wait: a filled list on success, a visible reload button on
        // failure.
        LocalServer.waitFor { activity.findViewById<RecyclerView>(R.id.rv_events).adapter != null || reload(activity).visibility == View.VISIBLE }
        return activity
    }

    private fun reload(activity: EventsActivity) = activity.findViewById<Button>(R.id.reload_events)
    private fun tabs(activity: EventsActivity) = activity.findViewById<TabLayout>(R.id.tabLayout)
    private fun texts(activity: EventsActivity) = (0 until tabs(activity).tabCount).map { tabs(activity).getTabAt(it)!!.text.toString() }
    private fun shown(activity: EventsActivity) = activity.findViewById<RecyclerView>(R.id.rv_events).adapter!!.itemCount

    private fun select(activity: EventsActivity, tab: Int): Int {
        tabs(activity).getTabAt(tab)!!.select()
        return shown(activity)
    }

    @Test
    fun tabsListLiveEventsThenTodaysUpcomingThenEachLaterDay() {
        LocalServer.serve("/api/eventos.json", feed(now - 30 * minute, now + 9 * minute, now + 12 * minute,
            now + 3 * 60 * minute, now + day, now + 2 * day, now + 2 * day + minute))
        val activity = start()

        // The test expects now-30min and now+9min in Live, +12min and +3h in today's tab, +1 day
        // in tomorrow's and both +2 day starts in the last, hence counts 2, 2, 1, 2.
        assertEquals(listOf("Live", label(now), label(now + day), label(now + 2 * day)), texts(activity))
        assertEquals(2, shown(activity))
        assertEquals(2, select(activity, 1))
        assertEquals(1, select(activity, 2))
        assertEquals(2, select(activity, 3))
    }

    @Test
    fun aFirstDayWithOneEventStillGetsItsOwnTabBeforeTheNextDay() {
        LocalServer.serve("/api/eventos.json", feed(now - 30 * minute, now + day))
        val activity = start()
        assertEquals(listOf("Live", label(now), label(now + day)), texts(activity))
        // Today has no upcoming event, yet its tab still sits between Live and tomorrow and lists
        // zero items.
        assertEquals(0, select(activity, 1))
        assertEquals(1, select(activity, 2))
    }

    @Test
    fun leavingDuringAFetchOrReloadingDuringOneShowsTheFeedOnce() {
        LocalServer.serve("/api/eventos.json", feed(now - 30 * minute, now, now + day))
        val controller = Robolectric.buildActivity(EventsActivity::class.java).create().start().resume()
        val activity = controller.get()
        // The activity is stopped and restarted while the first fetch may still run; the list must
        // still end with the two live events, now-30min and now, shown once.
        controller.pause().stop().start().resume()
        LocalServer.waitFor { activity.findViewById<RecyclerView>(R.id.rv_events).adapter != null }
        assertEquals(2, shown(activity))

        // Two reloads in a row; the sleep and main-looper idle let any late second response land,
        // and the tabs must still not be duplicated.
        repeat(2) { activity.onOptionsItemSelected(RoboMenuItem(R.id.action_reload)) }
        LocalServer.waitFor { tabs(activity).tabCount > 0 }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Live", label(now), label(now + day)), texts(activity))
        assertEquals(2, shown(activity))
    }

    @Test
    fun aFailingFeedFallsBackToThePastebinSource() {
        // json names the file under /api and jsonPastebin the fallback under /raw; only the
        // fallback is served, so the first request fails.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
            .putString("json", "feed.json").putString("jsonPastebin", "backup").commit()
        LocalServer.serve("/raw/backup", feed(now, now + day))
        val activity = start()
        // The API is asked first, then the fallback; the Live tab then holds the one event
        // starting now.
        assertEquals(listOf("/api/feed.json", "/raw/backup"), LocalServer.requests)
        assertEquals(1, shown(activity))
    }

    @Test
    fun whenBothSourcesFailTheErrorShowsAndReloadFetchesAgain() {
        // Nothing is served, so both sources fail and an error dialog and the reload button are
        // expected.
        val activity = start()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.VISIBLE, reload(activity).visibility)

        LocalServer.serve("/api/eventos.json", feed(now, now))
        reload(activity).performClick()
        LocalServer.waitFor { activity.findViewById<RecyclerView>(R.id.rv_events).adapter != null }
        // A successful fetch hides reload again; both events start now, so both count as live.
        assertEquals(View.GONE, reload(activity).visibility)
        assertEquals(2, shown(activity))

        LocalServer.serve("/api/eventos.json", feed(now, now, now))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_reload))
        LocalServer.waitFor { shown(activity) == 3 }
        assertEquals(3, shown(activity))
    }

    @Test
    fun aTapOnACardOpensTheEventOnlyWhenShowEventsIsOn() {
        LocalServer.serve("/api/eventos.json", feed(now, now + day))
        val activity = start()
        activity.findViewById<RecyclerView>(R.id.rv_events).getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(EventActivity::class.java.name, opened.component!!.className)
        assertEquals("0", opened.getStringExtra("id"))
        assertEquals("Team0 VS Other0", opened.getStringExtra("titleStreaming"))

        // A fresh activity is started with showEvents off; the same tap must then start nothing.
        activity.getSharedPreferences("preferences", 0).edit().putBoolean("showEvents", false).commit()
        val hidden = start()
        hidden.findViewById<RecyclerView>(R.id.rv_events).getChildAt(0).performClick()
        assertNull(shadowOf(hidden).nextStartedActivity)
    }
}
