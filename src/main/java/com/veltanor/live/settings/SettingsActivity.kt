/*
 * Shows the notification preferences as three checkboxes and two buttons that open community
 * pages. Each checkbox reads its key from the "preferences" SharedPreferences file, defaulting to
 * checked. Each change stores the boolean and subscribes to or unsubscribes from the FCM topic of
 * the same name. The toolbar's up arrow acts as back.
 */
package com.veltanor.live.settings

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import com.veltanor.live.R
import com.google.firebase.messaging.FirebaseMessaging

class SettingsActivity : AppCompatActivity() {

    private lateinit var firebaseMessaging: FirebaseMessaging

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title=this.resources.getString(R.string.settings)

        firebaseMessaging = FirebaseMessaging.getInstance()

        // Same file name and mode as saveValueSwitch, so values written there are read here on the
        // next launch.
        val pref = getSharedPreferences("preferences", MODE_PRIVATE)

        // The true default makes every box start checked on a fresh install, although nothing on
        // this screen subscribes to topics at load.
        val sportsEvents = pref.getBoolean("sportsEvents", true)
        val channelsNews = pref.getBoolean("channelsNews", true)
        val sportsNews = pref.getBoolean("sportsNews", true)

        val sportsEventsBox : CheckBox = findViewById(R.id.notify_sports_events)
        // The state is set before any listener is attached, so loading it neither rewrites
        // preferences nor changes subscriptions.
        sportsEventsBox.isChecked = sportsEvents

        val channelsNewsBox : CheckBox = findViewById(R.id.notify_channels_news)
        channelsNewsBox.isChecked = channelsNews
        
        val sportsNewsBox : CheckBox = findViewById(R.id.notify_sports_news)
        sportsNewsBox.isChecked = sportsNews

        // Uses the same string as the preference key and the topic name, so renaming one without
        // the other splits the two apart.
        sportsEventsBox.setOnCheckedChangeListener{ _, isChecked ->
            if(isChecked){
                saveValueSwitch(true, "sportsEvents")
                firebaseMessaging.subscribeToTopic("sportsEvents")
            }
            else{
                saveValueSwitch(false, "sportsEvents")
                firebaseMessaging.unsubscribeFromTopic("sportsEvents")
            }
        }

        channelsNewsBox.setOnCheckedChangeListener{ _, isChecked ->
            if(isChecked){
                saveValueSwitch(true, "channelsNews")
                firebaseMessaging.subscribeToTopic("channelsNews")
            }
            else{
                saveValueSwitch(false, "channelsNews")
                firebaseMessaging.unsubscribeFromTopic("channelsNews")
            }
        }

        sportsNewsBox.setOnCheckedChangeListener{ _, isChecked ->
            if(isChecked){
                saveValueSwitch(true, "sportsNews")
                firebaseMessaging.subscribeToTopic("sportsNews")
            }
            else{
                saveValueSwitch(false, "sportsNews")
                firebaseMessaging.unsubscribeFromTopic("sportsNews")
            }
        }


        // The button with id buttonTwitter opens the Telegram channel.
        val buttonTelegram : Button = findViewById(R.id.buttonTwitter)
        buttonTelegram.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent: Intent? = null
                try {
                    // Open the tg:// link only when the Telegram app is installed
                    packageManager.getPackageInfo("org.telegram.messenger", 0)
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=examplechannel"))
                    // NEW_TASK is added only when the app is found. The web fallback uses no extra
                    // flags.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                } catch (e: Exception) {
                    // getPackageInfo throws when the package is not installed, and any exception
                    // here falls back to the web page.
                    intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/examplechannel"))
                }
                startActivity(intent)
            }
        })

        val buttonDiscord : Button = findViewById(R.id.buttonDiscord)
        buttonDiscord.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent: Intent? = null
                try {
                    // Both branches open the same invite address. Only the NEW_TASK flag differs.
                    packageManager.getPackageInfo("com.discord", 0)
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.gg/exampleinvite"))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                } catch (e: Exception) {
                    intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.gg/exampleinvite"))
                }
                startActivity(intent)
            }
        })

    }

    /**
     * apply writes in the background, so the value is visible in memory at once but may not be on
     * disk yet.
     */
    private fun saveValueSwitch(value: Boolean, name: String) {
        val pref = getSharedPreferences("preferences", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putBoolean(name, value)
        editor.apply()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow acts as back, because home-as-up is enabled in onCreate.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
