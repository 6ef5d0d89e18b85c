/*
 * Shows a list of sports events split into date tabs. On each connected value from
 * API.hasInternetConnection, getData clears state and asks the main service for the event list,
 * falling back to a second service when that call fails; either success path copies the events
 * into EventObjects, builds the tabs and calls listTabs. Selecting a tab runs adapter, which
 * filters the shared events list for that tab and binds a new AdapterEvents to the RecyclerView.
 * Time checks compare each event's epoch-millisecond dateTime with the first event's day and the
 * current clock. A Facebook Audience Network banner is inserted above the content.
 */
package com.veltanor.live.events

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltanor.live.R
import com.veltanor.live.service.API
import com.veltanor.live.service.APIService
import com.google.android.material.tabs.TabLayout
import dmax.dialog.SpotsDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class EventsActivity : AppCompatActivity() {

    /**
     * Two service instances over different sources; servicePastebin is only called after a call on
     * service has failed.
     */
    private val service: APIService = API.getData().create(APIService::class.java)
    private val servicePastebin: APIService = API.getPasteBin().create(APIService::class.java)

    /**
     * All events of the latest fetch, in response order; getData clears it, a fetch success
     * appends to it, and adapter filters it for each tab.
     */
    private val events = arrayListOf<EventObject>()
    private var adapterEvents: AdapterEvents? = null
    private var layoutManagerEvents: RecyclerView.LayoutManager? = null
    private var listEvents: RecyclerView? = null
    /**
     * The running fetch subscription; the fallback call replaces it, and getData and onDestroy
     * dispose it.
     */
    private var APIDisposable: Disposable? = null
    private var dialogError: android.app.AlertDialog? = null
    private var dialog: android.app.AlertDialog? = null
    /**
     * Built anew on each failed fallback with that error's message, so it stays null until the
     * first failure.
     */
    private var dialogFetch: android.app.AlertDialog? = null

    /**
     * Connectivity subscription, kept until onDestroy.
     */
    private var disposable: Disposable? = null

    /**
     * Day label ("EEE dd/MM") of the first event in the response, set on fetch success; tabs 0 and
     * 1 compare events against it rather than against the device date. Example: if the first event
     * falls on a Friday, "Live" and the first date tab only ever show Friday events.
     */
    private var dateTimeLive: String? = null
    /**
     * Read once from the "showEvents" preference and passed to every AdapterEvents that adapter
     * builds.
     */
    private var isClick = true
    private var adView: com.facebook.ads.AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE)
        isClick=preferences.getBoolean("showEvents",true)
        // Audience Network is initialized before facebookAds builds and loads the banner.
        com.facebook.ads.AudienceNetworkAds.initialize(this)
        facebookAds()

        // initial has to run before the subscription, because the connectivity callback shows
        // dialog and dialogError; without it the first callback would find them null and show
        // nothing.
        initial()

        // Every value emitted reruns this branch, so regaining a connection clears and refetches
        // the whole list. The state is compared by its string form.
        disposable = API.hasInternetConnection(this).subscribe {
            if("${it.state()}" == "CONNECTED"){
                dialogError?.dismiss()
                dialog?.show()
                getData()
            } else {
                Log.e("Message", "Sin Internet")
                dialog?.dismiss()
                dialogError?.show()
            }

        }

    }

    @SuppressLint("SetTextI18n")
    private fun initial (){
        title = resources.getString(R.string.activity_sports_events)
        listEvents = findViewById(R.id.rv_events)
        layoutManagerEvents = LinearLayoutManager(this)
        dialogError = SpotsDialog.Builder().setContext(this)
            .setMessage(resources.getString(R.string.dialog_title_no_internet))
            .setCancelable(true)
            .build()
        dialog = SpotsDialog.Builder().setContext(this)
            .setMessage(resources.getString(R.string.dialog_title_loading))
            .setCancelable(true)
            .build()

        // The reload button stays hidden until the fallback fetch fails.
        findViewById<Button>(R.id.reload_events).visibility = View.GONE

        // Reload calls getData directly, without showing the loading dialog, and hides itself
        // again.
        findViewById<Button>(R.id.reload_events).setOnClickListener {
            dialogFetch?.dismiss()
            getData()
            findViewById<Button>(R.id.reload_events).visibility = View.GONE
        }

    }

    private fun facebookAds() {
        val preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE)
        // The placement id comes from preferences, with a fixed fallback when the key is absent.
        val bannerIdFB= preferences.getString("bannerFB","YOUR_FB_BANNER_PLACEMENT_ID")
        adView = com.facebook.ads.AdView(this, bannerIdFB, com.facebook.ads.AdSize.BANNER_HEIGHT_50)
        // Add the ad view to your activity layout
        findViewById<LinearLayout>(R.id.linear_layout_events).addView(adView, 0)

        // Request an ad
        adView?.loadAd()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }


    /**
     * Turns an epoch-milliseconds string into a day label such as "Fri 14/06" in the device locale
     * and time zone. Any failure, such as a non-numeric string, returns the input unchanged. The
     * label has no year, so the same day and month in two different years give equal labels.
     */
    @SuppressLint("SimpleDateFormat")
    private fun formatDateTime(dateTime: String): String{
        return try {
            Log.e("msg", "fecha $dateTime")
            val format = SimpleDateFormat("EEE dd/MM")
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = dateTime.toLong()
            Log.e("msg", "fecha convertida ${calendar.time}")
            return format.format(calendar.time)

        } catch (e: Exception) {
            Log.e("msg","${e.cause} ${e.message} ${dateTime}")
            return dateTime
        }

    }

    /**
     * True when the event falls on the day labelled day and starts more than ten minutes after
     * now. Both times go through a "dd/MM/yy HH:mm:ss" format and parse, which drops milliseconds.
     * Example: event at 20:00 and now 19:45 gives a diff of -15 minutes, so true; at 19:55 the
     * diff is -5, so false.
     */
    @SuppressLint("SimpleDateFormat")
    @RequiresApi(Build.VERSION_CODES.O)
    private fun isToday(day: String, event: String): Boolean {
        var result = false
        if (day == formatDateTime(event) )
        {
            //fecha actual
            val format = SimpleDateFormat("dd/MM/yy HH:mm:ss")
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = event.toLong()
            val eventDate = format.parse(format.format(calendar.time))
            val now = format.parse(format.format(Date()))
            val diff = now.time - eventDate.time

            // toMinutes truncates toward zero, so a diff of -10 min 50 s becomes -10 and does not
            // count as more than ten minutes ahead.
            val diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff)

            if(diffMinutes < -10){
                result = true
            }

        }
        return result
    }

    /**
     * Same day check with the opposite time test: true when the event starts within ten minutes or
     * has already started at any earlier time that day. For events on the matching day, isLive and
     * isToday always give opposite results; for any other day both are false.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    @SuppressLint("SimpleDateFormat")
    private fun isLive(day: String, event: String): Boolean {
        var result = false
        if (day == formatDateTime(event))
        {
            //fecha actual
            val format = SimpleDateFormat("dd/MM/yy HH:mm:ss")
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = event.toLong()
            val eventDate = format.parse(format.format(calendar.time))
            val now = format.parse(format.format(Date()))
            val diff = now.time - eventDate.time

            val diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff)

            if (diffMinutes < -10) {
                result = false
            }
            else if(diffMinutes >= -10){
                result = true
            }
        }
        return result
    }

    /**
     * Loads the list named json on the IO scheduler and handles the result on the main thread,
     * where the tabs and the events list are changed. Any error, a parse error included, hands
     * over to fetchEventsPastebin with the second name, so the tabs are only built by whichever
     * call succeeds.
     */
    private fun fetchEvents(json: String, jsonPastebin: String) {
        APIDisposable = service.getAllEvents(json)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ events ->
                var dateLast = ""
                var count = 1
                events.forEach{
                    Log.e("msg","fecha before ${it.dateTime} ${it.dateTime}")

                    val dateTime = formatDateTime(it.dateTime.toString())

                    // Builds at most five tabs. The first date adds the "Live" tab and that day's
                    // tab 1, and sets dateTimeLive. Each later distinct date adds its own tab.
                    if (dateLast != dateTime && count <= 5) {
                        // The first date raises count twice, from 1 to 3, so later dates use
                        // counts 3, 4 and 5: three date tabs after Live and the first day. Each
                        // date is only compared with the previous event's date.
                        if (count==1){
                            dateTimeLive = dateTime
                            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("Live"))
                            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(dateTime))
                            dateLast = dateTime
                            count++
                        } else {
                            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(dateTime))
                            dateLast = dateTime
                        }
                        count++
                    }

                    // Every event is copied into the shared list, whether or not its date opened a
                    // tab.
                    this.events.add(EventObject(it.country,
                        it.dateTime,
                        it.localTeam,
                        it.localTeamBadge,
                        it.localTeamShort,
                        it.visitTeam,
                        it.visitTeamBadge,
                        it.visitTeamShort,
                        it.sport,
                        it.titleLiga,
                        it.titleStreaming,
                        it.url,
                        it.url2,
                        it.url3,
                        it.id,
                        it.m3u8,
                        it.m3u82,
                        it.m3u83,
                        it.m3u84,
                        it.m3u8UserAgent,
                        it.m3u82UserAgent,
                        it.m3u83UserAgent,
                        it.m3u84UserAgent,
                        it.video,
                        it.video2,
                        it.videoUserAgent,
                        it.video2UserAgent,
                        it.videoKey,
                        it.video2Key,
                        it.logoLeague,
                        it.iframe,
                        it.iframe2,
                        it.iframe3,
                        it.iframe4,
                        it.iframe5))
                }
                // Called once all events and tabs are in place, since selecting tab 0 there
                // filters the complete list.
                listTabs(this)


            }, {

                Log.e("msg","${it.message} $jsonPastebin call to fetchEventsPasteBin ")
                fetchEventsPastebin(jsonPastebin)

            })
    }

    /**
     * Fallback fetch that builds tabs and events the same way as fetchEvents. Its failure ends the
     * chain: the loading dialog is replaced by one showing the error message, and the reload
     * button appears.
     */
    private fun fetchEventsPastebin(name: String) {
        APIDisposable = servicePastebin.getAllEvents(name)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ events ->
                var dateLast = ""
                var count = 1
                events.forEach{
                    val dateTime = formatDateTime(it.dateTime.toString())


                    if (dateLast != dateTime && count <= 5) {
                        if (count==1){
                            dateTimeLive = dateTime
                            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText("Live"))
                            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(dateTime))
                            dateLast = dateTime
                            count++
                        } else {
                            findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().setText(dateTime))
                            dateLast = dateTime
                        }
                        count++
                    }

                    this.events.add(EventObject(it.country,
                        it.dateTime,
                        it.localTeam,
                        it.localTeamBadge,
                        it.localTeamShort,
                        it.visitTeam,
                        it.visitTeamBadge,
                        it.visitTeamShort,
                        it.sport,
                        it.titleLiga,
                        it.titleStreaming,
                        it.url,
                        it.url2,
                        it.url3,
                        it.id,
                        it.m3u8,
                        it.m3u82,
                        it.m3u83,
                        it.m3u84,
                        it.m3u8UserAgent,
                        it.m3u82UserAgent,
                        it.m3u83UserAgent,
                        it.m3u84UserAgent,
                        it.video,
                        it.video2,
                        it.videoUserAgent,
                        it.video2UserAgent,
                        it.videoKey,
                        it.video2Key,
                        it.logoLeague,
                        it.iframe,
                        it.iframe2,
                        it.iframe3,
                        it.iframe4,
                        it.iframe5))
                }
                listTabs(this)


            }, {

                Log.e("msg","${it.message} ${name}")
                Log.e("msg","Error -> $it ${it.message} ${it.cause}")
                dialog?.dismiss()
                dialogFetch = SpotsDialog.Builder().setContext(this)
                    .setMessage(it.message)
                    .setCancelable(true)
                    .build()
                dialogFetch?.show()
                findViewById<Button>(R.id.reload_events).visibility = View.VISIBLE
            })
    }


    /**
     * Preference values that are absent, null or empty fall back to the built-in names.
     */
    private fun getData() {
        val prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE)
        var json = prefs.getString("json","eventos.json")
        var jsonPastebin = prefs.getString("jsonPastebin","cTREtGLV")
        if (json.isNullOrEmpty()) json="eventos.json"
        if (jsonPastebin.isNullOrEmpty()) jsonPastebin="cTREtGLV"

        // State from an earlier fetch is cleared first, because both success paths only append
        // events and tabs.
        events.clear()
        findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        // A fetch still running would add its events and tabs as well.
        APIDisposable?.dispose()
        // The try only catches exceptions thrown while building the call; errors of the call
        // itself reach the subscription's error handler.
        try {

            fetchEvents(json, jsonPastebin)

        }catch (e: Exception){
            Log.e("msg","${e} ${e.message} ${e.cause}")
        }

    }

    /**
     * Binds the list for one tab: position 0 shows live events, position 1 upcoming events of
     * dateTimeLive's day, and later positions events whose label equals the tab text. A new
     * AdapterEvents is built on each call, and the loading dialog is dismissed in every branch.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun adapter(tabPosition: Int, tabDate: String, mContext: Activity){
        Log.e("error","adapter")
        if (tabPosition==0) {
            // dateTimeLive!! holds here because tabs only exist after a success path has set it;
            // an event with a null dateTime throws. With two or more live events the order is
            // reversed, and a single one is passed as is.
            var eventsToday = events.filter { isLive(dateTimeLive!!, it.dateTime!!) }
            if (eventsToday.isNotEmpty()) {
                if (eventsToday.size == 1) {
                    adapterEvents =AdapterEvents(ArrayList(eventsToday),mContext,true,isClick)
                    listEvents?.layoutManager = layoutManagerEvents
                    listEvents?.adapter = adapterEvents
                } else {
                    adapterEvents = AdapterEvents(ArrayList(eventsToday.reversed()),mContext,true,isClick)
                    listEvents?.layoutManager = layoutManagerEvents
                    listEvents?.adapter = adapterEvents
                }
            } else {
                adapterEvents = AdapterEvents(arrayListOf(),mContext,true,isClick)
                listEvents?.layoutManager = layoutManagerEvents
                listEvents?.adapter = adapterEvents
            }
            dialog?.dismiss()

        }
        else if (tabPosition == 1) {
            var eventsToday = events.filter { isToday(dateTimeLive!!, it.dateTime!!) }
            if (eventsToday.isNotEmpty()){
                adapterEvents =AdapterEvents(ArrayList(eventsToday),mContext,false,isClick)
                listEvents?.layoutManager = layoutManagerEvents
                listEvents?.adapter = adapterEvents
            } else {
                // With no upcoming events, tab 1 falls back to the live events, but only when
                // there are at least two; with exactly one it shows an empty list.
                eventsToday = events.filter { isLive(dateTimeLive!!, it.dateTime!!) }
                if (eventsToday.isNotEmpty() && eventsToday.size>1) {
                    adapterEvents = AdapterEvents(ArrayList(eventsToday.reversed()),mContext,true,isClick)
                    listEvents?.layoutManager = layoutManagerEvents
                    listEvents?.adapter = adapterEvents
                } else {
                    adapterEvents = AdapterEvents(arrayListOf(),mContext,false,isClick)
                    listEvents?.layoutManager = layoutManagerEvents
                    listEvents?.adapter = adapterEvents
                }

            }
            dialog?.dismiss()
        }
        else {
            // The tab text is a label made by formatDateTime, so the same function re-derives each
            // event's label to match it.
            val eventDay = events.filter { formatDateTime(it.dateTime!!) == tabDate }
            if (eventDay.isNotEmpty()){
                adapterEvents =AdapterEvents(ArrayList(eventDay),mContext,false,isClick)
                listEvents?.layoutManager = layoutManagerEvents
                listEvents?.adapter = adapterEvents
            }
            else {
                adapterEvents = AdapterEvents(arrayListOf(),mContext,false,isClick)
                listEvents?.layoutManager = layoutManagerEvents
                listEvents?.adapter = adapterEvents
            }
            dialog?.dismiss()
        }

    }

    /**
     * Registers the single tab listener that routes each selection to adapter with the tab's
     * position and text, then shows the first tab.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun listTabs(mContext: Activity) {
        Log.e("error","listTabs")
        // The listener from an earlier fetch is dropped, so a selection binds the list once.
        findViewById<TabLayout>(R.id.tabLayout).clearOnTabSelectedListeners()
        findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    @RequiresApi(Build.VERSION_CODES.O)
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                        Log.e("error","onTabReselected")
                        adapter(tab?.position!!,tab?.text.toString(),mContext)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        Log.e("error","onTabUnselected")
                    }
                    @RequiresApi(Build.VERSION_CODES.O)
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        Log.e("error","onTabSelected")
                        adapter(tab?.position!!,tab?.text.toString(),mContext)
                    }
                }
            )

        // Tab 0 was selected automatically when it was added to the empty TabLayout, so this call
        // arrives as onTabReselected, which is why that callback binds the list as well.
        findViewById<TabLayout>(R.id.tabLayout).selectTab(findViewById<TabLayout>(R.id.tabLayout).getTabAt(0))
    }

    /**
     * Reload takes the same path as a regained connection: hide the no-internet dialog, show
     * loading and refetch.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                super.onBackPressed()
            }
            R.id.action_reload -> {
                dialogError?.dismiss()
                dialog?.show()

                getData()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Dialogs are dismissed so none stays attached to the window. The connectivity and fetch
     * subscriptions go on until onDestroy, so a fetch that was running when the user left has
     * filled the list when they come back.
     */
    public override fun onStop() {
        dialog?.dismiss()
        dialogError?.dismiss()
        dialogFetch?.dismiss()
        super.onStop()
    }

    override fun onDestroy() {
        // Stops the connectivity stream and any running fetch, so no callback touches views after
        // destruction, then releases the banner.
        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
        if (APIDisposable != null) APIDisposable!!.dispose()
        if (adView != null) {
            adView?.destroy()
        }
        super.onDestroy()
    }



}
