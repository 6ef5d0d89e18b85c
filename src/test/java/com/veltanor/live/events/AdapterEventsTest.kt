/*
 * Robolectric tests that bind single event rows through AdapterEvents and read the rendered views
 * back. event builds an EventObject by round-tripping a map through Gson, bind returns the row of
 * a one-item adapter, and teams reduces a row to its two team labels plus the title when visible.
 */
package com.veltanor.live.events

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.veltanor.live.LocalServer
import com.veltanor.live.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AdapterEventsTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Later pairs override the defaults, because mapOf keeps the last value for a repeated key;
     * with no fields a row gets dateTime "0" and an empty title.
     */
    private fun event(vararg fields: Pair<String, String>) =
        Gson().fromJson(Gson().toJson(mapOf("dateTime" to "0", "titleStreaming" to "", *fields)), EventObject::class.java)

    private fun bind(live: Boolean = false, vararg fields: Pair<String, String>): View {
        val adapter = AdapterEvents(arrayListOf(event(*fields)), context, live, true)
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)
        return holder.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The fixed localTeam L and visitTeam V show whether the labels came from splitting the title
     * or from the event's own fields; the third element is null when the title view is hidden.
     */
    private fun teams(title: String) = bind(false, "titleStreaming" to title, "localTeam" to "L", "visitTeam" to "V").let {
        listOf(it.text(R.id.events_localTeam), it.text(R.id.events_visitTeam),
            if (it.findViewById<View>(R.id.events_titleStreaming).visibility == View.VISIBLE) it.text(R.id.events_titleStreaming) else null)
    }

    @Test
    fun theTitleSplitsIntoTheTwoTeamsOrIsShownWhole() {
        assertEquals(listOf("Real Madrid", "Barcelona", null), teams("Real Madrid VS Barcelona"))
        assertEquals(listOf("Lakers", "Celtics", null), teams("Lakers - Celtics"))
        assertEquals(listOf("Ajax", "PSV", null), teams("Ajax vs PSV"))
        // With no separator, or with one side of it empty as in the next two cases, the title
        // stays whole and the team fields are used.
        assertEquals(listOf("L", "V", "Grand Prix"), teams("Grand Prix"))
        assertEquals(listOf("L", "V", " - Final"), teams(" - Final"))
        assertEquals(listOf("L", "V", "Final - "), teams("Final - "))
    }

    @Test
    fun flagTimeSportIconAndLiveLabel() {
        val time = 1_700_000_000_000L
        val view = bind(true, "country" to "ES", "dateTime" to "$time", "sport" to "Soccer")
        assertEquals("\uD83C\uDDEA\uD83C\uDDF8", view.text(R.id.events_country))
        assertEquals(SimpleDateFormat("hh:mm aa").format(Date(time)), view.text(R.id.events_dateTime))
        val sport = view.findViewById<ImageView>(R.id.events_sport)
        // The sport icon arrives asynchronously, so the test waits for a drawable before checking
        // it.
        LocalServer.waitFor { sport.drawable != null }
        assertEquals(View.VISIBLE, sport.visibility)
        assertNotNull(sport.drawable)
        assertEquals("LIVE", view.text(R.id.events_live))

        val other = bind(false, "country" to "Europe", "sport" to "Chess")
        assertEquals("Europe", other.text(R.id.events_country))
        assertEquals(View.GONE, other.findViewById<ImageView>(R.id.events_sport).visibility)
        assertEquals("", other.text(R.id.events_live))

        val adapter = AdapterEvents(arrayListOf(event("sport" to "Chess"), event("sport" to "Soccer")), context, false, true)
        val recycled = adapter.onCreateViewHolder(FrameLayout(context), 0)
        (0..1).forEach { adapter.onBindViewHolder(recycled, it) }
        assertEquals(View.VISIBLE, recycled.itemView.findViewById<ImageView>(R.id.events_sport).visibility)
    }
}
