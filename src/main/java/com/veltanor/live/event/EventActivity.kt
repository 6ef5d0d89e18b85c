/*
 * Shows one event's text and a column of stream buttons, reading the event from whichever source
 * the launching intent names. onCreate either reads intent extras directly or calls fetchEvent,
 * which downloads the event list and turns the matching event into a JSON tree. Both paths end in
 * showEvent, which takes only a key-to-string lookup and so handles both sources the same way.
 * showEvent writes the details text and hands each stream key to addStream, whose buttons start a
 * player screen. The loading dialog and the subscription are fields shared with onStop.
 */
package com.veltanor.live.event

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.veltanor.live.R
import com.veltanor.live.VideoPlayer
import com.veltanor.live.VideoPlayerM3u8
import com.veltanor.live.iframe.IframeExternal
import com.veltanor.live.movies.IframeActivity
import com.veltanor.live.service.API
import com.veltanor.live.service.APIService

import dmax.dialog.SpotsDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date

/**
 * One event and a button per stream it has. AdapterEvents hands the event over as extras; a push
 * notification hands over only its "id" with online=true, and the event is then looked up in the
 * events feed.
 */
class EventActivity : AppCompatActivity() {

    /**
     * Both clients are created with the activity object, before onCreate runs; servicePastebin is
     * used only as the fallback in fetchEvent.
     */
    private val service: APIService = API.getData().create(APIService::class.java)
    private val servicePastebin: APIService = API.getPasteBin().create(APIService::class.java)
    /**
     * Set only by fetchEvent, so it stays null on the extras path; onStop disposes it.
     */
    private var APIDisposable: Disposable? = null
    private lateinit var dialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Built before the branch below because fetchEvent shows it at once and onStop dismisses
        // it on either path.
        dialog = SpotsDialog.Builder().setContext(this)
            .setMessage(resources.getString(R.string.dialog_title_loading))
            .setCancelable(true)
            .build()

        if (intent.getBooleanExtra("online", false)) {
            fetchEvent(intent.getStringExtra("id"))
        } else {
            showEvent { intent.getStringExtra(it) }
        }
    }

    /**
     * Same sources as EventsActivity: the "json" feed, and on any error the "jsonPastebin" one.
     */
    private fun fetchEvent(id: String?) {
        val prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE)
        var json = prefs.getString("json", "eventos.json")
        var jsonPastebin = prefs.getString("jsonPastebin", "cTREtGLV")
        // The getString default covers only a missing key; these checks also replace a stored null
        // or empty name, so the request always gets a file name.
        if (json.isNullOrEmpty()) json = "eventos.json"
        if (jsonPastebin.isNullOrEmpty()) jsonPastebin = "cTREtGLV"

        dialog.show()
        // onErrorResumeNext switches to the Pastebin feed on any error of the first request, and
        // only an error there reaches the error callback. Results are observed on the main thread
        // because both callbacks change views.
        APIDisposable = service.getAllEvents(json)
            .onErrorResumeNext(servicePastebin.getAllEvents(jsonPastebin))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ events ->
                dialog.dismiss()
                // With duplicate ids the first entry wins; when the intent has no "id", null is
                // compared with each event's id.
                val event = events.firstOrNull { it.id == id }
                if (event == null) {
                    findViewById<TextView>(R.id.event_details).text = resources.getString(R.string.event_not_found)
                } else {
                    // The feed's field names are the extra names AdapterEvents uses.
                    val fields = Gson().toJsonTree(event).asJsonObject
                    // Gson leaves null fields out of the tree by default, so an absent field gives
                    // null here, just as a missing extra does.
                    showEvent { fields.get(it)?.asString }
                }
            }, { error ->
                dialog.dismiss()
                findViewById<TextView>(R.id.event_details).text = "Error: ${error.message}"
            })
    }

    /**
     * A null or blank titleStreaming falls back to the teams: "" with Lakers and Celtics gives
     * "Lakers - Celtics". listOfNotNull drops a missing league and a dateTime that is not a whole
     * number; the number is read as epoch milliseconds and formatted in the default locale and
     * time zone.
     */
    private fun showEvent(extra: (String) -> String?) {
        val title = extra("titleStreaming")
        findViewById<TextView>(R.id.event_details).text = listOfNotNull(
            if (title.isNullOrBlank()) "${extra("localTeam")} - ${extra("visitTeam")}" else title,
            extra("titleLiga"),
            extra("dateTime")?.toLongOrNull()?.let { SimpleDateFormat("EEE dd/MM hh:mm aa").format(Date(it)) }
        ).joinToString("\n")

        val streams = findViewById<LinearLayout>(R.id.event_streams)
        // The order of these loops fixes the order and numbering of the buttons. Companion extras
        // are named from the key: "video2" reads "video2UserAgent" and "video2Key", and a missing
        // one is passed on as a null extra.
        for (key in listOf("m3u8", "m3u82", "m3u83", "m3u84")) {
            addStream(streams, extra(key), VideoPlayerM3u8::class.java, "userAgent" to extra(key + "UserAgent"))
        }
        for (key in listOf("video", "video2")) {
            addStream(streams, extra(key), VideoPlayer::class.java,
                "userAgent" to extra(key + "UserAgent"), "key" to extra(key + "Key"))
        }
        for (key in listOf("url", "url2", "url3")) {
            addStream(streams, extra(key), IframeExternal::class.java)
        }
        for (key in listOf("iframe", "iframe2", "iframe3", "iframe4", "iframe5")) {
            addStream(streams, extra(key), IframeActivity::class.java)
        }
    }

    /** A blank link gets no button. */
    private fun addStream(streams: LinearLayout, link: String?, screen: Class<*>, vararg extras: Pair<String, String?>) {
        if (link.isNullOrBlank()) return
        val button = Button(this)
        // Numbered from the children already in the container, so skipped links leave no gaps:
        // links only in m3u8 and m3u84 give Stream 1 and Stream 2.
        button.text = "Stream ${streams.childCount + 1}"
        button.setOnClickListener {
            // The intent is built on each tap from the link and extras captured when the button
            // was made.
            val intent = Intent(this, screen).putExtra("link", link)
            extras.forEach { intent.putExtra(it.first, it.second) }
            startActivity(intent)
        }
        streams.addView(button)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Disposing drops an unfinished request, so neither callback runs after the screen stops.
        // Nothing restarts it when the screen comes back, since fetching happens only in onCreate.
        APIDisposable?.dispose()
        dialog.dismiss()
        super.onStop()
    }
}
