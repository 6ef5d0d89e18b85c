/*
 * Turns a list of event objects into RecyclerView rows, one card per event, showing teams, badges,
 * league, country flag, sport icon and start time. Each bind reads one EventObject, fills the
 * row's views and starts image loads through Coil. When a stream title holds two names split by "
 * VS " or " - ", getLocal and getVisit extract them and they replace the team names; otherwise the
 * raw title is shown. The constructor flags decide whether the live badge is styled as live and
 * whether tapping a card opens EventActivity with every stream field of that event.
 */
package com.veltanor.live.events

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.LoadRequestBuilder

import com.veltanor.live.CountryFlags
import com.veltanor.live.R
import com.veltanor.live.event.EventActivity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Takes the event list, a Context used for resources and for starting EventActivity, and two
 * flags. The list is read by position, so any change to it must be followed by the adapter's
 * notify calls before the next bind.
 */
class AdapterEvents (private val items: ArrayList<EventObject>, private var mContext: Context, isLive: Boolean, private var isClick: Boolean) : RecyclerView.Adapter<AdapterEvents.ViewHolder>() {
    /**
     * Copied from the constructor's isLive in init and read on every bind to choose how the live
     * badge is styled.
     */
    private var islive = false

    /**
     * Every view is looked up once per inflated row and held as nullable, because findViewById
     * returns null when the layout lacks that id. Each bind checks the field before use, so a
     * missing view is skipped rather than crashing.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var live: TextView? = view.findViewById(R.id.events_live)
        var localTeam: TextView? = view.findViewById(R.id.events_localTeam)
        var visitTeam: TextView? = view.findViewById(R.id.events_visitTeam)
        var titleStreaming: TextView? = view.findViewById(R.id.events_titleStreaming)
        var dateTime: TextView? = view.findViewById(R.id.events_dateTime)
        var localTeamBadge: ImageView? = view.findViewById(R.id.events_localTeamBadge)
        var visitTeamBadge: ImageView? = view.findViewById(R.id.events_visitTeamBadge)
        var logoLeague: ImageView? = view.findViewById(R.id.events_logoLeague)
        var sport: ImageView? = view.findViewById(R.id.events_sport)
        var country: TextView? = view.findViewById(R.id.events_country)
        var titleLiga: TextView? = view.findViewById(R.id.events_titleLiga)
        var card: CardView? = view.findViewById(R.id.card_item_events)
    }

    init {
        islive = isLive
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; passing parent still
     * lets the row's layout params resolve against the list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_events, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Rows are recycled, so every view whose state differs between events is set again on each
     * bind. Nothing is carried over from the previous item except where a branch below leaves a
     * view untouched.
     */
    override fun onBindViewHolder(h: ViewHolder, position: Int) {
        val item = items[position]
        // The badge is first hidden and then made visible in both branches below. In live mode its
        // existing text and color are kept; otherwise it is blanked and recolored with the
        // secondary variant color.
        h.live?.visibility = View.GONE
        if (islive) {
            h.live?.visibility = View.VISIBLE
        } else {
            h.live?.visibility = View.VISIBLE
            h.live?.setBackgroundColor(mContext.resources.getColor(R.color.design_default_color_secondary_variant))
            h.live?.text = ""
        }

        // Hidden by default; it is shown only when the stream title cannot be split into two team
        // names.
        h.titleStreaming?.visibility = View.GONE
        // The flag text is built from the event's country code by CountryFlags.
        h.country?.text = CountryFlags.getCountryFlagByCountryCode(item.country)
        h.titleLiga?.text = item.titleLiga
        h.localTeam?.text = item.localTeam
        h.visitTeam?.text = item.visitTeam

        // Coil loads the badge asynchronously into the ImageView. Whatever item.localTeamBadge
        // holds is handed to Coil as the request data.
        if (h.localTeamBadge != null) {
            Coil.imageLoader(h.localTeamBadge!!.context).execute(
                LoadRequestBuilder(h.localTeamBadge!!.context)
                    .data(item.localTeamBadge)
                    .target(h.localTeamBadge!!)
                    .build())
        }

        if (h.visitTeamBadge != null) {
            Coil.imageLoader(h.visitTeamBadge!!.context).execute(
                LoadRequestBuilder(h.visitTeamBadge!!.context)
                    .data(item.visitTeamBadge)
                    .target(h.visitTeamBadge!!)
                    .build())
        }
        // The league logo loads the same way as the team badges, from the item's logoLeague value.
        if (h.logoLeague != null) {
            Coil.imageLoader(h.logoLeague!!.context).execute(
                LoadRequestBuilder(h.logoLeague!!.context)
                    .data(item.logoLeague)
                    .target(h.logoLeague!!)
                    .build())
        }

        // Split the stream title into team names, first on " VS ", then on " - "
        if (item.titleStreaming != "") {
            // Both halves are needed. For example, "Real Madrid VS Barcelona" gives "Real Madrid"
            // and "Barcelona", and these overwrite the team names set above.
            val local = getLocal(item.titleStreaming!!, " VS ")
            val visit = getVisit(item.titleStreaming!!, " VS ")
            // If either half is empty, because the separator is missing or begins the title, the "
            // VS " split is dropped and " - " is tried next.
            if (local != "" && visit != "") {
                h.localTeam?.text = local
                h.visitTeam?.text = visit
            } else {
                val local2 = getLocal(item.titleStreaming!!, " - ")
                val visit2 = getVisit(item.titleStreaming!!, " - ")
                if (local2 != "" && visit2 != "") {
                    h.localTeam?.text = local2
                    h.visitTeam?.text = visit2
                } else {
                    // Neither separator produced two names, so the full title is shown in its own
                    // view and the team names from the item stay as they are.
                    h.titleStreaming?.visibility = View.VISIBLE
                    h.titleStreaming?.text = item.titleStreaming
                }
            }
        }

        // The item's dateTime string is read as epoch milliseconds. A null or non-numeric value
        // throws from formatDate.
        h.dateTime?.text = formatDate(item.dateTime)
        // A recycled row may have hidden the icon for an unknown sport.
        h.sport?.visibility = View.VISIBLE
        // Matching is exact and case-sensitive, so "soccer" falls to the else branch and hides the
        // icon. Every known sport loads a bundled drawable through Coil into the same ImageView.
        when (item.sport) {
            "Soccer" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.soccer)
                            .target(h.sport!!)
                            .build())
                }
            }
            "Tennis" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.tennis)
                            .target(h.sport!!)
                            .build())
                }

            }
            "Baseball" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.baseball)
                            .target(h.sport!!)
                            .build())
                }

            }
            "Basketball" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.basketball)
                            .target(h.sport!!)
                            .build())
                }

            }
            "Fighting" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.fighting)
                            .target(h.sport!!)
                            .build())
                }

            }
            "Golf" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.golf)
                            .target(h.sport!!)
                            .build())
                }

            }
            "Motorsport" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.motorsport)
                            .target(h.sport!!)
                            .build())
                }

            }
            "Horse" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.horse)
                            .target(h.sport!!)
                            .build())
                }

            }
            "Rugby" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.rugby)
                            .target(h.sport!!)
                            .build())
                }

            }
            "Ice Hockey" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.ice_hockey)
                            .target(h.sport!!)
                            .build())
                }

            }
            "Bicycle" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.bicycle)
                            .target(h.sport!!)
                            .build())
                }

            }
            "American Football" -> {
                if (h.sport != null) {
                    Coil.imageLoader(h.sport!!.context).execute(
                        LoadRequestBuilder(h.sport!!.context)
                            .data(R.drawable.american_football)
                            .target(h.sport!!)
                            .build())
                }

            }
            // Unknown or missing sport: hide the icon
            else -> h.sport?.visibility = View.GONE
        }

        // These requests are issued after the badge loads above, so for these motorsport series
        // the same two ImageViews receive the series logo instead of the item's badges. Any other
        // league leaves the badges as loaded from the item.
        when(item.titleLiga){
            "MotoGP" -> {
                if (h.localTeamBadge != null) {
                    Coil.imageLoader(h.localTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.localTeamBadge!!.context)
                            .data(R.drawable.moto_gp)
                            .target(h.localTeamBadge!!)
                            .build())
                }

                if (h.visitTeamBadge != null) {
                    Coil.imageLoader(h.visitTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.visitTeamBadge!!.context)
                            .data(R.drawable.moto_gp)
                            .target(h.visitTeamBadge!!)
                            .build())
                }
            }
            "Formula 1" -> {
                if (h.localTeamBadge != null) {
                    Coil.imageLoader(h.localTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.localTeamBadge!!.context)
                            .data(R.drawable.f1)
                            .target(h.localTeamBadge!!)
                            .build())
                }

                if (h.visitTeamBadge != null) {
                    Coil.imageLoader(h.visitTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.visitTeamBadge!!.context)
                            .data(R.drawable.f1)
                            .target(h.visitTeamBadge!!)
                            .build())
                }
            }
            "Formula 2" -> {
                if (h.localTeamBadge != null) {
                    Coil.imageLoader(h.localTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.localTeamBadge!!.context)
                            .data(R.drawable.f2)
                            .target(h.localTeamBadge!!)
                            .build())
                }

                if (h.visitTeamBadge != null) {
                    Coil.imageLoader(h.visitTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.visitTeamBadge!!.context)
                            .data(R.drawable.f2)
                            .target(h.visitTeamBadge!!)
                            .build())
                }
            }
            "Formula 3" -> {
                if (h.localTeamBadge != null) {
                    Coil.imageLoader(h.localTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.localTeamBadge!!.context)
                            .data(R.drawable.f3)
                            .target(h.localTeamBadge!!)
                            .build())
                }

                if (h.visitTeamBadge != null) {
                    Coil.imageLoader(h.visitTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.visitTeamBadge!!.context)
                            .data(R.drawable.f3)
                            .target(h.visitTeamBadge!!)
                            .build())
                }
            }
            "Moto2" -> {
                if (h.localTeamBadge != null) {
                    Coil.imageLoader(h.localTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.localTeamBadge!!.context)
                            .data(R.drawable.moto2)
                            .target(h.localTeamBadge!!)
                            .build())
                }

                if (h.visitTeamBadge != null) {
                    Coil.imageLoader(h.visitTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.visitTeamBadge!!.context)
                            .data(R.drawable.moto2)
                            .target(h.visitTeamBadge!!)
                            .build())
                }
            }
            "Moto3" -> {
                if (h.localTeamBadge != null) {
                    Coil.imageLoader(h.localTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.localTeamBadge!!.context)
                            .data(R.drawable.moto3)
                            .target(h.localTeamBadge!!)
                            .build())
                }

                if (h.visitTeamBadge != null) {
                    Coil.imageLoader(h.visitTeamBadge!!.context).execute(
                        LoadRequestBuilder(h.visitTeamBadge!!.context)
                            .data(R.drawable.moto3)
                            .target(h.visitTeamBadge!!)
                            .build())
                }
            }
        }

        // Only when the adapter was built with isClick true does the card get a click listener.
        // The listener captures this bind's item, so a tap opens the event shown at bind time.
        if(isClick){
            // Each extra uses the property name as its key, so the receiving screen must read
            // exactly these strings. Renaming a key on one side breaks the hand-off.
            h.card?.setOnClickListener { v: View? ->
                val intent = Intent(mContext, EventActivity::class.java)
                intent.putExtra("url", item.url)
                intent.putExtra("url2", item.url2)
                intent.putExtra("url3", item.url3)
                intent.putExtra("m3u8", item.m3u8)
                intent.putExtra("m3u82", item.m3u82)
                intent.putExtra("m3u83", item.m3u83)
                intent.putExtra("m3u84", item.m3u84)
                intent.putExtra("m3u8UserAgent", item.m3u8UserAgent)
                intent.putExtra("m3u82UserAgent", item.m3u82UserAgent)
                intent.putExtra("m3u83UserAgent", item.m3u83UserAgent)
                intent.putExtra("m3u84UserAgent", item.m3u84UserAgent)
                intent.putExtra("video", item.video)
                intent.putExtra("video2", item.video2)
                intent.putExtra("videoUserAgent", item.videoUserAgent)
                intent.putExtra("video2UserAgent", item.video2UserAgent)
                intent.putExtra("videoKey", item.videoKey)
                intent.putExtra("video2Key", item.video2Key)
                // Team names are passed from the item, not from the split stream title shown in
                // the row.
                intent.putExtra("localTeam", item.localTeam)
                intent.putExtra("visitTeam", item.visitTeam)
                intent.putExtra("titleStreaming", item.titleStreaming)
                intent.putExtra("dateTime", item.dateTime)
                intent.putExtra("localTeamBadge", item.localTeamBadge)
                intent.putExtra("titleLiga", item.titleLiga)
                intent.putExtra("visitTeamBadge", item.visitTeamBadge)
                intent.putExtra("id", item.id)
                intent.putExtra("iframe", item.iframe)
                intent.putExtra("iframe2", item.iframe2)
                intent.putExtra("iframe3", item.iframe3)
                intent.putExtra("iframe4", item.iframe4)
                intent.putExtra("iframe5", item.iframe5)
                // Launched through the Context given to the constructor rather than through the
                // clicked view's context.
                mContext.startActivity(intent)
            }
        }
    }

    // dateTime holds epoch milliseconds as a string
    private fun formatDate(dateTime: String?): String? {
        // The 12-hour pattern with an AM/PM marker uses the default locale and time zone. For
        // example, 0 ms shows "12:00 AM" on a device set to UTC.
        val formatter = SimpleDateFormat("hh:mm aa")
        val calendar = Calendar.getInstance()
        // Calendar adds nothing beyond Date here; the formatter renders the same instant. toLong
        // throws NumberFormatException on non-digit input.
        calendar.time = Date(dateTime!!.toLong())
        return formatter.format(calendar.time)
    }

    // Text before the separator, without a leading space; "" if the separator is absent or at the start
    private fun getLocal(string: String, search: String): String? {
        // The title is upper-cased before searching, so the upper-case " VS " also matches "vs" or
        // "Vs" in the title. The index found is then used on the original string.
        val index = string.toUpperCase().indexOf(search)
        // A separator at index 0 would leave no left-hand name, so it is treated like a missing
        // one.
        if(index <= 0){
            return ""
        }else{
            val beforeSeparator = string.substring(0, index)
            // index is at least 1 here, so taking the first character is always in range. Example:
            // " Lakers - Celtics" gives index 7, and the leading space is dropped to give
            // "Lakers".
            val firstChar = beforeSeparator.substring(0, 1)
            if(firstChar == " "){
                return string.substring(1, index)
            }else{
                return beforeSeparator
            }
        }
    }
    // Text after the separator, skipping one extra space for the four-character " VS "
    private fun getVisit(string: String, search: String): String? {
        // The search matches getLocal's, so the two calls agree on which separator occurrence
        // splits the title.
        val index = string.toUpperCase().indexOf(search)
        if(index <= 0){
            return ""
        }else{
            // Skipping 3 characters clears " - " exactly. For " VS " it stops on the trailing
            // space. Example: "Real Madrid VS Barcelona" has index 11, so index 14 yields "
            // Barcelona", and the space check moves to 15, giving "Barcelona".
            val afterSeparator = string.substring(index + 3, string.length)
            // take(1) is "" when the separator ends the title.
            val firstChar = afterSeparator.take(1)
            // After " - " the text usually starts with the name. In " Lakers - Celtics", index 7
            // plus 3 is 10, which already gives "Celtics", so this branch is not taken.
            if(firstChar == " "){
                return string.substring(index + 4, string.length)
            }else{
                return afterSeparator
            }
        }
    }
}
