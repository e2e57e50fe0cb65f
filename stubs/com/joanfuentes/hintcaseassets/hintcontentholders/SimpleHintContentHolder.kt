// Stand-in for HintCaseAssets' SimpleHintContentHolder and its Builder: a title (optional) and a
// text, each in its text appearance style, inside the given margins.
package com.joanfuentes.hintcaseassets.hintcontentholders

import android.content.Context
import android.support.v4.widget.TextViewCompat
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.joanfuentes.hintcase.HintContentHolder

/**
 * A resource id of 0 counts as unset: a 0 title or text adds no TextView, a 0 margin pads nothing
 * and a 0 style is not applied.
 */
class SimpleHintContentHolder private constructor(private val b: Builder) : HintContentHolder() {
    override fun createView(parent: ViewGroup): View = LinearLayout(b.context).apply {
        orientation = LinearLayout.VERTICAL
        val res = b.context.resources
        val m = b.margins.map { if (it == 0) 0 else res.getDimensionPixelSize(it) }
        setPadding(m[0], m[1], m[2], m[3])
        listOf(b.title to b.titleStyle, b.text to b.textStyle).filter { it.first != 0 }.forEach { (text, style) ->
            addView(TextView(b.context).apply { if (style != 0) TextViewCompat.setTextAppearance(this, style); setText(text) })
        }
    }

    class Builder(internal val context: Context) {
        internal var title = 0; internal var text = 0; internal var titleStyle = 0; internal var textStyle = 0
        internal var margins = listOf(0, 0, 0, 0)

        fun setContentTitle(resId: Int) = apply { title = resId }
        fun setContentText(resId: Int) = apply { text = resId }
        fun setTitleStyle(resId: Int) = apply { titleStyle = resId }
        fun setContentStyle(resId: Int) = apply { textStyle = resId }
        fun setMarginByResourcesId(left: Int, top: Int, right: Int, bottom: Int) = apply { margins = listOf(left, top, right, bottom) }
        fun build() = SimpleHintContentHolder(this)
    }
}
