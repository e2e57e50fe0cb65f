/*
 * Wraps a loading row view as a RecyclerView holder, nothing more.
 */
package it.com.cytanor.view.common

import android.support.v7.widget.RecyclerView
import android.view.View

class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
