/*
 * Shows a list of channels in a RecyclerView, one card per channel with photo, title, category and
 * counts, and forwards taps on its four buttons to a Listener. setChannels swaps in the whole list
 * and redraws everything; until it is called, the list counts as empty. Each card is bound from
 * the channel at its position. A second layout, backed by LoadingViewHolder, is created when
 * getItemViewType reports the loading type.
 */
package it.com.cytanor.view.channel.my_channels

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import it.com.cytanor.R
import it.com.cytanor.domain.dto.Channel
import it.com.cytanor.view.common.LoadingViewHolder

import jp.wasabeef.glide.transformations.CropCircleTransformation

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.fragment_my_channels_item.*

/**
 * Adapter for Channels list.
 */
class MyChannelsAdapter(private val listener: Listener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Null until setChannels is called; getItemCount treats null as 0 items, while the other
    // lookups use !! and assume it is set.
    private var channels: List<Channel>? = null
    private var VIEW_TYPE_LOADING = 0
    private val VIEW_TYPE_ITEM = 1

    // Callbacks receive the Channel bound to the tapped card.
    interface Listener {
        fun onSubsClick(channel: Channel)
        fun onShareClick(channel: Channel)
        fun onEditClick(channel: Channel)
        fun onDeleteClick(channel: Channel)
    }

    fun setChannels(channels: List<Channel>) {
        this.channels = channels
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return if(channels!![position] == null) {
            VIEW_TYPE_LOADING
        } else {
            VIEW_TYPE_ITEM
        }
    }

    // Any view type other than VIEW_TYPE_ITEM inflates the loading layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if(viewType == VIEW_TYPE_ITEM) {
            val view = inflater.inflate(R.layout.fragment_my_channels_item, parent, false)
            return ViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.view_loading_item, parent, false)
            return LoadingViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading holders get no data; only channel cards are bound.
        if(holder is ViewHolder) {
            holder.bind(channels!![position])
        }
    }

    override fun getItemCount(): Int {
        return channels?.size ?: 0
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(channel: Channel) {
            val context = channelPhoto.context
            // TextUtils.isEmpty covers both null and empty URLs, and either one goes straight to
            // the placeholder.
            if(!TextUtils.isEmpty(channel.imageUrl)) {
                // Images are not stored in the disk cache, are cropped to a circle, are decoded at
                // 150x150, and fall back to the same placeholder when loading fails.
                Glide.with(context)
                        .load(channel.imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .bitmapTransform(CropCircleTransformation(context))
                        .error(R.drawable.img_no_image)
                        .override(150, 150)
                        .into(channelPhoto)
            } else {
                channelPhoto.setImageResource(R.drawable.img_no_image)
            }
            channelTitle.text = channel.title
            // category must be non-null here, or binding throws.
            channelCategory.text = channel.category!!.name
            subscribersQuantity.text = channel.numSubs.toString()
            viewsQuantity.text = channel.numViews.toString()
            // Listeners are set on every bind, so a recycled card reports the channel it currently
            // shows, not the one it was first created for.
            checkSubs.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.onSubsClick(channel)
                }
            })
            shareChannel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onShareClick(channel)
                }
            })
            editChannel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.onEditClick(channel)
                }
            })
            deleteChannel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.onDeleteClick(channel)
                }
            })
        }
    }

}
