// Stand-in for glide-transformations' CropCircleTransformation(Context): a small working Glide 3
// transformation that crops the centre square of a bitmap to a circle.
package jp.wasabeef.glide.transformations

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

open class CropCircleTransformation(context: Context?) : BitmapTransformation(context) {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val size = minOf(toTransform.width, toTransform.height)
        val out = pool.get(size, size, Bitmap.Config.ARGB_8888) ?: Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(Matrix().apply { setTranslate(-(toTransform.width - size) / 2f, -(toTransform.height - size) / 2f) })
        }
        Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader })
        return out
    }

    /**
     * Glide's cache key here is the runtime class name, so each subclass gets its own; the
     * library's getId returns the fixed "CropCircleTransformation()".
     */
    override fun getId(): String = javaClass.name
}
