/*
 * Shows categories as checkable rows, where row 0 is a "select all" entry, and keeps the checked
 * category ids in one set. The host reads and writes that set through selectedCategories. Clicking
 * row 0 fills or clears the set and redraws every row. Clicking any other row toggles that row's
 * id and redraws only row 0, so its checkbox keeps matching the set.
 */
package it.com.cytanor.view.channel.discover.interests

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.common.collect.Iterables

import it.com.cytanor.R
import it.com.cytanor.domain.dto.Category

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.dialog_fragment_channel_interests_item.*

class ChannelInterestsAdapter : RecyclerView.Adapter<ChannelInterestsAdapter.ViewHolder>() {
    private var categories: List<Category>? = null
    // The getter hands out this same set, so callers see later clicks without reading it again.
    private var userInterests: MutableSet<Int>? = HashSet()

    var selectedCategories: Set<Int>?
        get() {
            return userInterests
        }
        set(selectedIds) {
            // Copies the ids, so later changes to the caller's set do not reach the adapter; a
            // null argument throws.
            userInterests = HashSet(selectedIds!!)
        }

    fun setCategories(categories: List<Category>) {
        this.categories = categories
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.dialog_fragment_channel_interests_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only reached when getItemCount is above zero, which means categories is non-null.
        val category = categories!![position]
        holder.bind(category)
    }

    override fun getItemCount(): Int {
        return if (categories != null)
            categories!!.size
        else
            0
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(category: Category) {
            // The first row is the "select all" entry
            if (adapterPosition == 0) {
                // Checked when the count of selected ids equals the real categories, that is the
                // list size minus the select-all row; e.g. 5 rows with 4 ids selected means
                // checked.
                selectedCheckBox.isChecked = userInterests!!.size == categories!!.size - 1
            }
            else {
                selectedCheckBox.isChecked = isCategorySelected(category)
            }
            selectedCheckBox.text = category.name

            itemView.setOnClickListener {
                if (adapterPosition == 0) {
                    selectedCheckBox.isChecked = !selectedCheckBox.isChecked
                    if (selectedCheckBox.isChecked) {
                        // Starts at 1 to skip the select-all row, whose id is 0.
                        for (i in 1 until categories!!.size) {
                            userInterests!!.add(categories!![i].categoryId)
                        }
                    } else {
                        userInterests!!.clear()
                    }

                    // Every row's checkbox depends on the set, so all rows are redrawn.
                    this@ChannelInterestsAdapter.notifyDataSetChanged()
                } else {
                    if (userInterests!!.contains(category.categoryId)) {
                        userInterests!!.remove(category.categoryId)
                        selectedCheckBox.isChecked = false
                    } else {
                        userInterests!!.add(category.categoryId)
                        selectedCheckBox.isChecked = true
                    }

                    // Row 0 is redrawn so its checked state is recomputed from the new set size.
                    this@ChannelInterestsAdapter.notifyItemChanged(0)
                }
            }
        }

        private fun isCategorySelected(category: Category): Boolean {
            // A linear search gives the match index, or -1 when there is no match.
            return Iterables.indexOf(userInterests!!, { selectedId -> selectedId == category.categoryId }) > -1
        }

    }
}
