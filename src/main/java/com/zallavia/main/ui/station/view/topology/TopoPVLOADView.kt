/*
 * A custom View that draws a fixed topology diagram: a central device circle joined by straight
 * lines to three satellite circles, each with an icon and a title and value text pair. The PV
 * circle is on the left, the grid circle on the right, and the load circle sits below, between the
 * center and the grid. Positions are computed lazily from screen width and dimension resources,
 * paths and their PathMeasures are built in onSizeChanged, and onDraw paints fills, rings, icons,
 * texts, lines and moving dots in that order. Callers use setters for texts and show flags, and
 * start and stop methods that recolor a line and run an endless ValueAnimator whose listener moves
 * a glowing dot along it. The set*Run methods start self-reposting Runnables that step outer-ring
 * alpha. A start method called before onSizeChanged measures an empty path of length 0, so its dot
 * stays at its initial position.
 */
package com.zallavia.main.ui.station.view.topology

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.hjq.demo.R

//光伏 电网 负载自定义组合独立的
class TopoPVLOADView : View {

    /**
     * Only the one- and two-argument constructors exist, so the view can be created in code or
     * inflated from XML, but not with a default style attribute.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    //变量
    var isPVPlay = false //光伏动画flag/runnable
    /**
     * Each play flag is read by the matching breathing Runnable on every tick; setting it false
     * makes the next tick end without reposting itself.
     */
    var isGridPlay = false//电网
    var isLoadPlay = false//负载
    var isCenterPlay = false
    /**
     * Each revert flag holds its ring's pulse direction: false while alpha rises, true while it
     * falls; the Runnables flip it at the 150 and 0 bounds.
     */
    var PVrevert = false //透明度变化方向
    var Gridrevert = false
    var Loadrevert = false
    var CenterRevert = false
    /**
     * Current outer-ring alpha per circle, stepped by the Runnables and copied into the matching
     * outer Paint on each tick.
     */
    var PVOuterAlpha = 0 //透明度
    var GridOuterAlpha = 0
    var LoadOuterAlpha = 0
    var centerOuterAlpha = 0
    /**
     * Each show flag gates the circle, icon, texts, lines and dot of its part in onDraw; the
     * setters only redraw and do not stop a running line animation.
     */
    var PVShow: Boolean = true//控制动画和icon 刷新
        set(value) {
            field = value
            invalidate()
        }
    var GirdShow: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    var LoadShow: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Value strings are drawn exactly as given, with no formatting or unit added; the titles below
     * already carry the kW suffix.
     */
    var PVValue: String = "0.000"
    var GridValue: String = "0.000"
    var LoadValue: String = "0.000"
    var INVValue: String = "0.000"
    /**
     * Titles are resolved from string resources once at construction; the set*Title methods
     * replace them whole, so a replacement has to include its own unit text.
     */
    var PVTitle = context.resources.getString(R.string.流图_光伏) + "(kW)"
    var GridTitle = context.resources.getString(R.string.流图_电网) + "(kW)"
    var LoadTitle = context.resources.getString(R.string.流图_负载) + "(kW)"
    var INVTitle = context.resources.getString(R.string.逆变器) + "(kW)"

