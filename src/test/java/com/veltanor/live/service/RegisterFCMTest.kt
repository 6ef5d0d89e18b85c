/*
 * Robolectric tests of the messaging service, whose onMessageReceived turns a data message into
 * one posted notification. receive clears all notifications, delivers a message to a fresh service
 * and returns the single notification posted; opens reads the intent behind a tap and style the
 * short name of the style class. The tests check the channel and texts, the screen typeNotify
 * picks with its extras, and that an image selects the picture style and a large icon.
 */
package com.veltanor.live.service

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.veltanor.live.LocalServer
import com.veltanor.live.MainActivity
import com.veltanor.live.event.EventActivity
import com.veltanor.live.listchannels.ListChannels
import com.veltanor.live.movies.MoviesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RegisterFCMTest {
    private val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)

    /** The one notification the message posts. */
    private fun receive(vararg data: Pair<String, String>): Notification {
        // Clearing first lets single() see only this message's notification; it throws if the
        // message posts none or more than one.
        manager.cancelAll()
        Robolectric.setupService(RegisterFCM::class.java).onMessageReceived(RemoteMessage(mapOf(*data)))
        return shadowOf(manager).allNotifications.single()
    }

    private fun Notification.opens() = shadowOf(contentIntent).savedIntent
    /**
     * EXTRA_TEMPLATE holds the style's class name, such as
     * android.app.Notification$BigPictureStyle, so the part after $ is BigPictureStyle.
     */
    private fun Notification.style() = extras.getString(Notification.EXTRA_TEMPLATE)!!.substringAfter('$')

    @Test
    fun aDataMessagePostsOneNotificationOnTheAdminChannel() {
        val notification = receive("title" to "Goal", "message" to "1-0", "link" to "", "image" to "",
            "typeNotify" to "event", "idEvent" to "7")
        assertEquals("Android4Dev", notification.channelId)
        val channel = manager.getNotificationChannel("Android4Dev")
        assertEquals(listOf("News", "Events, channels and sports news"), listOf(channel.name, channel.description))
        assertEquals(listOf("Goal", "1-0"), listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).map {
            notification.extras.getCharSequence(it).toString() })
        assertEquals(EventActivity::class.java.name, notification.opens().component!!.className)
        // An event message opens EventActivity with online true and idEvent as the id extra.
        assertEquals(true, notification.opens().getBooleanExtra("online", false))
        assertEquals("7", notification.opens().getStringExtra("id"))
    }

    @Test
    fun typeNotifyChoosesTheScreenToOpen() {
        val channel = receive("typeNotify" to "channel", "nameChannel" to "sports").opens()
        assertEquals(ListChannels::class.java.name, channel.component!!.className)
        assertEquals("sports", channel.getStringExtra("channel"))
        assertEquals(MoviesActivity::class.java.name, receive("typeNotify" to "movie").opens().component!!.className)
        assertEquals(MainActivity::class.java.name, receive("typeNotify" to "news").opens().component!!.className)
        // A message with no data, like news, falls back to MainActivity.
        assertEquals(MainActivity::class.java.name, receive().opens().component!!.className)

        manager.cancelAll()
        val service = Robolectric.setupService(RegisterFCM::class.java)
        // Two event messages are posted on one service without clearing in between.
        listOf("e1", "e2").forEach { service.onMessageReceived(RemoteMessage(mapOf("title" to it, "typeNotify" to "event", "idEvent" to it))) }
        val opened = shadowOf(manager).allNotifications.associate {
            it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() to it.opens() }
        // Both notifications must remain, each opening its own event id, so the second neither
        // replaces the first nor overwrites its id.
        assertEquals(listOf("e1", "e2"), listOf("e1", "e2").map { opened.getValue(it).getStringExtra("id") })
        assertEquals(EventActivity::class.java.name, opened.getValue("e2").component!!.className)
    }

    @Test
    fun anImageGivesTheLargeIconAndThePictureStyle() {
        LocalServer.pointApiHere()
        // The picture is the app's soccer drawable, read from the source tree and served locally.
        LocalServer.serve("/img.png", File("src/main/res/drawable/soccer.png").readBytes())
        val image = "${LocalServer.url}/img.png"

        val picture = receive("link" to "", "image" to image)
        assertEquals("BigPictureStyle", picture.style())
        assertNotNull(picture.getLargeIcon())
        // A non-empty image selects the picture style whether or not a link is set; without one it
        // is the text style with no large icon.
        assertEquals("BigPictureStyle", receive("link" to "http://h/news", "image" to image).style())
        val plain = receive("link" to "", "image" to "")
        assertEquals("BigTextStyle", plain.style())
        assertNull(plain.getLargeIcon())
        assertEquals("BigTextStyle", receive("link" to "http://h/news", "image" to "").style())
    }
}
