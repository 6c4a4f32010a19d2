/*
 * Draws an energy-flow diagram: a centre device circle joined by bent lines to four node circles
 * for PV (top left), grid (top right), battery (bottom left) and load (bottom right), each with an
 * icon, a title and a value. Positions come from the screen width and dimension resources, not
 * from the view's own bounds. onSizeChanged builds the four line paths, their dot animators and
 * the centre tap rectangle. Callers set texts and ...Show flags, call start/stop...LineMove to
 * colour a line and run a dot along it, and call set...Run to start or stop a 100 ms alpha loop;
 * each change ends in invalidate so onDraw repaints from the shared fields.
 */
package com.zallavia.main.ui.station.view.topology

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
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
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import kotlin.math.abs

/**
 * 光伏储能拓扑图
 */
open class TopoPSView : View {

    constructor(context: Context) : super(context)

    /**
     * Used when inflated from XML; no attribute is read here, so all appearance comes from
     * resources and the setters below.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    var hideBattery = false

    //设置光伏文字
    fun setPvTitle(text: String) {
        // PVOutValue is the title line, drawn with the 12sp title paint above the circle's centre
        // line; the bold value line below it is PVValue, set through setPVText.
        PVOutValue = text
        invalidate()
    }
    //设置电网文字
    fun setGridTitle(text: String) {
        GridOutValue = text
        invalidate()
    }
    //设置电池文字
    fun setBatteryTitle(text: String){
        BatteryOutValue = text
        invalidate()
    }
    //设置负载文字
    fun setLoadTitle(text: String){
        LoadOutValue = text
        invalidate()
    }
    /**
     * When false, onDraw skips this node's circle, icon, texts, line and dot. It does not cancel
     * the line animator or the pulse loop, but setLtRun(true) will not start the pulse while this
     * is false.
     */
    var PVShow = true
        set(p) {
            field = p
            invalidate()
        }

    var GirdShow = true
        set(g) {
            field = g
            invalidate()
        }

    var BatteryShow = true
        set(b) {
            field = b

            invalidate()
        }

    var LoadShow = true
        set(l) {
            field = l

            invalidate()
        }

    /**
     * Drawn exactly as given, with no formatting or unit added; the unit only appears in the
     * default title.
     */
    var PVValue = "0.000"

    var GridValue = "0.000"

    var BatteryValue = "0.000"

    /**
     * Not drawn as text: drawBatteryCircle parses it as a percentage to size the green gauge arc.
     */
    var BatterySocValue = "0.000"

    var LoadValue = "0.000"

    /**
     * Default titles are read from string resources while the view is constructed, so they follow
     * the context's locale; setPvTitle and its siblings replace them.
     */
    var PVOutValue:String=this.context.resources.getString(R.string.流图_光伏)+"(kW)"

    var GridOutValue:String=this.context.resources.getString(R.string.流图_电网)+"(kW)"

    var BatteryOutValue:String=this.context.resources.getString(R.string.流图_电池)+"(kW)"

    var LoadOutValue:String=this.context.resources.getString(R.string.流图_负载)+"(kW)"

    private val mWhiteCirclePaint by lazy {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }
    /**
     * Inner circles are 22dp. The outer radius and the outer stroke add raw pixels to dp values,
     * so their margin does not scale with density: at density 3 the inner radius is 66px, the
     * outer 76px and the outer stroke 3 + 15 = 18px.
     */
    private val circleRadioInner = SizeUtils.dp2px(22f).toFloat() //圆半径
    private val circleRadioOuter = SizeUtils.dp2px(22f).toFloat() + 10//圆半径
    private val circleInnerWidth = SizeUtils.dp2px(1f).toFloat() //圆环宽度
    private val circleOuterWidth = SizeUtils.dp2px(1f).toFloat() + 15//圆环宽度
    /**
     * x is half the screen width, not half the view width, so the diagram is centred only when the
     * view spans the screen; y is the dp_84 dimension. Lazy so resources are read on first use.
     * Every node position, path and the tap rectangle derive from this point.
     */
    val mCenterPosition by lazy {
        floatArrayOf(ScreenUtils.getScreenWidth() / 2f, this.context.resources.getDimension(R.dimen.dp_84))
    }

