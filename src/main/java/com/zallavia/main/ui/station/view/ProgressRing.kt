/*
 * Draws a ring gauge: setProgress clamps a percentage that onDraw turns into an arc from the top,
 * and the colour setters restyle the paints. setRunDash and setCenterRun set flags that
 * updateAnimation reads to start or cancel one shared looping animator. Its phase runs from 0 to 1
 * every 1.5 s and moves both the dash offset and the centre dot. The animator is cancelled when
 * the view leaves the window.
 */
package com.zallavia.main.ui.station.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.blankj.utilcode.util.SizeUtils

/**
 * A device's power ring: a filled disc, a track with the progress arc in the ring colour, an
 * optional turning dashed outer ring (device running) and an optional dot running through the
 * centre (energy flowing in or out).
 */
class ProgressRing : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    private val stroke = SizeUtils.dp2px(6f).toFloat()
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; strokeCap = Paint.Cap.ROUND }
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; color = Color.parseColor("#E6E9F0") }
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F2F4F8") }
    private val dashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke / 3 }
    private var progress = 0
    private var runDash = false
    private var centerRun = false
    private var centerUp = true
    private var phase = 0f
    /**
     * One animator serves both effects; each frame stores the fraction in phase and redraws.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { phase = it.animatedValue as Float; invalidate() }
    }

    fun setProgress(progress: Int) {
        // Out-of-range values are clamped, so 130 draws a full ring and -5 an empty one.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    fun setRingColor(color: Int) {
        ringPaint.color = color
        dashPaint.color = color
        invalidate()
    }

    fun setCircleBgColor(color: Int) {
        bgPaint.color = color
        invalidate()
    }

    fun setRunDash(run: Boolean) {
        runDash = run
        updateAnimation()
    }

    /** direction true: the dot runs upwards (into the device), false: downwards. */
    fun setCenterRun(run: Boolean, direction: Boolean) {
        centerRun = run
        centerUp = direction
        updateAnimation()
    }

    private fun updateAnimation() {
        if (runDash || centerRun) {
            // The isStarted check stops a second effect from starting the loop again while the
            // first already runs it.
            if (!animator.isStarted) animator.start()
        } else {
            animator.cancel()
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // Two stroke widths of margin leave room for the outer dashed ring at r + 1.2 strokes;
        // e.g. a 200 px square view with 18 px strokes gives r = 100 - 36 = 64.
        val r = minOf(cx, cy) - stroke * 2
        // In a view too small for any radius, nothing is drawn.
        if (r <= 0) return
        canvas.drawCircle(cx, cy, r - stroke, bgPaint)
        val oval = RectF(cx - r, cy - r, cx + r, cy + r)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // The arc starts at -90°, the top, and sweeps clockwise, so progress 25 sweeps 90°.
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, ringPaint)
        if (runDash) {
            val outer = r + stroke * 1.2f
            // Shifting the dash phase by up to two strokes, one dash plus one gap, makes the
            // dashes seem to turn smoothly as phase loops.
            dashPaint.pathEffect = DashPathEffect(floatArrayOf(stroke, stroke), phase * stroke * 2)
            canvas.drawCircle(cx, cy, outer, dashPaint)
        }
        if (centerRun) {
            // The dot travels from cy + r/2 to cy - r/2 when centerUp is true, and the other way
            // otherwise.
            val t = if (centerUp) 1 - phase else phase
            canvas.drawCircle(cx, cy - r / 2 + r * t, stroke / 2, ringPaint.apply { style = Paint.Style.FILL })
            // ringPaint is shared with the progress arc, so its style goes back to STROKE after
            // the filled dot.
            ringPaint.style = Paint.Style.STROKE
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling here stops the loop from redrawing a view that is no longer shown.
        animator.cancel()
        super.onDetachedFromWindow()
    }
}
