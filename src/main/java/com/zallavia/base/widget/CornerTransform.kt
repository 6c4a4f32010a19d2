/*
 * Center-crops the bitmap to the requested size, then paints it through a BitmapShader into a
 * pooled ARGB_8888 bitmap. It is painted first as a rounded rectangle and then as radius-sized
 * squares over the corners marked sharp. The flags are read when Glide runs the transform, so
 * setNeedCorner affects only later transforms. The flags are also part of the cache key.
 */
package com.zallavia.base.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation that crops the image to the view and rounds the chosen corners by [radius].
 */
class CornerTransform(context: Context, private val radius: Float) : BitmapTransformation() {

    /**
     * The order is leftTop, rightTop, leftBottom, rightBottom; all true rounds every corner.
     */
    private var corners = booleanArrayOf(true, true, true, true)

    fun setNeedCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        corners = booleanArrayOf(leftTop, rightTop, leftBottom, rightBottom)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // The shader ties the paint to the cropped image's pixels, so any shape drawn shows the
        // image at the same spot.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        val w = source.width.toFloat()
        val h = source.height.toFloat()
        canvas.drawRoundRect(RectF(0f, 0f, w, h), radius, radius, paint)
        // Square off the corners that stay sharp.
        if (!corners[0]) canvas.drawRect(0f, 0f, radius, radius, paint)
        // A square of side radius at each sharp corner repaints the area that the rounding
        // cleared. For example, width 300 with radius 20 fills x 280..300 and y 0..20.
        if (!corners[1]) canvas.drawRect(w - radius, 0f, w, radius, paint)
        if (!corners[2]) canvas.drawRect(0f, h - radius, radius, h, paint)
        if (!corners[3]) canvas.drawRect(w - radius, h - radius, w, h, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The radius and flags go into the key, for example "CornerTransform20.0true, true, false,
        // false", so different settings do not share cached bitmaps.
        messageDigest.update("CornerTransform$radius${corners.joinToString()}".toByteArray())
    }
}
