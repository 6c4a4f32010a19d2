/*
 * Draws a fixed-layout power-flow diagram of seven nodes (PV, SPI, PCS, Battery, CF, FZ, DG),
 * joined by eight dashed connector lines that meet at two junction points, with a title and value
 * text beside each node. Every node center is a lazy value chained from mPVPosition through
 * dimension resources, so the layout never depends on the view's measured size. Callers push text
 * through the set…1 methods, start or stop a moving dot on any connector with the start…Move and
 * stop…Move pairs, and toggle the PV outer-ring breathing with setLtRun. onDraw repaints
 * everything on each pass and reads the dot coordinates that animator listeners write into the
 * …Pos arrays. Detaching clears the connector animators to null; attaching restores placeholders,
 * which the reset functions need before they will build a path animator.
 */
package com.zallavia.main.ui.station.view.topology

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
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

import kotlin.math.abs
import kotlin.math.max

/**
 * @description 粗略拓扑图 - 微网
 */
open class TopoMGACView : View {

    /**
     * Inner ring radius, used for the circle, the icon offset, the label offsets and the battery
     * hit box. The outer ring is drawn at circleRadioOuter around the same center. Node spacing
     * adds circleRadioOuter * 2, so the gap between two stacked outer rings, measured between
     * their stroke centerlines, is exactly the extra dp_26 or dp_54 term.
     */
    private val circleRadioInner = getDp(R.dimen.dp_24)
    private val circleRadioOuter = getDp(R.dimen.dp_25)
    /**
     * Stroke widths for the two rings. circleOuterWidth is also the radius of each outer ring's
     * RadialGradient, so it sets the width of the repeating colour bands.
     */
    private val circleInnerWidth = getDp(R.dimen.dp_2)
    private val circleOuterWidth = getDp(R.dimen.dp_3)

