/*
 * Checks DmcaActivity's title, the start of its notice and that the up arrow finishes it.
 */
package com.veltanor.live.dmca

import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class DmcaActivityTest {
    @Test
    fun dmcaShowsItsNoticeAndTheUpArrowGoesBack() {
        val activity = Robolectric.buildActivity(DmcaActivity::class.java).setup().get()
        // The notice is the first child of the view group set as content.
        val scroll = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("DMCA", activity.title)
        assertTrue((scroll.getChildAt(0) as TextView).text.startsWith("This app hosts no video files"))
        // Passing a RoboMenuItem with the home id acts as a tap on the up arrow, after which the
        // activity must be finishing.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }
}
