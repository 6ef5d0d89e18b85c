/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications.
 * onMessageReceived reads string fields from the data map, asks getActivity for the screen to
 * open, optionally downloads an image, and posts one notification on the ADMIN_CHANNEL_ID channel
 * in a big-text or big-picture layout. The notificationManager field is assigned at the start of
 * each message, and setupNotificationChannels must run only after that. Any exception during
 * handling is printed, and the message then produces no notification.
 */
package com.veltanor.live.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.URLUtil
import androidx.core.app.NotificationCompat
import com.veltanor.live.MainActivity
import com.veltanor.live.R
import com.veltanor.live.event.EventActivity
import com.veltanor.live.listchannels.ListChannels
import com.veltanor.live.movies.MoviesActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.URL
import java.util.Random

class RegisterFCM : FirebaseMessagingService() {

    /**
     * Assigned at the start of every onMessageReceived call; setupNotificationChannels reads it,
     * so calling that method first would throw UninitializedPropertyAccessException.
     */
    private lateinit var notificationManager : NotificationManager
    /**
     * Used both to create the channel and to build every notification, so the two must stay the
     * same string.
     */
    private val ADMIN_CHANNEL_ID = "Android4Dev"

    /**
     * Maps typeNotify to the activity the notification opens: "event" adds online=true and the
     * event id, "channel" adds the channel name, "movie" adds nothing, and null or any other value
     * opens MainActivity. For example, typeNotify "channel" with nameChannel "News" gives a
     * ListChannels intent whose "channel" extra is "News".
     */
    private fun getActivity(typeNotify: String?, nameChannel: String?, idEvent: String?, ): Intent {
        return when (typeNotify) {
            "event" ->{
                Intent(this, EventActivity::class.java).apply {
                    putExtra("online", true)
                    putExtra("id", idEvent)
                }

            }
            "channel" -> {
                Intent(this, ListChannels::class.java).apply {
                    putExtra("channel", nameChannel)
                }
            }
            "movie" -> {
                Intent(this, MoviesActivity::class.java)
            }
            null -> Intent(this, MainActivity::class.java)

            else -> {
                Intent(this, MainActivity::class.java)
            }
        }
    }

    // Builds a notification from the data payload of the FCM message
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        try {
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Channels exist only from API 26. Creating a channel whose ID already exists does not
            // add a second one, so this can run on every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setupNotificationChannels()
            }

            //Set notification id
            val notificationID = Random().nextInt(60000)

            // Set notification sound
            val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // All fields come from the data map. An absent key reads as null and is passed on as
            // null.
            val title: String? = remoteMessage.data["title"]
            val message: String? = remoteMessage.data["message"]
            val image: String? = remoteMessage.data["image"]
            val link: String? = remoteMessage.data["link"]
            val typeNotify: String? = remoteMessage.data["typeNotify"]
            val nameChannel: String? = remoteMessage.data["nameChannel"]
            val idEvent: String? = remoteMessage.data["idEvent"]



            val intent: Intent = getActivity(typeNotify, nameChannel, idEvent)

            Log.e("message", "$typeNotify, $nameChannel, $idEvent, $title, $message")




            // Stays null when image is null, empty or rejected by URLUtil.isValidUrl. A null
            // bitmap gives no large icon and no big picture.
            var bitmap : Bitmap? = null
            if(image != null && image != "") {
                if(URLUtil.isValidUrl(image)){
                    // The download runs inside this call. If the stream cannot be opened, the
                    // exception goes to the catch and nothing is posted. use closes the stream,
                    // and decodeStream yields null for data it cannot decode.
                    val inputStream = URL(image).openStream()
                    bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                }
            }


            // The checks compare against "", not null, and a missing key is null. For example,
            // with link absent and image "", link != "" is true and image != "" is false, so the
            // final else branch runs. link only decides the branch and is never put into the
            // notification.
            if(link == "" && image == ""){
                // notificationID doubles as the request code, so each notification gets its own
                // PendingIntent rather than matching an earlier one that keeps that one's extras.
                // Random().nextInt(60000) gives 0 to 59999, so two messages can still share an ID.
                val pendingIntent = PendingIntent.getActivity(this, notificationID, intent, 0)

                val notification = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                    .setSmallIcon(getSmallIconForNotification())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLargeIcon(bitmap)
                    .setSound(defaultSoundUri)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)

                // Posting with an ID already on screen replaces that notification.
                notificationManager.notify(notificationID, notification.build())
            }else {
                // This branch and the next build the same big-picture notification.
                if (link != "" && image != "") {
                    //Link and image notification
                    val pendingIntent = PendingIntent.getActivity(this, notificationID, intent, 0)

                    // bigLargeIcon(null) hides the large icon while the notification is expanded,
                    // so the picture is not shown twice.
                    val notification = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                        .setSmallIcon(getSmallIconForNotification())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setLargeIcon(bitmap)
                        .setStyle(
                            NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .bigLargeIcon(null)
                        )
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)

                    notificationManager.notify(notificationID, notification.build())

                } else if (link == "" && image != "") {
                    //Image notification
                    val pendingIntent = PendingIntent.getActivity(this, notificationID, intent, 0)

                    val notification = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                        .setSmallIcon(getSmallIconForNotification())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setLargeIcon(bitmap)
                        .setStyle(
                            NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .bigLargeIcon(null)
                        )
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)

                    notificationManager.notify(notificationID, notification.build())

                } else {
                    //Normal notification
                    val pendingIntent = PendingIntent.getActivity(this, notificationID, intent, 0)

                    // Reached only when image is exactly "" and link is not "".
                    val notification = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                        .setSmallIcon(getSmallIconForNotification())
                        .setContentTitle(title)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setLargeIcon(bitmap)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)

                    notificationManager.notify(notificationID, notification.build())

                }
            }
        }catch (e: Exception){
            // The error is only printed and not rethrown.
            e.printStackTrace()
        }
    }

    /**
     * Lights and vibration set here apply only to this channel. Android keeps these settings from
     * the first time the channel is created, so later changes here do not reach existing installs.
     */
    private fun setupNotificationChannels(){
        val adminChannelName = getString(R.string.notifications_admin_channel_name)
        val adminChannelDescription = getString(R.string.notifications_admin_channel_description)

        val adminChannel = NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_DEFAULT)
        adminChannel.description = adminChannelDescription
        adminChannel.enableLights(true)
        adminChannel.lightColor = Color.BLUE
        adminChannel.enableVibration(true)
        notificationManager.createNotificationChannel(adminChannel)
    }
    private fun getSmallIconForNotification(): Int {
        // API 25 and later use the launcher mipmap. API 24 and earlier use ic_icon_notification.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) R.mipmap.ic_launcher else R.mipmap.ic_icon_notification
    }


}
