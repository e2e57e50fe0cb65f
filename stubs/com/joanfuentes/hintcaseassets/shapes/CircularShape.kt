// Stand-in for HintCaseAssets' CircularShape: rings the target with a circle.
package com.joanfuentes.hintcaseassets.shapes

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.joanfuentes.hintcase.Shape

/**
 * The ring's radius is 0.75 of the target's longer side, so a 40 by 20 target gives 30.
 */
class CircularShape : Shape() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 6f; color = Color.WHITE }

    override fun draw(canvas: Canvas, target: Rect) {
        canvas.drawCircle(target.exactCenterX(), target.exactCenterY(), maxOf(target.width(), target.height()) * 0.75f, paint)
    }
}
