/*
 * Tests that starting MainActivity copies Remote Config values into the "preferences" file that
 * EventActivity and the players read. It also checks the optional message dialog and that built-in
 * defaults are written when the fetch fails. Each test sets server values or a fetch failure on
 * the shared FirebaseRemoteConfig instance before starting the activity. tearDown clears both, so
 * no test sees another test's settings.
 */
package com.veltanor.live

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** MyMoPub().init(activity), as MainActivity calls it, against the Remote Config stand-in. */
@RunWith(RobolectricTestRunner::class)
class MyMoPubTest {
    private val config = FirebaseRemoteConfig.getInstance()
    /**
     * Uses the same file name and private mode (0) as EventActivity.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0)

    @After
    fun tearDown() {
        config.setServerValues(emptyMap())
        config.setFetchFailure(null)
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun serverValuesAreStoredAndABlankOneKeepsTheStoredValue() {
        // The stored "old.json" must survive because the server's json value is empty, while each
        // non-empty value replaces its entry.
        prefs.edit().putString("json", "old.json").commit()
        config.setServerValues(mapOf("showEvents" to "false", "json" to "", "jsonPastebin" to "pb",
            "bannerTW" to "btw", "interstialTW" to "itw", "retangleFB" to "rfb", "bannerFB" to "bfb",
            "interstialFB" to "ifb", "minutesInterstitial" to "5"))
        start()
        assertEquals(false, prefs.getBoolean("showEvents", true))
        assertEquals(listOf("old.json", "pb", "btw", "itw", "rfb", "bfb", "ifb"),
            listOf("json", "jsonPastebin", "bannerTW", "interstialTW", "retangleFB", "bannerFB", "interstialFB")
                .map { prefs.getString(it, null) })
        // minutesInterstitial arrives as the string "5" and must be stored as an Int; showEvents
        // must be stored as a Boolean.
        assertEquals(5, prefs.getInt("minutesInterstitial", 0))
    }

    @Test
    fun showMsgShowsTheMessageAndOkOpensTheLink() {
        config.setServerValues(mapOf("showMsg" to "true", "title" to "Hello", "message" to "New streams",
            "link" to "https://example.org/news"))
        val activity = start()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Hello", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals("New streams", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // A tap on OK, followed by idling, must start an ACTION_VIEW intent with the message's
        // link as its data.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/news", opened.dataString)
    }

    @Test
    fun noMessageIsShownOnAnActivityThatIsGone() {
        config.setServerValues(mapOf("showMsg" to "true", "title" to "Hello"))
        // The activity is destroyed before the looper runs any posted work, and no AlertDialog may
        // be shown after that.
        Robolectric.buildActivity(MainActivity::class.java).create().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<AlertDialog>(), ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>())
    }

    @Test
    fun aFailingFetchWritesTheBuiltInDefaults() {
        prefs.edit().putString("json", "old.json").putInt("minutesInterstitial", 9).commit()
        config.setServerValues(mapOf("json" to "server.json"))
        // With the fetch failing, the server's "server.json" is never used. json, jsonPastebin,
        // minutesInterstitial (9 becomes 1) and showEvents all get the built-in defaults, and the
        // first two match the ones EventActivity falls back to.
        config.setFetchFailure(Exception("offline"))
        start()
        assertEquals("eventos.json", prefs.getString("json", null))
        assertEquals("cTREtGLV", prefs.getString("jsonPastebin", null))
        assertEquals(1, prefs.getInt("minutesInterstitial", 0))
        assertEquals(true, prefs.getBoolean("showEvents", false))
    }
}
