/*
 * Shows the rules in a RecyclerView, one row per rule with its position number and description.
 * setRules replaces the whole list and redraws every row. Each holder looks up its two text views
 * again on every bind.
 */
package it.com.cytanor.view.rules

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.com.cytanor.R
import it.com.cytanor.domain.dto.Rule
import kotlinx.android.extensions.LayoutContainer

class RulesAdapter : RecyclerView.Adapter<RulesAdapter.ViewHolder>() {

    private var rules: List<Rule> = emptyList()

    fun setRules(rules: List<Rule>) {
        this.rules = rules;
        notifyDataSetChanged();
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RulesAdapter.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.fragment_rules_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return rules.size
    }

    override fun onBindViewHolder(holder: RulesAdapter.ViewHolder, position: Int) {
        holder.bind(rules[position])
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(rule: Rule) {
            // The number comes from the adapter position plus one, so the first row shows 1
            // regardless of the rule's own data.
            containerView.findViewById<TextView>(R.id.ruleNumber).text = itemView.context.getString(R.string.x_order, adapterPosition + 1)
            // Literal backslash-n sequences in the stored text become the platform line separator,
            // so a description breaks across lines.
            containerView.findViewById<TextView>(R.id.ruleDescription).text = rule.description.replace("\\n", System.getProperty("line.separator")!!)
        }
    }
}