    /**
     * Both constructors only forward to View. No attributes are read, so XML cannot change the
     * layout, which comes entirely from the lazy positions below.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    /*************************************PV */
    var isPVPlay = false
    /**
     * Solid blue stroke for PV's inner ring. Each node owns a separate Paint, so recolouring one
     * node's ring leaves the others unchanged.
     */
    private val mPVPaintInner: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Anchor of the whole layout. Every other node and junction is computed from this point
     * through a chain of lazy values, so the first read of any position forces this one first. As
     * a worked example used below, if every dp_N dimension resolves to N units, PV sits at (43,
     * 43).
     */
    val mPVPosition: FloatArray by lazy {
        floatArrayOf(getDp(R.dimen.dp_43), getDp(R.dimen.dp_43))
    }
    /**
     * Outer ring paint starts at alpha 0, so the ring is invisible until mLTRunnable raises it.
     * The gradient is centered on PV with a radius equal to the outer stroke width and MIRROR
     * tiling, so transparent and blue bands alternate outward every strokeWidth. The paint alpha
     * then scales the whole gradient.
     */
    private val mPVPaintOuter: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mPVPosition[0],
                mPVPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null),
                Shader.TileMode.MIRROR
            )
        }
    }
    /**
     * Breathing state for the PV outer ring. mLTRunnable moves PVOuterAlpha between 0 and 153 and
     * copies it into mPVPaintOuter. PVrevert is true while the alpha is falling.
     */
    var PVOuterAlpha = 0x0
    var PVrevert = false
    /**
     * Drawn exactly as stored. setPVValue1 and setPVTitle1 replace these values and request a
     * redraw. The title is built from a string resource plus the "(kW)" suffix.
     */
    var PVValue: String = "0.000"
    var PVTitle: String = "${context.resources.getString(R.string.流图_光伏)}(kW)"
    /**
     * Converted to a Bitmap once, at construction, rather than lazily. Its width and height feed
     * PVIconPosition.
     */
    private val PVBitmap: Bitmap =
        ConvertUtils.drawable2Bitmap(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.img_tupuq_fadiangonglv,
                null
            )
        )
    /**
     * The left edge centers the bitmap horizontally; width / 2 is integer division before it is
     * subtracted. The top edge is center - circleRadioInner + height / 1.3. For a 40 px tall icon
     * and radius 24 that is center + 6.77, so the icon starts just below the ring center.
     */
    private val PVIconPosition: FloatArray by lazy {
        floatArrayOf(
            mPVPosition[0] - PVBitmap.width / 2,
            mPVPosition[1] - circleRadioInner + PVBitmap.height / 1.3f
        )
    }
    /*************************************PV*/

    /***********************************计算 PV -  SPI */
    var mPV2SPIPos: FloatArray = floatArrayOf(0f, 0f)
    /**
     * Placeholder animator that is never started itself. resetPV2SPIAnimation only proceeds while
     * this field is non-null, and then replaces it with an animator that spans the path length.
     */
    private var mPV2SPIAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    /**
     * Connector stroke: 2 dp wide and gray, dashed as dp_2 drawn and dp_4 gap from phase 0.
     * startPV2SPILineMove turns it green. stopPV2SPILineMove does not restore the gray.
     */
    private val mPV2SPILinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(2f).toFloat()
            isAntiAlias = true
            pathEffect =
                DashPathEffect(
                    floatArrayOf(
                        getDp(R.dimen.dp_2),
                        getDp(R.dimen.dp_4)
                    ), 0f
                )
        }
    }
    /**
     * Runs from the bottom of PV's outer ring to the top of SPI's outer ring, so the dot travels
     * only in the gap between the two rings. For PathMeasure, distance 0 is the PV end and the
     * full length is the SPI end.
     */
    private val mPV2SPIPath: Path by lazy {
        Path().apply {
            moveTo(
                mPVPosition[0],
                mPVPosition[1] + circleRadioOuter
            )
            lineTo(
                mSPIPosition[0],
                mSPIPosition[1] - circleRadioOuter
            )
        }
    }
    /**
     * Dot paint starts hidden at alpha 0. start…Move sets it to 255 and stop…Move sets it back to
     * 0. Its shader is replaced in every onDraw so that it stays centered on the dot's current
     * position.
     */
    private val mPV2SPIDotPaint: Paint by lazy {
        Paint().apply {
            strokeWidth = SizeUtils.dp2px(10f).toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = 0
        }
    }

    /***********************************SPI*/
    var isSPIPlay = false
    /**
     * Inner ring paint for SPI, configured the same way as PV's.
     */
    private val mSPIPaintInner: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Directly below PV: same x, and y = PV y + two outer radii + dp_26. In the N-unit example, y
     * = 43 + 50 + 26 = 119.
     */
    val mSPIPosition: FloatArray by lazy {
        floatArrayOf(
            mPVPosition[0],
            mPVPosition[1] + circleRadioOuter * 2 + getDp(R.dimen.dp_26)
        )
    }
    /**
     * Built the same way as PV's outer paint. Nothing in this class changes this paint's alpha
     * after creation, so the SPI outer ring is drawn fully transparent.
     */
    private val mSPIPaintOuter: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mSPIPosition[0],
                mSPIPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null),
                Shader.TileMode.MIRROR
            )
        }
    }
    var SPIOuterAlpha = 0x0
    var SPIrevert = false
    var SPIValue: String = "0.000"
    var SPITitle: String = "${context.resources.getString(R.string.SPI)}(kW)"
    /**
     * Bitmap for the SPI icon, converted at construction so that SPIIconPosition can read its
     * size.
     */
    private val SPIBitmap: Bitmap =
        ConvertUtils.drawable2Bitmap(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.img_tupuq_shebei,
                null
            )
        )
    /**
     * Same centering rule as PVIconPosition, applied to SPI's center and bitmap.
     */
    private val SPIIconPosition: FloatArray by lazy {
        floatArrayOf(
            mSPIPosition[0] - SPIBitmap.width / 2,
            mSPIPosition[1] - circleRadioInner + SPIBitmap.height / 1.3f
        )
    }
    /***********************************计算 SPI - PCS和中心A*/
    var mSPI2CenterAPos = floatArrayOf(0f, 0f)
    /**
     * Placeholder that resetSPI2CenterAAnimation requires to be non-null before it builds the path
     * animator.
     */
    private var mSPI2CenterAAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    /**
     * Same dashed gray style as the PV–SPI line, and it turns green in the same way when started.
     */
    private val mSPI2CenterALinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(2f).toFloat()
            isAntiAlias = true
            pathEffect = DashPathEffect(
                floatArrayOf(
                    getDp(R.dimen.dp_2),
                    getDp(R.dimen.dp_4)
                ), 0f
            )
        }
    }
    /**
     * Runs from the bottom of SPI's ring straight down to junction A. The far end is the junction
     * point itself, not a ring edge.
     */
    private val mSPI2CenterLinePath: Path by lazy {
        Path().apply {
            moveTo(
                mSPIPosition[0],
                mSPIPosition[1] + circleRadioOuter
            )
            lineTo(
                mCenterAPostion[0],
                mCenterAPostion[1]
            )
        }
    }
    /**
     * Hidden dot paint for the SPI–A line, shown only while startSPI2CenterAMove is in effect.
     */
    private val mSPI2CenterADotPaint: Paint by lazy {
        Paint().apply {
            strokeWidth = SizeUtils.dp2px(10f).toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = 0
        }
    }
    /*************************************PCS */
    var isPCSPlay = false
    /**
     * Inner ring paint for PCS, configured the same way as the other nodes.
     */
    private val mPCSPaintInner: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Below SPI with the larger dp_54 gap, which leaves room for junction A between them. In the
     * example, y = 119 + 50 + 54 = 223.
     */
    val mPCSPosition: FloatArray by lazy {
        floatArrayOf(
            mSPIPosition[0],
            mSPIPosition[1] + circleRadioOuter * 2 + getDp(R.dimen.dp_54)
        )
    }
    /**
     * Like the SPI outer paint, its alpha stays 0 in this class, so the ring is transparent.
     */
    private val mPCSPaintOuter: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mPCSPosition[0],
                mPCSPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null),
                Shader.TileMode.MIRROR
            )
        }
    }
    var PCSOuterAlpha = 0x0
    var PCSrevert = false
    var PCSValue: String = "0.000"
    var PCSTitle: String = "${context.resources.getString(R.string.PCS)}(kW)"
    /**
     * Bitmap for the PCS icon, converted at construction so that PCSIconPosition can read its
     * size.
     */
    private val PCSBitmap: Bitmap =
        ConvertUtils.drawable2Bitmap(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.img_tupuq_pcs,
                null
            )
        )
    /**
     * Unlike the other icons, the vertical offset uses height / 2 with integer division. A 41 px
     * icon therefore shifts by 20, not 20.5, and sits higher relative to its ring than the height
     * / 1.3 icons.
     */
    private val PCSIconPosition: FloatArray by lazy {
        floatArrayOf(
            mPCSPosition[0] - PCSBitmap.width / 2,
            mPCSPosition[1] - circleRadioInner + PCSBitmap.height / 2
        )
    }
    /***********************************PCS * 计算 PCS - Battery*/
    var mPCS2BatteryPos = floatArrayOf(0f, 0f)
    /**
     * Placeholder that resetPCS2BatteryAnimation requires to be non-null.
     */
    private var mPCS2BatteryAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private val mPCS2BatteryLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(2f).toFloat()
            isAntiAlias = true
            pathEffect = DashPathEffect(
                floatArrayOf(
                    getDp(R.dimen.dp_2),
                    getDp(R.dimen.dp_4)
                ), 0f
            )
        }
    }
    /**
     * Runs down from the bottom edge of PCS's ring to the top edge of Battery's ring. Distance 0
     * is at PCS.
     */
    private val mPCS2BatteryLinePath: Path by lazy {
        Path().apply {
            moveTo(
                mPCSPosition[0],
                mPCSPosition[1] + circleRadioOuter
            )
            lineTo(
                mBatteryPosition[0],
                mBatteryPosition[1] - circleRadioOuter
            )
        }
    }
    private val mPCS2BatteryDotPaint: Paint by lazy {
        Paint().apply {
            strokeWidth = SizeUtils.dp2px(10f).toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = 0
        }
    }
    /***********************************PCS * 计算 PCS - 中心A*/
    var mPCS2CenterAPos = floatArrayOf(0f, 0f)
    /**
     * Placeholder that resetPCS2CenterAAnimation requires to be non-null.
     */
    private var mPCS2CenterAAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private val mPCS2CenterALinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(2f).toFloat()
            isAntiAlias = true
            pathEffect = DashPathEffect(
                floatArrayOf(
                    getDp(R.dimen.dp_2),
                    getDp(R.dimen.dp_4)
                ), 0f
            )
        }
    }
    /**
     * Starts at the top of PCS's ring and goes up to junction A. The SPI path also ends at A, so
     * with direction true both dots converge on A.
     */
    private val mPCS2CenterLinePath: Path by lazy {
        Path().apply {
            moveTo(
                mPCSPosition[0],
                mPCSPosition[1] - circleRadioOuter
            )
            lineTo(
                mCenterAPostion[0],
                mCenterAPostion[1]
            )
        }
    }
    private val mPCS2CenterADotPaint: Paint by lazy {
        Paint().apply {
            strokeWidth = SizeUtils.dp2px(10f).toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = 0
        }
    }
    /*************************************Battery电池 */
    var isBatteryPlay = false
    /**
     * Inner ring paint for the battery, configured the same way as the other nodes.
     */
    private val mBatteryPaintInner: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Below PCS with the dp_26 gap. In the example, y = 223 + 50 + 26 = 299. onSizeChanged builds
     * the touch target around this point.
     */
    val mBatteryPosition: FloatArray by lazy {
        floatArrayOf(
            mPCSPosition[0],
            mPCSPosition[1] + circleRadioOuter * 2 + getDp(R.dimen.dp_26)
        )
    }
    /**
     * The battery outer ring keeps alpha 0, the same as every outer ring except PV's.
     */
    private val mBatteryPaintOuter: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mBatteryPosition[0],
                mBatteryPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null),
                Shader.TileMode.MIRROR
            )
        }
    }
    var BatteryOuterAlpha = 0x0
    var Batteryrevert = false
    var BatteryValue: String = "0.000"
    /**
     * A fixed literal rather than a string resource, unlike the other titles.
     */
    var BatteryTitle: String = "SOC(kW)"
    /**
     * Drawn centered under the battery ring with the green mSOCPaint. setBatterySocValue1 replaces
     * it.
     */
    var BatterySocValue: String = "0%"
    private val BatteryBitmap: Bitmap =
        ConvertUtils.drawable2Bitmap(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.img_tupuq_dianchi_topo,
                null
            )
        )
    /**
     * Same centering rule as PVIconPosition, applied to the battery center and bitmap.
     */
    private val BatteryIconPosition: FloatArray by lazy {
        floatArrayOf(
            mBatteryPosition[0] - BatteryBitmap.width / 2,
            mBatteryPosition[1] - circleRadioInner + BatteryBitmap.height / 1.3f
        )
    }
    /*************************************CF柴发 */
    var isCFPlay = false
    /**
     * Inner ring paint for CF, configured the same way as the other nodes.
     */
    private val mCFPaintInner: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Right of the PV column by two outer radii plus dp_108, and vertically halfway between PV and
     * SPI. In the example that is (43 + 50 + 108, (43 + 119) / 2) = (201, 81).
     */
    val mCFPosition: FloatArray by lazy {
        floatArrayOf(
            mPVPosition[0] + circleRadioOuter * 2 + getDp(R.dimen.dp_108),
            (mPVPosition[1] + mSPIPosition[1]) / 2f
        )
    }
    /**
     * Alpha stays 0 in this class, so the CF outer ring is not visible.
     */
    private val mCFPaintOuter: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mCFPosition[0],
                mCFPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null),
                Shader.TileMode.MIRROR
            )
        }
    }
    var CFOuterAlpha = 0x0
    var CFrevert = false
    var CFValue: String = "0.000"
    var CFTitle: String = "${context.resources.getString(R.string.流图_柴发)}(kW)"
    private val CFBitmap: Bitmap =
        ConvertUtils.drawable2Bitmap(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.img_tupuq_chaifa,
                null
            )
        )
    /**
     * Same centering rule as PVIconPosition, applied to CF.
     */
    private val CFIconPosition: FloatArray by lazy {
        floatArrayOf(
            mCFPosition[0] - CFBitmap.width / 2,
            mCFPosition[1] - circleRadioInner + CFBitmap.height / 1.3f
        )
    }
    /*************************************FZ负载 */
    var isFZPlay = false
    /**
     * Inner ring paint for FZ, configured the same way as the other nodes.
     */
    private val mFZPaintInner: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Uses the same x as CF, because both add two outer radii and dp_108 to the left column's x. y
     * is halfway between PCS and Battery, (223 + 299) / 2 = 261 in the example.
     */
    val mFZPosition: FloatArray by lazy {
        floatArrayOf(
            mPCSPosition[0] + circleRadioOuter * 2 + getDp(R.dimen.dp_108),
            (mPCSPosition[1] + mBatteryPosition[1]) / 2f
        )
    }
    /**
     * Alpha stays 0 in this class, like the other non-PV outer rings.
     */
    private val mFZPaintOuter: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mFZPosition[0],
                mFZPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null),
                Shader.TileMode.MIRROR
            )
        }
    }
    var FZOuterAlpha = 0x0
    var FZrevert = false
    var FZValue: String = "0.000"
    var FZTitle: String = "${context.resources.getString(R.string.流图_负载)}(kW)"
    private val FZBitmap: Bitmap =
        ConvertUtils.drawable2Bitmap(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.img_tupuq_fuzai,
                null
            )
        )
    /**
     * Same centering rule as PVIconPosition, applied to FZ.
     */
    private val FZIconPosition: FloatArray by lazy {
        floatArrayOf(
            mFZPosition[0] - FZBitmap.width / 2,
            mFZPosition[1] - circleRadioInner + FZBitmap.height / 1.3f
        )
    }
    /*************************************DG电网 */
    var isDGPlay = false
    /**
     * Inner ring paint for DG, configured the same way as the other nodes.
     */
    private val mDGPaintInner: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                resources,
                R.color.kh_primary_color_blue_40a4d6,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * The rightmost node, two outer radii plus dp_206 beyond the left column. It sits at the
     * height halfway between SPI and PCS, which is junction A's height. In the example: (43 + 50 +
     * 206, (119 + 223) / 2) = (299, 171).
     */
    val mDGPosition: FloatArray by lazy {
        floatArrayOf(
            mSPIPosition[0] + circleRadioOuter * 2 + getDp(R.dimen.dp_206),
            (mSPIPosition[1] + mPCSPosition[1]) / 2f
        )
    }
    /**
     * Alpha stays 0 in this class, so the DG outer ring is transparent.
     */
    private val mDGPaintOuter: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mDGPosition[0],
                mDGPosition[1],
                strokeWidth,
                ResourcesCompat.getColor(resources, R.color.transparent, null),
                ResourcesCompat.getColor(resources, R.color.kh_primary_color_blue_40a4d6, null),
                Shader.TileMode.MIRROR
            )
        }
    }
    var DGOuterAlpha = 0x0
    var DGrevert = false
    var DGValue: String = "0.000"
    var DGTitle: String = "${context.resources.getString(R.string.流图_电网)}(kW)"
    /**
     * Label drawn under the DG ring. Its initial text comes from a string resource, and onDraw
     * shrinks its font when the text is too wide.
     */
    var DGType: String = context.resources.getString(R.string.流图_离网)
    private val DGBitmap: Bitmap =
        ConvertUtils.drawable2Bitmap(
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.img_tupuq_dianwang,
                null
            )
        )
    /**
     * Same centering rule as PVIconPosition, applied to DG.
     */
    private val DGIconPosition: FloatArray by lazy {
        floatArrayOf(
            mDGPosition[0] - DGBitmap.width / 2,
            mDGPosition[1] - circleRadioInner + DGBitmap.height / 1.3f
        )
    }

    /***********************************CF - 中心 B */
    var mCF2CenterBPos = floatArrayOf(0f, 0f)
    /**
     * Placeholder that resetCF2CenterBAnimation requires to be non-null.
     */
    private var mCF2CenterBAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private val mCF2CenterBLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(2f).toFloat()
            isAntiAlias = true
            pathEffect = DashPathEffect(
                floatArrayOf(
                    getDp(R.dimen.dp_2),
                    getDp(R.dimen.dp_4)
                ), 0f
            )
        }
    }
    /**
     * Runs from the bottom of CF's ring down to junction B, which lies directly below CF.
     */
    private val mCF2CenterBLinePath: Path by lazy {
        Path().apply {
            moveTo(
                mCFPosition[0],
                mCFPosition[1] + circleRadioOuter
            )
            lineTo(
                mCenterBPosition[0],
                mCenterBPosition[1]
            )
        }
    }
    private val mCF2CenterBDotPaint: Paint by lazy {
        Paint().apply {
            strokeWidth = SizeUtils.dp2px(10f).toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = 0
        }
    }
    /***********************************FZ - 中心 B */
    var mFZ2CenterBPos = floatArrayOf(0f, 0f)
    /**
     * Placeholder that resetFZ2CenterBAnimation requires to be non-null.
     */
    private var mFZ2CenterBAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private val mFZ2CenterBLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(2f).toFloat()
            isAntiAlias = true
            pathEffect = DashPathEffect(
                floatArrayOf(
                    getDp(R.dimen.dp_2),
                    getDp(R.dimen.dp_4)
                ), 0f
            )
        }
    }
    /**
     * Runs from the top of FZ's ring up to junction B. With direction true, the CF dot and the FZ
     * dot both converge on B.
     */
    private val mFZ2CenterBLinePath: Path by lazy {
        Path().apply {
            moveTo(
                mFZPosition[0],
                mFZPosition[1] - circleRadioOuter
            )
            lineTo(
                mCenterBPosition[0],
                mCenterBPosition[1]
            )
        }
    }
    private val mFZ2CenterBDotPaint: Paint by lazy {
        Paint().apply {
            strokeWidth = SizeUtils.dp2px(10f).toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = 0
        }
    }
    /***********************************中心A-中心B */
    var mCenterLinePos = floatArrayOf(0f, 0f)
    /**
     * Placeholder that resetCenterLineAnimation requires to be non-null.
     */
    private var mCenterLineAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private val mCenterLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(2f).toFloat()
            isAntiAlias = true
            pathEffect = DashPathEffect(
                floatArrayOf(
                    getDp(R.dimen.dp_2),
                    getDp(R.dimen.dp_4)
                ), 0f
            )
        }
    }
    /**
     * Runs from junction A to junction B. Both junctions share one y, so this path is a horizontal
     * straight line.
     */
    private val mCenterLinePath: Path by lazy {
        Path().apply {
            moveTo(
                mCenterAPostion[0],
                mCenterAPostion[1]
            )
            lineTo(
                mCenterBPosition[0],
                mCenterBPosition[1]
            )
        }
    }
    private val mCenterLineDotPaint: Paint by lazy {
        Paint().apply {
            strokeWidth = SizeUtils.dp2px(10f).toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = 0
        }
    }
    /***********************************中心B-电网*/
    var mCenterB2DGPos = floatArrayOf(0f, 0f)
    /**
     * Placeholder that resetCenterB2DGAnimation requires to be non-null.
     */
    private var mCenterB2DGAnimation: ValueAnimator? = ValueAnimator.ofFloat(1f, 0f)
    private val mCenterB2DGLinePaint: Paint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_909cbe,
                null
            )
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(2f).toFloat()
            isAntiAlias = true
            pathEffect = DashPathEffect(
                floatArrayOf(
                    getDp(R.dimen.dp_2),
                    getDp(R.dimen.dp_4)
                ), 0f
            )
        }
    }
    /**
     * Ends at DG's left ring edge (x minus the outer radius). DG sits at junction height to the
     * right of B, so this segment is also horizontal.
     */
    private val mCenterB2DGLinePath: Path by lazy {
        Path().apply {
            moveTo(
                mCenterBPosition[0],
                mCenterBPosition[1]
            )
            lineTo(
                mDGPosition[0] - circleRadioOuter,
                mDGPosition[1]
            )
        }
    }
    private val mCenterB2DGDotPaint: Paint by lazy {
        Paint().apply {
            strokeWidth = SizeUtils.dp2px(10f).toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = 0
        }
    }

    /***********************************别的参考点 */
    private val mCenterAPostion: FloatArray by lazy {
        // Junction A uses SPI's x and lies halfway between the SPI and PCS centers: 119 + (223 -
        // 119) / 2 = 171 in the example. Three paths read it, so it has to be evaluated after SPI
        // and PCS, which the lazy chain guarantees.
        floatArrayOf(
            mSPIPosition[0],
            mSPIPosition[1] + (mPCSPosition[1] - mSPIPosition[1]) / 2
        )
    }
    private val mCenterBPosition: FloatArray by lazy {
        // Junction B uses CF's x at the same height as A. That makes the A–B line horizontal and
        // puts B directly under CF and directly above FZ.
        floatArrayOf(
            mCFPosition[0],
            mSPIPosition[1] + (mPCSPosition[1] - mSPIPosition[1]) / 2
        )
    }

    /*******************************文字 */
    private val mSOCPaint: Paint by lazy {
        // Green, bold, sp_12 paint used only for the battery SOC text.
        Paint().apply {
            color = ResourcesCompat.getColor(
                resources,
                R.color.kh_sub_color_green_38dab8,
                null
            )
            textSize = getDp(R.dimen.sp_12)
            isAntiAlias = true
            isFakeBoldText = true
        }
    }

    /*******************************大文字 */
    private val mTextValuePaint: Paint by lazy {
        // Bold sp_15 paint for node values. Its ascent and descent also set how far each title
        // baseline sits above its ring center.
        Paint().apply {
            color = ResourcesCompat.getColor(
                resources,
                R.color.kh_neutral_color_black_3c445e,
                null
            )
            textSize = getDp(R.dimen.sp_15)
            isFakeBoldText = true
            isAntiAlias = true
        }
    }
    private val mTextTitlePaint: Paint by lazy {
        // Title paint. onDraw temporarily changes its textSize for DGType and then resets it to
        // sp_12, so any other starting size set here would be lost after the first draw.
        Paint().apply {
            color = ResourcesCompat.getColor(
                resources,
                R.color.kh_neutral_color_black_5a6484,
                null
            )
            textSize = getDp(R.dimen.sp_12)
            isAntiAlias = true
        }
    }

    /*******************************图标 */
    private val mIconPaint: Paint by lazy {
        // Anti-aliased paint with no colour or alpha changes, so bitmaps are drawn as they are.
        Paint().apply {
            isAntiAlias = true
        }
    }

    // 光伏外圈呼吸效果
    private val mLTRunnable: Runnable = object : Runnable {
        // Each tick moves PVOuterAlpha by 17 and reposts itself after 100 ms. Starting from 0, the
        // alpha climbs 17, 34 … 153, where 153 >= 150 flips PVrevert. It then falls by 17 back to
        // 0, where the flag flips again. One full breath is 18 ticks, about 1.8 s.
        override fun run() {
            if (isPVPlay) {
                if (!PVrevert) {
                    PVOuterAlpha += 17
                } else {
                    PVOuterAlpha -= 17
                }
                if (PVOuterAlpha >= 150) PVrevert = true
                if (PVOuterAlpha <= 0) PVrevert = false
                mPVPaintOuter.alpha = PVOuterAlpha
                invalidate()
                postDelayed(this, 100L)
            } else {
                // When isPVPlay is false the chain ends here, and removing this runnable also
                // drops any other pending post of it.
                removeCallbacks(this)
            }
        }
    }

    /**
     * Touch target around the battery. It stays empty until onSizeChanged fills it, so taps before
     * the first size change never match.
     */
    var mBatteryRect = RectF()

    /***********************************PV - SPI 动画*/
    private fun resetPV2SPIAnimation(isRevert: Boolean) {
        val animation = mPV2SPIAnimation ?: return
        // The old animator's listeners are removed and the animator cancelled before a fresh one
        // replaces the field, so only the new animator writes mPV2SPIPos.
        animation.removeAllUpdateListeners()
        animation.cancel()
        // Measures the fixed two-point path once per rebuild. The listener below keeps this
        // PathMeasure, and with forceClosed false the length is just the straight segment's
        // length.
        val measure = PathMeasure(mPV2SPIPath, false)
        // For direction false the value runs from the full length down to 0, so the dot moves from
        // the SPI end back toward PV. For direction true it runs from 0 up to the length, PV
        // toward SPI. Either way a pass takes 3 s at constant speed and repeats from the same end.
        mPV2SPIAnimation = if (!isRevert) {
            ValueAnimator.ofFloat(measure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, measure.length)
        }.apply {
            duration = 3000L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            // Each frame writes the point at the current distance into mPV2SPIPos. onDraw reads
            // that array when it paints the dot, and invalidate() asks for that paint.
            addUpdateListener { animator: ValueAnimator ->
                measure.getPosTan(animator.animatedValue as Float, mPV2SPIPos, null)
                invalidate()
            }
        }
    }

    /**
     * Turns the line green, rebuilds the animator for the requested direction, shows the dot and
     * starts it. Calling again with the other direction restarts the dot from the opposite end.
     */
    fun startPV2SPILineMove(direction: Boolean) {
        mPV2SPILinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null)
        resetPV2SPIAnimation(direction)
        mPV2SPIDotPaint.alpha = 255
        if (mPV2SPIAnimation!!.isRunning) {
            mPV2SPIAnimation!!.cancel()
            mPV2SPIAnimation!!.start()
        } else {
            mPV2SPIAnimation!!.start()
        }
    }

    /**
     * Hides the dot and cancels the animator. The line keeps its green colour, and the dot
     * position stays wherever it stopped.
     */
    fun stopPV2SPILineMove() {
        mPV2SPIDotPaint.alpha = 0
        mPV2SPIAnimation!!.cancel()
        invalidate()
    }

    /***********************************中心A - 中心B 动画*/
    private fun resetCenterLineAnimation(isRevert: Boolean) {
        val animation = mCenterLineAnimation ?: return
        animation.removeAllUpdateListeners()
        animation.cancel()
        val measure = PathMeasure(mCenterLinePath, false)
        // Direction false moves the dot from B back to A along the horizontal line; direction true
        // moves it from A to B.
        mCenterLineAnimation = if (!isRevert) {
            ValueAnimator.ofFloat(measure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, measure.length)
        }.apply {
            duration = 3000L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            // Writes into mCenterLinePos, which onDraw reads for the A–B dot.
            addUpdateListener { animator: ValueAnimator ->
                measure.getPosTan(animator.animatedValue as Float, mCenterLinePos, null)
                invalidate()
            }
        }
    }

    /**
     * Same sequence as startPV2SPILineMove, applied to the junction A–B line.
     */
    fun startCenterLineMove(direction: Boolean) {
        mCenterLinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null)
        resetCenterLineAnimation(direction)
        mCenterLineDotPaint.alpha = 255
        if (mCenterLineAnimation!!.isRunning) {
            mCenterLineAnimation!!.cancel()
            mCenterLineAnimation!!.start()
        } else {
            mCenterLineAnimation!!.start()
        }
    }

    /**
     * Hides the A–B dot and cancels its animator. The line stays green.
     */
    fun stopCenterLineMove() {
        mCenterLineDotPaint.alpha = 0
        mCenterLineAnimation!!.cancel()
        invalidate()
    }

    /***********************************SPI - 中心A 动画*/
    private fun resetSPI2CenterAAnimation(isRevert: Boolean) {
        val animation = mSPI2CenterAAnimation ?: return
        animation.removeAllUpdateListeners()
        animation.cancel()
        val measure = PathMeasure(mSPI2CenterLinePath, false)
        // Direction false carries the dot from junction A up to SPI; direction true carries it
        // from SPI down to A.
        mSPI2CenterAAnimation = if (!isRevert) {
            ValueAnimator.ofFloat(measure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, measure.length)
        }.apply {
            duration = 3000L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animator: ValueAnimator ->
                measure.getPosTan(animator.animatedValue as Float, mSPI2CenterAPos, null)
                invalidate()
            }
        }
    }

    /**
     * Same sequence as startPV2SPILineMove, applied to the SPI–A line.
     */
    fun startSPI2CenterAMove(direction: Boolean) {
        mSPI2CenterALinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null)
        resetSPI2CenterAAnimation(direction)
        mSPI2CenterADotPaint.alpha = 255
        if (mSPI2CenterAAnimation!!.isRunning) {
            mSPI2CenterAAnimation!!.cancel()
            mSPI2CenterAAnimation!!.start()
        } else {
            mSPI2CenterAAnimation!!.start()
        }
    }

    /**
     * Hides the SPI–A dot and cancels its animator. The line colour is left as it is.
     */
    fun stopSPI2CenterAMove() {
        mSPI2CenterADotPaint.alpha = 0
        mSPI2CenterAAnimation!!.cancel()
        invalidate()
    }

    /***********************************PCS - 中心A 动画*/
    private fun resetPCS2CenterAAnimation(isRevert: Boolean) {
        val animation = mPCS2CenterAAnimation ?: return
        animation.removeAllUpdateListeners()
        animation.cancel()
        val measure = PathMeasure(mPCS2CenterLinePath, false)
        // Direction false moves the dot from junction A down to PCS; direction true moves it from
        // PCS up to A.
        mPCS2CenterAAnimation = if (!isRevert) {
            ValueAnimator.ofFloat(measure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, measure.length)
        }.apply {
            duration = 3000L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animator: ValueAnimator ->
                measure.getPosTan(animator.animatedValue as Float, mPCS2CenterAPos, null)
                invalidate()
            }
        }
    }

    /**
     * Same sequence as startPV2SPILineMove, applied to the PCS–A line.
     */
    fun startPCS2CenterAMove(direction: Boolean) {
        mPCS2CenterALinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null)
        resetPCS2CenterAAnimation(direction)
        mPCS2CenterADotPaint.alpha = 255
        if (mPCS2CenterAAnimation!!.isRunning) {
            mPCS2CenterAAnimation!!.cancel()
            mPCS2CenterAAnimation!!.start()
        } else {
            mPCS2CenterAAnimation!!.start()
        }
    }

    /**
     * Hides the PCS–A dot and cancels its animator. The line colour is left as it is.
     */
    fun stopPCS2CenterAMove() {
        mPCS2CenterADotPaint.alpha = 0
        mPCS2CenterAAnimation!!.cancel()
        invalidate()
    }

    /***********************************PCS - Battery 动画*/
    private fun resetPCS2BatteryAnimation(isRevert: Boolean) {
        val animation = mPCS2BatteryAnimation ?: return
        animation.removeAllUpdateListeners()
        animation.cancel()
        val measure = PathMeasure(mPCS2BatteryLinePath, false)
        // Direction false moves the dot from Battery up to PCS; direction true moves it from PCS
        // down to Battery.
        mPCS2BatteryAnimation = if (!isRevert) {
            ValueAnimator.ofFloat(measure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, measure.length)
        }.apply {
            duration = 3000L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animator: ValueAnimator ->
                measure.getPosTan(animator.animatedValue as Float, mPCS2BatteryPos, null)
                invalidate()
            }
        }
    }

    /**
     * Same sequence as startPV2SPILineMove, applied to the PCS–Battery line.
     */
    fun startPCS2BatteryMove(direction: Boolean) {
        mPCS2BatteryLinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null)
        resetPCS2BatteryAnimation(direction)
        mPCS2BatteryDotPaint.alpha = 255
        if (mPCS2BatteryAnimation!!.isRunning) {
            mPCS2BatteryAnimation!!.cancel()
            mPCS2BatteryAnimation!!.start()
        } else {
            mPCS2BatteryAnimation!!.start()
        }
    }

    /**
     * Hides the PCS–Battery dot and cancels its animator. The line colour is left as it is.
     */
    fun stopPCS2BatteryMove() {
        mPCS2BatteryDotPaint.alpha = 0
        mPCS2BatteryAnimation!!.cancel()
        invalidate()
    }

    /***********************************CF - 中心B 动画*/
    private fun resetCF2CenterBAnimation(isRevert: Boolean) {
        val animation = mCF2CenterBAnimation ?: return
        animation.removeAllUpdateListeners()
        animation.cancel()
        val measure = PathMeasure(mCF2CenterBLinePath, false)
        // Direction false moves the dot from junction B up to CF; direction true moves it from CF
        // down to B.
        mCF2CenterBAnimation = if (!isRevert) {
            ValueAnimator.ofFloat(measure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, measure.length)
        }.apply {
            duration = 3000L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animator: ValueAnimator ->
                measure.getPosTan(animator.animatedValue as Float, mCF2CenterBPos, null)
                invalidate()
            }
        }
    }

    /**
     * Same sequence as startPV2SPILineMove, applied to the CF–B line.
     */
    fun startCF2CenterBMove(direction: Boolean) {
        mCF2CenterBLinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null)
        resetCF2CenterBAnimation(direction)
        mCF2CenterBDotPaint.alpha = 255
        if (mCF2CenterBAnimation!!.isRunning) {
            mCF2CenterBAnimation!!.cancel()
            mCF2CenterBAnimation!!.start()
        } else {
            mCF2CenterBAnimation!!.start()
        }
    }

    /**
     * Hides the CF–B dot and cancels its animator. The line colour is left as it is.
     */
    fun stopCF2CenterBMove() {
        mCF2CenterBDotPaint.alpha = 0
        mCF2CenterBAnimation!!.cancel()
        invalidate()
    }

    /***********************************FZ - 中心B 动画*/
    private fun resetFZ2CenterBAnimation(isRevert: Boolean) {
        val animation = mFZ2CenterBAnimation ?: return
        animation.removeAllUpdateListeners()
        animation.cancel()
        val measure = PathMeasure(mFZ2CenterBLinePath, false)
        // Direction false moves the dot from junction B down to FZ; direction true moves it from
        // FZ up to B.
        mFZ2CenterBAnimation = if (!isRevert) {
            ValueAnimator.ofFloat(measure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, measure.length)
        }.apply {
            duration = 3000L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animator: ValueAnimator ->
                measure.getPosTan(animator.animatedValue as Float, mFZ2CenterBPos, null)
                invalidate()
            }
        }
    }

    /**
     * Same sequence as startPV2SPILineMove, applied to the FZ–B line.
     */
    fun startFZ2CenterBMove(direction: Boolean) {
        mFZ2CenterBLinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null)
        resetFZ2CenterBAnimation(direction)
        mFZ2CenterBDotPaint.alpha = 255
        if (mFZ2CenterBAnimation!!.isRunning) {
            mFZ2CenterBAnimation!!.cancel()
            mFZ2CenterBAnimation!!.start()
        } else {
            mFZ2CenterBAnimation!!.start()
        }
    }

    /**
     * Hides the FZ–B dot and cancels its animator. The line colour is left as it is.
     */
    fun stopFZ2CenterBMove() {
        mFZ2CenterBDotPaint.alpha = 0
        mFZ2CenterBAnimation!!.cancel()
        invalidate()
    }

    /***********************************中心B - 电网 动画*/
    private fun resetCenterB2DGAnimation(isRevert: Boolean) {
        val animation = mCenterB2DGAnimation ?: return
        animation.removeAllUpdateListeners()
        animation.cancel()
        val measure = PathMeasure(mCenterB2DGLinePath, false)
        // Direction false moves the dot from DG's left edge back to junction B; direction true
        // moves it from B out to DG.
        mCenterB2DGAnimation = if (!isRevert) {
            ValueAnimator.ofFloat(measure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, measure.length)
        }.apply {
            duration = 3000L
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animator: ValueAnimator ->
                measure.getPosTan(animator.animatedValue as Float, mCenterB2DGPos, null)
                invalidate()
            }
        }
    }

    /**
     * Same sequence as startPV2SPILineMove, applied to the B–DG line.
     */
    fun startCenterB2DGMove(direction: Boolean) {
        mCenterB2DGLinePaint.color =
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null)
        resetCenterB2DGAnimation(direction)
        mCenterB2DGDotPaint.alpha = 255
        if (mCenterB2DGAnimation!!.isRunning) {
            mCenterB2DGAnimation!!.cancel()
            mCenterB2DGAnimation!!.start()
        } else {
            mCenterB2DGAnimation!!.start()
        }
    }

    /**
     * Hides the B–DG dot and cancels its animator. The line colour is left as it is.
     */
    fun stopCenterB2DGMove() {
        mCenterB2DGDotPaint.alpha = 0
        mCenterB2DGAnimation!!.cancel()
        invalidate()
    }

    /**
     * Paints in a fixed order: first each node's two rings, icon and labels, then all eight
     * connector lines with their dots. The lines and dots therefore lie on top of the node
     * graphics wherever they overlap.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        /**************************PV光伏 */
        // PV 圈 内
        canvas.drawCircle(
            mPVPosition[0],
            mPVPosition[1],
            circleRadioInner,
            mPVPaintInner
        )
        // PV 圈 外
        canvas.drawCircle(
            mPVPosition[0],
            mPVPosition[1],
            circleRadioOuter,
            mPVPaintOuter
        )
        // PV 图标
        canvas.drawBitmap(
            PVBitmap,
            PVIconPosition[0],
            PVIconPosition[1],
            mIconPaint
        )
        mTextValuePaint.measureText(PVValue)
        // ascent is negative and descent is positive, so this is ascent height minus descent. For
        // example, an ascent of -14 and a descent of 4 give 10, which puts the title baseline 5
        // above the ring center while the value baseline sits dp_16 below it.
        val pvTextHeight = abs(mTextValuePaint.ascent() + mTextValuePaint.descent())
        // PV 标题
        canvas.drawText(
            PVTitle,
            mPVPosition[0] + circleRadioInner + getDp(R.dimen.dp_6),
            mPVPosition[1] - pvTextHeight / 2,
            mTextTitlePaint
        )
        // PV 数值
        canvas.drawText(
            PVValue,
            mPVPosition[0] + circleRadioInner + getDp(R.dimen.dp_6),
            mPVPosition[1] + getDp(R.dimen.dp_16),
            mTextValuePaint
        )
        /**************************PV光伏 */

        /**************************SPI*/
        // SPI 圈 内
        canvas.drawCircle(
            mSPIPosition[0],
            mSPIPosition[1],
            circleRadioInner,
            mSPIPaintInner
        )
        // SPI 圈 外
        canvas.drawCircle(
            mSPIPosition[0],
            mSPIPosition[1],
            circleRadioOuter,
            mSPIPaintOuter
        )
        // SPI 图标
        canvas.drawBitmap(
            SPIBitmap,
            SPIIconPosition[0],
            SPIIconPosition[1],
            mIconPaint
        )
        mTextValuePaint.measureText(SPIValue)
        // The same half-height rule as PV, halved here in one step. SPI, PCS and Battery all place
        // their labels dp_6 to the right of the inner ring.
        val spiTextHalfHeight = abs(mTextValuePaint.ascent() + mTextValuePaint.descent()) / 2
        // SPI 标题
        canvas.drawText(
            SPITitle,
            mSPIPosition[0] + circleRadioInner + getDp(R.dimen.dp_6),
            mSPIPosition[1] - spiTextHalfHeight,
            mTextTitlePaint
        )
        // SPI 数值
        canvas.drawText(
            SPIValue,
            mSPIPosition[0] + circleRadioInner + getDp(R.dimen.dp_6),
            mSPIPosition[1] + getDp(R.dimen.dp_16),
            mTextValuePaint
        )
        /**************************SPI*/

        /*************************************PCS */
        // PCS 圈 内
        canvas.drawCircle(
            mPCSPosition[0],
            mPCSPosition[1],
            circleRadioInner,
            mPCSPaintInner
        )
        // PCS 圈 外
        canvas.drawCircle(
            mPCSPosition[0],
            mPCSPosition[1],
            circleRadioOuter,
            mPCSPaintOuter
        )
        // PCS 图标
        canvas.drawBitmap(
            PCSBitmap,
            PCSIconPosition[0],
            PCSIconPosition[1],
            mIconPaint
        )
        mTextValuePaint.measureText(PCSValue)
        val pcsTextHalfHeight = abs(mTextValuePaint.ascent() + mTextValuePaint.descent()) / 2
        // PCS 标题
        canvas.drawText(
            PCSTitle,
            mPCSPosition[0] + circleRadioInner + getDp(R.dimen.dp_6),
            mPCSPosition[1] - pcsTextHalfHeight,
            mTextTitlePaint
        )
        // PCS 数值
        canvas.drawText(
            PCSValue,
            mPCSPosition[0] + circleRadioInner + getDp(R.dimen.dp_6),
            mPCSPosition[1] + getDp(R.dimen.dp_16),
            mTextValuePaint
        )
        /*************************************PCS */

        /*************************************Battery */
        // Battery 圈 内
        canvas.drawCircle(
            mBatteryPosition[0],
            mBatteryPosition[1],
            circleRadioInner,
            mBatteryPaintInner
        )
        // Battery 圈 外
        canvas.drawCircle(
            mBatteryPosition[0],
            mBatteryPosition[1],
            circleRadioOuter,
            mBatteryPaintOuter
        )
        // Battery 图标
        canvas.drawBitmap(
            BatteryBitmap,
            BatteryIconPosition[0],
            BatteryIconPosition[1],
            mIconPaint
        )
        mTextValuePaint.measureText(BatteryValue)
        // The battery labels use the same offsets as PV, SPI and PCS, so the four left-column
        // titles and values line up with each other.
        val batteryTextHalfHeight = abs(mTextValuePaint.ascent() + mTextValuePaint.descent()) / 2
        // Battery 标题
        canvas.drawText(
            BatteryTitle,
            mBatteryPosition[0] + circleRadioInner + getDp(R.dimen.dp_6),
            mBatteryPosition[1] - batteryTextHalfHeight,
            mTextTitlePaint
        )
        // Battery 数值
        canvas.drawText(
            BatteryValue,
            mBatteryPosition[0] + circleRadioInner + getDp(R.dimen.dp_6),
            mBatteryPosition[1] + getDp(R.dimen.dp_16),
            mTextValuePaint
        )
        // Battery SOC
        val socWidth = mSOCPaint.measureText(BatterySocValue)
        // Centered under the battery ring: x is the center minus half the measured width, and the
        // baseline is dp_16 below the bottom of the outer ring.
        canvas.drawText(
            BatterySocValue,
            mBatteryPosition[0] - socWidth / 2,
            mBatteryPosition[1] + circleRadioOuter + getDp(R.dimen.dp_16),
            mSOCPaint
        )
        /*************************************Battery */

        /*************************************CF柴发 */
        // CF 圈 内
        canvas.drawCircle(
            mCFPosition[0],
            mCFPosition[1],
            circleRadioInner,
            mCFPaintInner
        )
        // CF 圈 外
        canvas.drawCircle(
            mCFPosition[0],
            mCFPosition[1],
            circleRadioOuter,
            mCFPaintOuter
        )
        // CF 图标
        canvas.drawBitmap(
            CFBitmap,
            CFIconPosition[0],
            CFIconPosition[1],
            mIconPaint
        )
        // CF labels sit above the ring, left-aligned with the inner ring's left edge. The title
        // baseline is dp_36 above the ring top and the value baseline dp_14 above it, so the value
        // is drawn nearer the ring.
        mTextValuePaint.measureText(CFValue)
        abs(mTextValuePaint.ascent() + mTextValuePaint.descent())
        // CF 标题
        canvas.drawText(
            CFTitle,
            mCFPosition[0] - circleRadioInner,
            mCFPosition[1] - circleRadioInner - getDp(R.dimen.dp_36),
            mTextTitlePaint
        )
        // CF 数值
        canvas.drawText(
            CFValue,
            mCFPosition[0] - circleRadioInner,
            mCFPosition[1] - circleRadioInner - getDp(R.dimen.dp_14),
            mTextValuePaint
        )
        /*************************************CF柴发 */

        /*************************************FZ负载 */
        // FZ 圈 内
        canvas.drawCircle(
            mFZPosition[0],
            mFZPosition[1],
            circleRadioInner,
            mFZPaintInner
        )
        // FZ 圈 外
        canvas.drawCircle(
            mFZPosition[0],
            mFZPosition[1],
            circleRadioOuter,
            mFZPaintOuter
        )
        // FZ 图标
        canvas.drawBitmap(
            FZBitmap,
            FZIconPosition[0],
            FZIconPosition[1],
            mIconPaint
        )
        mTextValuePaint.measureText(FZValue)
        // FZ labels go below its ring instead: half the value text height plus dp_14 for the
        // title, and plus dp_36 for the value.
        val fzTextHalfHeight = abs(mTextValuePaint.ascent() + mTextValuePaint.descent()) / 2
        // FZ 标题
        canvas.drawText(
            FZTitle,
            mFZPosition[0] - circleRadioInner,
            mFZPosition[1] + circleRadioInner + fzTextHalfHeight + getDp(R.dimen.dp_14),
            mTextTitlePaint
        )
        // FZ 数值
        canvas.drawText(
            FZValue,
            mFZPosition[0] - circleRadioInner,
            mFZPosition[1] + circleRadioInner + fzTextHalfHeight + getDp(R.dimen.dp_36),
            mTextValuePaint
        )
        /*************************************FZ负载 */

        /*************************************DG电网 */
        // DG 圈 内
        canvas.drawCircle(
            mDGPosition[0],
            mDGPosition[1],
            circleRadioInner,
            mDGPaintInner
        )
        // DG 圈 外
        canvas.drawCircle(
            mDGPosition[0],
            mDGPosition[1],
            circleRadioOuter,
            mDGPaintOuter
        )
        // DG 图标
        canvas.drawBitmap(
            DGBitmap,
            DGIconPosition[0],
            DGIconPosition[1],
            mIconPaint
        )
        // DG title and value use the same above-the-ring placement as CF.
        mTextValuePaint.measureText(DGValue)
        abs(mTextValuePaint.ascent() + mTextValuePaint.descent())
        // DG 标题
        canvas.drawText(
            DGTitle,
            mDGPosition[0] - circleRadioInner,
            mDGPosition[1] - circleRadioInner - getDp(R.dimen.dp_36),
            mTextTitlePaint
        )
        // DG 数值
        canvas.drawText(
            DGValue,
            mDGPosition[0] - circleRadioInner,
            mDGPosition[1] - circleRadioInner - getDp(R.dimen.dp_14),
            mTextValuePaint
        )
        // DG 类型，过长时缩小字号
        mTextTitlePaint.measureText(DGType)
        // The widest allowed label is 3.5 inner radii, for example 84 units at radius 24. The loop
        // lowers the title paint size 1 px at a time until the text fits or the size is no longer
        // above 10 px. At that floor, a long label is drawn wider than the limit.
        val maxTypeWidth = circleRadioInner * 3.5f
        var textSize = mTextTitlePaint.textSize
        var typeWidth = mTextTitlePaint.measureText(DGType)
        while (typeWidth > maxTypeWidth && textSize > 10f) {
            textSize -= 1f
            mTextTitlePaint.textSize = textSize
            typeWidth = mTextTitlePaint.measureText(DGType)
        }
        // Centered under the DG ring using the width measured at the final size.
        canvas.drawText(
            DGType,
            mDGPosition[0] - typeWidth / 2,
            mDGPosition[1] + circleRadioInner + getDp(R.dimen.dp_16),
            mTextTitlePaint
        )
        // Resets the title size, because the same paint draws every other node's title on the next
        // pass.
        mTextTitlePaint.textSize = getDp(R.dimen.sp_12)
        /*************************************DG电网 */

        /**************************连接线*/
        // PV - SPI
        canvas.drawPath(mPV2SPIPath, mPV2SPILinePaint)
        // A new gradient is built each frame so that it follows the dot: green at the center,
        // fading to transparent at 6 dp and clamped beyond that. It is drawn as a 5 dp circle,
        // which gives the dot a soft edge. With alpha 0 the dot still draws, but invisibly, at its
        // last position or at the initial (0, 0).
        mPV2SPIDotPaint.shader = RadialGradient(
            mPV2SPIPos[0],
            mPV2SPIPos[1],
            SizeUtils.dp2px(6f).toFloat(),
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null),
            ResourcesCompat.getColor(resources, R.color.transparent, null),
            Shader.TileMode.CLAMP
        )
        canvas.drawCircle(mPV2SPIPos[0], mPV2SPIPos[1], SizeUtils.dp2px(5f).toFloat(), mPV2SPIDotPaint)

        // 中心A - 中心B
        canvas.drawPath(mCenterLinePath, mCenterLinePaint)
        // Same dot rendering as the PV–SPI line, centered on mCenterLinePos.
        mCenterLineDotPaint.shader = RadialGradient(
            mCenterLinePos[0],
            mCenterLinePos[1],
            SizeUtils.dp2px(6f).toFloat(),
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null),
            ResourcesCompat.getColor(resources, R.color.transparent, null),
            Shader.TileMode.CLAMP
        )
        canvas.drawCircle(mCenterLinePos[0], mCenterLinePos[1], SizeUtils.dp2px(5f).toFloat(), mCenterLineDotPaint)

        // SPI - 中心A
        canvas.drawPath(mSPI2CenterLinePath, mSPI2CenterALinePaint)
        // Same dot rendering as the PV–SPI line, centered on mSPI2CenterAPos.
        mSPI2CenterADotPaint.shader = RadialGradient(
            mSPI2CenterAPos[0],
            mSPI2CenterAPos[1],
            SizeUtils.dp2px(6f).toFloat(),
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null),
            ResourcesCompat.getColor(resources, R.color.transparent, null),
            Shader.TileMode.CLAMP
        )
        canvas.drawCircle(mSPI2CenterAPos[0], mSPI2CenterAPos[1], SizeUtils.dp2px(5f).toFloat(), mSPI2CenterADotPaint)

        // PCS - 中心A
        canvas.drawPath(mPCS2CenterLinePath, mPCS2CenterALinePaint)
        // Same dot rendering as the PV–SPI line, centered on mPCS2CenterAPos.
        mPCS2CenterADotPaint.shader = RadialGradient(
            mPCS2CenterAPos[0],
            mPCS2CenterAPos[1],
            SizeUtils.dp2px(6f).toFloat(),
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null),
            ResourcesCompat.getColor(resources, R.color.transparent, null),
            Shader.TileMode.CLAMP
        )
        canvas.drawCircle(mPCS2CenterAPos[0], mPCS2CenterAPos[1], SizeUtils.dp2px(5f).toFloat(), mPCS2CenterADotPaint)

        // PCS - Battery
        canvas.drawPath(mPCS2BatteryLinePath, mPCS2BatteryLinePaint)
        // Same dot rendering as the PV–SPI line, centered on mPCS2BatteryPos.
        mPCS2BatteryDotPaint.shader = RadialGradient(
            mPCS2BatteryPos[0],
            mPCS2BatteryPos[1],
            SizeUtils.dp2px(6f).toFloat(),
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null),
            ResourcesCompat.getColor(resources, R.color.transparent, null),
            Shader.TileMode.CLAMP
        )
        canvas.drawCircle(mPCS2BatteryPos[0], mPCS2BatteryPos[1], SizeUtils.dp2px(5f).toFloat(), mPCS2BatteryDotPaint)

        // CF - 中心B
        canvas.drawPath(mCF2CenterBLinePath, mCF2CenterBLinePaint)
        // Same dot rendering as the PV–SPI line, centered on mCF2CenterBPos.
        mCF2CenterBDotPaint.shader = RadialGradient(
            mCF2CenterBPos[0],
            mCF2CenterBPos[1],
            SizeUtils.dp2px(6f).toFloat(),
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null),
            ResourcesCompat.getColor(resources, R.color.transparent, null),
            Shader.TileMode.CLAMP
        )
        canvas.drawCircle(mCF2CenterBPos[0], mCF2CenterBPos[1], SizeUtils.dp2px(5f).toFloat(), mCF2CenterBDotPaint)

        // FZ - 中心B
        canvas.drawPath(mFZ2CenterBLinePath, mFZ2CenterBLinePaint)
        // Same dot rendering as the PV–SPI line, centered on mFZ2CenterBPos.
        mFZ2CenterBDotPaint.shader = RadialGradient(
            mFZ2CenterBPos[0],
            mFZ2CenterBPos[1],
            SizeUtils.dp2px(6f).toFloat(),
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null),
            ResourcesCompat.getColor(resources, R.color.transparent, null),
            Shader.TileMode.CLAMP
        )
        canvas.drawCircle(mFZ2CenterBPos[0], mFZ2CenterBPos[1], SizeUtils.dp2px(5f).toFloat(), mFZ2CenterBDotPaint)

        // 中心B - 电网
        canvas.drawPath(mCenterB2DGLinePath, mCenterB2DGLinePaint)
        // Same dot rendering as the PV–SPI line, centered on mCenterB2DGPos.
        mCenterB2DGDotPaint.shader = RadialGradient(
            mCenterB2DGPos[0],
            mCenterB2DGPos[1],
            SizeUtils.dp2px(6f).toFloat(),
            ResourcesCompat.getColor(resources, R.color.kh_sub_color_green_3cf77c, null),
            ResourcesCompat.getColor(resources, R.color.transparent, null),
            Shader.TileMode.CLAMP
        )
        canvas.drawCircle(mCenterB2DGPos[0], mCenterB2DGPos[1], SizeUtils.dp2px(5f).toFloat(), mCenterB2DGDotPaint)
        /**************************连接线*/

        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilds the battery hit box as a square with sides of 2 × inner radius around the
        // battery center. The center itself does not depend on w or h, so every size change
        // produces the same rectangle.
        mBatteryRect = RectF(
            mBatteryPosition[0] - circleRadioInner,
            mBatteryPosition[1] - circleRadioInner,
            mBatteryPosition[0] + circleRadioInner,
            mBatteryPosition[1] + circleRadioInner
        )
    }

    fun setLtRun(run: Boolean) {
        // Removing the runnable before posting it keeps a single tick chain even when this is
        // called with true several times. Turning it off zeroes the outer alpha immediately, so
        // the PV ring disappears without waiting for the next tick.
        if (run) {
            isPVPlay = true
            removeCallbacks(mLTRunnable)
            post(mLTRunnable)
        } else {
            isPVPlay = false
            PVOuterAlpha = 0
            mPVPaintOuter.alpha = PVOuterAlpha
            invalidate()
            removeCallbacks(mLTRunnable)
        }
    }

    fun setAllRun(run: Boolean) {
        // Forwards only to setLtRun. The connector dots are controlled solely through their own
        // start and stop calls.
        setLtRun(run)
    }

    fun setPVTitle1(title: String) {
        // Each setter below stores the string and requests a redraw. Text is neither measured nor
        // clipped here; only DGType is shrunk to fit, and that happens in onDraw.
        PVTitle = title
        invalidate()
    }

    fun setPVValue1(value: String) {
        PVValue = value
        invalidate()
    }

    fun setSPITitle1(title: String) {
        SPITitle = title
        invalidate()
    }

    fun setSPIValue1(value: String) {
        SPIValue = value
        invalidate()
    }

    fun setPCSTitle1(title: String) {
        PCSTitle = title
        invalidate()
    }

    fun setPCSValue1(value: String) {
        PCSValue = value
        invalidate()
    }

    fun setBatteryTitle1(title: String) {
        BatteryTitle = title
        invalidate()
    }

    fun setBatteryValue1(value: String) {
        BatteryValue = value
        invalidate()
    }

    fun setBatterySocValue1(value: String) {
        // The SOC string is re-centered under the battery on every draw, so longer values stay
        // centered.
        BatterySocValue = value
        invalidate()
    }

    fun setCFTitle1(title: String) {
        CFTitle = title
        invalidate()
    }

    fun setCFValue1(value: String) {
        CFValue = value
        invalidate()
    }

    fun setFZTitle1(title: String) {
        FZTitle = title
        invalidate()
    }

    fun setFZValue1(value: String) {
        FZValue = value
        invalidate()
    }

    fun setDGTitle1(title: String) {
        DGTitle = title
        invalidate()
    }

    fun setDGValue1(value: String) {
        DGValue = value
        invalidate()
    }

    fun setDGType1(type: String) {
        // A longer type string makes onDraw reduce the title paint size for this label only.
        DGType = type
        invalidate()
    }

    private fun dealDotAlpha(startIconPos: FloatArray, endIconPos: FloatArray): Int {
        // Sums the horizontal and vertical gaps between two points and scales the total by screen
        // width / 720. On a 1080 px screen the factor is 1.5, so a raw gap of 60 becomes 90.
        val distance = (abs(startIconPos[0] - endIconPos[0]) + abs(startIconPos[1] - endIconPos[1])) *
                ScreenUtils.getScreenWidth() / 720
        // Below 98 the alpha rises by 25.5 per unit from 88, so 90 gives (90 - 88) × 25.5 = 51.
        // From 98 up to 338 it is 255. At 338 and above it falls toward 348, so 340 gives 204.
        val alpha = if (distance < 98f) {
            ((-88 + distance) * 25.5).toInt()
        } else if (!(distance >= 338f)) {
            255
        } else {
            ((348 - distance) * 25.5).toInt()
        }
        // Clamps the result into 1..255, so distances below 88 or above 348 still yield 1 rather
        // than a negative value.
        return if (alpha >= 1) {
            if (alpha > 255) 255 else alpha
        } else {
            1
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The dimensions computed by super are overwritten right after by the width and height
        // chosen below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            measureWidth(suggestedMinimumWidth, widthMeasureSpec),
            measureHeight(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    private fun measureWidth(defaultWidth: Int, measureSpec: Int): Int {
        // AT_MOST takes the full screen width instead of the parent's limit, EXACTLY uses the
        // given size, and UNSPECIFIED takes the larger of the suggested minimum and the spec size.
        var width = defaultWidth
        val mode = View.MeasureSpec.getMode(measureSpec)
        val size = View.MeasureSpec.getSize(measureSpec)
        when (mode) {
            View.MeasureSpec.AT_MOST -> width = ScreenUtils.getScreenWidth()
            View.MeasureSpec.UNSPECIFIED -> width = max(width, size)
            View.MeasureSpec.EXACTLY -> width = size
        }
        return width
    }

    private fun measureHeight(defaultHeight: Int, measureSpec: Int): Int {
        // AT_MOST gives a fixed dp_350 height, and the other two modes follow the same rules as
        // the width. Node positions do not adapt to the resulting height.
        var height = defaultHeight
        val mode = View.MeasureSpec.getMode(measureSpec)
        val size = View.MeasureSpec.getSize(measureSpec)
        when (mode) {
            View.MeasureSpec.AT_MOST -> height = getDp(R.dimen.dp_350).toInt()
            View.MeasureSpec.UNSPECIFIED -> height = max(height, size)
            View.MeasureSpec.EXACTLY -> height = size
        }
        return height
    }

    /**
     * Stops breathing and every line animation, and drops the animators. Until onAttachedToWindow
     * sets new ones, the reset functions find null and return without building a new animator.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(mLTRunnable)
        mPV2SPIAnimation?.cancel()
        mPV2SPIAnimation = null
        mSPI2CenterAAnimation?.cancel()
        mSPI2CenterAAnimation = null
        mPCS2BatteryAnimation?.cancel()
        mPCS2BatteryAnimation = null
        mPCS2CenterAAnimation?.cancel()
        mPCS2CenterAAnimation = null
        mCenterLineAnimation?.cancel()
        mCenterLineAnimation = null
        mFZ2CenterBAnimation?.cancel()
        mFZ2CenterBAnimation = null
        mCF2CenterBAnimation?.cancel()
        mCF2CenterBAnimation = null
        mCenterB2DGAnimation?.cancel()
        mCenterB2DGAnimation = null
    }

    override fun onAttachedToWindow() {
        // Puts placeholder animators back only where detaching left null, so a later start…Move
        // can build a real animator again. Nothing restarts the dots here, so any that were
        // running stay stopped until their start call is repeated.
        super.onAttachedToWindow()
        mPV2SPIAnimation = mPV2SPIAnimation ?: ValueAnimator.ofFloat(1f, 0f)
        mSPI2CenterAAnimation = mSPI2CenterAAnimation ?: ValueAnimator.ofFloat(1f, 0f)
        mPCS2BatteryAnimation = mPCS2BatteryAnimation ?: ValueAnimator.ofFloat(1f, 0f)
        mPCS2CenterAAnimation = mPCS2CenterAAnimation ?: ValueAnimator.ofFloat(1f, 0f)
        mCenterLineAnimation = mCenterLineAnimation ?: ValueAnimator.ofFloat(1f, 0f)
        mFZ2CenterBAnimation = mFZ2CenterBAnimation ?: ValueAnimator.ofFloat(1f, 0f)
        mCF2CenterBAnimation = mCF2CenterBAnimation ?: ValueAnimator.ofFloat(1f, 0f)
        mCenterB2DGAnimation = mCenterB2DGAnimation ?: ValueAnimator.ofFloat(1f, 0f)
    }

    private fun getDp(dp: Int): Float {
        // Resolves a dimension resource to pixels as a Float. It is also used for the sp_ text
        // sizes, which getDimension scales in the same call.
        return context.resources.getDimension(dp)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && mBatteryRect.contains(event.x, event.y)) {
            mOnBatteryClickListener?.onBatteryClick()
        }
        return true
    }

    /**
     * Can be assigned directly or through setOnBatteryClickListener. While it is null, battery
     * presses are consumed with no effect.
     */
    var mOnBatteryClickListener: OnBatteryClickListener? = null
    fun setOnBatteryClickListener(onBatteryClickListener: OnBatteryClickListener) {
        mOnBatteryClickListener = onBatteryClickListener
    }

    /**
     * Callback for a press that lands inside the battery hit box built in onSizeChanged.
     */
    interface OnBatteryClickListener {
        fun onBatteryClick()
    }
}
