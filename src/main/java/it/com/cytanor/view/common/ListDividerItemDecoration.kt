/*
 * Paints one divider drawable beneath every visible list row, after the rows are drawn, spanning
 * the list's width inside its padding.
 */
package it.com.cytanor.view.common

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView

class ListDividerItemDecoration(private val dividerItem: Drawable): RecyclerView.ItemDecoration() {

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // Top sits just past the child's bottom margin: bottom 200, margin 8 and a 2px
            // drawable give bounds from 208 to 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + dividerItem.intrinsicHeight

            dividerItem.setBounds(left, top, right, bottom)
            dividerItem.draw(c)
        }
    }
}
