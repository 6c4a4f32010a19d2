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

import com.blankj.utilcode.util.ConvertUtils.drawable2Bitmap
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils.dp2px
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R

/**
 * Geometry, paints, animators and label strings are all mutable fields shared by the mode
 * switches, onDraw, the posted runnables and the animator listeners. Horizontal positions come
 * from ScreenUtils.getScreenWidth(), not from this view's own width.
 */
class TopoMPSView : View {
    /**
     * Also set through setOnBatteryClickListener. onTouchEvent calls it on ACTION_DOWN inside
     * mBatteryRect; while it is null, taps there do nothing.
     */
    var mOnBatteryClickListener: OnBatteryClickListener? = null
    /**
     * Invoked from onTouchEvent when an ACTION_DOWN lands inside mCenterRect; null means centre
     * taps are ignored.
     */
    var mOnCenterClickListener: OnCenterClickListener? = null
    var hideBattery = false

    /**
     * Both constructors run the property initialisers below. These decode every bitmap from its
     * drawable and place the nodes by screen width; nothing is drawn until a switch* method sets
     * startDraw.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    /**
     * 切换为无光伏站点
     */
    fun switchToNoPVMode() {
        // startDraw is cleared while the layout is rebuilt and set again at the end. onDraw
        // returns at once while it is false.
        startDraw = false
        // resetAllPosition sets all four corner Show flags back to true, so each mode must assign
        // its own flags after this call, as the following lines do.
        resetAllPosition()
        PVShow = false
        SecondRoad = false
        // Restores the default PV drawable, replacing the generator icon that
        // switchToSecondRoadNoPvMode may have put in the PV slot.
        PVBitmap = drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_fadiangonglv, null))

        //改变电池标志位置
        mBatteryPosition = floatArrayOf(
            dp2px(61f).toFloat(),
            mCenterPosition[1]
        )
        // With no PV node the battery is moved up to centre height at x = 61dp, so
        // initLeftBottomPath (called with PVShow false) joins it to the centre with a straight
        // horizontal line. The icon is recentred on the new point and lifted by R.dimen.dp_1.
        BatteryIconPosition =
            floatArrayOf(
                mBatteryPosition[0] - BatteryBitmap.width / 2,
                mBatteryPosition[1] - BatteryBitmap.height / 2 - resources.getDimension(
                    R.dimen.dp_1
                )
            )
        // initPath must come after every position change, because each path is built from the
        // current node positions; it also moves mBatteryRect so battery taps follow the node.
        initPath()
        invalidate()
        startDraw = true

    }

    /**
     * 切换为有光伏、无二次逆变的常规站点
     */
    fun switchToNormalMode() {
        startDraw = false
        resetAllPosition()
        // Clearing isNoPvSecondRoad sends setSecondRoadText, setSRTitle and the second-road
        // start/stop calls back to the SR slot instead of the PV slot.
        isNoPvSecondRoad = false
        PVShow = true
        SecondRoad = false
        PVBitmap = drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_fadiangonglv, null))

        //改变电池标志位置
        mBatteryPosition = floatArrayOf(
            dp2px(61f).toFloat(),
            mCenterPosition[1] + dp2px(70f).toFloat()
        )
        //改变电池标志位置
        BatteryIconPosition =
            floatArrayOf(
                mBatteryPosition[0] - BatteryBitmap.width / 2,
                mBatteryPosition[1] - BatteryBitmap.height / 2 - resources.getDimension(
                    R.dimen.dp_1
                )
            )
        // The battery stays 70dp below the centre here, so initLeftBottomPath builds its vertical
        // segment with a rounded corner into the centre.
        initPath()
        invalidate()
        startDraw = true

    }

    /**
     * 切换为带光伏和二次逆变的站点
     * @param inveter 是否为逆变器
     */
    fun switchToSecondRoadMode(inveter: Boolean = false) {
        startDraw = false
        isNoPvSecondRoad = false
        resetAllPosition()
        PVShow = true
        // With SecondRoad true, onDraw adds the SR circle, icon, line, dot and centred labels
        // below the centre. It also moves the battery and load labels under their circles instead
        // of beside them.
        SecondRoad = true
        PVBitmap = drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_fadiangonglv, null))
        // The flag only chooses which generator drawable fills the SR slot; the SR node position
        // itself never changes.
        if (inveter) {
            SRBitmap =
                drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_guangfufadianji, null))
        } else {
            SRBitmap =
                drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_chaiyoufadianji, null))
        }
        //改变电池标志位置
        mBatteryPosition = floatArrayOf(
            dp2px(61f).toFloat(),
            mCenterPosition[1] + dp2px(70f).toFloat()
        )
        //改变电池标志位置
        BatteryIconPosition =
            floatArrayOf(
                mBatteryPosition[0] - BatteryBitmap.width / 2,
                mBatteryPosition[1] - BatteryBitmap.height / 2 - resources.getDimension(
                    R.dimen.dp_1
                )
            )
        initPath()
        invalidate()
        startDraw = true

    }

    /**
     * 切换为二次逆变
     */
    fun switchToSecondRoadNoPvMode(inveter: Boolean = false) {
        startDraw = false
        // In this mode the PV slot stands in for the generator. setSRTitle and setSecondRoadText
        // write the PV title and value, start/stopSecondRoadLineMove drive the PV line, and
        // startLeftTopLineMove colours that line green instead of yellow.
        isNoPvSecondRoad = true

        resetAllPosition()
        PVShow = true
        SecondRoad = false
        // The drawable is swapped after resetAllPosition has already computed PVIconPosition from
        // the previous bitmap. That is why the icon position is recomputed just below.
        if (inveter) {
            PVBitmap =
                drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_guangfufadianji, null))
        } else {
            PVBitmap =
                drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_chaiyoufadianji, null))
        }
        // Recentres the icon on mPVPosition using the new bitmap's size. For example, a 90×90 px
        // bitmap at x = 183 gets its left edge at 183 − 45 = 138.
        PVIconPosition = floatArrayOf(
            mPVPosition[0] - PVBitmap.width / 2,
            mPVPosition[1] - PVBitmap.height / 2
        )
        //改变电池标志位置
        mBatteryPosition = floatArrayOf(
            dp2px(61f).toFloat(),
            mCenterPosition[1] + dp2px(70f).toFloat()
        )
        BatteryIconPosition =
            floatArrayOf(
                mBatteryPosition[0] - BatteryBitmap.width / 2,
                mBatteryPosition[1] - BatteryBitmap.height / 2 - resources.getDimension(R.dimen.dp_1)
            )
        initPath()
        invalidate()
        startDraw = true

    }

    /**
     * 切换为无负载站点
     */
    fun switchToNoLoadMode(pvShow: Boolean = true, secondRoad: Boolean = false) {
        startDraw = false
        resetAllPosition()
        PVShow = pvShow
        SecondRoad = secondRoad
        // Only three of the four flag combinations have a branch. With pvShow false and secondRoad
        // true none matches, so only the flags and the reset positions change and the paths keep
        // their previous shapes.
        when {
            // PV and SR both stay. The grid keeps its upper position and initPath() without noload
            // gives it the cornered path; only the load node is hidden.
            pvShow && secondRoad -> {
                //带有光伏和二次逆变
                LoadShow = false
                initPath()
            }
            // The grid drops to centre height on the right, so initPath(true) joins it to the
            // centre with a straight horizontal line. The battery keeps its lower-left position
            // and its cornered path.
            pvShow && !secondRoad -> {
                mGridPosition = floatArrayOf(
                    ScreenUtils.getScreenWidth().toFloat() - dp2px(61f).toFloat(),
                    mCenterPosition[1]
                )
                mGridIconPosition =
                    floatArrayOf(
                        mGridPosition[0] - GridBitmap.width / 2,
                        mGridPosition[1] - GridBitmap.height / 2 - resources.getDimension(
                            R.dimen.dp_1
                        )
                    )
                LoadShow = false
                initPath(true)
            }
            // Neither PV nor SR: the grid and the battery both move to centre height, giving two
            // straight horizontal connectors, because initLeftBottomPath receives PVShow false.
            !pvShow && !secondRoad -> {
                //不带光伏和二次逆变
                PVShow = pvShow
                SecondRoad = secondRoad
                LoadShow = false
                mGridPosition = floatArrayOf(
                    ScreenUtils.getScreenWidth().toFloat() - dp2px(61f).toFloat(),
                    mCenterPosition[1]
                )
                mGridIconPosition =
                    floatArrayOf(
                        mGridPosition[0] - GridBitmap.width / 2,
                        mGridPosition[1] - GridBitmap.height / 2 - resources.getDimension(
                            R.dimen.dp_1
                        )
                    )
                // The default PV drawable is restored even though PV is hidden in this branch, so
                // the slot no longer holds a generator icon.
                PVBitmap =
                    drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_fadiangonglv, null))
                mBatteryPosition = floatArrayOf(
                    dp2px(61f).toFloat(),
                    mCenterPosition[1]
                )
                BatteryIconPosition =
                    floatArrayOf(
                        mBatteryPosition[0] - BatteryBitmap.width / 2,
                        mBatteryPosition[1] - BatteryBitmap.height / 2 - resources.getDimension(
                            R.dimen.dp_1
                        )
                    )
                initPath(true)
            }
        }
        // Runs once after whichever branch was taken; startDraw is turned back on only after that.
        invalidate()
        startDraw = true

    }

    // Bitmap
    //光伏
    private var PVBitmap =
        drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_fadiangonglv, null))
    /**
     * Each Show setter invalidates. onDraw checks the flag before drawing that node's circle,
     * icon, labels, line and dot, and setLtRun will not start the PV pulse while it is false.
     */
    var PVShow = true
        set(value) {
            field = value
            invalidate()
        }
    private val GridBitmap =
        drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_dianwang, null))
    /**
     * Set true only by switchToSecondRoadNoPvMode and cleared by the normal and second-road modes;
     * switchToNoPVMode and switchToNoLoadMode leave it unchanged.
     */
    var isNoPvSecondRoad = false
    /**
     * Gates the grid circle, icon, line and dot, the side-label branch in onDraw, and the pulse in
     * setRtRun.
     */
    var GridShow = true
        set(value) {
            field = value
            invalidate()
        }
    private val BatteryBitmap =
        drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_dianchi_topo, null))
    /**
     * Also gates the battery labels, the SOC ring and setLbRun; showBattery writes the same flag.
     */
    var BatteryShow = true
        set(value) {
            field = value
            invalidate()
        }
    private var LoadBitmap =
        drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_fuzai, null))
    /**
     * When false, onDraw also switches the grid labels to the layout below the grid circle, and
     * the load-label shift test never runs.
     */
    var LoadShow = true
        set(value) {
            field = value
            invalidate()
        }
    private val centerBitmap =
        drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_shebei, null))
    /**
     * Default SR icon; switchToSecondRoadMode replaces it with one of two generator drawables.
     */
    private var SRBitmap =
        drawable2Bitmap(ResourcesCompat.getDrawable(resources, R.drawable.img_tupuq_nibianqifadianji, null))
    var SecondRoad = false
        set(value) {
            field = value
            invalidate()
        }

    //圆内径
    private val circleRadioInner = dp2px(22f).toFloat()
    /**
     * Stroke width shared by the centre ring and every node's inner ring.
     */
    private val circleInnerWidth = dp2px(1f).toFloat()

    //圆外径
    private val circleRadioOuter = dp2px(22f).toFloat() + 10
    /**
     * The outer ring mixes dp with raw pixels: radius 22dp + 10 px and stroke 1dp + 15 px. At
     * density 3 that is a 76 px radius with an 18 px stroke, so the ring covers roughly 67–85 px
     * from the centre, just outside the 66 px inner circle.
     */
    private val circleOuterWidth = dp2px(1f).toFloat() + 15

    /**
     * 中心部分
     */
    val mCenterPosition: FloatArray by lazy {
        // Centre x is half the screen width and y is the dimension R.dimen.dp_104. Being lazy, it
        // can be read by the properties declared below while the object is still being
        // constructed. It is a val, so every layout shares one centre.
        floatArrayOf(
            ScreenUtils.getScreenWidth() / 2F,
            resources.getDimension(R.dimen.dp_104)
        )
    }

    /**
     * 电网
     */
    private var mGridPosition = floatArrayOf(
        ScreenUtils.getScreenWidth() - dp2px(61f).toFloat(),
        mCenterPosition[1] - dp2px(70f)
    )
    /**
     * By default the grid icon's top edge sits at the circle's top plus 15dp instead of being
     * centred by bitmap height. The no-load branches instead centre it vertically and lift it by
     * R.dimen.dp_1.
     */
    private var mGridIconPosition =
        floatArrayOf(
            mGridPosition[0] - GridBitmap.width / 2,
            mGridPosition[1] - circleRadioInner + dp2px(15f)
        )
    /**
     * 光伏
     */
    private var mPVPosition = floatArrayOf(
        dp2px(61f).toFloat(),
        mCenterPosition[1] - dp2px(70f)
    )
    //光伏Icon
    private var PVIconPosition =
        floatArrayOf(
            mPVPosition[0] - PVBitmap.width / 2,
            mPVPosition[1] - PVBitmap.height / 2
        )
    /**
     * 电池
     */
    private var mBatteryPosition = floatArrayOf(
        dp2px(61f).toFloat(),
        mCenterPosition[1] + dp2px(70f)
    )
    /**
     * Centred on the battery and lifted by R.dimen.dp_1. Each mode switch recomputes it, because
     * mBatteryPosition moves between centre height and 70dp below the centre.
     */
    private var BatteryIconPosition =
        floatArrayOf(
            mBatteryPosition[0] - BatteryBitmap.width / 2,
            mBatteryPosition[1] - BatteryBitmap.height / 2 - resources.getDimension(R.dimen.dp_1)
        )

    /**
     * 负载
     */
    private var mLoadPosition = floatArrayOf(
        ScreenUtils.getScreenWidth() - dp2px(61f).toFloat(),
        mCenterPosition[1] + dp2px(70f)
    )
    /**
     * Centred on the load position; resetAllPosition recomputes it, and no mode moves the load
     * node.
     */
    private var LoadIconPosition =
        floatArrayOf(
            mLoadPosition[0] - LoadBitmap.width / 2,
            mLoadPosition[1] - LoadBitmap.height / 2
        )

    /**
     * 二次逆变
     */

    private var mSRPosition = floatArrayOf(
        mCenterPosition[0],
        mCenterPosition[1] + dp2px(70f)
    )
    /**
     * Computed on first draw. Neither mCenterPosition nor centerBitmap is reassigned, so it never
     * needs recomputing.
     */
    private val centerIconPosition: FloatArray by lazy {
        floatArrayOf(
            mCenterPosition[0] - centerBitmap.width / 2,
            mCenterPosition[1] - centerBitmap.height / 2
        )
    }
    /**
     * Computed once, on first access, from mSRPosition (never reassigned) and from whichever
     * SRBitmap is present at that moment.
     */
    private val SRIconPosition: FloatArray by lazy {
        floatArrayOf(
            mSRPosition[0] - SRBitmap.width / 2,
            mSRPosition[1] - SRBitmap.height / 2
        )
    }

    /**
     * Starts false, so the view stays blank until a switch* method finishes and sets it true.
     */
    var startDraw = false

    /**
     * 白色圆
     */
    private val mWhiteCirclePaint: Paint by lazy {
        // Filled white disc drawn under each ring and icon, so the inside of every node circle is
        // opaque white regardless of the view's background.
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    /**
     * icon畫筆
     */
    private val mIconPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    /**
     * 中心部分
     */
    private val mCenterInnerPaint: Paint by lazy {
        // The centre ring is always this blue; unlike the node rings, no start/stop method
        // recolours it.
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Starts fully transparent, and mCenterRunnable raises and lowers its alpha. The
     * RadialGradient is centred on the centre node with radius equal to the stroke width and
     * MIRROR tiling, so outward from the centre it repeats transparent-to-gray bands of that
     * width. The ring shows only the slice of those bands that falls under its stroke.
     */
    private val mCenterOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            setShader(
                RadialGradient(
                    mCenterPosition[0], mCenterPosition[1],
                    strokeWidth,
                    ResourcesCompat.getColor(resources, R.color.transparent, null),
                    ResourcesCompat.getColor(resources, R.color.kh_topo_color_gray_7a68ff, null), Shader.TileMode.MIRROR
                )
            )
        }
    }

    /**
     * 光伏
     */
    private val mPVInnerPaint: Paint by lazy {
        // Starts gray; startLeftTopLineMove sets it to the line colour and stopLeftTopLineMove
        // sets it back to gray.
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * The gradient is centred on mPVPosition as it was when this lazy value was first read; later
     * moves of the node do not move the shader.
     */
    private val mPVOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            setShader(
                RadialGradient(
                    mPVPosition[0], mPVPosition[1],
                    strokeWidth,
                    ResourcesCompat.getColor(resources, R.color.transparent, null),
                    ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null), Shader.TileMode.MIRROR
                )
            )
        }
    }
    /**
     * State for mLTRunnable: the current alpha, whether it is falling, and whether the loop keeps
     * reposting itself.
     */
    var PVOuterAlpha = 0
    var PVrevert = false
    var isPVPlay = false

    /**
     * 电网
     */
    private val mGridInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Centred on the grid position at first read. The no-load modes later move the grid to centre
     * height, but the shader stays where it was created.
     */
    private val mGridOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            setShader(
                RadialGradient(
                    mGridPosition[0], mGridPosition[1],
                    strokeWidth,
                    ResourcesCompat.getColor(resources, R.color.transparent, null),
                    ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null), Shader.TileMode.MIRROR
                )
            )
        }
    }
    /**
     * State for mRTRunnable: the grid pulse alpha, its direction and its run flag.
     */
    var GridOuterAlpha = 0
    var Gridrevert = false
    var isGridPlay = false

    /**
     * 电池
     */
    private val mBatteryInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Same construction as the other node glows, centred on the battery position at first read,
     * which depends on the mode active at that time.
     */
    private val mBatteryOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            setShader(
                RadialGradient(
                    mBatteryPosition[0], mBatteryPosition[1],
                    strokeWidth,
                    ResourcesCompat.getColor(resources, R.color.transparent, null),
                    ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null), Shader.TileMode.MIRROR
                )
            )
        }
    }

    /**
     * 负载
     */
    private val mLoadInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    private val mLoadOuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            setShader(
                RadialGradient(
                    mLoadPosition[0], mLoadPosition[1],
                    strokeWidth,
                    ResourcesCompat.getColor(resources, R.color.transparent, null),
                    ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null), Shader.TileMode.MIRROR
                )
            )
        }
    }

    /**
     * State for mLBRunnable (battery) and mRBRunnable (load), in the same alpha / direction /
     * run-flag pattern as the PV and grid pulses.
     */
    var BatteryOuterAlpha = 0
    var Batteryrevert = false
    var isBatteryPlay = false
    var LoadOuterAlpha = 0
    var Loadrevert = false
    var isLoadPlay = false


    /**
     * 二次逆变
     */
    private val mSRInnerPaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Glow paint for the SR node, pulsed by mSecondRunnable; its centre, mSRPosition, is fixed.
     */
    private val mSROuterPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            setShader(
                RadialGradient(
                    mSRPosition[0], mSRPosition[1],
                    strokeWidth,
                    ResourcesCompat.getColor(resources, R.color.transparent, null),
                    ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null), Shader.TileMode.MIRROR
                )
            )
        }
    }
    /**
     * State for mSecondRunnable; setSecondRoadRun resets the alpha to 0 when stopping.
     */
    var secondRoasAlpha = 0
    var SecondRoadRevert = false
    var isSecondRoadPlay = false

    /**
     * 中心呼吸闪烁
     */
    var centerOuterAlpha = 0
    /**
     * Direction and run flag for mCenterRunnable, which pulses mCenterOuterPaint, the only outer
     * ring that onDraw draws.
     */
    var CenterRevert = false
    var isCenterPlay = false

    /**
     * 数值颜色
     */
    private val mTextValuePaint by lazy {
        // Bold paint for values. It also measures the value widths used for right alignment and,
        // in the battery overlap test, the battery title.
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_3c445e, null)
            textSize = resources.getDimension(R.dimen.sp_15)
            isAntiAlias = true
            isFakeBoldText = true
        }
    }
    private val mSocGreenPaint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null)
            textSize = dp2px(12f).toFloat()
            isAntiAlias = true
        }
    }

    /**
     * 标题颜色
     */
    private val mTextTitlePaint by lazy {
        // Regular paint for titles; the grid and load layouts measure titles with it so they can
        // align them against values.
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_5a6484, null)
            textSize = resources.getDimension(R.dimen.sp_12)
            isAntiAlias = true
        }
    }
    /**
     * Backing text for the PV value. When isNoPvSecondRoad is set it also receives the generator
     * value. setPVValue, PVText and setSecondRoadText all write it and invalidate.
     */
    private var PVValue: String = "0.000"

    /**
     * Property view of PVValue; assigning it redraws, just as setPVValue does.
     */
    var PVText: String
        get() = PVValue
        set(text) {
            PVValue = text
            invalidate()
        }

    fun setPVValue(text: String) {
        PVValue = text
        invalidate()
    }

    /**
     * These value strings are public vars, so assigning them directly does not invalidate, whereas
     * the matching set*Text methods do.
     */
    var GridValue: String = "0.000"
    var BatteryValue: String = "0.000"
    /**
     * drawBatteryCircle parses this as a percentage with NumberUtil.parseFloat; for example, "50"
     * fills half of the 340° track.
     */
    var BatterySocValue: String = "0.000"
    var LoadValue: String = "0.000"

    var SRValue: String = "0.000"

    /**
     * Default titles are localised strings with "(kW)" appended. The title setters below replace
     * the whole string, unit included.
     */
    var PVOutValue: String = resources.getString(R.string.流图_光伏) + "(kW)"
    var GridOutValue: String = resources.getString(R.string.流图_电网) + "(kW)"
    var BatteryOutValue: String = resources.getString(R.string.流图_电池) + "(kW)"
    var LoadOutValue: String = resources.getString(R.string.流图_负载) + "(kW)"

    var SROutValue: String = resources.getString(R.string.发电机) + "(kW)"

    fun setPvTitle(text: String) {
        PVOutValue = text
        invalidate()
    }

    fun setGridTitle(text: String) {
        GridOutValue = text
        invalidate()
    }

    fun setBatteryTitle(text: String) {
        BatteryOutValue = text
        invalidate()
    }

    fun setLoadTitle(text: String) {
        LoadOutValue = text
        invalidate()
    }

    /**
     * Routes the generator title into the PV slot when that slot holds the generator, otherwise
     * into the SR slot.
     */
    fun setSRTitle(text: String) {
        if (isNoPvSecondRoad) {
            PVOutValue = text
        } else {
            SROutValue = text
        }
        invalidate()
    }

    /**
     * 画线
     */
    private val mPVLinePaint by lazy {
        // Each line paint is a gray 1dp stroke until its start*LineMove sets a LinearGradient; the
        // stop method clears the shader and restores gray.
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }
    private val mBatteryLinePaint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }
    private val mGridLinePaint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }
    private val mLoadLinePaint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }
    private val mSRLinePaint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            style = Paint.Style.STROKE
            strokeWidth = dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }
    /**
     * Each path runs from its node circle's edge to the centre circle's edge. initPath rebuilds
     * them, and each init* helper then measures the fresh path for its animator.
     */
    val PVLinePath = Path()
    /**
     * Assigned only in resetLeftTopAnimation and read only by the update listener added in the
     * same call, so it is always set before it is read.
     */
    private lateinit var PVLinePathMeasure: PathMeasure
    val GridLinePath = Path()
    private lateinit var GridLinePathMeasure: PathMeasure
    val BatteryLinePath = Path()
    private lateinit var BatteryLinePathMeasure: PathMeasure
    val LoadLinePath = Path()
    var SRLinePath: Path = Path()
    private lateinit var LoadLinePathMeasure: PathMeasure
    private lateinit var SRLinePathMeasure: PathMeasure
    /**
     * Placeholder animators. A reset* helper acts only while its animator is non-null and then
     * replaces it with one spanning the path length; the placeholder's own 1→0 range is never
     * played.
     */
    private var mPVLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private var mGridLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private var mBatteryLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private var mLoadLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private var mSRLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)

    //线圆
    private var mCurrentPVPosition = floatArrayOf(0.toFloat(), 0.toFloat())
    /**
     * Dot centres written by PathMeasure.getPosTan in the animator listeners and read by onDraw;
     * they stay at (0, 0) until the first animation update.
     */
    private var mCurrentGridPosition = floatArrayOf(0.toFloat(), 0.toFloat())
    private var mCurrentBatteryPosition = floatArrayOf(0.toFloat(), 0.toFloat())
    private var mCurrentLoadPosition = floatArrayOf(0.toFloat(), 0.toFloat())
    private var mCurrentSRPosition = floatArrayOf(0.toFloat(), 0.toFloat())

    /**
     * Dot paints start with alpha 0, hiding the dots. start*LineMove sets 255, stop*LineMove sets
     * 0 again, and onDraw gives each paint a new RadialGradient every frame.
     */
    private var mPVDotPaint = Paint().apply {
        isAntiAlias = true
        alpha = 0
    }
    private var mGridDotPaint = Paint().apply {
        isAntiAlias = true
        alpha = 0
    }
    private var mBatteryDotPaint = Paint().apply {
        isAntiAlias = true
        alpha = 0
    }
    private var mLoadDotPaint = Paint().apply {
        isAntiAlias = true
        alpha = 0
    }
    private var mSRDotPaint = Paint().apply {
        isAntiAlias = true
        alpha = 0
    }

    /**
     * Same effect as assigning BatteryShow, whose setter already invalidates.
     */
    fun showBattery(show: Boolean) {
        BatteryShow = show
        invalidate()
    }

    /**
     * 设置中心点击事件
     *
     * @param onCenterClickListener
     */
    fun setOnCenterClickListener(onCenterClickListener: OnCenterClickListener) {
        mOnCenterClickListener = onCenterClickListener
    }

    /**
     * Breathing pulse: every 100 ms the alpha moves by 17, turning downward once it reaches 150
     * and upward once it reaches 0. From 0 it climbs 17, 34 … 153 in nine ticks and falls back to
     * 0 in nine more, a cycle of about 1.8 s peaking at 153. It keeps reposting itself while
     * isPVPlay is true.
     */
    private val mLTRunnable: Runnable = object : Runnable {
        override fun run() {
            if (isPVPlay) {
                if (!PVrevert) {
                    PVOuterAlpha += 17
                } else {
                    PVOuterAlpha -= 17
                }
                // Both bounds are tested after the step, so the alpha overshoots to 153 before
                // reversing; because the steps are multiples of 17 the fall ends exactly at 0.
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
                // The loop ends simply by not reposting; removeCallbacks also drops any copy still
                // queued.
                removeCallbacks(this)
            }

        }
    }

    /**
     * Same pulse as mLTRunnable, driving mGridOuterPaint from GridOuterAlpha while isGridPlay is
     * set.
     */
    private val mRTRunnable: Runnable = object : Runnable {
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
     * Same pulse for the battery, driving mBatteryOuterPaint while isBatteryPlay is set.
     */
    private val mLBRunnable: Runnable = object : Runnable {
        override fun run() {
            if (isBatteryPlay) {
                if (!Batteryrevert) {
                    BatteryOuterAlpha += 17
                } else {
                    BatteryOuterAlpha -= 17
                }
                if (BatteryOuterAlpha >= 150) {
                    Batteryrevert = true
                }
                if (BatteryOuterAlpha <= 0) {
                    Batteryrevert = false
                }
                mBatteryOuterPaint.alpha = BatteryOuterAlpha
                invalidate()
                postDelayed(this, 100)
            } else {
                removeCallbacks(this)
            }


        }
    }

    /**
     * Same pulse for the load, driving mLoadOuterPaint while isLoadPlay is set.
     */
    private val mRBRunnable: Runnable = object : Runnable {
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
     * Same pulse for the SR node, driving mSROuterPaint from secondRoasAlpha while
     * isSecondRoadPlay is set.
     */
    private val mSecondRunnable: Runnable = object : Runnable {
        override fun run() {
            if (isSecondRoadPlay) {
                if (!SecondRoadRevert) {
                    secondRoasAlpha += 17
                } else {
                    secondRoasAlpha -= 17
                }
                if (secondRoasAlpha >= 150) {
                    SecondRoadRevert = true
                }
                if (secondRoasAlpha <= 0) {
                    SecondRoadRevert = false
                }
                mSROuterPaint.alpha = secondRoasAlpha
                invalidate()
                postDelayed(this, 100)
            } else {
                removeCallbacks(this)
            }
        }
    }

    /**
     * Same pulse for the centre. Its paint, mCenterOuterPaint, is drawn on every frame, so here
     * the alpha change is visible as a breathing ring.
     */
    private val mCenterRunnable: Runnable = object : Runnable {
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
     * Paint order matters: rings, then icons, then the centre icon, then labels, then lines, then
     * dots. Each later layer paints over the earlier ones, so the moving dots always appear on
     * top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn, not even the centre, until a mode switch has set startDraw.
        if (!startDraw) return

        // 绘制中心圈
        canvas.drawCircle(
            mCenterPosition[0],
            mCenterPosition[1],
            circleRadioInner,
            mWhiteCirclePaint
        )
        canvas.drawCircle(
            mCenterPosition[0],
            mCenterPosition[1],
            circleRadioInner,
            mCenterInnerPaint
        )
        // Drawn on every frame; while setCenterRun is off its alpha is 0, so it is invisible.
        canvas.drawCircle(
            mCenterPosition[0],
            mCenterPosition[1],
            circleRadioOuter,
            mCenterOuterPaint
        )

        // Each node gets a white disc and then a coloured ring of the same radius; ring colours
        // change with that line's start/stop calls.
        if (PVShow) {
            // 绘制光伏原点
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
        if (GridShow) {
            // 绘制电网原点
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
        if (BatteryShow) {

            // 绘制电池原点
            canvas.drawCircle(
                mBatteryPosition[0],
                mBatteryPosition[1],
                circleRadioInner,
                mWhiteCirclePaint
            )
            canvas.drawCircle(
                mBatteryPosition[0],
                mBatteryPosition[1],
                circleRadioInner,
                mBatteryInnerPaint
            )
        }
        if (LoadShow) {
            // 绘制负载原点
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
        if (SecondRoad) {
            // 绘制二次逆变原点
            canvas.drawCircle(
                mSRPosition[0],
                mSRPosition[1],
                circleRadioInner,
                mWhiteCirclePaint
            )
            canvas.drawCircle(
                mSRPosition[0],
                mSRPosition[1],
                circleRadioInner,
                mSRInnerPaint
            )
        }
        // Icons are drawn after all circles so no white disc covers a neighbouring icon.
        if (PVShow) {
            // 绘制光伏图标
            canvas.drawBitmap(
                PVBitmap,
                PVIconPosition[0],
                PVIconPosition[1],
                mIconPaint
            )
        }
        if (GridShow) {
            // 绘制电网图标
            canvas.drawBitmap(
                GridBitmap,
                mGridIconPosition[0],
                mGridIconPosition[1],
                mIconPaint
            )
        }
        if (BatteryShow) {
            // 绘制电池图标
            canvas.drawBitmap(
                BatteryBitmap,
                BatteryIconPosition[0],
                BatteryIconPosition[1],
                mIconPaint
            )
        }
        if (LoadShow) {
            // 绘制负载图标
            canvas.drawBitmap(
                LoadBitmap,
                LoadIconPosition[0],
                LoadIconPosition[1],
                mIconPaint
            )
        }
        if (SecondRoad) {
            // 绘制二次逆变图标
            canvas.drawBitmap(
                SRBitmap,
                SRIconPosition[0],
                SRIconPosition[1],
                mIconPaint
            )
        }
        //绘制中心设备
        canvas.drawBitmap(
            centerBitmap,
            centerIconPosition[0],
            centerIconPosition[1],
            mIconPaint
        )

        //绘制电量和名称（标题栏）
        var batteryTextReachesCenter: Int
        //PV
        var PVValueWidth = mTextValuePaint.measureText(PVValue)
        var PVValueHeight =
            Math.abs(mTextValuePaint.ascent() + mTextValuePaint.descent())
        // The PV title sits 5 dp above and the value 15 dp below the PV centre, both starting
        // dp_10 right of the circle edge; this layout also serves the generator when it occupies
        // the PV slot.
        if (PVShow) {
            PVValueWidth = mTextValuePaint.measureText(PVOutValue)
            canvas.drawText(
                PVOutValue,
                mPVPosition[0] + circleRadioInner + resources.getDimension(R.dimen.dp_10),
                mPVPosition[1] - resources.getDimension(R.dimen.dp_5),
                mTextTitlePaint
            )
            canvas.drawText(
                PVValue,
                mPVPosition[0] + circleRadioInner + resources.getDimension(R.dimen.dp_10),
                mPVPosition[1] + resources.getDimension(R.dimen.dp_15),
                mTextValuePaint
            )
        }
        //grid
        var GridOutNameWidth = 0f
        var GridValueWidth = 0f
        // Labels sit left of the grid circle, ending dp_10 short of its edge. GridOutNameWidth
        // becomes the larger of the two widths, so with a 120 px value and a 90 px title both
        // start 120 px left of that end (the title left-aligned). With a 150 px title, the title
        // starts 150 px left and the value 120 px left.
        if (GridShow && LoadShow) {
            GridValueWidth = mTextValuePaint.measureText(GridValue)
            GridOutNameWidth = mTextTitlePaint.measureText(GridOutValue)
            if (GridValueWidth > GridOutNameWidth) {
                GridOutNameWidth = GridValueWidth
            }
            canvas.drawText(
                GridValue,
                mGridPosition[0] - circleRadioInner - GridValueWidth - resources.getDimension(
                    R.dimen.dp_10
                ),
                mGridPosition[1] + resources.getDimension(R.dimen.dp_15),
                mTextValuePaint
            )
            canvas.drawText(
                GridOutValue,
                mGridPosition[0] - circleRadioInner - GridOutNameWidth - resources.getDimension(R.dimen.dp_10),
                mGridPosition[1] - resources.getDimension(R.dimen.dp_5),
                mTextTitlePaint
            )
        }

        //Battery
        var BatteryOutNameWidth = 0f
        var BatteryValueHight = 0f
        // BatteryOutNameWidth is not a width but the x where the battery title would end: title
        // width + battery x + radius + dp_10. For example, at density 3 (battery x 183, r 66,
        // dp_10 30) a title wider than 261 px passes centre x 540.
        if (BatteryShow) {
            BatteryOutNameWidth =
                mTextValuePaint.measureText(BatteryOutValue) + mBatteryPosition[0] + circleRadioInner + resources.getDimension(
                    R.dimen.dp_10
                )
            BatteryValueHight = mTextTitlePaint.measureText(BatteryValue)
            // batteryTextReachesCenter becomes 1 when the battery title, measured from the battery
            // centre, would reach past the centre x. Together with loadTextReachesCenter it
            // decides whether the load labels move down.
            batteryTextReachesCenter = if (BatteryOutNameWidth > mCenterPosition[0]) {
                1
            } else {
                0
            }
            // Labels go right of the battery only when PV is shown and SR is not; otherwise they
            // are stacked under the circle, starting at its left edge, at dp_20 and dp_40 below
            // the rim.
            if (PVShow && !SecondRoad) {
                canvas.drawText(
                    BatteryOutValue,
                    mBatteryPosition[0] + circleRadioInner + resources.getDimension(R.dimen.dp_10),
                    mBatteryPosition[1] - resources.getDimension(R.dimen.dp_5),
                    mTextTitlePaint
                )
                canvas.drawText(
                    BatteryValue,
                    mBatteryPosition[0] + circleRadioInner + resources.getDimension(R.dimen.dp_10),
                    mBatteryPosition[1] + resources.getDimension(R.dimen.dp_15),
                    mTextValuePaint
                )
            } else {
                canvas.drawText(
                    BatteryOutValue,
                    mBatteryPosition[0] - circleRadioInner,
                    mBatteryPosition[1] + circleRadioInner + resources.getDimension(R.dimen.dp_20),
                    mTextTitlePaint
                )
                canvas.drawText(
                    BatteryValue,
                    mBatteryPosition[0] - circleRadioInner,
                    mBatteryPosition[1] + circleRadioInner + resources.getDimension(R.dimen.dp_40),
                    mTextValuePaint
                )
            }
            // The SOC ring is drawn after the battery icon and labels, inset dp_6 inside the
            // circle.
            drawBatteryCircle(canvas)
        } else {
            // With no battery the load labels never shift down.
            batteryTextReachesCenter = 0
        }

        var LoadOutNameWidth = 0f
        var LoadValueWidth = 0f
        var LoadValueHeight = 0f
        if (LoadShow) {
            LoadValueWidth = mTextValuePaint.measureText(LoadValue)
            LoadValueHeight = mTextTitlePaint.measureText(LoadOutValue)
            // After the if/else, LoadOutNameWidth is the larger of the value width and the title
            // width; LoadValueHeight holds the title's measured width.
            LoadOutNameWidth = LoadValueWidth
            if (LoadValueWidth > LoadValueHeight) {
                LoadOutNameWidth = LoadValueWidth
            } else {
                LoadOutNameWidth = LoadValueHeight
            }
            // 负载文字与中心重叠时下移，仅在电池文字也越过中心时生效
            var loadTextReachesCenter = if (mLoadPosition[0] - circleRadioInner - LoadOutNameWidth - resources.getDimension(
                    R.dimen.dp_13
                ) < mCenterPosition[0]
            ) {
                1
            } else {
                0
            }
            // Whenever PV is hidden the shift is forced off, whatever the widths are.
            if (!PVShow) {
                loadTextReachesCenter = 0
            }
            // There are three layouts. With SR, labels go under the load circle, right-aligned to
            // its right edge. When both label blocks cross the centre x, the side labels drop by
            // dp_16. Otherwise side labels are placed like the grid's. Example at density 3 with
            // screen width 1080: load x is 897, r is 66 and dp_13 is 39. A 300 px block starts at
            // 897 − 66 − 300 − 39 = 492, which is below 540, so it counts as reaching the centre.
            if (SecondRoad) {
                canvas.drawText(
                    LoadOutValue,
                    mLoadPosition[0] + circleRadioInner - LoadValueHeight,
                    mLoadPosition[1] + circleRadioInner + resources.getDimension(R.dimen.dp_20),
                    mTextTitlePaint
                )
                canvas.drawText(
                    LoadValue,
                    mLoadPosition[0] + circleRadioInner - LoadValueWidth,
                    mLoadPosition[1] + circleRadioInner + resources.getDimension(R.dimen.dp_40),
                    mTextValuePaint
                )
            } else if (batteryTextReachesCenter != 0 && loadTextReachesCenter != 0) {
                // The battery and load sit at the same height in this layout, so when both label
                // blocks cross the centre they overlap horizontally; the extra dp_16 moves the
                // load labels below the battery's.
                canvas.drawText(
                    LoadOutValue,
                    mLoadPosition[0] - circleRadioInner - LoadOutNameWidth - resources.getDimension(
                        R.dimen.dp_10
                    ),
                    mLoadPosition[1] - resources.getDimension(R.dimen.dp_5) + resources.getDimension(
                        R.dimen.dp_16
                    ),
                    mTextTitlePaint
                )
                canvas.drawText(
                    LoadValue,
                    mLoadPosition[0] - circleRadioInner - LoadValueWidth - resources.getDimension(
                        R.dimen.dp_10
                    ),
                    mLoadPosition[1] + resources.getDimension(R.dimen.dp_15) + resources.getDimension(
                        R.dimen.dp_16
                    ),
                    mTextValuePaint
                )
            } else {
                canvas.drawText(
                    LoadOutValue,
                    mLoadPosition[0] - circleRadioInner - LoadOutNameWidth - resources.getDimension(
                        R.dimen.dp_10
                    ),
                    mLoadPosition[1] - resources.getDimension(R.dimen.dp_5),
                    mTextTitlePaint
                )
                canvas.drawText(
                    LoadValue,
                    mLoadPosition[0] - circleRadioInner - LoadValueWidth - resources.getDimension(
                        R.dimen.dp_10
                    ),
                    mLoadPosition[1] + resources.getDimension(R.dimen.dp_15),
                    mTextValuePaint
                )
            }
        } else {
            // With no load node the grid labels sit under the grid circle, at dp_20 and dp_40
            // below its rim, right-aligned to its right edge.
            val gridRight = mGridPosition[0] + circleRadioInner
            GridValueWidth = mTextValuePaint.measureText(GridValue)
            GridOutNameWidth = mTextTitlePaint.measureText(GridOutValue)
            canvas.drawText(
                GridOutValue,
                gridRight - GridOutNameWidth,
                mGridPosition[1] + circleRadioInner + resources.getDimension(R.dimen.dp_20),
                mTextTitlePaint
            )
            canvas.drawText(
                GridValue,
                gridRight - GridValueWidth,
                mGridPosition[1] + circleRadioInner + resources.getDimension(R.dimen.dp_40),
                mTextValuePaint
            )
        }
        if (SecondRoad) {
            // Both SR labels are centred horizontally on the SR node by subtracting half of each
            // measured width.
            val SRValueWidth = mTextValuePaint.measureText(SRValue)
            val SROutNameWidth = mTextTitlePaint.measureText(SROutValue)
            canvas.drawText(
                SROutValue,
                mSRPosition[0] - SROutNameWidth / 2,
                mSRPosition[1] + circleRadioInner + resources.getDimension(R.dimen.dp_20),
                mTextTitlePaint
            )
            canvas.drawText(
                SRValue,
                mSRPosition[0] - SRValueWidth / 2,
                mSRPosition[1] + circleRadioInner + resources.getDimension(R.dimen.dp_40),
                mTextValuePaint
            )
        }
        //End
        //绘制线路
        if (PVShow) {
            // Lines are drawn after the labels and icons; they run between circle rims, so they do
            // not cross the icons.
            canvas.drawPath(PVLinePath, mPVLinePaint)
        }
        if (GridShow) {
            canvas.drawPath(GridLinePath, mGridLinePaint)
        }
        if (BatteryShow) {
            canvas.drawPath(BatteryLinePath, mBatteryLinePaint)
        }
        if (LoadShow) {
            canvas.drawPath(LoadLinePath, mLoadLinePaint)
        }
        if (SecondRoad) {
            canvas.drawPath(SRLinePath, mSRLinePaint)

        }
        //绘制光点
        if (PVShow) {
            // The shader is rebuilt every frame because the dot centre moves. The gradient fades
            // from green at the centre to transparent at 6 dp, and CLAMP keeps the outer 1 dp of
            // the 7 dp circle transparent.
            mPVDotPaint.shader = RadialGradient(
                mCurrentPVPosition[0],
                mCurrentPVPosition[1],
                dp2px(6f).toFloat(),
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null),
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentPVPosition[0],
                mCurrentPVPosition[1],
                dp2px(7f).toFloat(),
                mPVDotPaint
            )
        }
        if (GridShow) {
            mGridDotPaint.shader = RadialGradient(
                mCurrentGridPosition[0],
                mCurrentGridPosition[1],
                dp2px(6f).toFloat(),
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null),
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentGridPosition[0],
                mCurrentGridPosition[1],
                dp2px(7f).toFloat(),
                mGridDotPaint
            )
        }
        if (BatteryShow) {
            mBatteryDotPaint.shader = RadialGradient(
                mCurrentBatteryPosition[0],
                mCurrentBatteryPosition[1],
                dp2px(6f).toFloat(),
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null),
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentBatteryPosition[0],
                mCurrentBatteryPosition[1],
                dp2px(7f).toFloat(),
                mBatteryDotPaint
            )

        }
        if (LoadShow) {
            mLoadDotPaint.shader = RadialGradient(
                mCurrentLoadPosition[0],
                mCurrentLoadPosition[1],
                dp2px(6f).toFloat(),
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null),
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentLoadPosition[0],
                mCurrentLoadPosition[1],
                dp2px(7f).toFloat(),
                mLoadDotPaint
            )
        }
        if (SecondRoad) {
            mSRDotPaint.shader = RadialGradient(
                mCurrentSRPosition[0],
                mCurrentSRPosition[1],
                dp2px(6f).toFloat(),
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null),
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(
                mCurrentSRPosition[0],
                mCurrentSRPosition[1],
                dp2px(7f).toFloat(),
                mSRDotPaint
            )
        }
    }

    /**
     * Draws a 340° gray track starting at −80°, 10° clockwise from twelve o'clock, leaving a 20°
     * gap at the top. A green arc from the same start shows the state of charge.
     */
    private fun drawBatteryCircle(canvas: Canvas) {
        var paint = Paint()
        paint.color = resources.getColor(R.color.kh_topo_color_gray_bcc6d6)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimension(R.dimen.dp_3)
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        // The oval is the battery circle inset by dp_6 on every side, so the ring radius is
        // circleRadioInner minus dp_6.
        val rec = RectF(
            (mBatteryPosition[0] - circleRadioInner + resources.getDimension(R.dimen.dp_6)),
            (mBatteryPosition[1] - circleRadioInner + resources.getDimension(R.dimen.dp_6)),
            (mBatteryPosition[0] + circleRadioInner - resources.getDimension(R.dimen.dp_6)),
            (mBatteryPosition[1] + circleRadioInner - resources.getDimension(R.dimen.dp_6))
        )
        canvas.drawArc(
            rec,
            -80f,
            340f,
            false,
            paint
        );
        // SOC maps linearly onto the 340° track: "75" gives 255° and "100" gives 340°. Anything
        // that maps above 340° is capped by the next step.
        var value = (340 * NumberUtil.parseFloat(BatterySocValue)) / 100
        value = if (value > 340) {
            340f
        } else {
            value
        }
        var paint1 = Paint()
        paint1.color = resources.getColor(R.color.kh_topo_color_green_31d9b7)
        paint1.style = Paint.Style.STROKE
        paint1.strokeWidth = resources.getDimension(R.dimen.dp_3)
        paint1.isAntiAlias = true
        paint1.strokeCap = Paint.Cap.ROUND

        // Drawn after the gray track from the same start angle, so the green arc covers the filled
        // part of it.
        canvas.drawArc(
            rec, -80f, value, false,
            paint1
        );
    }


    /**
     * 尺寸变化时更新中心和电池的点击范围
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Both tap areas are squares bounding the inner circles. The battery square is rebuilt in
        // initPath too, since mode switches move the battery after layout.
        super.onSizeChanged(w, h, oldw, oldh)
        mCenterRect = RectF(
            mCenterPosition[0] - circleRadioInner, mCenterPosition[1] - circleRadioInner,
            mCenterPosition[0] + circleRadioInner, mCenterPosition[1] + circleRadioInner
        )
        //范围
        val rectX = mBatteryPosition[0]
        val rectY = mBatteryPosition[1]
        mBatteryRect = RectF(
            rectX - circleRadioInner, rectY - circleRadioInner,
            rectX + circleRadioInner, rectY + circleRadioInner
        )
    }

    /**
     * 初始化路径，noload为true时电网直连中心
     */
    private fun initPath(noload: Boolean = false) {
        // Path calls append to the existing contours, so without this reset a second mode switch
        // would draw the old and new shapes together. Each init* helper then cancels and rebuilds
        // its dot animator.
        resetPath()
        initLeftTopPath()
        initRightTopPath(noload)
        // The battery path shape follows PVShow: cornered when PV is shown, straight when it is
        // hidden.
        initLeftBottomPath(PVShow)
        initRightBottomPath()
        // The SR path is always built; only onDraw's SecondRoad check decides whether it appears.
        initSRPath()
        //范围
        val rectX = mBatteryPosition[0]
        val rectY = mBatteryPosition[1]
        // Keeps the battery tap area on the battery after a mode switch, since onSizeChanged does
        // not run again when only positions change.
        mBatteryRect = RectF(
            rectX - circleRadioInner, rectY - circleRadioInner,
            rectX + circleRadioInner, rectY + circleRadioInner
        )
    }

    private fun resetPath() {
        PVLinePath.reset()
        GridLinePath.reset()
        BatteryLinePath.reset()
        LoadLinePath.reset()
        SRLinePath.reset()
    }

    //偏移
    val lineOffset: Float = dp2px(8f).toFloat()
    /**
     * Cornered lines meet the centre circle lineOffset (8 dp) above or below the centre line,
     * turning through corners of radius circleRadioInner − lineOffset (14 dp). At 8 dp off-axis a
     * 22 dp circle's rim is √(22² − 8²) ≈ 20.5 dp from centre x, so pulling the end in by three
     * lineCenterShortOffset (1.5 dp) puts it at 22 − 1.5 = 20.5 dp, on the rim.
     */
    val lineCenterShortOffset = dp2px(0.5f).toFloat()

    /**
     * AT_MOST yields the full screen width, ignoring the parent's limit; EXACTLY uses the given
     * size; UNSPECIFIED takes the larger of default and spec size. The initial value of result is
     * always overwritten.
     */
    private fun measureWidth(defaultWidth: Int, measureSpec: Int): Int {
        var result = defaultWidth
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        result = when (specMode) {
            MeasureSpec.AT_MOST -> ScreenUtils.getScreenWidth()
            MeasureSpec.EXACTLY -> specSize
            MeasureSpec.UNSPECIFIED -> Math.max(defaultWidth, specSize)
            else -> defaultWidth
        }
        return result
    }

    /**
     * Mirrors measureWidth, except that AT_MOST yields a fixed 320dp height.
     */
    private fun measureHeight(defaultHeight: Int, measureSpec: Int): Int {
        var result = defaultHeight
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        result = when (specMode) {
            MeasureSpec.AT_MOST -> dp2px(320f)
            MeasureSpec.EXACTLY -> specSize
            MeasureSpec.UNSPECIFIED -> Math.max(defaultHeight, specSize)
            else -> defaultHeight
        }
        return result
    }

    /**
     * 左上角线路:光伏到中心
     */
    private fun initLeftTopPath() {
        // The path starts at the bottom of the PV circle, runs down to one radius above the centre
        // line, turns a quarter arc toward the centre and heads right to the centre rim. At
        // density 3 with centre (540, 312): from (183, 168) down to (183, 246), then an arc of
        // radius 42 about (225, 246) ending at (225, 288), then right to just inside x = 474.
        PVLinePath.moveTo(mPVPosition[0], mPVPosition[1] + circleRadioInner)
        val circleVerticalX = mPVPosition[0]
        val circleHorizontalY = mCenterPosition[1] - circleRadioInner
        PVLinePath.lineTo(circleVerticalX, circleHorizontalY)
        PVLinePath.arcTo(
            RectF(
                circleVerticalX, circleHorizontalY - (circleRadioInner - lineOffset),
                circleVerticalX + (circleRadioInner - lineOffset) * 2, mCenterPosition[1] - lineOffset
            ), 180f, -90f
        )
        PVLinePath.lineTo(mCenterPosition[0] - circleRadioInner + lineCenterShortOffset * 3, circleHorizontalY + (circleRadioInner - lineOffset))
        // The trailing moveTo opens a second, empty contour. PathMeasure reports only the first
        // contour's length, so the dot covers just the drawn line.
        PVLinePath.moveTo(mCenterPosition[0] - circleRadioInner + lineCenterShortOffset * 3, circleHorizontalY + (circleRadioInner - lineOffset))
        // initLeftTopPath always asks for the reversed direction; startLeftTopLineMove later
        // rebuilds the animator with the caller's direction.
        resetLeftTopAnimation(true)
    }

    private fun resetLeftTopAnimation(isRevert: Boolean) {
        // This block runs only while the animator is non-null. After onDetachedFromWindow nulls
        // it, no replacement is built until onAttachedToWindow sets one again.
        mPVLineAnimation?.run {
            // 重置动画
            val wasRunning = isRunning
            // wasRunning is captured before cancel, so a mode switch restarts the PV dot on the
            // rebuilt path. The grid, battery, load and SR helpers do not restart theirs; a start*
            // call is needed to resume them.
            cancel()
            removeAllUpdateListeners()
            PVLinePathMeasure = PathMeasure(PVLinePath, false)
            // Every path runs from node to centre, so isRevert true animates length → 0 and moves
            // the dot from the centre toward the PV node; false moves it from the PV node to the
            // centre.
            mPVLineAnimation = if (isRevert) {
                ValueAnimator.ofFloat(PVLinePathMeasure.length, 0f)
            } else {
                ValueAnimator.ofFloat(0f, PVLinePathMeasure.length)
            }
            if (mPVLineAnimation != null) {
                mPVLineAnimation!!.duration = (3000).toLong()
                mPVLineAnimation!!.interpolator = LinearInterpolator()
                mPVLineAnimation!!.repeatCount = ValueAnimator.INFINITE
                // The animated value is a distance along the path. getPosTan writes the matching
                // x, y into mCurrentPVPosition, and invalidate makes onDraw paint the dot there.
                mPVLineAnimation!!.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                    val value = animation.animatedValue
                    PVLinePathMeasure.getPosTan(value as Float, mCurrentPVPosition, null)
                    invalidate()
                })
            }
            if (wasRunning) {
                mPVLineAnimation?.start()
            }
        }
    }

    //开始动画
    fun startLeftTopLineMove(direction: Boolean) {
        // Yellow normally, green when the PV slot holds the generator; the same colour tints the
        // line start, the inner ring and the glow.
        var color = ResourcesCompat.getColor(resources, R.color.kh_topo_color_yellow_ffe86d, null)
        if (isNoPvSecondRoad) {
            color = ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null)
        }

        // Horizontal gradient from the PV circle's right edge to the centre circle's left edge.
        // The vertical part of the line lies left of the start x, so CLAMP keeps it in the start
        // colour.
        mPVLinePaint.shader = LinearGradient(
            mPVPosition[0] + circleRadioInner, mCenterPosition[1],
            mCenterPosition[0] - circleRadioInner, mCenterPosition[1],
            color,
            ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null), Shader.TileMode.CLAMP
        )
        mPVInnerPaint.color = color

        mPVOuterPaint.color = color
        resetLeftTopAnimation(direction)
        mPVDotPaint.alpha = 255
        // After the reset the new animator is never running, so in practice start() plays it from
        // the first value; it repeats forever with a 3 s period.
        mPVLineAnimation?.apply {
            if (isRunning) {
                cancel()
                start()
            } else {
                start()
            }
        }
    }

    //关闭动画
    fun stopLeftTopLineMove() {
        // Hides the dot and restores gray; the cancelled animator leaves mCurrentPVPosition at its
        // last point.
        mPVLinePaint.shader = null
        mPVLinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mPVInnerPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mPVOuterPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mPVDotPaint.alpha = 0
        mPVLineAnimation?.cancel()
        invalidate()
    }

    /**
     * The pulse starts only while PV is shown. removeCallbacks before post keeps a single copy of
     * the runnable queued; two copies would step the alpha twice per 100 ms. Stopping resets the
     * alpha to 0 right away.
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
     * 右上线路：电网到中心
     */
    private fun initRightTopPath(noLoad: Boolean = false) {
        // The noLoad callers first move the grid to centre height, so this line from the grid's
        // left rim to the centre's right rim is horizontal.
        if (noLoad) {
            GridLinePath.moveTo(
                mGridPosition[0] - circleRadioInner,
                mGridPosition[1]
            )
            GridLinePath.lineTo(
                mCenterPosition[0] + circleRadioInner,
                mCenterPosition[1]
            )
            resetRightTopAnimation(true)
        } else {
            // Mirror image of the PV path: down from the grid's bottom, a 90° clockwise arc from
            // the arc's rightmost point to its bottom, then left to the centre's right rim 8 dp
            // above the centre line.
            GridLinePath.moveTo(
                mGridPosition[0],
                mGridPosition[1] + circleRadioInner
            )
            val circleVerticalX = mGridPosition[0]
            val circleHorizontalY = mCenterPosition[1] - circleRadioInner
            GridLinePath.lineTo(
                circleVerticalX,
                circleHorizontalY
            )
            GridLinePath.arcTo(
                RectF(
                    circleVerticalX - (circleRadioInner - lineOffset) * 2,
                    circleHorizontalY - (circleRadioInner - lineOffset),
                    circleVerticalX,
                    circleHorizontalY + (circleRadioInner - lineOffset)
                ),
                0f,
                90f
            )
            GridLinePath.lineTo(
                mCenterPosition[0] + circleRadioInner - lineCenterShortOffset * 3,
                circleHorizontalY + (circleRadioInner - lineOffset)
            )
            resetRightTopAnimation(true)
        }
    }

    /**
     * Listeners are removed from the old animator before it is cancelled; the replacement is not
     * started, so startRightTopLineMove must run to resume the dot.
     */
    private fun resetRightTopAnimation(isRevert: Boolean) {
        mGridLineAnimation?.apply {
            removeAllUpdateListeners()
            cancel()
            GridLinePathMeasure = PathMeasure(GridLinePath, false)
            mGridLineAnimation = if (isRevert) {
                ValueAnimator.ofFloat(GridLinePathMeasure.length, 0f)
            } else {
                ValueAnimator.ofFloat(0f, GridLinePathMeasure.length)
            }
            if (mGridLineAnimation != null) {
                mGridLineAnimation!!.duration = (3000).toLong()
                mGridLineAnimation!!.interpolator = LinearInterpolator()
                mGridLineAnimation!!.repeatCount = ValueAnimator.INFINITE
                mGridLineAnimation!!.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                    val value = animation.animatedValue
                    GridLinePathMeasure.getPosTan(value as Float, mCurrentGridPosition, null)
                    invalidate()
                })
            }
        }

    }

    //开始动画
    fun startRightTopLineMove(direction: Boolean) {
        // Purple starts at the grid circle's right edge and blue ends at the centre circle's left
        // edge, so the whole drawn line lies inside the gradient's span.
        mGridLinePaint.shader = LinearGradient(
            mGridPosition[0] + circleRadioInner, mCenterPosition[1],
            mCenterPosition[0] - circleRadioInner, mCenterPosition[1],
            ResourcesCompat.getColor(resources, R.color.kh_topo_color_purple_7a68ff, null),
            ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null), Shader.TileMode.CLAMP
        )
        mGridInnerPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_topo_color_purple_7a68ff, null)
        mGridOuterPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_topo_color_purple_7a68ff, null)
        resetRightTopAnimation(direction)
        mGridDotPaint.alpha = 255
        mGridLineAnimation?.apply {
            if (isRunning) {
                cancel()
                start()
            } else {
                start()
            }
        }
    }

    //关闭动画
    fun stopRightTopLineMove() {
        mGridLinePaint.shader = null
        mGridLinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mGridInnerPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mGridOuterPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mGridDotPaint.alpha = 0
        mGridLineAnimation?.cancel()
        invalidate()
    }

    /**
     * Stores the grid value and redraws; direct assignment to GridValue would not redraw.
     */
    fun setGridText(text: String) {
        GridValue = text
        invalidate()
    }

    /**
     * Same single-copy scheduling as setLtRun, refused while the grid is hidden.
     */
    fun setRtRun(run: Boolean) {
        if (run && GridShow) {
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
     * 左下线路:中心到电池
     */
    private fun initLeftBottomPath(isPVOpen:Boolean) {

        // With PV shown: up from the battery's top to one radius below the centre line, a 90°
        // clockwise arc about (battery x + 14 dp, centre y + r), then right to the centre rim 8 dp
        // below the centre line. At density 3 with centre y 312 the arc runs from (183, 378) to
        // (225, 336).
        if (isPVOpen) {
            BatteryLinePath.moveTo(
                mBatteryPosition[0],
                mBatteryPosition[1] - circleRadioInner
            )
            val circleVerticalX = mBatteryPosition[0]
            val circleHorizontalY = mCenterPosition[1] + circleRadioInner
            BatteryLinePath.lineTo(circleVerticalX, circleHorizontalY)
            BatteryLinePath.arcTo(
                RectF(
                    circleVerticalX, mCenterPosition[1] + lineOffset,
                    mBatteryPosition[0] + (circleRadioInner - lineOffset) * 2,
                    mCenterPosition[1] + (circleRadioInner - lineOffset) * 2 + lineOffset
                ), 180f, 90f
            )
            BatteryLinePath.lineTo(
                mCenterPosition[0] - circleRadioInner + lineCenterShortOffset * 3,
                mCenterPosition[1] + lineOffset
            )
            resetLeftBottomAnimation(true)
        } else {
            // Straight line from 0.5 dp inside the battery's right rim to 0.5 dp inside the
            // centre's left rim. It is horizontal when, as in both modes that hide PV, the battery
            // sits at centre height.
            BatteryLinePath.moveTo(
                mBatteryPosition[0] + circleRadioInner - lineCenterShortOffset,
                mBatteryPosition[1]
            )
            BatteryLinePath.lineTo(
                mCenterPosition[0] - circleRadioInner + lineCenterShortOffset,
                mCenterPosition[1]
            )
            resetLeftBottomAnimation(true)
        }
    }

    //开启动画
    fun startLeftBottomLineMove(direction: Boolean) {
        // Blue at the centre shading to the battery colour toward the battery node; the inner ring
        // and glow take the battery colour.
        mBatteryLinePaint.shader = LinearGradient(
            mCenterPosition[0], mCenterPosition[1],
            mBatteryPosition[0], mBatteryPosition[0],
            ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null),
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_yellow_f09660, null), Shader.TileMode.CLAMP
        )
        mBatteryInnerPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_yellow_f09660, null)
        mBatteryOuterPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_yellow_f09660, null)
        resetLeftBottomAnimation(direction)
        mBatteryDotPaint.alpha = 255
        mBatteryLineAnimation?.apply {
            if (isRunning) {
                cancel()
                start()
            } else {
                start()
            }
        }
    }

    //关闭动画
    fun stopLeftBottomLineMove() {
        mBatteryLinePaint.shader = null
        mBatteryLinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mBatteryInnerPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mBatteryOuterPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mBatteryDotPaint.alpha = 0
        mBatteryLineAnimation?.cancel()
        invalidate()
    }

    /**
     * Same rebuild as resetRightTopAnimation for the battery path; the new animator is left
     * stopped.
     */
    private fun resetLeftBottomAnimation(isRevert: Boolean) {
        mBatteryLineAnimation?.apply {
            removeAllUpdateListeners()
            cancel()
            BatteryLinePathMeasure = PathMeasure(BatteryLinePath, false)
            mBatteryLineAnimation = if (isRevert) {
                ValueAnimator.ofFloat(BatteryLinePathMeasure.length, 0f)
            } else {
                ValueAnimator.ofFloat(0f, BatteryLinePathMeasure.length)
            }
            if (mBatteryLineAnimation != null) {
                mBatteryLineAnimation!!.duration = (3000).toLong()
                mBatteryLineAnimation!!.setInterpolator(LinearInterpolator())
                mBatteryLineAnimation!!.repeatCount = ValueAnimator.INFINITE
                mBatteryLineAnimation!!.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                    val value = animation.animatedValue
                    BatteryLinePathMeasure.getPosTan(value as Float, mCurrentBatteryPosition, null)
                    invalidate()
                })
            }
        }
    }

    /**
     * Feeds drawBatteryCircle's green arc on the next draw.
     */
    fun setBatterySocText(text: String) {
        BatterySocValue = text
        invalidate()

    }

    fun setBatteryText(text: String) {
        BatteryValue = text
        invalidate()
    }

    fun setLbRun(run: Boolean) {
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

    /**
     * 右下线路:负载到中心
     */
    private fun initRightBottomPath() {
        // Mirror of the battery path: up from the load's top, a 90° counter-clockwise arc from the
        // arc's rightmost point to its top, then left to the centre's right rim 8 dp below the
        // centre line.
        LoadLinePath.moveTo(
            mLoadPosition[0],
            mLoadPosition[1] - circleRadioInner
        )
        val circleVerticalX = mLoadPosition[0]
        val circleHorizontalY = mCenterPosition[1] + circleRadioInner
        LoadLinePath.lineTo(circleVerticalX, circleHorizontalY)
        LoadLinePath.arcTo(
            RectF(
                circleVerticalX - (circleRadioInner - lineOffset) * 2,
                mCenterPosition[1] + lineOffset,
                mLoadPosition[0], mCenterPosition[1] + (circleRadioInner - lineOffset) * 2 + lineOffset
            ), 0f, -90f
        )
        LoadLinePath.lineTo(
            mCenterPosition[0] + circleRadioInner - lineCenterShortOffset * 3,
            mCenterPosition[1] + lineOffset
        )
        resetRightBottomAnimation(true)
    }

    /**
     * Rebuilds the load animator on the current LoadLinePath; like the grid and battery helpers,
     * it does not restart it.
     */
    private fun resetRightBottomAnimation(isRevert: Boolean) {
        mLoadLineAnimation?.run {
            removeAllUpdateListeners()
            cancel()
            LoadLinePathMeasure = PathMeasure(LoadLinePath, false)
            mLoadLineAnimation = if (isRevert) {
                ValueAnimator.ofFloat(LoadLinePathMeasure.length, 0f)
            } else {
                ValueAnimator.ofFloat(0f, LoadLinePathMeasure.length)
            }
            if (mLoadLineAnimation != null) {
                mLoadLineAnimation!!.duration = (3000).toLong()
                mLoadLineAnimation!!.interpolator = LinearInterpolator()
                mLoadLineAnimation!!.repeatCount = ValueAnimator.INFINITE
                mLoadLineAnimation!!.addUpdateListener { animation ->
                    val value = animation.animatedValue
                    LoadLinePathMeasure.getPosTan(value as Float, mCurrentLoadPosition, null)
                    invalidate()
                }
            }
        }
    }

    //开启动画
    fun startRightBottomLineMove(direction: Boolean) {
        // Diagonal gradient from the centre's right rim to the bottom of the load circle, blue
        // shading to the load blue.
        mLoadLinePaint.shader = LinearGradient(
            mCenterPosition[0] + circleRadioInner, mCenterPosition[1],
            mLoadPosition[0], mLoadPosition[1] + circleRadioInner,
            ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null),
            ResourcesCompat.getColor(resources, R.color.kh_topo_color_blue_5382f6, null), Shader.TileMode.CLAMP
        )
        mLoadInnerPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_topo_color_blue_5382f6, null)
        mLoadOuterPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_topo_color_blue_5382f6, null)
        resetRightBottomAnimation(direction)
        mLoadDotPaint.alpha = 255
        mLoadLineAnimation?.apply {
            if (isRunning) {
                cancel()
                start()
            } else {
                start()
            }
        }
    }

    //关闭动画
    fun stopRightBottomLineMove() {
        mLoadLinePaint.shader = null
        mLoadLinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mLoadInnerPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mLoadOuterPaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
        mLoadDotPaint.alpha = 0
        mLoadLineAnimation?.cancel()
        invalidate()
    }

    fun setLoadText(text: String) {
        LoadValue = text
        invalidate()

    }

    /**
     * Same single-copy scheduling, refused while the load is hidden.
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
     * 初始化第二逆变至中间
     */
    private fun initSRPath() {
        // SR x equals centre x, so this is a straight vertical line from the SR node's top rim to
        // the centre's bottom rim.
        SRLinePath.moveTo(
            mSRPosition[0],
            mSRPosition[1] - circleRadioInner
        )
        val circleVerticalX = mCenterPosition[0]
        val circleHorizontalY = mCenterPosition[1] + circleRadioInner
        SRLinePath.lineTo(circleVerticalX, circleHorizontalY)
        resetSRAnimation(true)

    }

    /**
     * 重置第二逆变Animator
     */
    private fun resetSRAnimation(isRevert: Boolean) {
        // Rebuilds the SR animator on the current path; it is left stopped until
        // startSecondRoadLineMove.
        mSRLineAnimation?.run {
            // 重置动画
            removeAllUpdateListeners()
            cancel()
            SRLinePathMeasure = PathMeasure(SRLinePath, false)
            mSRLineAnimation = if (isRevert) {
                ValueAnimator.ofFloat(SRLinePathMeasure.length, 0f)
            } else {
                ValueAnimator.ofFloat(0f, SRLinePathMeasure.length)
            }
            if (mSRLineAnimation != null) {
                mSRLineAnimation!!.duration = (3000).toLong()
                mSRLineAnimation!!.interpolator = LinearInterpolator()
                mSRLineAnimation!!.repeatCount = ValueAnimator.INFINITE
                mSRLineAnimation!!.addUpdateListener { animation ->
                    val value = animation.animatedValue
                    SRLinePathMeasure.getPosTan(value as Float, mCurrentSRPosition, null)
                    invalidate()
                }
            }
        }
    }

    /**
     * 第二逆变动画开始
     */
    fun startSecondRoadLineMove(direction: Boolean) {
        // When the PV slot holds the generator, the PV line is animated instead, and
        // startLeftTopLineMove picks green for it.
        if (isNoPvSecondRoad) {
            startLeftTopLineMove(direction)
        } else {
            mSRLinePaint.shader = LinearGradient(
                mCenterPosition[0] + circleRadioInner, mCenterPosition[1],
                mSRPosition[0], mSRPosition[1] - circleRadioInner,
                ResourcesCompat.getColor(resources, R.color.kh_topo_color_blue_5382f6, null),
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null), Shader.TileMode.CLAMP
            )
            mSRInnerPaint.color =
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null)
            mSROuterPaint.color =
                ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_38dab8, null)
            resetSRAnimation(direction)
            mSRDotPaint.alpha = 255
            mSRLineAnimation?.apply {
                if (isRunning) {
                    cancel()
                    start()
                } else {
                    start()
                }
            }
        }
    }

    /**
     * Mirrors startSecondRoadLineMove's routing, so stopping always affects the line that was
     * started.
     */
    fun stopSecondRoadLineMove() {
        if (isNoPvSecondRoad) {
            stopLeftTopLineMove()
        } else {
            mSRLinePaint.shader = null
            mSRLinePaint.color =
                ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            mSROuterPaint.color =
                ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            mSRInnerPaint.color =
                ResourcesCompat.getColor(resources, R.color.kh_neutral_color_black_909cbe, null)
            mSRDotPaint.alpha = 0
            mSRLineAnimation?.cancel()
            invalidate()
        }
    }

    /**
     * 第二逆变外发光运行
     * @param run
     */
    fun setSecondRoadRun(run: Boolean) {
        // Unlike the other set*Run methods, this starts regardless of whether SecondRoad is shown.
        if (run) {
            isSecondRoadPlay = true
            removeCallbacks(mSecondRunnable)
            post(mSecondRunnable)
        } else {
            isSecondRoadPlay = false
            secondRoasAlpha = 0
            mSROuterPaint.alpha = secondRoasAlpha
            invalidate()
            removeCallbacks(mSecondRunnable)
        }
    }

    /**
     * Same routing as setSRTitle: the PV value when the PV slot holds the generator, the SR value
     * otherwise.
     */
    fun setSecondRoadText(text: String) {
        if (isNoPvSecondRoad) {
            PVValue = text
        } else {
            SRValue = text
        }
        invalidate()

    }

    /**
     * onTouchEvent calls it on ACTION_DOWN inside mCenterRect.
     */
    interface OnCenterClickListener {
        fun onCenterClick()
    }

    /**
     * Declared as a fun interface, so Kotlin callers can pass a lambda to
     * setOnBatteryClickListener.
     */
    fun interface OnBatteryClickListener {
        fun onBatteryClick()
    }

    fun setOnBatteryClickListener(onBatteryClickListener: OnBatteryClickListener) {
        mOnBatteryClickListener = onBatteryClickListener
    }

    /**
     * Same single-copy scheduling as the node pulses, with no visibility check, since the centre
     * is always drawn.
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
     * Covers the PV, grid, battery, load and centre pulses, each still subject to its own Show
     * check; the SR pulse is left to setSecondRoadRun.
     */
    fun setAllRun(run: Boolean) {
        setLtRun(run)
        setRtRun(run)
        setLbRun(run)
        setRbRun(run)
        setCenterRun(run)
    }

    /**
     * Restores the four corner nodes to their default spots and shows them all; SecondRoad and the
     * SR node are untouched. At density 3 with screen width 1080: PV (183, cy − 210), grid (897,
     * cy − 210), battery (183, cy + 210), load (897, cy + 210). Icon positions are recomputed from
     * the bitmaps currently assigned.
     */
    fun resetAllPosition() {
        PVShow = true
        GridShow = true
        BatteryShow = true
        LoadShow = true

        /**
         * 光伏
         */
        mPVPosition = floatArrayOf(
            dp2px(61f).toFloat(),
            mCenterPosition[1] - dp2px(70f)
        )
        mGridPosition = floatArrayOf(
            ScreenUtils.getScreenWidth() - dp2px(61f).toFloat(),
            mCenterPosition[1] - dp2px(70f)
        )
        mBatteryPosition = floatArrayOf(
            dp2px(61f).toFloat(),
            mCenterPosition[1] + dp2px(70f)
        )
        mLoadPosition = floatArrayOf(
            ScreenUtils.getScreenWidth() - dp2px(61f).toFloat(),
            mCenterPosition[1] + dp2px(70f)
        )
        PVIconPosition =
            floatArrayOf(
                mPVPosition[0] - PVBitmap.width / 2,
                mPVPosition[1] - PVBitmap.height / 2
            )
        BatteryIconPosition =
            floatArrayOf(
                mBatteryPosition[0] - BatteryBitmap.width / 2,
                mBatteryPosition[1] - BatteryBitmap.height / 2 - resources.getDimension(R.dimen.dp_1)
            )
        mGridIconPosition =
            floatArrayOf(
                mGridPosition[0] - GridBitmap.width / 2,
                mGridPosition[1] - circleRadioInner + dp2px(15f)
            )
        LoadIconPosition =
            floatArrayOf(
                mLoadPosition[0] - LoadBitmap.width / 2,
                mLoadPosition[1] - LoadBitmap.height / 2
            )
    }

    /**
     * super.onMeasure's result is replaced below. Both arguments to each Math.max are the same
     * value, so the defaults are just the suggested minimums.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val defaultWidth = Math.max(suggestedMinimumWidth, suggestedMinimumWidth)
        val defaultHeight = Math.max(suggestedMinimumHeight, suggestedMinimumHeight)
        setMeasuredDimension(
            measureWidth(defaultWidth, widthMeasureSpec),
            measureHeight(defaultHeight, heightMeasureSpec)
        )
    }

    /**
     * Recreates placeholder animators after a detach nulled them, so the reset helpers act again;
     * the dots stay still until a start*LineMove call rebuilds and starts them.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mPVLineAnimation == null) mPVLineAnimation = ValueAnimator.ofFloat(1f, 0f)
        if (mGridLineAnimation == null) mGridLineAnimation = ValueAnimator.ofFloat(1f, 0f)
        if (mBatteryLineAnimation == null) mBatteryLineAnimation = ValueAnimator.ofFloat(1f, 0f)
        if (mLoadLineAnimation == null) mLoadLineAnimation = ValueAnimator.ofFloat(1f, 0f)
        if (mSRLineAnimation == null) mSRLineAnimation = ValueAnimator.ofFloat(1f, 0f)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the queued pulse runnables so they stop reposting to a detached view. Their run
        // flags remain set, so the matching set*Run(true) must be called again to resume.
        removeCallbacks(mLTRunnable)
        removeCallbacks(mRTRunnable)
        removeCallbacks(mLBRunnable)
        removeCallbacks(mRBRunnable)
        removeCallbacks(mCenterRunnable)
        // The animators are nulled, not only cancelled. The reset* helpers skip a null animator
        // until onAttachedToWindow sets new ones.
        mPVLineAnimation?.cancel()
        mPVLineAnimation = null
        mGridLineAnimation?.cancel()
        mGridLineAnimation = null
        mBatteryLineAnimation?.cancel()
        mBatteryLineAnimation = null
        mLoadLineAnimation?.cancel()
        mLoadLineAnimation = null
        mSRLineAnimation?.cancel()
        mSRLineAnimation = null
    }

    /**
     * Only ACTION_DOWN is examined. The centre and battery checks are independent, so a point
     * inside both squares fires both listeners. Returning true consumes every event of the
     * gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 点击中心点
                if (mCenterRect.contains(event.x, event.y)) {
                    if (mOnCenterClickListener != null) {
                        mOnCenterClickListener!!.onCenterClick()
                    }
                }
                //电池
                if (mBatteryRect.contains(event.x, event.y)) {
                    if (mOnBatteryClickListener != null) {
                        mOnBatteryClickListener!!.onBatteryClick()
                    }
                }
            }
            else -> {}
        }
        return true
    }

    /**
     * Empty until onSizeChanged, and an empty RectF contains no point, so centre taps are ignored
     * before the first layout.
     */
    var mCenterRect: RectF = RectF()
    /**
     * Rebuilt in onSizeChanged and again in every initPath, because the battery node moves between
     * modes.
     */
    var mBatteryRect: RectF = RectF()
}
