package it.com.cytanor.common

import android.content.Context
import jp.wasabeef.glide.transformations.CropCircleTransformation

/**
 * Crops the image to the largest centred circle.
 */
class GlideCircleTransform(context: Context?) : CropCircleTransformation(context)
