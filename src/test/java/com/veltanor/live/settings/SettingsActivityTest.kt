/*
 * Robolectric tests of the settings screen, which shows three notification checkboxes backed by
 * the preferences file and two community buttons. The first test seeds one preference, checks the
 * restored boxes, then toggles two and reads back the saved values and the topic calls logged
 * under FirebaseMessaging; the second checks which link each button opens.
 */
package com.veltanor.live.settings

import android.content.pm.PackageInfo
import android.widget.Button
import android.widget.CheckBox
import com.veltanor.live.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0)
    private val boxes = listOf(R.id.notify_sports_events, R.id.notify_channels_news, R.id.notify_sports_news)

    private fun start() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun checkboxesRestoreSaveAndFollowTheirTopics() {
        prefs.edit().putBoolean("sportsEvents", false).commit()
        val activity = start()
        // Only sportsEvents was saved as false; unset keys default to checked.
        assertEquals(listOf(false, true, true), boxes.map { activity.findViewById<CheckBox>(it).isChecked })

        activity.findViewById<CheckBox>(R.id.notify_sports_events).performClick()
        activity.findViewById<CheckBox>(R.id.notify_channels_news).performClick()
        // Each click flips its box, stores it under its key and subscribes or unsubscribes the
        // topic of the same name, in click order.
        assertEquals(listOf(true, false, true), listOf("sportsEvents", "channelsNews", "sportsNews").map { prefs.getBoolean(it, true) })
        assertEquals(listOf("subscribeToTopic sportsEvents", "unsubscribeFromTopic channelsNews"),
            ShadowLog.getLogsForTag("FirebaseMessaging").map { it.msg })
    }

    @Test
    fun telegramAndDiscordButtonsOpenTheirLinks() {
        val activity = start()
        fun open(button: Int): String {
            activity.findViewById<Button>(button).performClick()
            return shadowOf(activity).nextStartedActivity.dataString!!
        }
        assertEquals("https://t.me/examplechannel", open(R.id.buttonTwitter))
        assertEquals("https://discord.gg/exampleinvite", open(R.id.buttonDiscord))
        // Once the Telegram package is installed, the same button opens the tg scheme link instead
        // of the web one.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "org.telegram.messenger" })
        assertEquals("tg://resolve?domain=examplechannel", open(R.id.buttonTwitter))
    }
}
