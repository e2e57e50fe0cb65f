/*
 * Adapter for the subscriber list, holding an optional list of users in which a null entry stands
 * for a trailing "loading" row. setSubs replaces the whole list, while showLoading and hideLoading
 * add and remove that sentinel at the end. getItemViewType maps null to the loading layout, and
 * only real users are bound. Clicks are passed to the Listener supplied by the activity.
 */
package it.com.cytanor.view.channel.subs

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import it.com.cytanor.R
import it.com.cytanor.common.DateFormatter
import it.com.cytanor.common.GlideCircleTransform
import it.com.cytanor.domain.dto.User
import it.com.cytanor.view.common.LoadingViewHolder

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_channel_subs_item.*

class ChannelSubsAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Null until setSubs is first called. Until then getItemCount reports 0 and the list is empty.
    private var subs: MutableList<User?>? = null

    private val VIEW_TYPE_ITEM = 1
    private val VIEW_TYPE_LOADING = 0

    fun setSubs(subs: List<User>) {
        // Copies into a mutable list so the loading sentinel can later be appended without
        // touching the caller's list.
        this.subs = subs.toMutableList()
        notifyDataSetChanged()
    }

    fun showLoading() {
        subs!!.add(null)
        // With 20 users, the null goes in at index 20, the size becomes 21, and position 20 is
        // notified.
        notifyItemInserted(subs!!.size - 1)
    }

    fun hideLoading() {
        if (subs != null) {
            // Removes the last entry and notifies its old position: with size 21, index 20 is
            // removed, the size drops to 20, and position 20 is notified.
            subs!!.removeAt(subs!!.size - 1)
            notifyItemRemoved(subs!!.size)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (subs!![position] == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return if (viewType == VIEW_TYPE_ITEM) {
            val itemView = inflater.inflate(R.layout.activity_channel_subs_item, parent, false)
            ViewHolder(itemView)
        } else {
            val itemView = inflater.inflate(R.layout.view_loading_item, parent, false)
            LoadingViewHolder(itemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // Loading holders need no binding. For a ViewHolder the entry is never null because
            // nulls map to the loading type.
            holder.bind(subs!![position]!!)
        }
    }

    override fun getItemCount(): Int {
        return subs?.size ?: 0
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(user: User) {
            itemView.context.let {
                Glide.with(it)
                        .load(user.photoUrl)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(GlideCircleTransform(it))
                        .override(150, 150)
                        .into(channelPhoto)

                channelTitle.text = user.name

                subscribedAt.text = it.getString(R.string.subscription_date,
                        DateFormatter(it).parseToString(user.subscribedAt!!.time, R.string.date_format_date_time))
            }

            // The listener is reset on every bind, so a recycled holder always reports the user it
            // currently shows.
            itemView.setOnClickListener { listener.onUserClick(user) }
        }
    }

    interface Listener {
        fun onUserClick(user: User)
    }
}
