/*
 * Robolectric tests of the channel list screen, which is opened with a channel extra and fetches
 * that name's JSON from the API that setUp points at LocalServer. The file groups channels under
 * type keys such as m3u8 and video; the tests check the rows and their order, which player each
 * tap starts with which extras, and that a missing file shows its HTTP error.
 */
package com.veltanor.live.listchannels

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltanor.live.LocalServer
import com.veltanor.live.R
import com.veltanor.live.VideoPlayer
import com.veltanor.live.VideoPlayerM3u8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ListChannelsTest {

    @Before
    fun setUp() = LocalServer.pointApiHere()

    private fun start(channel: String) = Robolectric.buildActivity(ListChannels::class.java,
        Intent(RuntimeEnvironment.getApplication(), ListChannels::class.java).putExtra("channel", channel)).setup().get()

    @Test
    fun theChannelsOfTheListOpenTheirPlayer() {
        LocalServer.serve("/api/sports.json", """{"m3u8":[{"channel":"One","type":"m3u8","link":"http://h/1.m3u8","image":"","country":"ES"},
            {"channel":"Web","type":"web","link":"http://h/w","image":"","country":"FR"}],
            "video":[{"channel":"Two","type":"video","link":"http://h/2.mp4","image":"","country":"PT"}]}""")
        val activity = start("sports")
        val list = activity.findViewById<RecyclerView>(R.id.rv_list_channels)
        // Rows appear only after the fetch, so the test waits until all three are attached.
        LocalServer.waitFor { list.childCount == 3 }
        assertEquals("sports", activity.title)
        val rows = (0 until 3).map { list.getChildAt(it) }
        // Rows follow the file's key order, m3u8 entries then video entries, each showing channel
        // and country.
        assertEquals(listOf("One ES", "Web FR", "Two PT"), rows.map {
            "${it.findViewById<TextView>(R.id.title_list_channels).text} ${it.findViewById<TextView>(R.id.country_list_channels).text}"
        })

        // Each tap is read back at once; nextStartedActivity is null when a tap started nothing.
        val opened = rows.map { it.performClick(); shadowOf(activity).nextStartedActivity }
        assertEquals(VideoPlayerM3u8::class.java.name, opened[0].component!!.className)
        // The player gets the link, the list name as name and the country as code; the web row
        // starts no activity.
        assertEquals(listOf("http://h/1.m3u8", "sports", "ES"), listOf("link", "name", "code").map { opened[0].getStringExtra(it) })
        assertNull(opened[1])
        assertEquals(VideoPlayer::class.java.name, opened[2].component!!.className)
        assertEquals(listOf("http://h/2.mp4", "sports", "PT"), listOf("link", "name", "code").map { opened[2].getStringExtra(it) })
    }

    @Test
    fun aFetchErrorShowsItsMessage() {
        start("gone")
        LocalServer.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.startsWith("Error") } == true }
        assertEquals("Error: HTTP 404 Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // Only the one API path is requested, with no fallback source.
        assertEquals(listOf("/api/gone.json"), LocalServer.requests)
    }
}
