// Stand-in for HintCase (HintCase, Shape, ShapeAnimator, HintContentHolder): a small working
// replacement. show() lays a dimmed overlay over the root view, marks the target with its shape
// and puts the hint block next to it (below a target in the upper half, above otherwise); a tap on
// the overlay hides it. Animators are accepted but nothing is animated.
package com.joanfuentes.hintcase

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class Shape { abstract fun draw(canvas: Canvas, target: Rect) }

abstract class ShapeAnimator

abstract class HintContentHolder { abstract fun createView(parent: ViewGroup): View }

class HintCase(private val rootView: View) {
    private var target: View? = null
    private var shape: Shape? = null
    private var hintBlock: HintContentHolder? = null
    /** The overlay while the hint shows, else null. */
    var view: View? = null
        private set

    fun setTarget(target: View, shape: Shape) = apply { this.target = target; this.shape = shape }
    fun setShapeAnimators(showAnimator: ShapeAnimator, hideAnimator: ShapeAnimator) = this
    fun setHintBlock(hintBlock: HintContentHolder) = apply { this.hintBlock = hintBlock }

    fun show() {
        val root = rootView as? ViewGroup ?: return
        hide()
        val rect = Rect()
        target?.let { t ->
            val at = IntArray(2).also { t.getLocationInWindow(it) }
            val rootAt = IntArray(2).also { root.getLocationInWindow(it) }
            rect.set(at[0] - rootAt[0], at[1] - rootAt[1], at[0] - rootAt[0] + t.width, at[1] - rootAt[1] + t.height)
        }
        val overlay = object : FrameLayout(root.context) {
            override fun dispatchDraw(canvas: Canvas) { shape?.draw(canvas, rect); super.dispatchDraw(canvas) }
        }
        overlay.setBackgroundColor(Color.argb(200, 0, 0, 0))
        overlay.setOnClickListener { hide() }
        hintBlock?.let { block ->
            val below = rect.centerY() < root.height / 2 || root.height == 0
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                if (below) Gravity.TOP else Gravity.BOTTOM)
            if (below) params.topMargin = rect.bottom else params.bottomMargin = root.height - rect.top
            overlay.addView(block.createView(overlay), params)
        }
        root.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view = overlay
    }

    fun hide() {
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
    }
}
