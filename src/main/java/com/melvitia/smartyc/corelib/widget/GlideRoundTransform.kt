/*
 * This is a Glide bitmap transformation that center-crops to the requested size and then rounds
 * the corners. Its cache key and its equality depend only on the radius, so Glide treats any two
 * instances with the same radius as one transformation.
 */
package com.melvitia.smartyc.corelib.widget

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops the picture to the target size and rounds its corners by [radius] pixels.
 */
class GlideRoundTransform(private val radius: Int) : BitmapTransformation() {

    /**
     * Cropping first makes the rounded corners fall on the final output edges rather than on the
     * source picture.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
            TransformationUtils.roundedCorners(pool,
                    TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("GlideRoundTransform$radius".toByteArray())
    }

    override fun equals(other: Any?) = other is GlideRoundTransform && other.radius == radius

    override fun hashCode() = "GlideRoundTransform$radius".hashCode()
}
