/*
 * Shows a list of FAQ entries, each as a numbered question with an answer that a tap on the row
 * shows or hides.
 */
package it.com.cytanor.view.faq

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.com.cytanor.R
import it.com.cytanor.domain.dto.Faq
import kotlinx.android.extensions.LayoutContainer

class FaqAdapter : RecyclerView.Adapter<FaqAdapter.ViewHolder>() {

    private var faqList = emptyList<Faq>()

    /**
     * Keeps the given list reference as it is and redraws every row.
     */
    fun setFaqList(faqList: List<Faq>) {
        this.faqList = faqList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_faq_item, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {

        return faqList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(faqList[position])
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(faq: Faq) {

            val question = containerView.findViewById<TextView>(R.id.faqQuestion)
            // Numbering comes from adapterPosition + 1, so the first entry is 1, passed with the
            // question into the x_order_title format.
            question.text = itemView.context.getString(R.string.x_order_title, adapterPosition + 1, faq.question)

            val answer = containerView.findViewById<TextView>(R.id.faqAnswer)
            val lineSeparator = System.getProperty("line.separator")
            // Turns each literal backslash-n pair in the stored text into the system line
            // separator, so stored text a\nb shows on two lines.
            answer.text = faq.answer.replace("\\n", lineSeparator)

            // Each tap flips the answer between VISIBLE and GONE; GONE also frees its space in the
            // row.
            itemView.setOnClickListener {
                containerView.findViewById<TextView>(R.id.faqAnswer).visibility =
                        if (containerView.findViewById<TextView>(R.id.faqAnswer).visibility == View.VISIBLE)
                            View.GONE else View.VISIBLE
            }
        }
    }
}
