/*
 * Copies Firebase Remote Config values into the "preferences" SharedPreferences that MainActivity
 * reads its ad IDs from. init registers in-app defaults and a three-hour minimum fetch interval,
 * then starts an asynchronous fetchAndActivate. On success, checkUpdate stores showEvents, every
 * non-empty string key and minutesInterstitial, and may show a remote message dialog on the passed
 * context. On failure, loadDefault writes a fixed set of values instead. Because the work finishes
 * in a callback, preferences read right after init still hold their earlier contents.
 */
package com.veltanor.live

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class MyMoPub() {

    private var mContext: Context? = null

    /**
     * The context is captured by the completion callback and used for preferences and the message
     * dialog, so an Activity is needed for the dialog to show.
     */
    fun init(context: Context) {
        mContext = context

        try {
            // After activation, keys the server does not send return these defaults, so
            // checkUpdate's non-empty checks normally pass for every key listed here. "link" and
            // "link2" have no default and read as "" unless set remotely.
            val defaults: Map<String, Any> =
                mapOf(
                    "json" to "eventos.json",
                    "jsonPastebin" to "cTREtGLV",
                    "showMsg" to false,
                    "title" to "Bienvenido a Live Sports TV",
                    "message" to "Siempre estamos mejorando para ofrecerles la mejor calidad",
                    "bannerTW" to "YOUR_MOPUB_BANNER_ID",
                    "interstialTW" to "YOUR_MOPUB_INTERSTITIAL_ID",
                    "retangleFB" to "YOUR_FB_RECTANGLE_PLACEMENT_ID",
                    "bannerFB" to "YOUR_FB_BANNER_PLACEMENT_ID",
                    "interstialFB" to "YOUR_FB_INTERSTITIAL_PLACEMENT_ID",
                    "minutesInterstitial" to 1,
                    "showEvents" to true
                )

            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // 3 * 60 * 60 = 10800 seconds. A fetch made within that window of the previous one is
            // served from the cached values.
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3 * 60 * 60L) //3 hours
                .build()
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)


            mFirebaseRemoteConfig.setDefaultsAsync(defaults)

            // The task succeeds even when nothing new is activated; its result is then false, and
            // checkUpdate still runs on the current values.
            mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener { task: Task<Boolean> ->
                    if (task.isSuccessful) {
                        Log.e("TAG", "BuildConfig.DEBUG false : "+task.result)
                        checkUpdate(mFirebaseRemoteConfig, context)
                    } else {
                        Log.e("TAG", "Fetch failed")
                        // A failed fetch overwrites anything stored by an earlier successful sync
                        // with the built-in values.
                        loadDefault(context)
                    }
                }

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            loadDefault(context)
        }
    }

    private fun checkUpdate(mFirebaseRemoteConfig: FirebaseRemoteConfig, context: Context) {

        // A single editor is reused, and every apply() commits whatever has been put on it so far.
        val sharedPreferencesEditor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
        // showEvents is copied without a check, since getBoolean has no empty case and falls back
        // to the default true.
        sharedPreferencesEditor.putBoolean("showEvents", mFirebaseRemoteConfig.getBoolean("showEvents"))
        sharedPreferencesEditor.apply()


        // An empty string means the key has neither a remote nor a default value; the previously
        // stored value is then kept.
        if (mFirebaseRemoteConfig.getString("json") != "") {
            sharedPreferencesEditor.putString("json", mFirebaseRemoteConfig.getString("json"))
            sharedPreferencesEditor.apply()
        }


        if (mFirebaseRemoteConfig.getString("jsonPastebin") != "") {
            sharedPreferencesEditor.putString(
                "jsonPastebin",
                mFirebaseRemoteConfig.getString("jsonPastebin")
            )
            sharedPreferencesEditor.apply()
        }


        if (mFirebaseRemoteConfig.getString("bannerTW") != "") {
            sharedPreferencesEditor.putString(
                "bannerTW",
                mFirebaseRemoteConfig.getString("bannerTW")
            )
            sharedPreferencesEditor.apply()
        }

        if (mFirebaseRemoteConfig.getString("interstialTW") != "") {
            sharedPreferencesEditor.putString(
                "interstialTW",
                mFirebaseRemoteConfig.getString("interstialTW")
            )
            sharedPreferencesEditor.apply()
        }


        if (mFirebaseRemoteConfig.getString("retangleFB") != "") {
            sharedPreferencesEditor.putString(
                "retangleFB",
                mFirebaseRemoteConfig.getString("retangleFB")
            )
            sharedPreferencesEditor.apply()
        }


        if (mFirebaseRemoteConfig.getString("bannerFB") != "") {
            sharedPreferencesEditor.putString(
                "bannerFB",
                mFirebaseRemoteConfig.getString("bannerFB")
            )
            sharedPreferencesEditor.apply()
        }


        if (mFirebaseRemoteConfig.getString("interstialFB") != "") {
            sharedPreferencesEditor.putString(
                "interstialFB",
                mFirebaseRemoteConfig.getString("interstialFB")
            )
            sharedPreferencesEditor.apply()
        }

        // The value is read as a string and parsed, so the default 1 arrives as "1" and is stored
        // as the Int 1. A remote value such as "1.5" makes toInt throw NumberFormatException,
        // which nothing here catches.
        if (mFirebaseRemoteConfig.getString("minutesInterstitial") != "") {

            val minutesInterstitial: Int =
                mFirebaseRemoteConfig.getString("minutesInterstitial").toInt()


            sharedPreferencesEditor.putInt(
                "minutesInterstitial",
                minutesInterstitial
            )
            sharedPreferencesEditor.apply()

        }


        // The message dialog appears only when "showMsg" is true and is built on the passed
        // context, the calling activity. It is not shown once that activity is finishing or
        // destroyed, since the fetch can end after the user has left it.
        if (mFirebaseRemoteConfig.getBoolean("showMsg")) {
            // Title and message come from Remote Config, so the defaults show whenever the server
            // leaves them out.
            val updateInfo = AlertDialog.Builder(context)
                .setTitle(mFirebaseRemoteConfig.getString("title"))
                .setCancelable(true)
                .setMessage(mFirebaseRemoteConfig.getString("message"))
                .setNegativeButton("Back") { dialogInterface: DialogInterface, i: Int -> }

                .setPositiveButton(
                    "Ok"
                ) { dialogInterface: DialogInterface, i: Int ->
                    try {
                        // Ok opens "link" with ACTION_VIEW only when it is non-empty; otherwise
                        // the dialog just closes.
                        if (mFirebaseRemoteConfig.getString("link") != "") {
                            val uri = Uri.parse(mFirebaseRemoteConfig.getString("link"))
                            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                        }
                    } catch (anfe: ActivityNotFoundException) {
                        // When no app can handle "link", "link2" is tried next. A second failure
                        // only prints the stack trace.
                        try {
                            val uri = Uri.parse(mFirebaseRemoteConfig.getString("link2"))
                            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }
                .create()
            if (!(context is Activity && (context.isFinishing || context.isDestroyed))) updateInfo.show()
        }

    }

    /**
     * Writes the same values as the defaults map for every key checkUpdate stores. showMsg, title
     * and message are left out because they are only read from Remote Config, never from
     * preferences. All puts are committed by the one apply() at the end.
     */
    private fun loadDefault(context: Context) {

        val sharedPreferencesEditor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
        sharedPreferencesEditor.putString("json", "eventos.json")
        sharedPreferencesEditor.putString(
            "jsonPastebin",
            "cTREtGLV"
        )
        sharedPreferencesEditor.putString(
            "bannerTW",
            "YOUR_MOPUB_BANNER_ID"
        )
        sharedPreferencesEditor.putString(
            "interstialTW",
            "YOUR_MOPUB_INTERSTITIAL_ID"
        )
        sharedPreferencesEditor.putString(
            "retangleFB",
            "YOUR_FB_RECTANGLE_PLACEMENT_ID"
        )
        sharedPreferencesEditor.putString(
            "bannerFB",
            "YOUR_FB_BANNER_PLACEMENT_ID"
        )
        sharedPreferencesEditor.putString(
            "interstialFB",
            "YOUR_FB_INTERSTITIAL_PLACEMENT_ID"
        )

        sharedPreferencesEditor.putInt(
            "minutesInterstitial",
            1
        )

        sharedPreferencesEditor.putBoolean(
            "showEvents",
            true
        )

        sharedPreferencesEditor.apply()

    }

}
