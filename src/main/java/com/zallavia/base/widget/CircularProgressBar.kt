/*
 * Draws a light gray full circle as the track and a rounded blue arc over it, whose sweep is the
 * progress share of 360 degrees. setProgress clamps the value and asks for a redraw.
 */
package com.zallavia.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100.
 */
class CircularProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var progress = 0f
    private val stroke = resources.displayMetrics.density * 6
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; color = Color.LTGRAY }
    private val bar = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = stroke; strokeCap = Paint.Cap.ROUND; color = Color.parseColor("#40A4D6")
    }
    private val oval = RectF()

    fun setProgress(progress: Float) {
        // Values are clamped into 0..100, so 130 draws a full ring and -5 draws an empty one.
        this.progress = progress.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is subtracted so the stroke's outer edge stays inside the view. For example,
        // a 200x150 view with a 12px stroke gives size 138 and the oval (31, 6, 169, 144).
        val size = minOf(width, height) - stroke
        oval.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        canvas.drawArc(oval, 0f, 360f, false, track)
        // The arc starts at -90 degrees, which is the top; a progress of 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, bar)
    }
}
