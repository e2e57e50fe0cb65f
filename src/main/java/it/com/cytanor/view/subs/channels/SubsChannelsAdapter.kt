/*
 * Backs the channel list: it holds the current channels, inflates one row per item and binds each
 * row's round image and title, forwarding taps to the Listener supplied by the activity.
 */
package it.com.cytanor.view.subs.channels

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import it.com.cytanor.R
import it.com.cytanor.common.GlideCircleTransform
import it.com.cytanor.domain.dto.Channel

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_subs_channels_item.*

class SubsChannelsAdapter(private val listener: Listener) : RecyclerView.Adapter<SubsChannelsAdapter.ViewHolder>() {

    private var channels = listOf<Channel>()

    // Replaces the whole list and redraws every row without diffing, so even an unchanged list
    // rebinds all rows.
    fun setChannels(channels: List<Channel>) {
        this.channels = channels
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_subs_channels_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = channels.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(channels[position])
    }

    interface Listener {
        fun onChannelClick(channel: Channel)
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Images skip the disk cache and load at 150 by 150 pixels with a circular transform. The
         * click listener is set again on each bind, so a recycled row reports the channel it
         * currently shows.
         */
        fun bind(channel: Channel) {
            val context: Context = itemView.context
            Glide.with(context).load(channel.imageUrl).diskCacheStrategy(DiskCacheStrategy.NONE).transform(GlideCircleTransform(context)).override(150, 150).into(channelPhoto)
            channelTitle.text = channel.title
            itemView.setOnClickListener { listener.onChannelClick(channel) }
        }
    }
}
