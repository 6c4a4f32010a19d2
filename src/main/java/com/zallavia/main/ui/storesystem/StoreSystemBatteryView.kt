/*
 * Draws a vertical battery gauge split into ten cells: a rounded background, a gradient fill whose
 * top follows currentPower rounded to the nearest ten, ten arrow bitmaps that pulse in opacity,
 * nine white divider lines and an overlay on the filled part. onMeasure sizes the view and
 * rebuilds both gradient shaders from the measured height, so onDraw relies on it having run.
 * setPower, setOutput and setChargeIconViewVisible change state and redraw. The arrow pulse is a
 * self-reposting Runnable that setArrayRun starts and stops.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.ConvertUtils
import com.hjq.demo.R
import kotlin.math.min

class StoreSystemBatteryView : View {


    /**
     * Arrow drawn in each cell while arrayGoUp is true; downImage is drawn otherwise.
     */
    val upImage = ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(
            resources,
            R.drawable.img_bdq_jiankong_chuneng_jiantou,
            null
        )
    )
    var downImage = ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(
            resources,
            R.drawable.img_bdq_jiankong_chuneng_jiantou_xia,
            null
        )
    )

    /**
     * 当前电量
     */
    var currentPower = 0

    /**
     * Alpha starts at 0, so the arrows stay invisible until mArrayRunnable raises it; only this
     * paint's alpha changes during the pulse.
     */
    val arrayPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        alpha = 0
    }

    val whitePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    val bgPaint = Paint().apply {
        color = resources.getColor(R.color.text_color_black_dfe5ee)
        style = Paint.Style.FILL
    }

    var colorStart = resources.getColor(R.color.kh_battery_green)
    var colorEnd = resources.getColor(R.color.kh_battery_green_30)
    /**
     * Holds the two color values as they were at construction, so later assignments to colorStart
     * or colorEnd reach neither this array nor the shader built from it.
     */
    val colors = intArrayOf(colorStart, colorEnd)
    val position = floatArrayOf(0f, 1.0f)
    val offsetColorStart = resources.getColor(R.color.kh_battery_offset_green_90)
    val offsetColorEnd = resources.getColor(R.color.kh_battery_offset_green_30)
    var offsetColor = intArrayOf(offsetColorStart, offsetColorEnd)
    var offsetPosition = floatArrayOf(0f, 1.0f)

    var valuePaint = Paint()
    var offSetValuePaint = Paint()

    /**
     * arrayAlpha is the current arrow opacity, arrayRevert tells mArrayRunnable whether it is
     * fading out, and arrayGoUp picks upImage or downImage.
     */
    var arrayAlpha = 0
    var arrayRevert = false
    var arrayGoUp = true
    private var isArrayRun = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        // 获取宽度测量规格中的大小


        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        // 获取高度测量规格中的模式
        var heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        // 获取高度测量规格中的大小

        when (widthSpecMode) {
            // With no bound from the parent the size defaults to 66 by 124 pixels; AT_MOST takes
            // the smaller of the default and the limit, and EXACTLY keeps the given size.
            MeasureSpec.AT_MOST -> widthSpecSize = min(66, widthSpecSize)
            MeasureSpec.EXACTLY -> {
            }
            else -> widthSpecSize = 66
        }


        when (heightSpecMode) {
            MeasureSpec.AT_MOST -> heightSpecSize = min(124, heightSpecSize)
            MeasureSpec.EXACTLY -> {
            }
            else -> heightSpecSize = 124
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize)

        // Gradient runs from the bottom edge (colorStart) to the top (colorEnd) over the measured
        // height, so it is rebuilt on every measure.
        valuePaint.shader = LinearGradient(
            0f,
            heightSpecSize.toFloat(),
            0f,
            0f,
            colors,
            position,
            Shader.TileMode.CLAMP
        )

        // Null positions spread the two overlay colors evenly along the same bottom-to-top line.
        offSetValuePaint.shader = LinearGradient(
            0f,
            heightSpecSize.toFloat(),
            0f,
            0f,
            offsetColor,
            null,
            Shader.TileMode.CLAMP
        )
        // 使用 LinearGradient 设置画笔的渐变。
        // 例如，LinearGradient(0f, h.toFloat(), 0f, 0f, colors, position, Shader.TileMode.CLAMP) 创建了一个从下到上渐变的着色器。起始点是 (0f, h) 颜色是 colorStart，结束点是 (0f, 0f) 颜色是 colorEnd。
    }


    /**
     * Draws in layer order: background, fill, arrows, grid lines, then the overlay from scaleY
     * down to 12 times the height, so the overlay's bottom corners fall outside the view and only
     * its top corners show rounded.
     */
    override fun onDraw(canvas: Canvas){
        super.onDraw(canvas)

        //背景
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), 10f, 10f, bgPaint)
        //当前电量
        val cellH = height / 10f
        // Power is rounded to whole cells: for 47, 47 / 10 = 4 and the remainder 7 ≥ 5 adds one,
        // so 5 cells fill and scaleY = (10 - 5) × cellH, which is 62 at a height of 124; power 100
        // gives scaleY 0, a full gauge.
        val currentPowerRatio = currentPower / 10
        val scaleY =
            ((10 - (currentPowerRatio + if (currentPower % 10 >= 5) 1 else 0)) * cellH)

        canvas.drawRoundRect(
            0f,
            scaleY,
            width.toFloat(),
            height.toFloat(),
            10f,
            10f,
            valuePaint
        )

        //箭头
        if (isArrayRun) {
            for (i in 0 until 10) {
                // Each arrow is centred horizontally and in the middle of cell i, so all ten are
                // drawn whatever the current power.
                val arrayLeft = width / 2f - upImage.width / 2
                val arrayTop: Float =
                    i * cellH + cellH / 2f - upImage.height / 2f

                if (arrayGoUp)
                    canvas?.drawBitmap(
                        upImage,
                        arrayLeft,
                        arrayTop,
                        arrayPaint
                    ) else {
                    canvas?.drawBitmap(
                        downImage,
                        arrayLeft,
                        arrayTop,
                        arrayPaint
                    )
                }
            }
        }

        //格子
        for (i in 1..< 10) {
            // Lines at cellH, 2×cellH … 9×cellH mark the cell borders; they are drawn after the
            // fill and arrows so they lie on top of them.
            canvas?.drawLine(0f, i * cellH, width.toFloat(), i * cellH, whitePaint)
        }
        //覆盖
        canvas?.drawRoundRect(
            0f,
            scaleY,
            width.toFloat(),
            height * 12f,
            10f,// 圆角的半径
            10f,
            offSetValuePaint
        )
    }

    fun setPower(power: Int) {
        this.currentPower = power
        invalidate()
    }

    /**
     * Discharging (output) points the arrows down, charging points them up.
     */
    fun setOutput(isOutput: Boolean) {
        // Keeps the current running state and changes only the direction.
        setArrayRun(isArrayRun, !isOutput)
    }

    /**
     * Shows or hides the flowing arrows.
     */
    fun setChargeIconViewVisible(visible: Boolean) {
        // Keeps the current direction and only starts or stops the pulse.
        setArrayRun(visible, arrayGoUp)
    }

    fun isArrayRun(): Boolean {
        return isArrayRun
    }


    /**
     * Only sets the flag: it neither posts nor removes mArrayRunnable and does not redraw, so
     * setting false stops a running pulse only at its next tick.
     */
    fun setArrayRun(isRun: Boolean) {
        isArrayRun = isRun
    }


    fun setArrayRun(isRun: Boolean, isGoUp: Boolean) {
        // Returns early when neither value differs. startArrayRun runs before isArrayRun is
        // updated because it reads the old value to avoid posting a second runnable while one is
        // already running.
        if (isRun == isArrayRun && isGoUp == arrayGoUp) return

        arrayGoUp = isGoUp
        startArrayRun(isRun)
        isArrayRun = isRun
        invalidate()
    }

    /**
     * Blends each RGB channel linearly, e.g. red 0 to 200 at progress 0.5 gives 100; alpha is not
     * carried, so the result is opaque.
     */
    fun getColor(startColor: Int, endColor: Int, progress: Float): Int {
        val sr = Color.red(startColor)
        val sg = Color.green(startColor)
        val sb = Color.blue(startColor)

        val er = Color.red(endColor)
        val eg = Color.green(endColor)
        val eb = Color.blue(endColor)

        val r = sr + (er - sr) * progress
        val g = sg + (eg - sg) * progress
        val b = sb + (eb - sb) * progress

        return Color.rgb(r.toInt(), g.toInt(), b.toInt())
    }


    private val mArrayRunnable = object : Runnable {
        override fun run() {
            // The pulse ends by not reposting once isArrayRun is false.
            if (!isArrayRun()) {
                removeCallbacks(this)
                return
            }
            if (!arrayRevert) {
                // 255 * 72 / 1000 is integer math and equals 18, so alpha climbs 0, 18 … 234 in 13
                // ticks, reverses at ≥225 and falls back to exactly 0 in 13 more; at 100 ms per
                // tick one cycle takes about 2.6 seconds.
                arrayAlpha += 255 * 72 / 1000
            } else {
                arrayAlpha -= 255 * 72 / 1000
            }

            if (arrayAlpha >= 225) {
                arrayRevert = true
            }

            if (arrayAlpha <= 0) {
                arrayRevert = false
            }
            arrayPaint.alpha = arrayAlpha
            invalidate()
            this@StoreSystemBatteryView.postDelayed(this, 100)
        }
    }

    fun startArrayRun(run: Boolean) {
        if (run) {
            if (!isArrayRun) {
                post(mArrayRunnable)
            }
        } else {
            // Stopping resets opacity to 0 and redraws, so the arrows vanish at once instead of
            // freezing at their last alpha.
            arrayAlpha = 0
            arrayPaint.alpha = arrayAlpha
            invalidate()
            removeCallbacks(mArrayRunnable)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the pending tick so the runnable stops reposting after the view leaves the window.
        removeCallbacks(mArrayRunnable)
    }

}
