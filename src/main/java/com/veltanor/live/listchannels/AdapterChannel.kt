/*
 * Shows ChannelObject rows as RecyclerView cards; each card shows its channel name and country,
 * loads two pictures with Coil, and opens a player activity when tapped. The item's type string
 * picks the player: "m3u8" opens VideoPlayerM3u8 and "video" opens VideoPlayer, each given the
 * link, the adapter's myChannel as name, and the country as code.
 */
package com.veltanor.live.listchannels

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

import com.veltanor.live.R
import com.veltanor.live.VideoPlayer
import com.veltanor.live.VideoPlayerM3u8

@Suppress("DEPRECATION")
class AdapterChannel(
    private var items: List<ChannelObject>,
    private var mContext: Context,
    private var image: String,
    private var myChannel: String): RecyclerView.Adapter<AdapterChannel.ViewHolder>(){
    /**
     * Finds each row view once per inflated layout; findViewById gives null for an id absent from
     * the layout, so binding uses safe calls.
     */
    class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        var countryChannel: TextView? = view.findViewById(R.id.country_list_channels)
        var channel: TextView? = view.findViewById(R.id.title_list_channels)
        var image: ImageView? = view.findViewById(R.id.image_list_channels)
        var card: CardView? = view.findViewById(R.id.card_list_channels)
        var imageChannel: ImageView? = view.findViewById(R.id.image_channel)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_channels, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount() = items.size
    override fun onBindViewHolder(h: ViewHolder, position: Int) {
        val item = items[position]
        h.channel?.text = item.channel
        h.countryChannel?.text = item.country


        h.image?.run {
            // The picture URL comes from the item, so it differs per position.
            val image = item.image
            Coil.imageLoader(context).execute(LoadRequestBuilder(context)
                .apply {
                    data(image)
                    target(this@run)
                }.build())
        }
        h.imageChannel?.run {
            // ImageView has no image member, so this reads the adapter's image property, and every
            // row loads that same picture.
            val image = image
            Coil.imageLoader(context).execute(LoadRequestBuilder(context)
                .apply {
                    data(image)
                    target(this@run)
                }.build())
        }

        h.card?.setOnClickListener{
            // A type other than these two strings makes the tap do nothing.
            if(item.type == "m3u8"){
                val intent = Intent(mContext, VideoPlayerM3u8::class.java)
                intent.putExtra("link", item.link)
                // The name extra is the adapter-wide myChannel, not this item's channel.
                intent.putExtra("name", myChannel)
                intent.putExtra("code", item.country )
                mContext.startActivity(intent)
            }

            if(item.type == "video"){
                val intent = Intent(mContext, VideoPlayer::class.java)
                intent.putExtra("link", item.link)
                intent.putExtra("name", myChannel)
                intent.putExtra("code", item.country )
                mContext.startActivity(intent)
            }
        }
    }

}
