/*
 * Shows a fixed list of movie records as grid cells, loading each poster with Coil and turning a
 * tap into either a browser launch or an in-app player launch. onCreateViewHolder inflates one
 * cell layout, the ViewHolder looks up its image and card views once, and onBindViewHolder fills
 * them for the item at that position. Each tap logs a select-content analytics event before it
 * navigates. The list is only read by index here, so the item count is the size of the list passed
 * in.
 */
package com.veltanor.live.movies

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.LoadRequestBuilder

import com.veltanor.live.R
import com.veltanor.live.VideoPlayer
import com.google.firebase.analytics.FirebaseAnalytics
import com.mopub.common.util.Intents

class AdapterMovies (private val items: List<MoviesObject>, private val mContext: Context): RecyclerView.Adapter<AdapterMovies.ViewHolder>()
{

    /**
     * Created once per adapter from the given context and shared by every click listener it sets.
     */
    private var firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_movies, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(h: ViewHolder, position: Int) {

        val item = items[position]

        // The views are nullable because findViewById finds nothing when the layout lacks the id;
        // the image load and the click listener are then skipped.
        h.image?.let {
            Coil.imageLoader(it.context).execute(
                LoadRequestBuilder(it.context)
                    .data(item.image)
                    .target(it)
                    .build()
            )
        }

        // The listener captures this bind's item, so when a recycled cell is bound again its new
        // listener replaces the old one.
        h.card?.setOnClickListener {

            val bundle = Bundle()
            // ITEM_ID is the same fixed label for every movie; only ITEM_NAME carries the title.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Pelicula")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Viendo ${item.title}")
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

            // Only type "iframe" goes to the external page; any other type goes to VideoPlayer.
            if (item.type == "iframe")
            {

                // NO_WRAP keeps the Base64 text on one line, so no newline lands in the query. For
                // example, the link bytes of "ab" become "YWI=".
                val encodedLink = Base64.encodeToString(item.link.toByteArray(), Base64.NO_WRAP)
                val urlHtml = "http://media-portal.example/show?id=$encodedLink"

                Log.e("Message", urlHtml)

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlHtml))
                // The chooser asks the user to pick a browser on every tap instead of using a
                // default.
                val chooser = Intent.createChooser(intent, "Choose Your Browser")

                // The check uses the plain intent, not the chooser; if nothing can handle the URL,
                // the tap only logs the analytics event.
                if (intent.resolveActivity(mContext.packageManager) != null)
                {
                    Intents.startActivity(mContext, chooser)
                }

            }
            else
            {
                // The player gets the raw link under the "link" extra, without the Base64 step
                // used above.
                mContext.startActivity(Intent(mContext, VideoPlayer::class.java).putExtra("link", item.link))
            }

        }

    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {

        var image: ImageView? = null
        var card: CardView? = null

        init {
            image = view.findViewById(R.id.image_list_movies)
            card = view.findViewById(R.id.card_list_movies)
        }

    }

}
