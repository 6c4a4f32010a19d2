/*
 * Draws a round device icon: a white disc, a bitmap centred on it, a thin coloured ring over both
 * and, when enabled, a grey battery track with a green level arc. All geometry comes from fixed
 * dimension resources, with the centre at 25dp and the radius at 24dp, and none of it is derived
 * from the measured size. onMeasure makes the view 50dp square unless the parent gives an exact
 * size. setBitmap, setCircleColor and setDrawBatteryCircle each change drawing state and then call
 * invalidate, so onDraw repaints with the new values.
 */
package com.zallavia.main.ui.station.view.topology

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.ConvertUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R

class TopoIcon : View {

    /**
     * Stroke width of the ring drawn by mPaintInner, so with a 24dp radius the ring spans 23.5dp
     * to 24.5dp from the centre.
     */
    private val circleInnerWidth: Float = resources.getDimension(R.dimen.dp_1)
    /**
     * Radius shared by the white disc and the ring; with the centre at 25dp it leaves 1dp to the
     * edge of the default 50dp view.
     */
    private val circleRadioInner: Float = resources.getDimension(R.dimen.dp_24)
    /**
     * Centre (x, y) for every shape, fixed at 25dp on both axes; a larger exact size still draws
     * around this point, not the view's middle.
     */
    val mPosition: FloatArray by lazy {
        floatArrayOf(
            resources.getDimension(R.dimen.dp_25),
            resources.getDimension(R.dimen.dp_25)
        )
    }
    /**
     * Left and top of the bitmap so that it sits centred on mPosition; width / 2 is integer
     * division, so a 25px-wide bitmap shifts by 12px. It is computed once, on first draw, from the
     * bitmap present then, and setBitmap does not recompute it.
     */
    private val mIconPosition: FloatArray by lazy {
        floatArrayOf(
            mPosition[0] - bitmap.width / 2,
            mPosition[1] - bitmap.height / 2
        )
    }
    /**
     * Initial icon, replaced by setBitmap.
     */
    private var bitmap: Bitmap = ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(
            resources, R.drawable.img_tupuq_fadiangonglv, null
        )
    )

    private val mIconPaint: Paint by lazy { Paint().apply { isAntiAlias = true } }

    /**
     * Filled background behind the icon, so the parent's background does not show inside the ring.
     */
    private val mWhiteCirclePaint: Paint by lazy {
        //抗锯齿
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    /**
     * Ring paint; setCircleColor changes its colour in place, so later draws use the new colour.
     */
    private val mPaintInner: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_topo_color_gray_7a68ff, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    /**
     * Setting this or mBatterySocValue directly does not call invalidate; setDrawBatteryCircle
     * does.
     */
    var mShowBattery = false

    /**
     * Battery level as percent text, parsed only when the arc is drawn.
     */
    var mBatterySocValue: String = "0"
    fun setBitmap(@DrawableRes resId: Int) {
        this.bitmap = ConvertUtils.drawable2Bitmap(ResourcesCompat.getDrawable(resources, resId, null))
        invalidate()
    }

    /**
     * showBattery has a default but batterySocValue does not, so callers who skip the flag must
     * pass the value by name.
     */
    fun setDrawBatteryCircle(showBattery: Boolean = false, batterySocValue: String) {
        this.mShowBattery = showBattery
        this.mBatterySocValue = batterySocValue
        invalidate()
    }

    /**
     * With no argument the ring turns to the yellow colour resource, not back to the initial gray.
     */
    fun setCircleColor(@ColorRes colorId: Int = R.color.kh_topo_color_yellow_ffe86d) {
        mPaintInner.color = ResourcesCompat.getColor(resources, colorId, null)
        invalidate()
    }

    /**
     * The result of super.onMeasure is replaced; the suggested minimums reach the helpers but only
     * act as fallbacks.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSuggested = suggestedMinimumWidth
        val heightSuggested = suggestedMinimumHeight
        val widthSize = measureWidth(widthSuggested, widthMeasureSpec)
        val heightSize = measureHeight(heightSuggested, heightMeasureSpec)
        setMeasuredDimension(widthSize, heightSize)
    }

    /**
     * 绘制电池电量环
     */
    private fun drawBatteryCircle(canvas: Canvas?, batterySocValue: String) {
        // Both paints are created on each call, since this runs from onDraw.
        val strokeWith = resources.getDimension(R.dimen.dp_3)
        val paint = Paint()
        paint.color = resources.getColor(R.color.kh_topo_color_gray_bcc6d6)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWith
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND

        // The arc box is inset 6dp inside the 24dp radius, giving an 18dp arc radius, so the 3dp
        // stroke stays inside the ring.
        val rectF = RectF(
            mPosition[0] - circleRadioInner + resources.getDimension(R.dimen.dp_6),
            mPosition[1] - circleRadioInner + resources.getDimension(R.dimen.dp_6),
            mPosition[0] + circleRadioInner - resources.getDimension(R.dimen.dp_6),
            mPosition[1] + circleRadioInner - resources.getDimension(R.dimen.dp_6)
        )

        // The track starts at -80 degrees and sweeps 340, ending at -100, so a 20-degree gap is
        // left centred on the top.
        val maxAngle = 340f
        canvas?.drawArc(rectF, -80f, maxAngle, false, paint)

        // Maps percent to sweep: "50" gives 340 * 50 / 100 = 170 degrees; "150" gives 510, which
        // the next line caps at 340.
        val batterySocProgress = maxAngle * NumberUtil.parseFloat(batterySocValue) / 100

        val socProgress = if (batterySocProgress > maxAngle) maxAngle else batterySocProgress
        val paintValue = Paint()
        paintValue.color = resources.getColor(R.color.kh_topo_color_green_31d9b7)
        paintValue.style = Paint.Style.STROKE
        paintValue.strokeWidth = strokeWith
        paintValue.isAntiAlias = true
        paintValue.strokeCap = Paint.Cap.ROUND

        canvas?.drawArc(rectF, -80f, socProgress, false, paintValue)
    }

    /**
     * Draw order matters: the disc goes under the bitmap, the ring is stroked over its edges and
     * the battery arcs go on top of everything.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(mPosition[0], mPosition[1], circleRadioInner, mWhiteCirclePaint)
        canvas.drawBitmap(bitmap, mIconPosition[0], mIconPosition[1], mIconPaint)
        canvas.drawCircle(mPosition[0], mPosition[1], circleRadioInner, mPaintInner)
        if (mShowBattery) {
            drawBatteryCircle(canvas, mBatterySocValue)
        }
    }

    /**
     * UNSPECIFIED and AT_MOST both return 50dp, so an AT_MOST limit below 50dp is not respected;
     * EXACTLY uses the given size, and defaultWidth is returned only by the else branch.
     */
    private fun measureWidth(defaultWidth: Int, measureSpec: Int): Int {
        var result = defaultWidth
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        result = when (specMode) {
            MeasureSpec.UNSPECIFIED, MeasureSpec.AT_MOST -> resources.getDimension(R.dimen.dp_50)
                .toInt()
            MeasureSpec.EXACTLY -> specSize
            else -> defaultWidth
        }
        return result
    }

    /**
     * Same rule as measureWidth, so both sides are 50dp by default.
     */
    private fun measureHeight(defaultHeight: Int, measureSpec: Int): Int {
        var result = defaultHeight
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        result = when (specMode) {
            MeasureSpec.UNSPECIFIED, MeasureSpec.AT_MOST -> resources.getDimension(R.dimen.dp_50)
                .toInt()
            MeasureSpec.EXACTLY -> specSize
            else -> defaultHeight
        }
        return result
    }

}
