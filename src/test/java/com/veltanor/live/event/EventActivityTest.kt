/*
 * Tests both ways EventActivity gets its event: from intent extras, and from an "online" intent
 * carrying only an id, which is looked up in a feed served by LocalServer. Every check goes
 * through the details text and the buttons in event_streams. The choices helper taps those buttons
 * in order and reads back the screen and extras each one started.
 */
package com.veltanor.live.event

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.veltanor.live.LocalServer
import com.veltanor.live.R
import com.veltanor.live.VideoPlayer
import com.veltanor.live.VideoPlayerM3u8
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

@RunWith(RobolectricTestRunner::class)
class EventActivityTest {

    private fun start(intent: Intent): EventActivity =
        Robolectric.buildActivity(EventActivity::class.java, intent).setup().get()

    private fun streams(activity: EventActivity) = activity.findViewById<LinearLayout>(R.id.event_streams)

    /** Taps every choice and gives what each started: screen, link, userAgent, key. */
    private fun choices(activity: EventActivity) = (0 until streams(activity).childCount).map {
        streams(activity).getChildAt(it).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        listOf(opened.component!!.className, opened.getStringExtra("link"),
            opened.getStringExtra("userAgent"), opened.getStringExtra("key"))
    }

    @Test
    fun eachNonBlankStreamOpensItsScreenWithItsExtras() {
        // m3u82 is blank, iframe is empty and m3u83 is absent, so only five links get buttons.
        // They are ordered with the m3u8 keys first, then video, url and iframe, whatever order
        // the extras were put in.
        val intent = Intent(RuntimeEnvironment.getApplication(), EventActivity::class.java)
            .putExtra("titleStreaming", "Ajax VS PSV").putExtra("titleLiga", "Eredivisie")
            .putExtra("m3u8", "http://h/1.m3u8").putExtra("m3u8UserAgent", "UA1").putExtra("m3u82", " ")
            .putExtra("m3u84", "http://h/4.m3u8").putExtra("m3u84UserAgent", "UA4")
            .putExtra("video2", "http://h/v.mpd").putExtra("video2UserAgent", "UAV").putExtra("video2Key", "http://h/lic")
            .putExtra("url3", "http://h/page").putExtra("iframe5", "http://h/frame").putExtra("iframe", "")
        val activity = start(intent)

        assertTrue(activity.findViewById<TextView>(R.id.event_details).text.startsWith("Ajax VS PSV\nEredivisie"))
        // A stream type without user-agent or key extras leaves both null in the started intent.
        assertEquals(listOf(
            listOf(VideoPlayerM3u8::class.java.name, "http://h/1.m3u8", "UA1", null),
            listOf(VideoPlayerM3u8::class.java.name, "http://h/4.m3u8", "UA4", null),
            listOf(VideoPlayer::class.java.name, "http://h/v.mpd", "UAV", "http://h/lic"),
            listOf(IframeExternal::class.java.name, "http://h/page", null, null),
            listOf(IframeActivity::class.java.name, "http://h/frame", null, null)), choices(activity))
    }

    @Test
    fun fromANotificationTheEventIsLoadedFromTheFeedById() {
        LocalServer.pointApiHere()
        // Served under the feed name EventActivity falls back to when the preferences hold none.
        // Event 7 has an empty titleStreaming and only a url link.
        LocalServer.serve("/api/eventos.json", """[{"id":"7","dateTime":"0","localTeam":"Lakers","visitTeam":"Celtics",
            "titleStreaming":"","url":"http://h/page"},{"id":"8","dateTime":"0","video":"http://h/v.mp4"}]""")
        val online = Intent(RuntimeEnvironment.getApplication(), EventActivity::class.java).putExtra("online", true)

        val activity = start(Intent(online).putExtra("id", "7"))
        // The request runs on an Rx io thread, so the test pumps the main looper until a button
        // appears.
        LocalServer.waitFor { streams(activity).childCount > 0 }
        // The empty titleStreaming gives the team line, and the single url link gives one
        // IframeExternal button.
        assertTrue(activity.findViewById<TextView>(R.id.event_details).text.startsWith("Lakers - Celtics"))
        assertEquals(listOf(listOf(IframeExternal::class.java.name, "http://h/page", null, null)), choices(activity))

        // An id absent from the feed leaves no buttons and shows the not-found text instead.
        val missing = start(Intent(online).putExtra("id", "9"))
        LocalServer.waitFor { missing.findViewById<TextView>(R.id.event_details).text.isNotEmpty() }
        assertEquals(0, streams(missing).childCount)
        assertEquals("This event is no longer listed", missing.findViewById<TextView>(R.id.event_details).text.toString())
    }
}
