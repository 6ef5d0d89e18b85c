/*
 * Robolectric tests of the movies screen, which loads a JSON list from a fixed /raw path on
 * LocalServer into a grid. start waits until the grid has an adapter or reload shows; tap clicks a
 * cell and returns the activity it started, or null. The three sample movies cover the video,
 * iframe and mp4 types, so the tests check what each type opens, a restart during loading, and the
 * error dialog followed by a working reload.
 */
package com.veltanor.live.movies

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltanor.live.LocalServer
import com.veltanor.live.R
import com.veltanor.live.VideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MoviesActivityTest {
    private val movies = """[{"link":"http://h/1.mp4","image":"","title":"One","type":"video"},
        {"link":"http://h/2","image":"","title":"Two","type":"iframe"},{"link":"http://h/3.mp4","image":"","title":"Three","type":"mp4"}]"""

    @Before
    fun setUp() = LocalServer.pointApiHere()

    private fun start() = Robolectric.buildActivity(MoviesActivity::class.java).setup().get().also { activity ->
        LocalServer.waitFor { grid(activity).adapter != null || reload(activity).visibility == View.VISIBLE }
    }

    private fun grid(activity: MoviesActivity) = activity.findViewById<RecyclerView>(R.id.rv_list_movies)
    private fun reload(activity: MoviesActivity) = activity.findViewById<Button>(R.id.reload_list_movies)

    private fun tap(activity: MoviesActivity, position: Int): Intent? {
        grid(activity).getChildAt(position).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun moviesShowInAThreeColumnGridAndOpenByType() {
        LocalServer.serve("/raw/ubfYjRKu", movies)
        val activity = start()
        assertEquals(3, (grid(activity).layoutManager as GridLayoutManager).spanCount)
        assertEquals(3, grid(activity).adapter!!.itemCount)

        val video = tap(activity, 0)!!
        assertEquals(VideoPlayer::class.java.name, video.component!!.className)
        assertEquals("http://h/1.mp4", video.getStringExtra("link"))
        // The mp4 type opens the same player as video, passing its link.
        assertEquals("http://h/3.mp4", tap(activity, 2)!!.getStringExtra("link"))

        // An iframe movie needs an app that can view http links; with none registered, the tap
        // starts nothing.
        assertNull(tap(activity, 1))
        // Registering a browser activity for VIEW on the http scheme makes the link resolvable, so
        // the next tap goes through.
        val browser = ComponentName("browser", "Browser")
        shadowOf(activity.packageManager).addActivityIfNotPresent(browser)
        shadowOf(activity.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })
        val chooser = tap(activity, 1)!!
        // The tap starts a chooser rather than the VIEW intent itself; the wrapped intent must
        // carry exactly the URL asserted below.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("http://media-portal.example/show?id=aHR0cDovL2gvMg==", view.dataString)
    }

    @Test
    fun leavingWhileTheListLoadsStillShowsItOnReturn() {
        LocalServer.serve("/raw/ubfYjRKu", movies)
        val controller = Robolectric.buildActivity(MoviesActivity::class.java).create().start().resume()
        // The activity is paused, stopped and resumed before the fetch settles; the list must
        // still appear with all three movies.
        controller.pause().stop().start().resume()
        LocalServer.waitFor { grid(controller.get()).adapter != null }
        assertEquals(3, grid(controller.get()).adapter?.itemCount)
    }

    @Test
    fun aFailingFetchShowsItsMessageAndReloadFetchesAgain() {
        val activity = start()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // No movies are served, so the fetch gets a 404 and the dialog shows its message.
        assertEquals("Error: HTTP 404 Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(View.VISIBLE, reload(activity).visibility)

        LocalServer.serve("/raw/ubfYjRKu", movies)
        reload(activity).performClick()
        // The click hides reload at once, before the new fetch finishes.
        assertEquals(View.GONE, reload(activity).visibility)
        LocalServer.waitFor { grid(activity).adapter != null }
        assertEquals(3, grid(activity).adapter!!.itemCount)
    }
}