    //几何尺寸变量
    private val circleRadioInner = SizeUtils.dp2px(22f).toFloat()
    /**
     * The outer radius is the inner radius plus 10 raw pixels, not dp; at density 3 the inner
     * radius is 66 px and the outer one 76 px.
     */
    private val circleRadioOuter = SizeUtils.dp2px(22f).toFloat() + 10
    private val circleInnerWidth = SizeUtils.dp2px(1f).toFloat()
    /**
     * The outer stroke is 1dp plus 15 px, and the same value is reused as the radius of every
     * outer paint's RadialGradient.
     */
    private val circleOuterWidth = SizeUtils.dp2px(1f).toFloat() + 15
    /**
     * The center sits one outer radius left of screen middle, at the height of the dp_84
     * dimension; at 1080 px wide and density 3, x = 540 - 76 = 464. Every other position derives
     * from this array, so it is fixed on first access and does not follow later width changes.
     */
    val mCenterPosition: FloatArray by lazy {
        floatArrayOf(
            ScreenUtils.getScreenWidth() / 2f - circleRadioOuter * 1.0f,
            context.resources.getDimension(R.dimen.dp_84)
        )
    }
    /**
     * Opaque white fill drawn under each ring, so whatever lies behind a circle is covered before
     * its ring and icon are painted.
     */
    private val mWhiteCirclePaint: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }
    /**
     * Shared paint for all four icon bitmaps; it carries no color or shader, so the bitmaps are
     * drawn with their own pixels.
     */
    private val mIconPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    /**
     * Icons are turned into bitmaps once, when the view is constructed; later drawable changes do
     * not reach an existing view.
     */
    private val PVBitmap = ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.img_tupuq_fadiangonglv,
            null
        )
    )
    /**
     * Top-left corner that centers the icon on its circle; width / 2 is integer division, so an
     * odd bitmap width shifts the icon by half a pixel.
     */
    private val PVIconPosition: FloatArray by lazy {
        floatArrayOf(
            mPVPosition[0] - (PVBitmap.width / 2), mPVPosition[1] - (PVBitmap.height / 2)
        )
    }
    private val GridBitmap = ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.img_tupuq_dianwang,
            null
        )
    )
    /**
     * Same centering, applied to the grid icon on mGridPosition.
     */
    private val rtIconPosition: FloatArray by lazy {

        floatArrayOf(
            mGridPosition[0] - (GridBitmap.width / 2),
            mGridPosition[1] - (GridBitmap.height / 2)
        )
    }

    private val LoadBitmap = ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.img_tupuq_fuzai,
            null
        )
    )
    private val LoadIconPosition: FloatArray by lazy {
        floatArrayOf(
            mLoadPosition[0] - (LoadBitmap.width / 2),
            mLoadPosition[1] - (LoadBitmap.height / 2)
        )
    }

    private val centerBitmap = ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.img_tupuq_shebei,
            null
        )
    )
    /**
     * Centers the device icon on the center circle; like the other icon positions, it is fixed
     * once the lazy circle position is first read.
     */
    private val centerIconPosition: FloatArray by lazy {
        floatArrayOf(
            mCenterPosition[0] - (centerBitmap.width / 2),
            mCenterPosition[1] - (centerBitmap.height / 2)
        )
    }

    /**
     * The center ring stays blue at all times; unlike the satellite inner paints, no method
     * recolors it.
     */
    private val mCenterInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * The outer center ring starts fully transparent and shows only while mCenterRunnable raises
     * its alpha.
     */
    private val mCenterOuterPaint: Paint by lazy {
        Paint().apply {

            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth

            isAntiAlias = true
            alpha = 0
            // The gradient radius is the stroke width, far smaller than circleRadioOuter, so
            // MIRROR tiling repeats the transparent-to-gray band outward, and the ring takes
            // whatever color the repeated band has at its radius.
            shader = RadialGradient(
                mCenterPosition[0],
                mCenterPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(context.resources, R.color.transparent, null),

                ResourcesCompat.getColor(
                    context.resources,
                    R.color.kh_topo_color_gray_7a68ff,
                    null
                ),
                Shader.TileMode.MIRROR
            )
        }
    }

    //interface 内部interface
    interface OnCenterClickListener {
        /**
         * Called from onTouchEvent on ACTION_DOWN inside the center circle's square hit box.
         */
        fun onCenterClick()
    }

    /**
     * Nullable; without a listener, a touch on the center is still consumed but triggers nothing.
     */
    var mOnCenterClickListener: OnCenterClickListener? = null

    /*
   * Holder 分类 //PV rt load
   * mPVInnerPaint 内部圈 兼容传统 留 改颜色做
   * mPVOuterPaint 外圈动画layer
   * mPVPosition 位置
   * [x,y]3圈中线点
   * */
    private val mPVPosition: FloatArray by lazy {
        // The PV circle sits 61dp from the left screen edge, on the same horizontal line as the
        // center.
        floatArrayOf(SizeUtils.dp2px(61f).toFloat(), mCenterPosition[1])
    }
    /**
     * Starts gray; startLeftTopLineMove turns it yellow and stopLeftTopLineMove restores gray.
     */
    private val mPVInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Its alpha starts at 0 and is stepped by mLTRunnable; the PV start and stop methods reassign
     * its color.
     */
    private val mPVOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth

            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mPVPosition[0],
                mPVPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(context.resources, R.color.transparent, null),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.kh_neutral_color_black_909cbe,
                    null
                ),
                Shader.TileMode.MIRROR
            )
        }
    }


    /**
     * Mirrors the PV circle: 61dp from the right screen edge, at the center's y; at 1080 px and
     * density 3 that is x = 1080 - 183 = 897.
     */
    private val mGridPosition: FloatArray by lazy {
        floatArrayOf(
            ScreenUtils.getScreenWidth().toFloat() - SizeUtils.dp2px(61f),
            mCenterPosition[1]
        )
    }

    /**
     * Gray until startDotToGridLineMove recolors it purple; stopDotToGridLineMove restores gray.
     */
    private val mGridInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    private val mGridOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth

            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mGridPosition[0],
                mGridPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(context.resources, R.color.transparent, null),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.kh_neutral_color_black_909cbe,
                    null
                ),
                Shader.TileMode.MIRROR
            )


        }
    }
    private val mBatteryPosition: FloatArray by lazy {
        floatArrayOf(
            SizeUtils.dp2px(61f).toFloat(),
            height.toFloat() - SizeUtils.dp2px(61f)
        )
    }
    /**
     * Load x is the midpoint between center x and grid x, and y lies 52dp below the center line;
     * with the example numbers x = 464 + (897 - 464) / 2 = 680.5. The same x marks the junction
     * point on the center-to-grid line where the lines meet.
     */
    private val mLoadPosition: FloatArray by lazy {
        floatArrayOf(
            mCenterPosition[0] + (ScreenUtils.getScreenWidth()
                .toFloat() - SizeUtils.dp2px(61f) - mCenterPosition[0]) / 2f,
            mCenterPosition[1] + SizeUtils.dp2px(52f)
        )
    }
    /**
     * Turns load-blue in startLoadToDotLineMove and back to gray in stopRightBottomLineMove.
     */
    private val mLoadInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Its alpha is stepped by mRBRunnable, and the load start and stop methods reassign its color.
     */
    private val mLoadOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mLoadPosition[0],
                mLoadPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(context.resources, R.color.transparent, null),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.kh_neutral_color_black_909cbe,
                    null
                ),
                Shader.TileMode.MIRROR
            )

        }
    }

    //TXT
    private val mTextValuePaint: Paint by lazy {
        // Bold 15sp value text; its measured widths are used to center, left-align or right-align
        // values depending on the circle.
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_3c445e,
                null
            )
            textSize = context.resources.getDimension(R.dimen.sp_15)
            isAntiAlias = true
            isFakeBoldText = true
        }
    }
    /**
     * 12sp title text; each title sits above its value, with both above the circle for INV, PV and
     * grid and both below it for load.
     */
    private val mTextTitlePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_5a6484,
                null
            )
            textSize = context.resources.getDimension(R.dimen.sp_12)
            isAntiAlias = true
        }
    }
    //PATH
    private val mPVLinePaint: Paint by lazy {
        // Each line paint starts plain gray; its start method assigns a LinearGradient shader, and
        // its stop method clears the shader and resets the gray.
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }
    private val mCenterToDotLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }
    private val mDotToGridLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(1f).toFloat()
            isAntiAlias = true
        }

    }
    private val mLoadToDotLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }
    /**
     * Built by the init*Path methods during onSizeChanged, and drawn on every frame while their
     * part is shown.
     */
    val PVLinePath: Path = Path()
    /**
     * lateinit: assigned in the matching reset*Animation, which first runs from onSizeChanged or a
     * start method, and read by the animator's update listener.
     */
    private lateinit var PVLinePathMeasure: PathMeasure //pvline
    /**
     * Runs from the junction point leftwards to the right edge of the center circle.
     */
    val CenterToDotLinePath: Path = Path() //centerpoint toDot
    private lateinit var CenterToDotLinePathMeasure: PathMeasure
    /**
     * Runs from the same junction point rightwards to the left edge of the grid circle.
     */
    val DotToGridLinePath: Path = Path()
    private lateinit var DotToGridLinePathMeasure: PathMeasure
    /**
     * Runs from the top edge of the load circle straight up to the junction point.
     */
    val LoadToDotLinePath: Path = Path()
    private lateinit var LoadToDotLinePathMeasure: PathMeasure

    //动画
    private var mPVLineAnimation: ValueAnimator? =
        ValueAnimator.ofFloat(1f, 0f)//0f pvline while waiting
    /**
     * Placeholders with no listener, like the PV animator above; each reset*Animation cancels its
     * placeholder and replaces it with an animator spanning its path's length.
     */
    private var mCenterToDotLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private var mLoadToDotLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private var mDotToGridLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    /**
     * Written by PathMeasure.getPosTan on each animation frame and read by onDraw; each stays at
     * (0, 0) until its animation produces a frame.
     */
    private var mCurrentPVPosition: FloatArray = floatArrayOf(0f, 0f)
    private var mCurrentCenterToDotPosition: FloatArray = floatArrayOf(0f, 0f)
    private var mCurrentDotToGridPosition: FloatArray = floatArrayOf(0f, 0f)
    private var mCurrentLoadToDotPosition: FloatArray = floatArrayOf(0f, 0f)
    /**
     * Each dot paint starts at alpha 0, so its dot is invisible until a start method sets 255; the
     * stop methods set 0 again.
     */
    private var mPVDotPaint: Paint = Paint().apply {
        isAntiAlias = true
        alpha = 0
    }
    private var mCenterToDotDotPaint: Paint = Paint().apply {
        isAntiAlias = true
        alpha = 0
    }
    private var mDotToGridDotPaint: Paint = Paint().apply {
        isAntiAlias = true
        alpha = 0
    }
    private var mBatteryDotPaint: Paint = Paint().apply {
        isAntiAlias = true
        alpha = 0
    }
    private var mLoadDotPaint: Paint = Paint().apply {
        isAntiAlias = true
        alpha = 0
    }

    //ondraw部分
    override fun onDraw(canvas: Canvas) {
        // Draw order matters, since each layer paints over the previous: fills and rings, icons,
        // texts, lines, then dots. The center parts are drawn whatever the show flags say.
        super.onDraw(canvas)
        //此图白底，不需要background 叠层
        canvas.drawCircle(
            mCenterPosition[0],
            mCenterPosition[1],
            circleRadioInner,
            mWhiteCirclePaint
        )
        // Blue ring stroked over the white fill, at the same radius.
        canvas.drawCircle(
            mCenterPosition[0],
            mCenterPosition[1],
            circleRadioInner,
            mCenterInnerPaint
        )
        //补齐图例动画
        canvas.drawCircle(
            mCenterPosition[0],
            mCenterPosition[1],
            circleRadioOuter,
            mCenterOuterPaint
        )
        // Each satellite gets the same white fill and stroked ring, and both are skipped entirely
        // while its show flag is false.
        if (PVShow) {
            canvas.drawCircle(
                mPVPosition[0],
                mPVPosition[1],
                circleRadioInner,
                mWhiteCirclePaint
            )
            canvas.drawCircle(
                mPVPosition[0],
                mPVPosition[1],
                circleRadioInner,
                mPVInnerPaint
            )
        }
        if (GirdShow) {
            canvas.drawCircle(
                mGridPosition[0],
                mGridPosition[1],
                circleRadioInner,
                mWhiteCirclePaint
            )
            canvas.drawCircle(
                mGridPosition[0],
                mGridPosition[1],
                circleRadioInner,
                mGridInnerPaint
            )
        }

        if (LoadShow) {
            canvas.drawCircle(
                mLoadPosition[0],
                mLoadPosition[1],
                circleRadioInner,
                mWhiteCirclePaint
            )
            canvas.drawCircle(
                mLoadPosition[0],
                mLoadPosition[1],
                circleRadioInner,
                mLoadInnerPaint
            )
        }
        // Icons are drawn after every circle, so no white fill covers them.
        if (PVShow) {
            canvas.drawBitmap(
                PVBitmap,
                PVIconPosition[0],
                PVIconPosition[1],
                mIconPaint
            )
        }
        if (GirdShow) {
            canvas.drawBitmap(
                GridBitmap,
                rtIconPosition[0],
                rtIconPosition[1],
                mIconPaint
            )
        }
        if (LoadShow) {
            canvas.drawBitmap(
                LoadBitmap,
                LoadIconPosition[0],
                LoadIconPosition[1],
                mIconPaint
            )
        }
        canvas.drawBitmap(
            centerBitmap,
            centerIconPosition[0],
            centerIconPosition[1],
            mIconPaint
        )
        //文字部分
        mTextValuePaint.measureText(INVValue)
        // INV texts are centered on the center circle by their measured widths; the value baseline
        // sits dp_5 above the outer radius and the title baseline dp_24 above it.
        val tempTxtINV = mTextTitlePaint.measureText(INVTitle)
        canvas.drawText(
            INVValue,
            mCenterPosition[0] - mTextValuePaint.measureText(INVValue) / 2,
            mCenterPosition[1] - circleRadioOuter - context.resources.getDimension(R.dimen.dp_5),
            mTextValuePaint
        )
        canvas.drawText(
            INVTitle,
            mCenterPosition[0] - tempTxtINV / 2,
            mCenterPosition[1] - circleRadioOuter - context.resources.getDimension(R.dimen.dp_24),
            mTextTitlePaint
        )
        mTextValuePaint.measureText(PVValue)

        var tempTxt = Math.abs(mTextValuePaint.ascent() + mTextValuePaint.descent())
        if (PVShow) {
            // PV texts are not centered: both start at x - circleRadioInner, aligning left with
            // the circle's edge.
            canvas.drawText(
                PVValue,
                mPVPosition[0] - circleRadioInner,
                mPVPosition[1] - circleRadioOuter - context.resources.getDimension(R.dimen.dp_5),
                mTextValuePaint
            )
            tempTxt = mTextTitlePaint.measureText(PVTitle)
            canvas.drawText(
                PVTitle,
                mPVPosition[0] - circleRadioInner,
                mPVPosition[1] - circleRadioOuter - context.resources.getDimension(R.dimen.dp_24),
                mTextTitlePaint
            )
        }
        // Grid texts end at the circle's right edge, at x = centerX + r - textWidth, so a longer
        // value grows leftwards.
        if (GirdShow) {
            var tempValueWidth = mTextValuePaint.measureText(GridValue)
            var tempTitleWidth = mTextTitlePaint.measureText(GridTitle)
            canvas.drawText(
                GridValue,
                mGridPosition[0] + circleRadioInner - tempValueWidth,
                mGridPosition[1] - circleRadioOuter - context.resources.getDimension(R.dimen.dp_5),
                mTextValuePaint
            )
            canvas.drawText(
                GridTitle,
                mGridPosition[0] + circleRadioInner - tempTitleWidth,
                mGridPosition[1] - circleRadioOuter - context.resources.getDimension(R.dimen.dp_24),
                mTextTitlePaint
            )
        }
        // Load texts are centered below the circle: title at dp_15 and value at dp_34 beyond the
        // outer radius.
        if (LoadShow) {
            val tempValueWidth = mTextValuePaint.measureText(LoadValue)
            val tempTitleWidth = mTextTitlePaint.measureText(LoadTitle)
            canvas.drawText(
                LoadTitle,
                mLoadPosition[0] - tempTitleWidth / 2,
                mLoadPosition[1] + circleRadioOuter + context.resources.getDimension(R.dimen.dp_15),
                mTextTitlePaint
            )
            canvas.drawText(
                LoadValue,
                mLoadPosition[0] - tempValueWidth / 2,
                mLoadPosition[1] + circleRadioOuter + context.resources.getDimension(R.dimen.dp_34),
                mTextValuePaint
            )
        }
        //path部分
        if (PVShow) {
            // The center-to-grid connection is two paths sharing the junction point, and both are
            // gated by GirdShow.
            canvas.drawPath(PVLinePath, mPVLinePaint)
        }
        if (GirdShow) {
            canvas.drawPath(CenterToDotLinePath, mCenterToDotLinePaint)
            canvas.drawPath(DotToGridLinePath, mDotToGridLinePaint)
        }
        if (LoadShow) {
            canvas.drawPath(LoadToDotLinePath, mLoadToDotLinePaint)
        }

        // The dot shader is rebuilt every frame because a RadialGradient is fixed to one center
        // and the dot moves; it fades from green at the center to transparent at 6dp, and CLAMP
        // keeps the 6-7dp rim transparent.
        if (PVShow) {
            //动点动画 pv相关
            mPVDotPaint.shader = RadialGradient(
                mCurrentPVPosition[0],
                mCurrentPVPosition[1],
                SizeUtils.dp2px(6f).toFloat(),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.kh_sub_color_green_38dab8,
                    null
                ),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.transparent,
                    null
                ),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentPVPosition[0],
                mCurrentPVPosition[1],
                SizeUtils.dp2px(7f).toFloat(),
                mPVDotPaint
            )
        }
        // Grid has two dots, one per segment, each with its own animator and paint.
        if (GirdShow) {
            //电网相关
            mCenterToDotDotPaint.shader = RadialGradient(
                mCurrentCenterToDotPosition[0],
                mCurrentCenterToDotPosition[1],
                SizeUtils.dp2px(6f).toFloat(),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.kh_sub_color_green_38dab8,
                    null
                ),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.transparent,
                    null
                ),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentCenterToDotPosition[0],
                mCurrentCenterToDotPosition[1],
                SizeUtils.dp2px(7f).toFloat(),
                mCenterToDotDotPaint
            )

            mDotToGridDotPaint.shader = RadialGradient(
                mCurrentDotToGridPosition[0],
                mCurrentDotToGridPosition[1],
                SizeUtils.dp2px(6f).toFloat(),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.kh_sub_color_green_38dab8,
                    null
                ),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.transparent,
                    null
                ),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentDotToGridPosition[0],
                mCurrentDotToGridPosition[1],
                SizeUtils.dp2px(7f).toFloat(),
                mDotToGridDotPaint
            )
        }

        // The load dot travels the vertical segment between the load circle and the junction
        // point.
        if (LoadShow) {
            mLoadDotPaint.shader = RadialGradient(
                mCurrentLoadToDotPosition[0],
                mCurrentLoadToDotPosition[1],
                SizeUtils.dp2px(6f).toFloat(),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.kh_sub_color_green_38dab8,
                    null
                ),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.transparent,
                    null
                ),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentLoadToDotPosition[0],
                mCurrentLoadToDotPosition[1],
                SizeUtils.dp2px(7f).toFloat(),
                mLoadDotPaint
            )
        }
    }

    //onDraw end

    //path
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // initPath runs on every size change; the click rectangle is a square of side 2 *
        // circleRadioInner around the center, and until the first size change mCenterRect is
        // empty, so no touch can hit it.
        super.onSizeChanged(w, h, oldw, oldh)
        //路径点画好+动画
        initPath()
        //center点击区域
        mCenterRect = RectF(
            mCenterPosition[0] - circleRadioInner,
            mCenterPosition[1] - circleRadioInner,
            mCenterPosition[0] + circleRadioInner,
            mCenterPosition[1] + circleRadioInner
        )
    }

    //点位补点
    val lineOffset = SizeUtils.dp2px(8f).toFloat()
    /**
     * The PV line's endpoints sit 0.5dp inside the ring radius, which with a 1dp stroke is the
     * ring's inner edge, so the line meets the stroke without a gap.
     */
    val lineCenterShortOffset = SizeUtils.dp2px(0.5f).toFloat()
    /**
     * Builds all four paths and, through each reset*Animation(true), a fresh animator measured on
     * each; none of the animators is started here.
     */
    private fun initPath() {
        //tl
        initPVPath()
        //rt
        initCenterToDotPath()
        initDotToGridPath()

        //rb
        initLoadToDotPath()
    }
    
    //光伏部分
    private fun initPVPath() {
        // The PV line runs horizontally along the shared y, from the PV circle's right edge to the
        // center circle's left edge.
        PVLinePath.moveTo(
            mPVPosition[0] + (circleRadioInner - lineCenterShortOffset),
            mPVPosition[1]
        )
        PVLinePath.lineTo(
            mCenterPosition[0] - (circleRadioInner - lineCenterShortOffset),
            mCenterPosition[1]
        )
        // Has to follow moveTo and lineTo, because the PathMeasure and the animator's range are
        // taken from the path as it stands at this call.
        resetPvAnimation(true)
    }

    /**
     * Cancels the previous animator, measures the path, and builds a 3-second, linear, endlessly
     * repeating animator over distance along it. isRevert true runs from the path's end to its
     * start, and false from start to end.
     */
    private fun resetPvAnimation(isRevert: Boolean) {
        mPVLineAnimation?.removeAllUpdateListeners()
        mPVLineAnimation?.cancel()
        PVLinePathMeasure = PathMeasure((PVLinePath), false)
        //参数 点动 末点到开始点 就是开始点到末点
        if (isRevert) {
            // Example: for a 300 px path with isRevert true, values go 300 to 0, so the dot walks
            // from the center end back to the PV end over 3000 ms.
            mPVLineAnimation = ValueAnimator.ofFloat(PVLinePathMeasure.length, 0f)
        } else {
            mPVLineAnimation = ValueAnimator.ofFloat(0f, PVLinePathMeasure.length)
        }
        mPVLineAnimation?.duration = 3000
        mPVLineAnimation?.interpolator = LinearInterpolator()
        mPVLineAnimation?.repeatCount = ValueAnimator.INFINITE
        // Each frame writes the point at the animated distance into mCurrentPVPosition and
        // requests a redraw; the tangent is not needed, so null is passed.
        mPVLineAnimation?.addUpdateListener { animation ->
            PVLinePathMeasure.getPosTan(
                animation.animatedValue as Float,
                mCurrentPVPosition,
                null
            )
            invalidate()
        }
    }

    /**
     * direction true moves the dot from the PV circle toward the center (rebuilt with isRevert
     * false), and false moves it the other way. It also gives the line a yellow-to-blue gradient
     * and turns the PV rings yellow.
     */
    fun startLeftTopLineMove(direction: Boolean) {
        // The gradient spans from the PV circle's right edge to the center's left edge, and CLAMP
        // holds the end colors beyond that span.
        mPVLinePaint.shader = LinearGradient(
            mPVPosition[0] + circleRadioInner,
            mCenterPosition[1],
            mCenterPosition[0] - circleRadioInner,
            mCenterPosition[1],
            ResourcesCompat.getColor(
                context.resources,
                R.color.kh_topo_color_yellow_ffe86d,
                null
            ),
            ResourcesCompat.getColor(
                context.resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            ),
            Shader.TileMode.CLAMP
        )
        mPVInnerPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_topo_color_yellow_ffe86d,
            null
        )
        mPVOuterPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_topo_color_yellow_ffe86d,
            null
        )
        // Rebuilds the animator for the requested direction; the new animator has not started yet,
        // so it is started below.
        resetPvAnimation(!direction)

        // Makes the dot visible; onDraw still skips it while PVShow is false.
        mPVDotPaint.alpha = 255
        if (mPVLineAnimation?.isRunning == true) {
            mPVLineAnimation?.cancel()
            mPVLineAnimation?.start()
        } else {
            mPVLineAnimation?.start()
        }
    }

    /**
     * Clears the gradient, resets line and rings to gray, hides the dot and cancels the animator,
     * which stays built for the next start.
     */
    fun stopLeftTopLineMove() {
        mPVLinePaint.shader = null
        mPVLinePaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_neutral_color_black_909cbe,
            null
        )
        mPVInnerPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_neutral_color_black_909cbe,
            null
        )
        mPVOuterPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_neutral_color_black_909cbe,
            null
        )
        mPVDotPaint.alpha = 0
        mPVLineAnimation?.cancel()
        invalidate()
    }

    /**
     * This and the other text setters only store the string and redraw; no layout is requested,
     * because text positions derive from the fixed circle positions.
     */
    fun setPvTitle(str: String) {
        PVTitle = str
        invalidate()
    }

    fun setGridTitle1(str: String) {
        GridTitle = str
        invalidate()
    }

    fun setLoadTitle1(str: String) {
        LoadTitle = str
        invalidate()
    }

    fun setINVTitle1(str: String) {
        INVTitle = str
        invalidate()
    }

    fun setINVValue1(str: String) {
        INVValue = str
        invalidate()
    }

    //P1 => Center
    private fun initCenterToDotPath() {
        // Starts at the junction point (load x on the center line, since grid y equals center y)
        // and ends at the center circle's right edge.
        CenterToDotLinePath.moveTo(
            mLoadPosition[0],
            mGridPosition[1]
        )
        CenterToDotLinePath.lineTo(
            mCenterPosition[0] + circleRadioInner,
            mCenterPosition[1]
        )

        // Built reversed, like every other path, until a start method picks the direction.
        resetCenterToDotAnimation(true)

    }

    private fun resetCenterToDotAnimation(isRevert: Boolean) {
        mCenterToDotLineAnimation?.removeAllUpdateListeners()
        mCenterToDotLineAnimation?.cancel()
        CenterToDotLinePathMeasure = PathMeasure(CenterToDotLinePath, false)
        //参数 点动 末点到开始点 就是开始点到末点
        if (isRevert) {
            mCenterToDotLineAnimation =
                ValueAnimator.ofFloat(CenterToDotLinePathMeasure.length, 0f)
        } else {
            mCenterToDotLineAnimation =
                ValueAnimator.ofFloat(0f, CenterToDotLinePathMeasure.length)
        }
        mCenterToDotLineAnimation?.duration = 3000
        mCenterToDotLineAnimation?.interpolator = LinearInterpolator()
        mCenterToDotLineAnimation?.repeatCount = ValueAnimator.INFINITE
        mCenterToDotLineAnimation?.addUpdateListener { animation ->
            CenterToDotLinePathMeasure.getPosTan(
                animation.animatedValue as Float,
                mCurrentCenterToDotPosition,
                null
            )
            invalidate()
        }
    }

    /**
     * With direction true, isRevert true runs this path from the center edge to the junction,
     * while startDotToGridLineMove runs its path from the junction to the grid, so both dots
     * travel from center to grid.
     */
    fun startCenterToDotLineMove(direction: Boolean) {
        // The gradient starts at the grid circle's x, beyond this segment's junction end, so the
        // visible line shows only part of the purple-to-blue ramp.
        mCenterToDotLinePaint.shader = LinearGradient(
            mGridPosition[0],
            mGridPosition[1] + circleRadioInner,
            mCenterPosition[0] + circleRadioInner,
            mGridPosition[1],
            ResourcesCompat.getColor(
                context.resources,
                R.color.kh_topo_color_purple_7a68ff,
                null
            ),
            ResourcesCompat.getColor(
                context.resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            ),
            Shader.TileMode.CLAMP
        )

        // 此段路径方向与 DotToGrid 相反，故不取反
        resetCenterToDotAnimation(direction)

        mCenterToDotDotPaint.alpha = 255
        if (mCenterToDotLineAnimation?.isRunning == true) {
            mCenterToDotLineAnimation?.cancel()
            mCenterToDotLineAnimation?.start()
        } else {
            mCenterToDotLineAnimation?.start()
        }
    }

    /**
     * Restores only this segment's line and dot; the grid rings are reset by
     * stopDotToGridLineMove.
     */
    fun stopCenterToDotLineMove() {
        mCenterToDotLinePaint.shader = null
        mCenterToDotLinePaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_neutral_color_black_909cbe,
            null
        )
        mCenterToDotDotPaint.alpha = 0
        mCenterToDotLineAnimation?.cancel()
        invalidate()
    }

    //P1 => Grid
    fun initDotToGridPath() {
        // Starts at the junction point and ends at the grid circle's left edge, so both grid
        // segments begin at the junction and extend in opposite directions.
        DotToGridLinePath.moveTo(
            mLoadPosition[0],
            mCenterPosition[1]
        )
        DotToGridLinePath.lineTo(
            mGridPosition[0] - circleRadioInner,
            mGridPosition[1]
        )
        resetDotToGridAnimation(true)
    }

    /**
     * Same animator rebuild as resetPvAnimation, over this segment's length.
     */
    fun resetDotToGridAnimation(isRevert: Boolean) {
        mDotToGridLineAnimation?.removeAllUpdateListeners()
        mDotToGridLineAnimation?.cancel()
        DotToGridLinePathMeasure = PathMeasure(DotToGridLinePath, false)
        //参数 点动 末点到开始点 就是开始点到末点
        if (isRevert) {
            mDotToGridLineAnimation =
                ValueAnimator.ofFloat(DotToGridLinePathMeasure.length, 0f)
        } else {
            mDotToGridLineAnimation =
                ValueAnimator.ofFloat(0f, DotToGridLinePathMeasure.length)
        }
        mDotToGridLineAnimation?.duration = 3000
        mDotToGridLineAnimation?.interpolator = LinearInterpolator()
        mDotToGridLineAnimation?.repeatCount = ValueAnimator.INFINITE
        mDotToGridLineAnimation?.addUpdateListener { animation ->
            DotToGridLinePathMeasure.getPosTan(
                animation.animatedValue as Float,
                mCurrentDotToGridPosition,
                null
            )
            invalidate()
        }
    }

    /**
     * direction true moves the dot from the junction toward the grid; the method also applies a
     * blue-to-purple gradient and turns both grid ring paints purple.
     */
    fun startDotToGridLineMove(direction: Boolean) {
        //参考法 渐变水平 垂直的参考
        mDotToGridLinePaint.shader = LinearGradient(
            mCenterPosition[0],
            mCenterPosition[1],
            mGridPosition[0],
            mGridPosition[1] - circleRadioInner,
            ResourcesCompat.getColor(
                context.resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            ),
            ResourcesCompat.getColor(
                context.resources,
                R.color.kh_topo_color_purple_7a68ff,
                null
            ),
            Shader.TileMode.CLAMP
        )
        mGridInnerPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_topo_color_purple_7a68ff,
            null
        )
        mGridOuterPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_topo_color_purple_7a68ff,
            null
        )
        // Negated, as in the PV and load start methods, because this path begins at the junction.
        resetDotToGridAnimation(!direction)
        mDotToGridDotPaint.alpha = 255
        if (mDotToGridLineAnimation?.isRunning == true) {
            mDotToGridLineAnimation?.cancel()
            mDotToGridLineAnimation?.start()
        } else {
            mDotToGridLineAnimation?.start()
        }
    }

    /**
     * Resets the line and both grid ring paints to gray, hides the dot and cancels its animator.
     */
    fun stopDotToGridLineMove() {
        mDotToGridLinePaint.shader = null
        mDotToGridLinePaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_neutral_color_black_909cbe,
            null
        )

        mGridInnerPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_neutral_color_black_909cbe,
            null
        )
        mGridOuterPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_neutral_color_black_909cbe,
            null
        )
        mDotToGridDotPaint.alpha = 0
        mDotToGridLineAnimation?.cancel()
        invalidate()
    }

    fun setGridText(str: String) {
        GridValue = str
        invalidate()
    }

    fun setPVText(str: String) {
        PVValue = str
        invalidate()
    }

    //load to center
    private fun initLoadToDotPath() {
        // A vertical segment from the top edge of the load circle up to the center line, ending at
        // the junction point.
        LoadToDotLinePath.moveTo(
            mLoadPosition[0],
            mLoadPosition[1] - circleRadioInner
        )
        LoadToDotLinePath.lineTo(
            mLoadPosition[0],
            mCenterPosition[1]
        )
        resetLoadToDotAnimation(true)
    }

    /**
     * Same rebuild pattern as the other reset methods, over the vertical segment.
     */
    private fun resetLoadToDotAnimation(isRevert: Boolean) {
        mLoadToDotLineAnimation?.removeAllUpdateListeners()
        mLoadToDotLineAnimation?.cancel()
        LoadToDotLinePathMeasure = PathMeasure(LoadToDotLinePath, false)
        //参数 点动 末点到开始点 就是开始点到末点
        if (isRevert) {
            mLoadToDotLineAnimation = ValueAnimator.ofFloat(LoadToDotLinePathMeasure.length, 0f)
        } else {
            mLoadToDotLineAnimation = ValueAnimator.ofFloat(0f, LoadToDotLinePathMeasure.length)
        }
        mLoadToDotLineAnimation?.duration = 3000
        mLoadToDotLineAnimation?.interpolator = LinearInterpolator()
        mLoadToDotLineAnimation?.repeatCount = ValueAnimator.INFINITE
        mLoadToDotLineAnimation?.addUpdateListener { animation ->
            LoadToDotLinePathMeasure.getPosTan(
                animation.animatedValue as Float,
                mCurrentLoadToDotPosition,
                null
            )
            invalidate()
        }
    }

    fun setLoadText(str: String) {
        LoadValue = str
        invalidate()
    }

    /**
     * direction true moves the dot upward from the load circle to the junction. The method also
     * applies a gradient running from the center position to the load position and turns the load
     * rings load-blue.
     */
    fun startLoadToDotLineMove(direction: Boolean) {
        //参考法 渐变水平 垂直的参考
        mLoadToDotLinePaint.shader = LinearGradient(
            mCenterPosition[0],
            mCenterPosition[1],
            mLoadPosition[0],
            mLoadPosition[1],
            ResourcesCompat.getColor(
                context.resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            ),
            ResourcesCompat.getColor(
                context.resources,
                R.color.kh_topo_color_blue_5382f6,
                null
            ),
            Shader.TileMode.CLAMP
        )
        mLoadInnerPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_topo_color_blue_5382f6,
            null
        )
        mLoadOuterPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_topo_color_blue_5382f6,
            null
        )

        resetLoadToDotAnimation(!direction)

        mLoadDotPaint.alpha = 255
        if (mLoadToDotLineAnimation?.isRunning == true) {
            mLoadToDotLineAnimation?.cancel()
            mLoadToDotLineAnimation?.start()
        } else {
            mLoadToDotLineAnimation?.start()
        }
    }

    /**
     * Counterpart of startLoadToDotLineMove: gray line and rings, hidden dot, cancelled animator.
     */
    fun stopRightBottomLineMove() {
        mLoadToDotLinePaint.shader = null
        mLoadToDotLinePaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_neutral_color_black_909cbe,
            null
        )
        mLoadInnerPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_neutral_color_black_909cbe,
            null
        )
        mLoadOuterPaint.color = ResourcesCompat.getColor(
            context.resources,
            R.color.kh_neutral_color_black_909cbe,
            null
        )
        mLoadDotPaint.alpha = 0
        mLoadToDotLineAnimation?.cancel()
        invalidate()
    }


    // 外圈呼吸动画，每100ms调整一次透明度
    private val mLTRunnable = object : Runnable {
        // Every 100 ms while isPVPlay is set, alpha steps by 17. Starting from 0 it rises 17, 34
        // and on to 153 in nine ticks, flips at 150 or more, falls back to 0 in nine ticks and
        // flips again, a 1.8-second cycle.
        override fun run() {
            if (isPVPlay) {
                if (!PVrevert) {
                    PVOuterAlpha += 17
                } else {
                    PVOuterAlpha -= 17
                }
                if (PVOuterAlpha >= 150) {
                    PVrevert = true
                }
                if (PVOuterAlpha <= 0) {
                    PVrevert = false
                }
                mPVOuterPaint.alpha = PVOuterAlpha
                invalidate()
                postDelayed(this, 100)
            } else {
                // With the flag off, the tick ends without reposting, which ends the loop.
                removeCallbacks(this)
            }

        }
    }

    /**
     * Starting first removes any pending tick, so repeated calls keep a single loop instead of
     * stepping twice as fast. Stopping, or a start request while PVShow is false, zeroes the alpha
     * and redraws.
     */
    fun setLtRun(run: Boolean) {
        if (run && PVShow) {
            isPVPlay = true
            removeCallbacks(mLTRunnable)
            post(mLTRunnable)
        } else {
            isPVPlay = false
            PVOuterAlpha = 0
            mPVOuterPaint.alpha = PVOuterAlpha
            invalidate()
            removeCallbacks(mLTRunnable)
        }
    }

    /**
     * Same pulse as mLTRunnable, applied to mGridOuterPaint under isGridPlay.
     */
    private val mRTRunnable = object : Runnable {
        override fun run() {
            if (isGridPlay) {
                if (!Gridrevert) {
                    GridOuterAlpha += 17
                } else {
                    GridOuterAlpha -= 17
                }
                if (GridOuterAlpha >= 150) {
                    Gridrevert = true
                }
                if (GridOuterAlpha <= 0) {
                    Gridrevert = false
                }
                mGridOuterPaint.alpha = GridOuterAlpha
                invalidate()
                postDelayed(this, 100)
            } else {
                removeCallbacks(this)
            }

        }
    }

    /**
     * Same start and stop logic as setLtRun, gated by GirdShow.
     */
    fun setRtRun(run: Boolean) {
        if (run && GirdShow) {
            isGridPlay = true
            removeCallbacks(mRTRunnable)
            post(mRTRunnable)
        } else {
            isGridPlay = false
            GridOuterAlpha = 0
            mGridOuterPaint.alpha = GridOuterAlpha
            invalidate()
            removeCallbacks(mRTRunnable)
        }
    }

    /**
     * Same pulse, applied to the load ring under isLoadPlay.
     */
    private val mRBRunnable = object : Runnable {
        override fun run() {
            if (isLoadPlay) {
                if (!Loadrevert) {
                    LoadOuterAlpha += 17
                } else {
                    LoadOuterAlpha -= 17
                }
                if (LoadOuterAlpha >= 150) {
                    Loadrevert = true
                }
                if (LoadOuterAlpha <= 0) {
                    Loadrevert = false
                }
                mLoadOuterPaint.alpha = LoadOuterAlpha
                invalidate()
                postDelayed(this, 100)
            } else {
                removeCallbacks(this)
            }

        }
    }

    /**
     * Same logic as setLtRun, gated by LoadShow.
     */
    fun setRbRun(run: Boolean) {
        if (run && LoadShow) {
            isLoadPlay = true
            removeCallbacks(mRBRunnable)
            post(mRBRunnable)
        } else {
            isLoadPlay = false
            LoadOuterAlpha = 0
            mLoadOuterPaint.alpha = LoadOuterAlpha
            invalidate()
            removeCallbacks(mRBRunnable)
        }
    }

    /**
     * Same pulse, applied to the center's outer ring, which onDraw strokes on every frame.
     */
    private val mCenterRunnable = object : Runnable {
        override fun run() {
            if (isCenterPlay) {
                if (!CenterRevert) {
                    centerOuterAlpha += 17
                } else {
                    centerOuterAlpha -= 17
                }
                if (centerOuterAlpha >= 150) {
                    CenterRevert = true
                }
                if (centerOuterAlpha <= 0) {
                    CenterRevert = false
                }
                mCenterOuterPaint.alpha = centerOuterAlpha
                invalidate()
                postDelayed(this, 100)
            } else {
                removeCallbacks(this)
            }

        }
    }

    /**
     * Unlike the satellite methods, there is no show flag to check, since the center is always
     * drawn.
     */
    fun setCenterRun(run: Boolean) {
        if (run) {
            isCenterPlay = true
            removeCallbacks(mCenterRunnable)
            post(mCenterRunnable)
        } else {
            isCenterPlay = false
            centerOuterAlpha = 0
            mCenterOuterPaint.alpha = centerOuterAlpha
            invalidate()
            removeCallbacks(mCenterRunnable)
        }
    }

    /**
     * Applies one flag to all four pulses; a satellite whose show flag is false is stopped rather
     * than started.
     */
    fun setAllRun(run: Boolean) { //设置4个动画
        setLtRun(run)
        setRtRun(run)
        setRbRun(run)
        setCenterRun(run)
    }

    //onMeasure
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Whatever super.onMeasure records is replaced by the setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val minw: Int = suggestedMinimumWidth
        val w: Int = measureWidth(minw, widthMeasureSpec)

        val minh: Int = suggestedMinimumHeight
        val h: Int = measureHeight(minh, heightMeasureSpec)

        setMeasuredDimension(w, h)
    }

    /**
     * AT_MOST, the wrap_content case, takes the full screen width without consulting the spec
     * size; UNSPECIFIED takes the larger of the minimum and the spec size; EXACTLY takes the spec
     * size.
     */
    private fun measureWidth(width: Int, measureSpec: Int): Int {
        var result = 0
        val specMode = MeasureSpec.getMode(measureSpec)  //测量模式，AT_MOST/EXACTLY/UNSPECIFIED
        val specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.UNSPECIFIED -> result = maxOf(width, specSize)
            MeasureSpec.AT_MOST -> result = ScreenUtils.getScreenWidth()
            MeasureSpec.EXACTLY -> result = specSize
        }
        return result
    }

    /**
     * Same rules for height, with AT_MOST taking the dp_320 dimension.
     */
    private fun measureHeight(height: Int, measureSpec: Int): Int {
        var result = 0
        val specMode = MeasureSpec.getMode(measureSpec)  //测量模式，AT_MOST/EXACTLY/UNSPECIFIED
        val specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.UNSPECIFIED -> result = maxOf(height, specSize)
            MeasureSpec.AT_MOST -> result =
                context.resources.getDimension(R.dimen.dp_320).toInt()
            MeasureSpec.EXACTLY -> result = specSize
        }
        return result
    }

    /**
     * Removes every pending pulse tick, then cancels and drops the line animators. The play flags
     * keep their values, so pulses resume only after a set*Run call, and a later start method
     * rebuilds its animator through reset*Animation.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(mLTRunnable)
        removeCallbacks(mRTRunnable)
        removeCallbacks(mRBRunnable)
        removeCallbacks(mCenterRunnable)

        mPVLineAnimation?.cancel()
        mPVLineAnimation = null
        mCenterToDotLineAnimation?.cancel()
        mCenterToDotLineAnimation = null
        mLoadToDotLineAnimation?.cancel()
        mLoadToDotLineAnimation = null

        mDotToGridLineAnimation?.cancel()
        mDotToGridLineAnimation = null
    }

    //center点击区域
    var mCenterRect = RectF()
    /**
     * Reacts only to ACTION_DOWN inside mCenterRect, but returns true for every event, so the view
     * consumes each gesture wherever it lands.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (mCenterRect.contains(event.x, event.y)) {
                mOnCenterClickListener?.onCenterClick()
            }
        }
        return true
    }

    /**
     * Setter-method form of the same listener property.
     */
    fun setOnCenterClickListener(onCenterClickListener: OnCenterClickListener) {
        this.mOnCenterClickListener = onCenterClickListener
    }
}
