/*
 * Draws a three-node flow diagram: two nodes in the top corners and one centred lower down. Each
 * node has an inner ring, a pulsing gradient outer ring and an icon, and the side nodes also show
 * a value and a label. Two paths join the side nodes to the centre, and a glowing dot can move
 * along each one. setLtRun, setRtRun and setCenterRun post self-repeating runnables that step the
 * outer-ring paint alpha. startLeftLineMove and startRightLineMove build a ValueAnimator over the
 * path length whose updates write the dot position into mCurrentLeftPost/mCurrentRightPost, which
 * onDraw reads each frame. Paths are built only in onSizeChanged, which restarts any dot animation
 * already running so that it follows the built path.
 */
package com.zallavia.main.ui.station.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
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
 * Reads nothing from the AttributeSet; every size, colour and position is fixed in the properties
 * below.
 */
open class StationTopologyPVView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    private val circleRadioInner: Float = SizeUtils.dp2px(37f).toFloat()
    /**
     * The 10 and 15 added to the outer ring's radius and stroke are raw pixels, not dp, so they do
     * not scale with screen density.
     */
    private val circleRadioOuter: Float = SizeUtils.dp2px(37f).toFloat() + 10
    private val circleInnerWidth: Float = SizeUtils.dp2px(2f).toFloat()
    private val circleOuterWidth: Float = SizeUtils.dp2px(2f).toFloat() + 15


    /**
     * Set by setLtRun/setRtRun/setCenterRun and read by the matching runnable, which keeps
     * re-posting itself only while its flag is true.
     */
    var isLTPlay: Boolean = false
    var isRTPlay: Boolean = false
    var isCenterPlay: Boolean = false

    /**
     * Current outer-ring alpha for each node, stepped by 17 every 100 ms by the matching runnable.
     */
    var LTOuterAlpha: Int = 0
    var RTOuterAlpha: Int = 0
    var centerOuterAlpha: Int = 0
    /**
     * True while the matching alpha is counting down; it flips on at 150 or above and off at 0 or
     * below.
     */
    var LTrevert: Boolean = false
    var RTrevert: Boolean = false
    var CenterRevert: Boolean = false


    /**
     * Latest dot positions on the left and right paths, written by the animators' update listeners
     * through PathMeasure.getPosTan and read by onDraw; both stay at (0, 0) until an animator
     * first updates them.
     */
    var mCurrentLeftPost = floatArrayOf(0f, 0f)
    var mCurrentRightPost = floatArrayOf(0f, 0f)

    private val mLtPaintInner by lazy {
        Paint().apply {
            color =
                ResourcesCompat.getColor(context.resources, R.color.kh_topo_color_yellow_ffe86d, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }

    /**
     * Starts fully transparent and is raised and lowered by mLTRunnable. The gradient is centred
     * on the node with a radius equal to the stroke width, and MIRROR tiling repeats it outward in
     * alternating bands, so the colour on the ring depends on where its radius falls in that
     * repeat.
     */
    private val mLtPaintOuter by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mLtPosition[0],
                mLtPosition[1],
                this.strokeWidth,
                ResourcesCompat.getColor(context.resources, R.color.transparent, null),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.kh_topo_color_yellow_ffe86d,
                    null
                ),
                Shader.TileMode.MIRROR,
            )
        }
    }

    /**
     * Left node centre, 61dp in from the top-left corner. The right and centre nodes are placed
     * from the screen width, not the view width, so they line up with the view's edges only when
     * the view is as wide as the screen.
     */
    val mLtPosition by lazy {
        floatArrayOf(SizeUtils.dp2px(61f).toFloat(), SizeUtils.dp2px(61f).toFloat())
    }

    val mRtPosition by lazy {
        floatArrayOf(
            ScreenUtils.getScreenWidth().toFloat() - SizeUtils.dp2px(61f), SizeUtils.dp2px(61f).toFloat()
        )
    }


    private val mRtInnerPaint by lazy {
        Paint().apply {
            color =
                ResourcesCompat.getColor(context.resources, R.color.kh_topo_color_purple_7a68ff, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    /**
     * Same pulsing ring as the left one, in purple, centred on the right node and driven by
     * mRTRunnable.
     */
    private val mRtOuterPaint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mRtPosition[0],
                mRtPosition[1],
                this.strokeWidth,
                ResourcesCompat.getColor(context.resources, R.color.transparent, null),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.kh_topo_color_purple_7a68ff,
                    null
                ),
                Shader.TileMode.MIRROR,
            )
        }
    }

    private val mIconPaint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    /**
     * Value strings drawn inside the side nodes; setLtText and setRtText replace them and redraw.
     */
    var ltValue: String = "0.00kw"
    var rtValue: String = "0.00kw"
    /**
     * Labels drawn beside the side nodes, read from resources once at construction.
     */
    var ltOutValue: String =
        context.resources.getString(R.string.流图_PV功率)
    var rtOutValue: String =
        context.resources.getString(R.string.流图_电网功率)

    /**
     * Placeholders that are never started; the reset methods replace them with animators sized to
     * the built paths. Their isRunning is false, so the first onSizeChanged does not restart a
     * dot.
     */
    private var mLeftLineAnimation = ValueAnimator.ofFloat(1f, 0f)
    private var mRightLineAnimation = ValueAnimator.ofFloat(1f, 0f)
    /**
     * Last requested flow direction for each path, kept so that onSizeChanged can restart a
     * running dot in the same direction.
     */
    private var mLeftDirection = true
    private var mRightDirection = true
    private val mTextInnerPaint by lazy {
        Paint().apply {
            color =
                ResourcesCompat.getColor(context.resources, R.color.kh_neutral_color_black_3c445e, null)
            textSize = SizeUtils.dp2px(12f).toFloat()
            isAntiAlias = true
        }
    }
    private val mTextOuterPaint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(
                context.resources,
                R.color.kh_neutral_color_black_5a6484,
                null
            )
            textSize = SizeUtils.dp2px(12f).toFloat()
            isAntiAlias = true
        }
    }

    /**
     * Centre node sits at the middle of the screen width and 122dp down, below the side nodes at
     * 61dp.
     */
    val mCenterPosition by lazy {
        floatArrayOf(ScreenUtils.getScreenWidth() / 2f, SizeUtils.dp2px(122f).toFloat())
    }

    private val mCenterInnerPaint by lazy {
        Paint().apply {
            color =
                ResourcesCompat.getColor(context.resources, R.color.kh_topo_color_gray_7a68ff, null)
            style = Paint.Style.STROKE
            strokeWidth = circleInnerWidth
            isAntiAlias = true
        }
    }
    private val mCenterOuterPaint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = circleOuterWidth
            isAntiAlias = true
            alpha = 0
            shader = RadialGradient(
                mCenterPosition[0],
                mCenterPosition[1],
                this.strokeWidth,
                ResourcesCompat.getColor(context.resources, R.color.transparent, null),
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.kh_topo_color_gray_7a68ff,
                    null
                ),
                Shader.TileMode.MIRROR,
            )
        }
    }

    /**
     * Dot paints start hidden; onDraw sets their shader and alpha again on every frame, so values
     * set elsewhere last only until the next draw.
     */
    private val mLeftDotPaint by lazy {
        Paint().apply {
            strokeWidth = SizeUtils.dp2px(10f).toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = 0
        }
    }

    private val mRightDotPaint by lazy {
        Paint().apply {
            strokeWidth = SizeUtils.dp2px(10f).toFloat()
            style = Paint.Style.FILL
            isAntiAlias = true
            alpha = 0
        }
    }

    /**
     * Icons are turned into bitmaps once, at construction; their sizes set the icon offsets below.
     */
    private val ltBitmap: Bitmap =
        ConvertUtils.drawable2Bitmap(
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.img_tupuq_fadiangonglv, null
            )
        )

    /**
     * Horizontally centred on the left node, with the top edge 15dp below the top of the inner
     * ring. Example: a 40px-wide bitmap at node x 183 is drawn from x 163.
     */
    private val ltIconPosition by lazy {
        floatArrayOf(
            mLtPosition[0] - ltBitmap.width / 2,
            mLtPosition[1] - circleRadioInner + SizeUtils.dp2px(15f)
        )
    }

    private val rtBitmap: Bitmap =
        ConvertUtils.drawable2Bitmap(
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.img_tupuq_dianwang, null
            )
        )

    private val rtIconPosition by lazy {
        floatArrayOf(
            mRtPosition[0] - rtBitmap.width / 2,
            mRtPosition[1] - circleRadioInner + SizeUtils.dp2px(15f)
        )
    }


    private val centerBitmap: Bitmap =
        ConvertUtils.drawable2Bitmap(
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.img_tupuq_shebei, null
            )
        )

    /**
     * Unlike the side icons, the centre icon is centred on both axes over its node.
     */
    private val centerIconPosition by lazy {
        floatArrayOf(
            mCenterPosition[0] - (centerBitmap.width / 2),
            mCenterPosition[1] - (centerBitmap.height / 2)
        )
    }

    /**
     * Shared by both connecting paths: a 1dp green stroke.
     */
    private val mLeftLinePaint by lazy {
        Paint().apply {
            color = ResourcesCompat.getColor(context.resources, R.color.kh_sub_color_green_3cf77c, null)
            style = Paint.Style.STROKE
            strokeWidth = SizeUtils.dp2px(1f).toFloat()
            isAntiAlias = true
        }
    }

    /**
     * Assigned in the reset methods just before each new animator gets its update listener, so
     * that listener always measures the path it was built from.
     */
    private lateinit var leftLinePathMeasure: PathMeasure
    private lateinit var rightLinePathMeasure: PathMeasure

    /**
     * Filled by initPath: it runs from the edge of the centre ring, across, then along a quarter
     * arc into the bottom of the side ring.
     */
    val leftLinePath: Path = Path()

    val rightLinePath: Path = Path()

    /**
     * Draws in layers each frame: rings, icons, text, paths, then the moving dots on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 1、画圈
        canvas.drawCircle(
            mLtPosition[0],
            mLtPosition[1],
            circleRadioInner,
            mLtPaintInner
        )
        canvas.drawCircle(mLtPosition[0], mLtPosition[1], circleRadioOuter, mLtPaintOuter)

        canvas.drawCircle(
            mRtPosition[0],
            mRtPosition[1],
            circleRadioInner,
            mRtInnerPaint
        )
        canvas.drawCircle(mRtPosition[0], mRtPosition[1], circleRadioOuter, mRtOuterPaint)
        canvas.drawCircle(
            mCenterPosition[0],
            mCenterPosition[1],
            circleRadioInner,
            mCenterInnerPaint
        )
        canvas.drawCircle(
            mCenterPosition[0],
            mCenterPosition[1],
            circleRadioOuter,
            mCenterOuterPaint
        )


        // 2、画图标
        canvas.drawBitmap(
            ltBitmap,
            ltIconPosition[0],
            ltIconPosition[1],
            mIconPaint
        )
        canvas.drawBitmap(
            rtBitmap,
            rtIconPosition[0],
            rtIconPosition[1],
            mIconPaint
        )
        canvas.drawBitmap(
            centerBitmap,
            centerIconPosition[0],
            centerIconPosition[1],
            mIconPaint
        )


        // 3、画文字
        val ltValueWidth = mTextInnerPaint.measureText(ltValue)
        // Half of |ascent + descent|; using y plus this as the baseline centres the text
        // vertically on y. The value strings get a further 14dp so they sit below the node centre.
        val halfTextHeight = abs(mTextInnerPaint.ascent() + mTextInnerPaint.descent()) / 2
        canvas.drawText(
            ltValue,
            mLtPosition[0] - ltValueWidth / 2,
            mLtPosition[1] + halfTextHeight + SizeUtils.dp2px(14f),
            mTextInnerPaint
        )
        val rtValueWidth = mTextInnerPaint.measureText(rtValue)
        canvas.drawText(
            rtValue, mRtPosition[0] - rtValueWidth / 2,
            mRtPosition[1] + halfTextHeight + SizeUtils.dp2px(14f), mTextInnerPaint
        )
        // The left label starts 15dp right of the left ring. The right label below ends 15dp left
        // of the right ring, which is why its width is measured first.
        canvas.drawText(
            ltOutValue,
            mLtPosition[0] + circleRadioInner + SizeUtils.dp2px(15f),
            mLtPosition[1] + halfTextHeight,
            mTextOuterPaint
        )
        // Measured with the inner text paint but drawn with the outer one; both paints use a 12dp
        // text size.
        val rtOutValueWidth = mTextInnerPaint.measureText(rtOutValue)
        canvas.drawText(
            rtOutValue,
            mRtPosition[0] - circleRadioInner - SizeUtils.dp2px(15f) - rtOutValueWidth,
            mRtPosition[1] + halfTextHeight,
            mTextOuterPaint
        )

        canvas.drawPath(leftLinePath, mLeftLinePaint)
        canvas.drawPath(rightLinePath, mLeftLinePaint)


        // 点
        mLeftDotPaint.shader = RadialGradient(
            mCurrentLeftPost[0],
            mCurrentLeftPost[1],
            SizeUtils.dp2px(6f).toFloat(),
            ResourcesCompat.getColor(context.resources, R.color.kh_sub_color_green_3cf77c, null),
            ResourcesCompat.getColor(context.resources, R.color.transparent, null),
            Shader.TileMode.CLAMP
        )
        // While the animator runs, the alpha comes from dealDotAlpha; once the animator stops it
        // is 0, so a cancelled dot disappears even though its last position is kept.
        mLeftDotPaint.alpha =
            if (mLeftLineAnimation?.isRunning == true) dealDotAlpha(mCurrentLeftPost) else 0
        canvas.drawCircle(
            mCurrentLeftPost[0],
            mCurrentLeftPost[1],
            SizeUtils.dp2px(5f).toFloat(),
            mLeftDotPaint
        )

        mRightDotPaint.shader = RadialGradient(
            mCurrentRightPost[0],
            mCurrentRightPost[1],
            SizeUtils.dp2px(6f).toFloat(),
            ResourcesCompat.getColor(context.resources, R.color.kh_sub_color_green_3cf77c, null),
            ResourcesCompat.getColor(context.resources, R.color.transparent, null),
            Shader.TileMode.CLAMP
        )
        mRightDotPaint.alpha =
            if (mRightLineAnimation?.isRunning == true) dealDotAlpha(mCurrentRightPost) else 0
        canvas.drawCircle(
            mCurrentRightPost[0],
            mCurrentRightPost[1],
            SizeUtils.dp2px(5f).toFloat(),
            mRightDotPaint
        )
        // Requests another frame at the end of every draw, so the view redraws continuously
        // whether or not any pulse or dot is active.
        invalidate()
    }

    // Fades the dot in near the start and out near the end of its path, based on its distance to the center circle
    private fun dealDotAlpha(rbPosition: FloatArray): Int {
        // Manhattan distance from the dot to the centre node, multiplied by screen width / 720.
        // Example: on a 1080px-wide screen a raw distance of 62 becomes 93.
        val distance = (abs(rbPosition[0] - mCenterPosition[0]) + abs(rbPosition[1] - mCenterPosition[1])) *
            ScreenUtils.getScreenWidth() / 720
        // Alpha ramps from 0 at 88 to 255 at 98, stays 255 in between, and falls from 255 at 338
        // to 0 at 348. Example: 93 gives (93 - 88) * 25.5 = 127.
        val alpha = when {
            distance < 98f -> ((distance - 88) * 25.5).toInt()
            distance >= 338f -> ((348 - distance) * 25.5).toInt()
            else -> 255
        }
        // Clamped to 1..255, so any distance below 88 or above 348 yields alpha 1, not 0.
        return if (alpha >= 1) {
            if (alpha > 255) 255 else alpha
        } else {
            1
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The paths and animators depend on layout, so they are built once the size is known; the
        // animators are prepared here and started again only if they were running.
        val leftRunning = mLeftLineAnimation.isRunning
        val rightRunning = mRightLineAnimation.isRunning
        initPath()
        if (leftRunning) startLeftLineMove(mLeftDirection)
        if (rightRunning) startRightLineMove(mRightDirection)
    }

    private fun initPath() {
        val leftX = mLtPosition[0]
        val leftBottom = mLtPosition[1] + circleRadioInner
        // The arc radius equals the vertical gap between the bottom of the side ring and the
        // centre height, so the straight segment ends exactly where the arc starts. Example: 122dp
        // - (61dp + 37dp) = 24dp.
        val leftRadius = mCenterPosition[1] - leftBottom
        leftLinePath.moveTo(mCenterPosition[0] - circleRadioInner, mCenterPosition[1])
        leftLinePath.lineTo(leftX + leftRadius, leftBottom + leftRadius)
        // The oval is centred at (leftX + radius, leftBottom). Starting at 90°, its bottom point
        // and the current pen position, and sweeping 90° clockwise ends at (leftX, leftBottom),
        // the bottom of the left inner ring.
        leftLinePath.arcTo(
            RectF(leftX, leftBottom - leftRadius, leftRadius * 2 + leftX, leftBottom + leftRadius),
            90f,
            90f
        )
        // The animator is rebuilt here so that its PathMeasure sees the finished path.
        resetLeftAnimation(true)

        val rightX = mRtPosition[0]
        val rightBottom = mRtPosition[1] + circleRadioInner
        val rightRadius = mCenterPosition[1] - rightBottom
        rightLinePath.moveTo(mCenterPosition[0] + circleRadioInner, mCenterPosition[1])
        rightLinePath.lineTo(rightX - rightRadius, rightBottom + rightRadius)
        // Mirror of the left arc: the negative sweep turns from 90° back to 0°, ending at (rightX,
        // rightBottom), the bottom of the right inner ring.
        rightLinePath.arcTo(
            RectF(rightX - 2 * rightRadius, rightBottom - rightRadius, rightX, rightBottom + rightRadius),
            90f,
            -90f
        )
        resetRightAnimation(true)
    }

    /**
     * Replaces the left animator with one that spans the current path length. With isRevert true
     * it runs from the far end back to 0, so the dot travels from the left ring toward the centre;
     * with false it runs from the centre out to the left ring.
     */
    private fun resetLeftAnimation(isRevert: Boolean) {
        if (mLeftLineAnimation == null) {
            return
        }
        // Listeners are removed and the old animator cancelled first, so it can no longer write
        // mCurrentLeftPost once it has been replaced.
        mLeftLineAnimation.removeAllUpdateListeners()
        mLeftLineAnimation.cancel()
        val measure = PathMeasure(leftLinePath, false)
        leftLinePathMeasure = measure
        mLeftLineAnimation = if (isRevert) {
            ValueAnimator.ofFloat(measure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, measure.length)
        }
        // Each pass takes 3 s at constant speed and repeats forever; each repeat jumps back to the
        // start value.
        mLeftLineAnimation.duration = 3000L
        mLeftLineAnimation.interpolator = LinearInterpolator()
        mLeftLineAnimation.repeatCount = ValueAnimator.INFINITE
        mLeftLineAnimation.addUpdateListener { animation ->
            leftLinePathMeasure.getPosTan(animation.animatedValue as Float, mCurrentLeftPost, null)
            invalidate()
        }
    }

    /**
     * Same as resetLeftAnimation, for the right path; true moves the dot from the right ring
     * toward the centre.
     */
    private fun resetRightAnimation(isRevert: Boolean) {
        if (mRightLineAnimation == null) {
            return
        }
        mRightLineAnimation.removeAllUpdateListeners()
        mRightLineAnimation.cancel()
        val measure = PathMeasure(rightLinePath, false)
        rightLinePathMeasure = measure
        mRightLineAnimation = if (isRevert) {
            ValueAnimator.ofFloat(measure.length, 0f)
        } else {
            ValueAnimator.ofFloat(0f, measure.length)
        }
        mRightLineAnimation.duration = 3000L
        mRightLineAnimation.interpolator = LinearInterpolator()
        mRightLineAnimation.repeatCount = ValueAnimator.INFINITE
        mRightLineAnimation.removeAllUpdateListeners()
        mRightLineAnimation.addUpdateListener { animation ->
            rightLinePathMeasure.getPosTan(animation.animatedValue as Float, mCurrentRightPost, null)
            invalidate()
        }
    }

    /**
     * Always builds a fresh animator for the given direction, so calling it while a dot is moving
     * restarts that dot from the start of the path.
     */
    fun startLeftLineMove(direction: Boolean) {
        Log.d("本地模式", "startLeftLineMove: 流向：$direction")
        mLeftDirection = direction
        resetLeftAnimation(direction)
        // Only a starting value; onDraw overwrites the dot alpha on every frame.
        mLeftDotPaint.alpha = 255
        // Just after resetLeftAnimation the animator is new and unstarted, so this branch runs and
        // starts it.
        if (!mLeftLineAnimation.isRunning) {
            mLeftLineAnimation.cancel()
            mLeftLineAnimation.start()
        }
    }

    fun isRunningLeftLine(): Boolean {
        return mLeftLineAnimation.isRunning
    }

    /**
     * onDraw then sees a stopped animator and keeps the dot alpha at 0.
     */
    fun stopLeftLineMove() {
        mLeftDotPaint.alpha = 0
        mLeftLineAnimation.cancel()
        invalidate()
    }

    fun startRightLineMove(direction: Boolean) {
        Log.d("本地模式", "startRightLineMove: 流向：$direction")
        mRightDirection = direction
        resetRightAnimation(direction)
        mRightDotPaint.alpha = 255
        // After resetRightAnimation the animator is a new, unstarted one, so the else branch is
        // the one that starts it.
        if (mRightLineAnimation.isRunning) {
            mRightLineAnimation.cancel()
            mRightLineAnimation.start()
        } else {
            mRightLineAnimation.start()
        }
    }

    fun isRunningRightLine(): Boolean {
        return mRightLineAnimation.isRunning
    }

    fun stopRightLineMove() {
        mRightDotPaint.alpha = 0
        mRightLineAnimation.cancel()
        invalidate()
    }

    /**
     * Starting posts a runnable chain only when none is marked as playing, so repeated true calls
     * do not stack chains and speed up the pulse. Stopping clears the flag, hides the outer ring
     * at once and drops the pending step; LTrevert keeps its value.
     */
    @Synchronized
    fun setLtRun(run: Boolean) {
        if (run) {
            if (!isLTPlay) {
                isLTPlay = true
                post(mLTRunnable)
            }
        } else {
            isLTPlay = false
            LTOuterAlpha = 0
            mLtPaintOuter.alpha = LTOuterAlpha
            invalidate()
            removeCallbacks(mLTRunnable)
        }
    }

    /**
     * Same start and stop rules as setLtRun, for the right node's outer ring.
     */
    @Synchronized
    fun setRtRun(run: Boolean) {
        if (run) {
            if (!isRTPlay) {
                isRTPlay = true
                post(mRTRunnable)
            }
        } else {
            isRTPlay = false
            RTOuterAlpha = 0
            mRtOuterPaint.alpha = RTOuterAlpha
            invalidate()
            removeCallbacks(mRTRunnable)
        }
    }

    /**
     * Same start and stop rules as setLtRun, for the centre node's outer ring.
     */
    @Synchronized
    fun setCenterRun(run: Boolean) {
        if (run) {
            if (!isCenterPlay) {
                isCenterPlay = true
                post(mCenterRunnable)
            }
        } else {
            isCenterPlay = false
            centerOuterAlpha = 0
            mCenterOuterPaint.alpha = centerOuterAlpha
            invalidate()
            removeCallbacks(mCenterRunnable)
        }
    }

    /**
     * Applies one state to all three rings; each call is guarded by its own flag, as in setLtRun.
     */
    @Synchronized
    fun setAllRun(run: Boolean) {
        setLtRun(run)
        setRtRun(run)
        setCenterRun(run)
    }

    fun setLtText(text: String) {
        ltValue = text
        invalidate()
    }

    fun setRtText(text: String) {
        rtValue = text
        invalidate()
    }

    /**
     * Replaces the size computed by super with the results of the two helpers below.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val suggestedMinimumWidth = suggestedMinimumWidth
        val suggestedMinimumHeight = suggestedMinimumHeight
        setMeasuredDimension(
            measureWidth(suggestedMinimumWidth, widthMeasureSpec),
            measureHeight(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    /**
     * With AT_MOST (wrap_content) the view takes the full screen width regardless of the size
     * offered; EXACTLY uses the given size; UNSPECIFIED uses the larger of the minimum and the
     * given size.
     */
    private fun measureWidth(defaultWidth: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            MeasureSpec.AT_MOST -> ScreenUtils.getScreenWidth()
            MeasureSpec.UNSPECIFIED -> max(defaultWidth, size)
            MeasureSpec.EXACTLY -> size
            else -> defaultWidth
        }
    }

    /**
     * With AT_MOST the height is a fixed 200dp; the other modes follow the same rules as
     * measureWidth.
     */
    private fun measureHeight(defaultHeight: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            MeasureSpec.AT_MOST -> SizeUtils.dp2px(200f)
            MeasureSpec.UNSPECIFIED -> max(defaultHeight, size)
            MeasureSpec.EXACTLY -> size
            else -> defaultHeight
        }
    }

    /**
     * Drops pending pulse steps and cancels both dot animators when the view leaves the window;
     * the play flags keep their values.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(mLTRunnable)
        removeCallbacks(mRTRunnable)
        removeCallbacks(mCenterRunnable)
        mLeftLineAnimation?.cancel()
        mRightLineAnimation?.cancel()
    }

    /**
     * One pulse step every 100 ms: alpha rises by 17 from 0 to 153, the first value at or above
     * 150, then falls by 17 back to 0 and rises again. A full cycle takes 18 steps, or 1.8 s. When
     * isLTPlay is false the runnable does not re-post itself, which ends the chain.
     */
    private val mLTRunnable: Runnable = object : Runnable {
        override fun run() {
            if (isLTPlay) {
                if (!LTrevert) {
                    LTOuterAlpha += 17
                } else {
                    LTOuterAlpha -= 17
                }

                if (LTOuterAlpha >= 150) {
                    LTrevert = true
                }
                if (LTOuterAlpha <= 0) {
                    LTrevert = false
                }
                mLtPaintOuter.alpha =
                    LTOuterAlpha
                invalidate()
                postDelayed(this, 100L)
            } else {
                removeCallbacks(this)
            }
        }
    }
    /**
     * Same pulse cycle as mLTRunnable, for the right node's outer ring.
     */
    private val mRTRunnable: Runnable = object : Runnable {
        override fun run() {
            if (isRTPlay) {
                if (!RTrevert) {
                    RTOuterAlpha += 17
                } else {
                    RTOuterAlpha -= 17
                }

                if (RTOuterAlpha >= 150) {
                    RTrevert = true
                }
                if (RTOuterAlpha <= 0) {
                    RTrevert = false
                }
                mRtOuterPaint.alpha =
                    RTOuterAlpha
                invalidate()
                postDelayed(this, 100L)
            } else {
                removeCallbacks(this)
            }
        }
    }
    /**
     * Same pulse cycle as mLTRunnable, for the centre node's outer ring.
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
                postDelayed(this, 100L)
            } else {
                removeCallbacks(this)
            }
        }
    }


}