    private val mCenterInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_primary_color_blue_40a4d6, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }

    private val mIconPaint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    /**
     * Alpha starts at 0, so this ring is invisible until mCenterRunnable raises it. strokeWidth is
     * set before the shader because the gradient's radius reads it, so the transparent-to-colour
     * fade repeats, mirrored, every circleOuterWidth pixels outward from the centre.
     */
    private val mCenterOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mCenterPosition[0], mCenterPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.transparent, null),
                ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_topo_color_gray_7a68ff, null),
                Shader.TileMode.MIRROR
            )
        }
    }

    /**
     * Neutral ring colour of the PV circle; startLeftTopLineMove switches it to the active colour
     * and stopLeftTopLineMove restores this one.
     */
    private val mPVInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }

    /**
     * 61dp in from the left screen edge and 52dp above centre; with the 22dp radius its lower edge
     * sits 30dp above centre y, where PVLinePath starts.
     */
    private val mPVPosition by lazy {
        floatArrayOf(SizeUtils.dp2px(61f).toFloat(), mCenterPosition[1] - SizeUtils.dp2px(52f))
    }
    /**
     * Bitmaps are built once while the view is constructed (not lazily) and are drawn at their own
     * pixel size, unscaled.
     */
    private val PVBitmap  =ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_fadiangonglv, null)
    )

    /**
     * Top-left corner that centres the bitmap on the circle; the bitmap size is halved with
     * integer division, so odd sizes land half a pixel off.
     */
    private val PVIconPosition by lazy {
        floatArrayOf(
             mPVPosition[0]-PVBitmap.width/2,
             mPVPosition[1] - PVBitmap.height/2
        )
    }

    /**
     * Built like the centre's ring paint but centred on the PV circle; start/stopLeftTopLineMove
     * swap its colour and mLTRunnable drives its alpha.
     */
    private val mPVOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mPVPosition[0], mPVPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.transparent, null),
                ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_neutral_color_black_909cbe, null),
                Shader.TileMode.MIRROR
            )
        }
    }

    /**
     * Mirror of mPVPosition: 61dp in from the right screen edge, same height.
     */
    private val mGridPosition by lazy {
        floatArrayOf(
            ScreenUtils.getScreenWidth().toFloat() - SizeUtils.dp2px(61f),
            mCenterPosition[1] - SizeUtils.dp2px(52f)
        )
    }

    private val mGridInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    private val GridBitmap  =ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_dianwang, null)
    )

    /**
     * Centred horizontally, but not vertically on the bitmap: its top edge is 15dp below the
     * circle's top edge, which is 7dp above the circle centre with the 22dp radius.
     */
    private val rtIconPosition by lazy {
        floatArrayOf(
            mGridPosition[0]-GridBitmap.width/2,
             mGridPosition[1] - circleRadioInner + SizeUtils.dp2px(15f)
        )
    }
    private val mGridOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mGridPosition[0], mGridPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null),
                Shader.TileMode.MIRROR
            )
        }
    }

    /**
     * Same x as the PV node, 52dp below centre, so its top edge is 30dp below centre y.
     */
    private val mBatteryPosition by lazy {
        floatArrayOf(SizeUtils.dp2px(61f).toFloat(), mCenterPosition[1] + SizeUtils.dp2px(52f))
    }

    private val mBatteryInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    private val BatteryBitmap  =ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_dianchi_topo, null)
    )

    /**
     * Centred on the battery circle like the PV icon, then lifted by dp_1.
     */
    private val BatteryIconPosition by lazy {
        floatArrayOf(
            mBatteryPosition[0]-BatteryBitmap.width/2,
             mBatteryPosition[1] - BatteryBitmap.height/2-context.resources.getDimension(R.dimen.dp_1)
        )
    }
    private val mBatteryOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mBatteryPosition[0], mBatteryPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(context.resources, R.color.transparent, null),
                ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null),
                Shader.TileMode.MIRROR
            )
        }
    }

    /**
     * Mirror of mBatteryPosition on the right side, the bottom-right node.
     */
    private val mLoadPosition by lazy {
        floatArrayOf(
            ScreenUtils.getScreenWidth().toFloat() - SizeUtils.dp2px(61f),
            mCenterPosition[1] + SizeUtils.dp2px(52f)
        )
    }

    private val mLoadInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    private val LoadBitmap  =ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_fuzai, null)
    )

    private val LoadIconPosition by lazy {
        floatArrayOf(
            mLoadPosition[0]-LoadBitmap.width/2,
            mLoadPosition[1] - LoadBitmap.height/2
        )
    }

    private val mLoadOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mLoadPosition[0], mLoadPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(context.resources, R.color.transparent, null),
                ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null),
                Shader.TileMode.MIRROR
            )
        }
    }


    /**
     * Drawn on the centre circle every frame; the centre has no show flag.
     */
    private val centerBitmap =ConvertUtils.drawable2Bitmap(
        ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_shebei, null)
    )
    private val centerIconPosition by lazy {
        floatArrayOf( mCenterPosition[0] - centerBitmap.width/2,
                      mCenterPosition[1] - centerBitmap.height/2)
    }

    /**
     * Bold 15sp paint for the value lines; it is also the paint onDraw uses to measure widths when
     * it lays out the grid, battery and load text.
     */
    private val mTextValuePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_3c445e, null)
            textSize = this@TopoPSView.context.resources.getDimension(R.dimen.sp_15)
            isAntiAlias = true
            isFakeBoldText = true
        }
    }
    private val mSocGreenPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null)
            textSize = SizeUtils.dp2px(12f).toFloat()
            isAntiAlias = true
        }
    }
    private val mTextTitlePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_5a6484, null)
            textSize = this@TopoPSView.context.resources.getDimension(R.dimen.sp_12)
            isAntiAlias = true
        }
    }

    /**
     * The four line paints start as neutral 1dp strokes. start...LineMove gives each a gradient
     * shader, which then sets the stroke's colour in place of the paint colour, and
     * stop...LineMove removes it again.
     */
    private val mPVLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }

    private val mBatteryLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }

    private val mGridLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }

    private val mFZLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }

    /**
     * Built by initLeftTopPath from onSizeChanged; onDraw strokes it and resetLeftTopAnimation
     * measures it for the dot.
     */
    val PVLinePath = Path() //充电路径

    val GridLinePath = Path() //并网路径

    val BatteryLinePath = Path() //电池路径

    val LoadLinePath = Path() //负载路径

    /**
     * Starts as a 1→0 animator with no listener. The reset...Animation methods replace it with one
     * that spans the path length. onDetachedFromWindow sets it to null, which makes the reset
     * methods do nothing, and onAttachedToWindow puts a placeholder back.
     */
    private var mPVLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f) //充电动画

    private var mGridLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f) //电网动画

    private var mBatteryLineAnimation: ValueAnimator? =
        ValueAnimator.ofFloat(1f, 0f) //电池动画

    private var mLoadLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f) //负载动画

    /**
     * Assigned only in resetLeftTopAnimation, just before the listener that reads it is added, so
     * it is set before any frame uses it.
     */
    private lateinit var PVLinePathMeasure: PathMeasure //充电路径计算

    private lateinit var GridLinePathMeasure: PathMeasure //并网路径计算

    private lateinit var BatteryLinePathMeasure: PathMeasure //电池路径计算

    private lateinit var LoadLinePathMeasure: PathMeasure //负载路径计算

    /**
     * Filled in place by getPosTan on each animation frame and used by onDraw as the centre of the
     * PV dot.
     */
    private var mCurrentPVPosition = floatArrayOf(0f, 0f) //充电动画圆形坐标

    private var mCurrentGridPosition = floatArrayOf(0f, 0f) //并网动画圆形坐标

    private var mCurrentBatteryPosition = floatArrayOf(0f, 0f) //电池动画圆形坐标

    private var mCurrentLoadPosition = floatArrayOf(0f, 0f) //负载动画圆形坐标

    /**
     * Dot paints are set to alpha 0 in init; start...LineMove sets alpha 255 and stop...LineMove
     * sets it back to 0, and onDraw gives them a new shader each frame.
     */
    private var mPVDotPaint: Paint = Paint()
    private var mGridDotPaint: Paint = Paint()
    private var mBatteryDotPaint: Paint = Paint()
    private var mLoadDotPaint: Paint = Paint()


    /**
     * Two uses: each line's horizontal leg runs 8dp above or below centre y, and the corner arc
     * radius is circleRadioInner - lineOffset, which is 22 - 8 = 14dp.
     */
    val lineOffset = SizeUtils.dp2px(8f).toFloat()//线圆之间的偏移量

    /**
     * Multiplied by 3 in the path builders, so each horizontal leg ends 1.5dp inside the centre
     * circle's edge and meets its ring.
     */
    val lineCenterShortOffset = SizeUtils.dp2px(0.5f).toFloat()//中心短线距离


    /**
     * Alpha ramp of about 100 ms per tick while isPVPlay is set: 0, 17, … 153 takes 9 ticks, 153 ≥
     * 150 flips PVrevert, and 136 … 0 takes 9 more, so one full cycle is about 1.8 s. Once the
     * flag is false, the next tick does not post itself again.
     */
    private  val mLTRunnable =object :Runnable{
        override fun run() {
            if (isPVPlay){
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
            }else{
                removeCallbacks(this)
            }
        }

    }
    /**
     * Same ramp as mLTRunnable, for the grid ring paint, gated by isGridPlay.
     */
    private val mRTRunnable =object :Runnable{
        override fun run() {
            if (isGridPlay){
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
            }else{
                removeCallbacks(this)
            }
        }
    }
    /**
     * Same ramp as mLTRunnable, for the battery ring paint, gated by isBatteryPlay.
     */
    private val mLBRunnable =object :Runnable{
        override fun run() {
            if (isBatteryPlay){
                if (!Batteryrevert){
                    BatteryOuterAlpha+=17
                }else{
                    BatteryOuterAlpha-=17
                }
                if (BatteryOuterAlpha>=150){
                    Batteryrevert = true
                }
                if (BatteryOuterAlpha<=0){
                    Batteryrevert = false
                }
                mBatteryOuterPaint.alpha = BatteryOuterAlpha
                invalidate()
                postDelayed(this,100)
            }else{
                removeCallbacks(this)
            }
        }
    }
    /**
     * Same ramp as mLTRunnable, for the load ring paint, gated by isLoadPlay.
     */
    private val mRBRunnable =object :Runnable{
        override fun run() {
            if (isLoadPlay){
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
            }else{
                removeCallbacks(this)
            }
        }
    }

    /**
     * Same ramp, for mCenterOuterPaint, which onDraw strokes around the centre circle at
     * circleRadioOuter, so the centre ring fades in and out while isCenterPlay is set.
     */
    private val mCenterRunnable = object :Runnable{
        override fun run() {
            if (isCenterPlay){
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
            }else{
                removeCallbacks(this)
            }
        }
    }
    /**
     * Counter and direction shared by mLTRunnable across ticks; setLtRun(false) puts the counter
     * back to 0.
     */
    var PVOuterAlpha = 0
    var PVrevert = false

    var GridOuterAlpha = 0
    var Gridrevert = false

    var BatteryOuterAlpha = 0
    var Batteryrevert = false

    var LoadOuterAlpha = 0
    var Loadrevert = false

    var centerOuterAlpha = 0
    var CenterRevert = false

    /**
     * Each runnable checks its flag on every tick, so clearing one through set...Run(false) ends
     * that loop even if a tick was already queued.
     */
    var isPVPlay = false//光伏动画flag
    var isGridPlay = false//电网动画flag
    var isBatteryPlay = false//电池动画flag
    var isLoadPlay = false//负载动画flag
    var isCenterPlay = false//中心圆圈动画flag

    /**
     * Dots start transparent, so nothing moves visibly along a line until a start...LineMove call
     * sets alpha 255.
     */
    init {
        mPVDotPaint.apply {
            isAntiAlias = true
            alpha = 0
        }
        mGridDotPaint.apply {
            isAntiAlias = true
            alpha = 0
        }
        mBatteryDotPaint.apply {
            isAntiAlias = true
            alpha = 0
        }
        mLoadDotPaint.apply {
            isAntiAlias = true
            alpha = 0
        }
    }

    /**
     * Drawing order sets the stacking: circles, then icons, texts, lines and finally dots, so
     * lines and dots lie over the circle rings they touch.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //画中心圆
        canvas.drawCircle(
            mCenterPosition[0],
            mCenterPosition[1],
            circleRadioInner,
            mWhiteCirclePaint
        )
        // Ring stroke over the white fill drawn just before it, both at the inner radius.
        canvas.drawCircle(
            mCenterPosition[0],
            mCenterPosition[1],
            circleRadioInner,
            mCenterInnerPaint
        )
        // Pulse ring around the centre; at alpha 0 it adds nothing visible.
        canvas.drawCircle(
            mCenterPosition[0],
            mCenterPosition[1],
            circleRadioOuter,
            mCenterOuterPaint
        )
        //画左上真圆
        if (PVShow) {
            canvas.drawCircle(mPVPosition[0], mPVPosition[1], circleRadioInner, mWhiteCirclePaint)
            canvas.drawCircle(mPVPosition[0], mPVPosition[1], circleRadioInner, mPVInnerPaint)
        }
        //画右上真圆
        if (GirdShow) {
            canvas.drawCircle(mGridPosition[0], mGridPosition[1], circleRadioInner, mWhiteCirclePaint)
            canvas.drawCircle(mGridPosition[0], mGridPosition[1], circleRadioInner, mGridInnerPaint)
        }
        //画左下真圆
        if (BatteryShow) {
            canvas.drawCircle(
                mBatteryPosition[0],
                mBatteryPosition[1],
                circleRadioInner,
                mWhiteCirclePaint
            )
            canvas.drawCircle(mBatteryPosition[0], mBatteryPosition[1], circleRadioInner, mBatteryInnerPaint)
        }
        //画右下真圆
        if (LoadShow) {
            canvas.drawCircle(mLoadPosition[0], mLoadPosition[1], circleRadioInner, mWhiteCirclePaint)
            canvas.drawCircle(mLoadPosition[0], mLoadPosition[1], circleRadioInner, mLoadInnerPaint)
        }

        // Icons come after all circles, so no circle fill covers an icon.
        if (PVShow) {
            canvas.drawBitmap(PVBitmap,PVIconPosition[0],PVIconPosition[1],mIconPaint)
        }
        if (GirdShow) {
            canvas.drawBitmap(GridBitmap,rtIconPosition[0],rtIconPosition[1],mIconPaint)
        }
        if (BatteryShow) {
            canvas.drawBitmap(BatteryBitmap,BatteryIconPosition[0],BatteryIconPosition[1],mIconPaint)
        }
        if (LoadShow) {
            canvas.drawBitmap(LoadBitmap,LoadIconPosition[0],LoadIconPosition[1],mIconPaint)
        }

        canvas.drawBitmap(centerBitmap,centerIconPosition[0],centerIconPosition[1],mIconPaint)

        var mTextLength = mTextValuePaint.measureText(PVValue)
        val mFontHeight =
            abs(mTextValuePaint.ascent() + mTextValuePaint.descent())
        if (PVShow) {
            //绘制充电文字
            mTextLength = mTextValuePaint.measureText(PVOutValue)
            // Both lines start dp_10 right of the circle edge, so the text grows toward the
            // centre. The title baseline is dp_5 above the circle's centre and the value baseline
            // is dp_15 below it.
            canvas.drawText(
                PVOutValue,
                mPVPosition[0] + circleRadioInner + this.context.resources.getDimension(R.dimen.dp_10),
               
                mPVPosition[1] - + this.context.resources.getDimension(R.dimen.dp_5),
                mTextTitlePaint
            )
            canvas.drawText(
                PVValue,
                mPVPosition[0] + circleRadioInner + this.context.resources.getDimension(R.dimen.dp_10),
               
                mPVPosition[1] +this.context.resources.getDimension(R.dimen.dp_15),
                mTextValuePaint
            )
        }
        // Grid text is right-aligned by hand: both lines start at the same x, set by the wider of
        // the value (value paint) and the title (title paint). Example: value 40px and title 90px
        // give x = Gx - r - 90 - dp_10, so the title ends dp_10 left of the circle and the value
        // ends 50px before that.
        if (GirdShow) {
            //绘制并网文字
            var mTextLength = mTextValuePaint.measureText(GridValue)
            val mTextLength2 = mTextTitlePaint.measureText(GridOutValue)
            mTextLength = if (mTextLength > mTextLength2) mTextLength else mTextLength2
            //绘制并网文字
            canvas.drawText(
                GridValue,
                mGridPosition[0] - circleRadioInner - mTextLength - this.context.resources.getDimension(R.dimen.dp_10),
               
                mGridPosition[1] + this.context.resources.getDimension(R.dimen.dp_15),
                mTextValuePaint
            )
            canvas.drawText(
                GridOutValue,
                mGridPosition[0] - circleRadioInner - mTextLength - this.context.resources.getDimension(R.dimen.dp_10),
               
                mGridPosition[1] - this.context.resources.getDimension(R.dimen.dp_5),
                mTextTitlePaint
            )
        }
        // batteryTextReachesCenter becomes true when the battery title, measured with
        // mTextValuePaint, would reach past the centre x. It stays false when BatteryShow is false.
        var batteryTextReachesCenter=false
        if (BatteryShow) {
            if (mBatteryPosition[0] + circleRadioInner + context.resources.getDimension(R.dimen.dp_10)
                + mTextValuePaint.measureText(BatteryOutValue) > mCenterPosition[0]) {
                batteryTextReachesCenter=true
            }else{
                batteryTextReachesCenter=false
            }
            //绘制电池文字
            canvas.drawText(
                BatteryOutValue,
                mBatteryPosition[0] + circleRadioInner + this.context.resources.getDimension(R.dimen.dp_10),
              
                mBatteryPosition[1] - this.context.resources.getDimension(R.dimen.dp_5),
                mTextTitlePaint
            )
            canvas.drawText(
                BatteryValue,
                mBatteryPosition[0] + circleRadioInner + this.context.resources.getDimension(R.dimen.dp_10),
               
                mBatteryPosition[1] + this.context.resources.getDimension(R.dimen.dp_15),
                mTextValuePaint
            )
            // Drawn after the battery text, so the gauge arcs lie over the battery icon and
            // circle.
            drawBatteryCircle(canvas)
        }
        // Aligned the same way as the grid text; the load text can run toward the centre from the
        // right.
        if (LoadShow) {
            //绘制负载文字
            var mTextLength = mTextValuePaint.measureText(LoadValue)
            val mTextLength2 = mTextTitlePaint.measureText(LoadOutValue)
            mTextLength = if (mTextLength > mTextLength2) mTextLength else mTextLength2
            var loadTextReachesCenter=false
            // loadTextReachesCenter becomes true when the left edge of the load text, less a
            // dp_13 margin, falls left of the centre x.
            if (mLoadPosition[0] - circleRadioInner - mTextLength - this.context.resources.getDimension(R.dimen.dp_13) < mCenterPosition[0]) {
                loadTextReachesCenter=true
            }else{
                loadTextReachesCenter=false
            }
            // If both texts reach past centre x, the battery text on the left and the load text on
            // the right could overlap in the middle, so both load lines move down by dp_16 and the
            // battery text stays put. The reach test uses a dp_13 margin, while the text is drawn
            // with dp_10.
            if (batteryTextReachesCenter && loadTextReachesCenter){
                canvas.drawText(
                    LoadOutValue,
                    mLoadPosition[0] - circleRadioInner - mTextLength - this.context.resources.getDimension(R.dimen.dp_10),
      
                    mLoadPosition[1] - this.context.resources.getDimension(R.dimen.dp_5)+ this.context.resources.getDimension(R.dimen.dp_16),
                    mTextTitlePaint
                )
                canvas.drawText(
                    LoadValue,
                    mLoadPosition[0] - circleRadioInner - mTextLength - this.context.resources.getDimension(R.dimen.dp_10),
                   
                    mLoadPosition[1] + this.context.resources.getDimension(R.dimen.dp_15)+ this.context.resources.getDimension(R.dimen.dp_16),
                    mTextValuePaint
                )
            }else{
                canvas.drawText(
                    LoadOutValue,
                    mLoadPosition[0] - circleRadioInner - mTextLength - this.context.resources.getDimension(R.dimen.dp_10),
                   
                    mLoadPosition[1] - this.context.resources.getDimension(R.dimen.dp_5),
                    mTextTitlePaint
                )
                canvas.drawText(
                    LoadValue,
                    mLoadPosition[0] - circleRadioInner - mTextLength - this.context.resources.getDimension(R.dimen.dp_10),
                   
                    mLoadPosition[1] + this.context.resources.getDimension(R.dimen.dp_15),
                    mTextValuePaint
                )
            }
        }
        // Lines are drawn after the texts, so a long label that crosses a line sits under it.
        if (PVShow) {
            //绘制左上直线
            canvas.drawPath(PVLinePath, mPVLinePaint)
        }
        if (GirdShow) {
            //绘制右上直线
            canvas.drawPath(GridLinePath, mGridLinePaint)
        }
        if (BatteryShow) {
            //绘制左下直线
            canvas.drawPath(BatteryLinePath, mBatteryLinePaint)
        }
        if (LoadShow) {
            //绘制右下直线
            canvas.drawPath(LoadLinePath, mFZLinePaint)
        }
        // The gradient is built again each frame because a RadialGradient's centre is fixed when
        // it is created and the dot moves. It fades from green to transparent over 6dp inside a
        // 7dp circle, and CLAMP leaves the outer 1dp transparent.
        if (PVShow) {
            //绘制充电动画点（小圆）
            mPVDotPaint.shader = RadialGradient(
                mCurrentPVPosition[0],
                mCurrentPVPosition[1],
                SizeUtils.dp2px(6f).toFloat(),
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null),
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentPVPosition[0],
                mCurrentPVPosition[1],
                SizeUtils.dp2px(7f).toFloat(),
                mPVDotPaint
            )
        }
        if (GirdShow) {
            //绘制并网动画点（小圆）
            mGridDotPaint.shader = RadialGradient(
                mCurrentGridPosition[0],
                mCurrentGridPosition[1],
                SizeUtils.dp2px(6f).toFloat(),
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null),
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentGridPosition[0],
                mCurrentGridPosition[1],
                SizeUtils.dp2px(7f).toFloat(),
                mGridDotPaint
            )
        }
        if (BatteryShow) {
            //绘制电池动画点（小圆）
            mBatteryDotPaint.shader = RadialGradient(
                mCurrentBatteryPosition[0],
                mCurrentBatteryPosition[1],
                SizeUtils.dp2px(6f).toFloat(),
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null),
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentBatteryPosition[0],
                mCurrentBatteryPosition[1],
                SizeUtils.dp2px(7f).toFloat(),
                mBatteryDotPaint
            )
        }
        if (LoadShow) {
            //绘制负载动画点（小圆）
            mLoadDotPaint.shader = RadialGradient(
                mCurrentLoadPosition[0],
                mCurrentLoadPosition[1],
                SizeUtils.dp2px(6f).toFloat(),
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null),
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentLoadPosition[0],
                mCurrentLoadPosition[1],
                SizeUtils.dp2px(7f).toFloat(),
                mLoadDotPaint
            )
        }
    }

    /**
     * Draws the battery charge gauge inside the battery circle: a grey track and a green progress
     * arc, both 3dp round-capped strokes on a square inset dp_6 from the inner circle's bounds.
     * Both paints are created again on every draw.
     */
    private fun drawBatteryCircle(canvas: Canvas?) {
        val mPaint=Paint().apply {
            color=this@TopoPSView.context.resources.getColor(R.color.kh_topo_color_gray_bcc6d6)
            style=Paint.Style.STROKE
            strokeWidth=this@TopoPSView.context.resources.getDimension(R.dimen.dp_3)
            isAntiAlias=true
            strokeCap=Paint.Cap.ROUND

        }
        //绘制整圆
        val mRectF=RectF(mBatteryPosition[0] - circleRadioInner+context.resources.getDimension(R.dimen.dp_6),
            mBatteryPosition[1] - circleRadioInner+this@TopoPSView.context.resources.getDimension(R.dimen.dp_6),
            mBatteryPosition[0]+ circleRadioInner-this@TopoPSView.context.resources.getDimension(R.dimen.dp_6),
            mBatteryPosition[1]+ circleRadioInner-this@TopoPSView.context.resources.getDimension(R.dimen.dp_6))
        // Angles run clockwise from 3 o'clock, so the track starts at -80° (just right of 12
        // o'clock) and sweeps 340°, leaving a 20° gap centred on the top.
        canvas?.drawArc(mRectF,-80f,340f,false,mPaint)

        //绘制电池进度圆
        val mBatterySocValue : Float = (340f * NumberUtil.parseFloat(BatterySocValue) / 100)
        val mBatterySocProgress = if (mBatterySocValue > 340) 340f else mBatterySocValue
        val mProgressPaint=Paint().apply {
            color=this@TopoPSView.context.resources.getColor(R.color.kh_topo_color_green_31d9b7)
            style=Paint.Style.STROKE
            strokeWidth=this@TopoPSView.context.resources.getDimension(R.dimen.dp_3)
            isAntiAlias=true
            strokeCap=Paint.Cap.ROUND

        }
        // Starts at the same -80° as the track, so progress grows clockwise from the gap.
        canvas?.drawArc(mRectF,-80f,mBatterySocProgress,false,mProgressPaint)
    }

    //当前View尺寸确定时会调用该方法
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Paths and the tap rectangle are built here because this runs after layout. initPath also
        // rebuilds each animator, which cancels any dot animation that was running; a dot that was
        // shown stays opaque at its last point until start...LineMove is called again.
        super.onSizeChanged(w, h, oldw, oldh)
        //当前view宽高发生改变重置Path并重置动画
        initPath()
        mCenterRect = RectF(
            mCenterPosition[0] - circleRadioInner, mCenterPosition[1] - circleRadioInner,
            mCenterPosition[0] + circleRadioInner , mCenterPosition[1] + circleRadioInner
        )
    }

    /**
     * The four builders do not depend on one another, so their order does not matter.
     */
    private fun initPath() {
        //初始化左上线Path
        initLeftTopPath()
        //初始化右上线Path
        initRightTopPath()
        //初始化左下线Path
        initLeftBottomPath()
        //初始化右下线Path
        initRightBottomPath()
    }

    /**
     * PV line: 8dp straight down from the PV circle's lower edge (centre y - 30dp) to centre y -
     * 22dp, then a 14dp quarter arc, then a straight leg at centre y - 8dp to 1.5dp inside the
     * centre circle. On a 360dp-wide screen that is about 8 + 22 + 84.5 ≈ 114.5dp.
     */
    private fun initLeftTopPath() {
        val mOffset = circleRadioInner - lineOffset
        PVLinePath.apply {
            moveTo(mPVPosition[0], mPVPosition[1] + circleRadioInner)
            //绘制直线
            lineTo(
                mPVPosition[0],
                mCenterPosition[1] - circleRadioInner
            )
            //绘制左上角弧线
            val mRectF = RectF(
                mPVPosition[0],
                mCenterPosition[1] - circleRadioInner - mOffset,
                mPVPosition[0] + mOffset * 2,
                mCenterPosition[1] - lineOffset
            )
            // The oval is 28dp square with its left point at the vertical leg's end, so the arc
            // starts where the line stopped; a -90° sweep from 180° curves from that left point
            // down to the bottom point at centre y - 8dp.
            arcTo(mRectF, 180f, -90f)
            //绘制中心短线
            lineTo(
                mCenterPosition[0] - circleRadioInner + lineCenterShortOffset * 3,
                mCenterPosition[1] - circleRadioInner + mOffset
            )
            moveTo(
                mCenterPosition[0] - circleRadioInner + lineCenterShortOffset * 3,
                mCenterPosition[1] - circleRadioInner + mOffset
            )
        }
        // Prepares a centre-to-PV animator without starting it; the dot only moves after
        // startLeftTopLineMove.
        resetLeftTopAnimation(true)
    }

    /**
     * Replaces the PV animator with one that runs over the whole path length in 3 s, linear and
     * looping. isRevert = true runs from the centre end back toward the PV circle; false runs from
     * the PV circle toward the centre. For the 114.5dp path above, the dot moves about 38dp per
     * second.
     */
    private fun resetLeftTopAnimation(isRevert: Boolean) {
        // While onDetachedFromWindow has cleared the animator and the view is not attached again,
        // this returns without rebuilding, and start/stop calls do not move the PV dot.
        if (mPVLineAnimation == null) {
            return
        }
        // Dropping the listeners and cancelling first keeps the old animator from writing
        // mCurrentPVPosition once it has been replaced.
        mPVLineAnimation?.removeAllUpdateListeners()
        mPVLineAnimation?.cancel()
        //初始化线条动画
        //不自动连接起点和终点
        PVLinePathMeasure = PathMeasure(PVLinePath, false)
        mPVLineAnimation = if (isRevert) {
            ValueAnimator.ofFloat(PVLinePathMeasure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, PVLinePathMeasure.length)
        }
        mPVLineAnimation?.apply {
            duration = 3000L
            interpolator = LinearInterpolator() //线性的
            repeatCount = ValueAnimator.INFINITE //无限循环
            addUpdateListener {
                //getPosTan 按路径上的距离取坐标，存入mCurrentPVPosition
                PVLinePathMeasure.getPosTan(it.animatedValue as Float, mCurrentPVPosition, null)
                invalidate()// 重绘
            }
        }
    }

    //开启左上线/左上点动画,传入是否为逆向
    fun startLeftTopLineMove(direction:Boolean) {
        //绘制渐变
        mPVLinePaint.shader = LinearGradient(
            mPVPosition[0] + circleRadioInner, mCenterPosition[1],
            mCenterPosition[0] - circleRadioInner, mCenterPosition[1],
            ResourcesCompat.getColor(context.resources, R.color.kh_topo_color_yellow_ffe86d, null),
            ResourcesCompat.getColor(context.resources, R.color.kh_primary_color_blue_40a4d6, null),
            Shader.TileMode.CLAMP
        )

        // The shader above spans horizontally from the PV circle's right edge to the centre
        // circle's left edge: the vertical leg, left of that span, takes the first colour, and the
        // horizontal leg blends toward the second.
        mPVInnerPaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_topo_color_yellow_ffe86d, null)

        mPVOuterPaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_topo_color_yellow_ffe86d, null)

        // direction goes straight through as isRevert, so true moves the dot from the centre
        // toward the PV circle.
        resetLeftTopAnimation(direction)

        // Makes the dot visible; it has had alpha 0 since init or the last stop.
        mPVDotPaint.alpha = 255


        // Both branches end by starting the animator that was just rebuilt. When the view is
        // detached the animator is null and nothing starts, though the dot is now opaque at its
        // last position.
        if (mPVLineAnimation?.isRunning == true) {
            mPVLineAnimation?.cancel()
            mPVLineAnimation?.start()
        } else {
            mPVLineAnimation?.start()
        }
    }

    //结束左上线/左上点动画
    fun stopLeftTopLineMove() {
        // Undoes each change made by startLeftTopLineMove: shader cleared, neutral colours back,
        // dot hidden, animator cancelled. The animator object is kept, so a later start can
        // rebuild it.
        mPVLinePaint.shader = null
        mPVLinePaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)

        mPVInnerPaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)

        mPVOuterPaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)

        mPVDotPaint.alpha = 0

        mPVLineAnimation?.cancel()
        invalidate()
    }

    /**
     * removeCallbacks before post keeps a single tick chain when this is called with true again. A
     * false run, or a hidden PV node, puts the alpha back to 0 and ends the loop.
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
     * Sets the bold value line under the PV title.
     */
    fun setPVText(text: String) {
        this@TopoPSView.PVValue = text
        invalidate()
    }
    /**
     * Grid line, mirrored from the PV line: down from the grid circle, a 14dp quarter arc bending
     * left, then a leg at centre y - 8dp that ends 1.5dp inside the centre circle's right edge.
     */
    private fun initRightTopPath() {
        val mOffset = circleRadioInner - lineOffset
        GridLinePath.apply {
            moveTo(mGridPosition[0], mGridPosition[1] + circleRadioInner)
            //绘制直线
            lineTo(mGridPosition[0], mCenterPosition[1] - circleRadioInner)
            //绘制右上角弧线
            val mRectF = RectF(
                mGridPosition[0] -  2*mOffset,
                mCenterPosition[1] - circleRadioInner - mOffset,
                mGridPosition [0],
                mCenterPosition[1] - circleRadioInner + mOffset
            )
            // Sweeping +90° from 0° takes the arc from the oval's right point, where the vertical
            // leg ends, to its bottom point at centre y - 8dp.
            arcTo(mRectF, 0f, 90f)
            //绘制中心短线
            lineTo(
                mCenterPosition[0] + circleRadioInner - lineCenterShortOffset * 3,
                mCenterPosition[1] - circleRadioInner + mOffset
            )
        }
        resetRightTopAnimation(true)
    }

    /**
     * Same rebuild as resetLeftTopAnimation, for the grid path and mCurrentGridPosition.
     */
    private fun resetRightTopAnimation(isRevert: Boolean) {
        if (mGridLineAnimation == null) {
            return
        }
        mGridLineAnimation?.removeAllUpdateListeners()
        mGridLineAnimation?.cancel()
        //初始化线条动画
        GridLinePathMeasure = PathMeasure(GridLinePath, false)
        mGridLineAnimation = if (isRevert) {
            ValueAnimator.ofFloat(GridLinePathMeasure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, GridLinePathMeasure.length)
        }
        mGridLineAnimation?.apply {
            duration = 3000L
            interpolator = LinearInterpolator() //线性的
            repeatCount = ValueAnimator.INFINITE //无限循环
            addUpdateListener {
                //getPosTan 按路径上的距离取坐标，存入mCurrentGridPosition
                GridLinePathMeasure.getPosTan(it.animatedValue as Float, mCurrentGridPosition, null)
                invalidate()// 重绘
            }
        }
    }

    /**
     * Grid counterpart of startLeftTopLineMove, with purple and blue colours; the gradient runs
     * from the grid circle's right edge to the centre circle's left edge, so it changes colour
     * from right to left along the line.
     */
    fun startRightTopLineMove(direction: Boolean) {
        //绘制渐变
        mGridLinePaint.shader = LinearGradient(
            mGridPosition[0] + circleRadioInner, mCenterPosition[1],
            mCenterPosition[0] - circleRadioInner, mCenterPosition[1],
            ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_topo_color_purple_7a68ff, null),
            ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_primary_color_blue_40a4d6, null),
            Shader.TileMode.CLAMP
        )
        mGridInnerPaint.color = ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_topo_color_purple_7a68ff, null)
        //修改动画
        mGridOuterPaint.color = ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_topo_color_purple_7a68ff, null)

        resetRightTopAnimation(direction)
        //开始执行动画
        mGridDotPaint.alpha = 255

        if (mGridLineAnimation?.isRunning == true) {
            mGridLineAnimation?.cancel()
            mGridLineAnimation?.start()
        } else {
            mGridLineAnimation?.start()
        }
    }

    /**
     * Restores the neutral grid line and ring colours, hides the dot and cancels the animator.
     */
    fun stopRightTopLineMove() {
        mGridLinePaint.shader = null
        mGridLinePaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
        mGridInnerPaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
        mGridOuterPaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
        mGridDotPaint.alpha = 0
        mGridLineAnimation?.cancel()
        invalidate()
    }

    fun setGridText(text: String) {
        this@TopoPSView.GridValue = text
        invalidate()
    }

    /**
     * Same pulse control as setLtRun, gated by GirdShow.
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

    //初始化左下线Path
    private fun initLeftBottomPath() {
        // Battery line, mirrored below centre: 8dp up from the battery circle's upper edge to
        // centre y + 22dp, a 14dp quarter arc, then a leg at centre y + 8dp into the centre
        // circle.
        val mOffset = circleRadioInner - lineOffset
        BatteryLinePath.apply {
            moveTo(mBatteryPosition[0], mBatteryPosition[1] - circleRadioInner)
            //绘制直线
            lineTo(
                mBatteryPosition[0],
                mCenterPosition[1] + circleRadioInner
            )
            //绘制左下角弧线
            val mRectF = RectF(
                mBatteryPosition[0],
                mCenterPosition[1] + lineOffset,
                mBatteryPosition[0] + mOffset * 2,
                mCenterPosition[1] + mOffset * 2 + lineOffset
            )
            // Sweeping +90° from 180° takes the arc from the oval's left point, where the vertical
            // leg ends, up to its top point at centre y + 8dp.
            arcTo(mRectF, 180f, 90f)
            //绘制中心短线
            lineTo(
                mCenterPosition[0] - circleRadioInner + lineCenterShortOffset * 3,
                mCenterPosition[1] + lineOffset
            )
        }
        resetLeftBottomAnimation(true)
    }

    /**
     * Battery counterpart of startLeftTopLineMove: the line gradient starts at the centre point,
     * and the battery ring and pulse paints take the battery colour.
     */
    fun startLeftBottomLineMove(direction: Boolean) {
        //绘制渐变
        mBatteryLinePaint.shader = LinearGradient(
            mCenterPosition[0], mCenterPosition[1],mBatteryPosition[0],
            mBatteryPosition[0],
            ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_primary_color_blue_40a4d6, null),
            ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_sub_color_yellow_f09660, null),
            Shader.TileMode.CLAMP
        )

        mBatteryInnerPaint.color = ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_sub_color_yellow_f09660, null)

        mBatteryOuterPaint.color = ResourcesCompat.getColor(this@TopoPSView.context.resources, R.color.kh_sub_color_yellow_f09660, null)

        resetLeftBottomAnimation(direction)

        mBatteryDotPaint.alpha = 255
        if (mBatteryLineAnimation?.isRunning == true) {
            mBatteryLineAnimation?.cancel()
            mBatteryLineAnimation?.start()
        } else {
            mBatteryLineAnimation?.start()
        }
    }

    /**
     * Restores the neutral battery colours, hides the dot and cancels the animator.
     */
    fun stopLeftBottomLineMove() {
        mBatteryLinePaint.shader = null
        mBatteryLinePaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
        mBatteryInnerPaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
        mBatteryOuterPaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
        mBatteryDotPaint.alpha = 0
        mBatteryLineAnimation?.cancel()
        invalidate()
    }

    /**
     * Same rebuild as resetLeftTopAnimation, for the battery path and mCurrentBatteryPosition.
     */
    private fun resetLeftBottomAnimation(isRevert: Boolean) {
        if (mBatteryLineAnimation == null) {
            return
        }
        mBatteryLineAnimation?.removeAllUpdateListeners()
        mBatteryLineAnimation?.cancel()
        //初始化线条动画
        BatteryLinePathMeasure = PathMeasure(BatteryLinePath, false)
        mBatteryLineAnimation = if (isRevert) {
            ValueAnimator.ofFloat(BatteryLinePathMeasure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, BatteryLinePathMeasure.length)
        }
        mBatteryLineAnimation?.apply {
            duration = 3000L
            interpolator = LinearInterpolator() //线性的
            repeatCount = ValueAnimator.INFINITE //无限循环
            addUpdateListener {
                //getPosTan 按路径上的距离取坐标，存入mCurrentBatteryPosition
                BatteryLinePathMeasure.getPosTan(
                    it.animatedValue as Float, mCurrentBatteryPosition, null
                )
                invalidate()// 重绘
            }
        }
    }

    /**
     * Expects a percentage string; the next draw maps it onto the 340° gauge.
     */
    fun setBatterySocText(text: String) {
        this@TopoPSView.BatterySocValue = text
        invalidate()
    }

    fun setBatteryText(text: String) {
        this@TopoPSView.BatteryValue = text
        invalidate()
    }

    //设置电池动效
    fun setLbRun(run: Boolean) {
        // Same pulse control as setLtRun, gated by BatteryShow.
        if (run && BatteryShow) {
            
            isBatteryPlay = true
            removeCallbacks(mLBRunnable)
            post(mLBRunnable)
        } else {
            
            isBatteryPlay = false
            BatteryOuterAlpha = 0
            mBatteryOuterPaint.alpha = BatteryOuterAlpha
            invalidate()
            removeCallbacks(mLBRunnable)
        }
    }

    //初始化右下线Path
    private fun initRightBottomPath() {
        // Load line, mirrored from the battery line on the right side: up from the load circle, a
        // 14dp quarter arc bending left, then a leg at centre y + 8dp into the centre circle's
        // right edge.
        val mOffset = circleRadioInner - lineOffset
        LoadLinePath.apply {
            moveTo(mLoadPosition[0], mLoadPosition[1] - circleRadioInner)

            //绘制直线
            lineTo(
                mLoadPosition[0],
                mCenterPosition[1] + circleRadioInner
            )
            //绘制右下角弧线
            val mRectF = RectF(
                mLoadPosition[0] - mOffset * 2,
                mCenterPosition[1] + lineOffset,

                    mLoadPosition[0],
                mCenterPosition[1] + mOffset * 2 + lineOffset
            )
            // Sweeping -90° from 0° takes the arc from the oval's right point up to its top point
            // at centre y + 8dp.
            arcTo(mRectF, 0f, -90f)
            //绘制中心短线
            lineTo(
                mCenterPosition[0] + circleRadioInner - lineCenterShortOffset * 3,
                mCenterPosition[1] + lineOffset
            )
        }
        resetRightBottomAnimation(true)
    }

    /**
     * Same rebuild as resetLeftTopAnimation, for the load path and mCurrentLoadPosition.
     */
    private fun resetRightBottomAnimation(isRevert: Boolean) {
        if (mLoadLineAnimation == null) {
            return
        }
        mLoadLineAnimation?.removeAllUpdateListeners()
        mLoadLineAnimation?.cancel()
        //初始化线条动画
        LoadLinePathMeasure = PathMeasure(LoadLinePath, false)
        mLoadLineAnimation = if (isRevert) {
            ValueAnimator.ofFloat(LoadLinePathMeasure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, LoadLinePathMeasure.length)
        }
        mLoadLineAnimation?.apply {
            duration = 3000L
            interpolator = LinearInterpolator() //线性的
            repeatCount = ValueAnimator.INFINITE //无限循环
            addUpdateListener {
                //getPosTan 按路径上的距离取坐标，存入mCurrentLoadPosition
                LoadLinePathMeasure.getPosTan(it.animatedValue as Float, mCurrentLoadPosition, null)
                invalidate()// 重绘
            }
        }
    }

    /**
     * Load counterpart of startLeftTopLineMove. This gradient runs diagonally, from the centre
     * circle's right edge at centre y to the bottom of the load circle.
     */
    fun startRightBottomLineMove(direction: Boolean) {
        //绘制渐变
        mFZLinePaint.shader = LinearGradient(
            mCenterPosition[0] + circleRadioInner, mCenterPosition[1],
            mLoadPosition[0], mLoadPosition[1] + circleRadioInner,
            ResourcesCompat.getColor(context.resources, R.color.kh_primary_color_blue_40a4d6, null),
            ResourcesCompat.getColor(context.resources, R.color.kh_topo_color_blue_5382f6, null),
            Shader.TileMode.CLAMP
        )
        mLoadInnerPaint.color=ResourcesCompat.getColor(context.resources, R.color.kh_topo_color_blue_5382f6, null)

        mLoadOuterPaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_topo_color_blue_5382f6, null)

        resetRightBottomAnimation(direction)

        mLoadDotPaint.alpha = 255
        if (mLoadLineAnimation?.isRunning == true) {
            mLoadLineAnimation?.cancel()
            mLoadLineAnimation?.start()
        } else {
            mLoadLineAnimation?.start()
        }
    }

    /**
     * Restores the neutral load colours, hides the dot and cancels the animator.
     */
    fun stopRightBottomLineMove() {
        mFZLinePaint.shader = null
        mFZLinePaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
        mLoadInnerPaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
        mLoadOuterPaint.color = ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_909cbe, null)
        mLoadDotPaint.alpha = 0
        mLoadLineAnimation?.cancel()
        invalidate()
    }

    fun setLoadText(text: String) {
        this@TopoPSView.LoadValue = text
        invalidate()
    }

    /**
     * Same pulse control as setLtRun, gated by LoadShow.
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
     * The centre has no show flag, so this starts the centre ring pulse whenever run is true.
     */
    fun setCenterRun(run:Boolean){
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
     * Each setter still applies its own show check, so hidden nodes stay off. This controls only
     * the alpha loops, not the line dots.
     */
    fun setAllRun(run: Boolean) {
        setLtRun(run)
        setRtRun(run)
        setLbRun(run)
        setRbRun(run)
        setCenterRun(run)
    }

    /**
     * The base measurement is overwritten by setMeasuredDimension, using the two helpers below.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val mMeasureWidth = measureWidth(suggestedMinimumWidth,widthMeasureSpec)
        val mMeasureHeight = measureHeight(suggestedMinimumHeight,heightMeasureSpec)
        setMeasuredDimension(mMeasureWidth,mMeasureHeight)
    }

    /**
     * AT_MOST (wrap_content) returns the full screen width whatever the parent allows: inside a
     * 300px parent on a 1080px screen it reports 1080. This matches the layout, which is centred
     * on the screen.
     */
    private fun measureWidth(defaultWidth:Int,measureSpec:Int):Int{
        var mResultWidth = defaultWidth
        val mMeasureSpecMode = MeasureSpec.getMode(measureSpec)
        val mMeasureSpecSize = MeasureSpec.getSize(measureSpec)
        when (mMeasureSpecMode) {
            //UNSPECIFIED
            MeasureSpec.UNSPECIFIED -> {
                //mResultWidth 取 default_width 和 SpecSize 中的较大值
                mResultWidth = Math.max(defaultWidth, mMeasureSpecSize)
            }
            //EXACTLY
            MeasureSpec.EXACTLY -> {
                //match_parent ||  指定宽度 模式下的宽度逻辑 ：mResultWidth 等于 SpecSize
                mResultWidth = mMeasureSpecSize
            }
            //AT_MOST
            MeasureSpec.AT_MOST -> {
                mResultWidth = ScreenUtils.getScreenWidth()
            }
        }
        return mResultWidth
    }

    /**
     * AT_MOST returns a fixed 320dp; UNSPECIFIED takes the larger of the minimum height and the
     * given size.
     */
    private fun measureHeight(defaultHeight:Int,measureSpec: Int):Int{
        var mResultHeight = defaultHeight
        val mMeasureSpecMode = MeasureSpec.getMode(measureSpec)
        val mMeasureSpecSize = MeasureSpec.getSize(measureSpec)
        when (mMeasureSpecMode) {
            //UNSPECIFIED
            MeasureSpec.UNSPECIFIED -> {
                mResultHeight = Math.max(defaultHeight, mMeasureSpecSize)
            }
            //EXACTLY
            MeasureSpec.EXACTLY -> {
                mResultHeight = mMeasureSpecSize
            }
            //AT_MOST
            MeasureSpec.AT_MOST -> {
                mResultHeight = SizeUtils.dp2px(320f)
            }
        }
        return mResultHeight
    }

    /**
     * Puts back placeholder animators after a detach, so the reset methods can rebuild them; the
     * real path animators are made on the next onSizeChanged or start call.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mPVLineAnimation == null) mPVLineAnimation = ValueAnimator.ofFloat(1f, 0f)
        if (mGridLineAnimation == null) mGridLineAnimation = ValueAnimator.ofFloat(1f, 0f)
        if (mBatteryLineAnimation == null) mBatteryLineAnimation = ValueAnimator.ofFloat(1f, 0f)
        if (mLoadLineAnimation == null) mLoadLineAnimation = ValueAnimator.ofFloat(1f, 0f)
    }

    /**
     * Stops every alpha loop and animator. The play flags and dot alphas are left unchanged, so
     * after re-attaching, loops resume only through set...Run and dots move only after
     * start...LineMove.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(mLTRunnable)
        removeCallbacks(mRTRunnable)
        removeCallbacks(mLBRunnable)
        removeCallbacks(mRBRunnable)
        removeCallbacks(mCenterRunnable)
        //view销毁时取消动画
        mPVLineAnimation?.cancel()
        mPVLineAnimation = null

        mGridLineAnimation?.cancel()
        mGridLineAnimation = null

        mBatteryLineAnimation?.cancel()
        mBatteryLineAnimation = null

        mLoadLineAnimation?.cancel()
        mLoadLineAnimation = null
    }

    /**
     * Same effect as setting BatteryShow, whose setter already calls invalidate.
     */
    fun showBattery(show: Boolean){
        BatteryShow=show
        invalidate()
    }

    var mOnCenterClickListener: OnCenterClickListener? = null
    /**
     * Square around the centre circle, set in onSizeChanged; until then it is empty, and an empty
     * RectF contains no point, so taps do nothing before layout.
     */
    var mCenterRect: RectF = RectF()
    //点击监听
    interface OnCenterClickListener {
        fun onCenterClick()
    }

    fun setOnCenterClickListener(onCenterClickListener: OnCenterClickListener) {
        mOnCenterClickListener = onCenterClickListener
    }

    //对象区域限制点击监听
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returns true for every event, so this view takes the whole gesture even outside the
        // centre. Only ACTION_DOWN inside mCenterRect fires the callback; the square's corners
        // count as hits, and where the finger is lifted is not checked.
        when(event.action){
            //MotionEvent.ACTION_DOWN命中点监听
            MotionEvent.ACTION_DOWN -> {
                //判断是否命中点
                val ret = mCenterRect.contains(event.x,event.y)
                if (ret){
                    mOnCenterClickListener?.onCenterClick()
                }
            }
        }
        //事件拦截
        return true
    }

}
