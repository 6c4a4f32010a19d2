/*
 * A ProgressBar that draws two text labels across its middle: the left one in white, inset 25dp
 * from the left edge, and the right one in black, inset 25dp from the right edge. Both labels can
 * come from the leftText and rightText XML attributes and start at 12sp. On each draw, the filled
 * width is computed as width times progress divided by max. The left label shows only if it ends
 * inside the filled part, and the right label shows only if it starts at or beyond the filled
 * edge, so each label stays on its own side of the fill. The setters change the text or size and
 * call invalidate to trigger a redraw.
 */
package com.zallavia.main.ui.home.main

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ProgressBar
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.hjq.demo.R

/**
 * 自定义progressView
 * 和一些自定义textView
 */
class CustomProgressView : ProgressBar {

    var textLeft:String="left"
    var textRight:String="right"

    var textLeftSize:Float = 12f
    var textRightSize:Float = 12f

    var mLeftTextPaint: Paint? = null
    var mRightTextPaint: Paint? = null

    /**
     * Delegates to the three-argument constructor with defStyleAttr 0.
     */
    constructor(context: Context,attrs: AttributeSet? =null):this(context,attrs,0)

    constructor(context: Context,attrs: AttributeSet? =null,defStyleAttr: Int =0):super(context,attrs,defStyleAttr){
        // The typed array is recycled in finally, so it is released even when reading an attribute
        // fails.
        val typeArray = context.obtainStyledAttributes(attrs,R.styleable.CustomProgressView)
        try {
            if (typeArray.hasValue(R.styleable.CustomProgressView_leftText)){
                textLeft = typeArray.getString(R.styleable.CustomProgressView_leftText).toString()
            }
            if (typeArray.hasValue(R.styleable.CustomProgressView_rightText)){
                textRight = typeArray.getString(R.styleable.CustomProgressView_rightText).toString()
            }
        }catch (msg:Exception){
            msg.printStackTrace()
        }finally{
            typeArray.recycle()
        }
        if (mLeftTextPaint ==null){
            mLeftTextPaint = Paint()
            mLeftTextPaint!!.color = Color.WHITE
            // Sizes are given in sp and converted to pixels, so 12f becomes 12sp scaled for the
            // device.
            mLeftTextPaint!!.textSize = SizeUtils.sp2px(textLeftSize).toFloat()
        }
        if (mRightTextPaint == null) {
            mRightTextPaint = Paint()
            mRightTextPaint!!.color = Color.BLACK
            mRightTextPaint!!.textSize = SizeUtils.sp2px(textRightSize).toFloat()
        }
    }

    //绘制text
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bound = Rect()
        mLeftTextPaint?.getTextBounds(textLeft,0,textLeft.length,bound)
        val fontMetrics = mLeftTextPaint?.fontMetrics

        var startX =  SizeUtils.dp2px(25f).toFloat()
        // Baseline that centers the text vertically. Example: with top -14 and bottom 4, the
        // offset is 18/2 - 4 = 5, so the baseline sits at height/2 + 5. The right label reuses
        // this same baseline.
        var startY = (height / 2) + ((fontMetrics!!.bottom - fontMetrics.top)/2 - fontMetrics.bottom)

        // Reuses the bound rectangle, which now holds the right label's width.
        mRightTextPaint?.getTextBounds(textRight,0,textRight.length,bound)
        // Right-aligns the right label. Example: width 400, text width 60 and a 50px inset give
        // 290.
        val startX2 = (width - bound.width()).toFloat() -  SizeUtils.dp2px(25f)
        // The progress expression is evaluated in Int. Example: width 400, progress 30 and max 100
        // give 120; with a 50px inset and an 80px-wide text the label ends at 130, which is past
        // 120, so an empty string is drawn instead.
        if ( startX + mLeftTextPaint!!.measureText(textLeft) > width*progress/max){
            canvas.drawText("",startX, startY, mLeftTextPaint!!)
        }else{
            canvas.drawText(textLeft,startX, startY, mLeftTextPaint!!)
        }

        // The right label shows only while its start is at or beyond the filled edge. Example: 290
        // - 120 is not negative, so it is drawn.
        if (startX2-width*progress/max< 0){
            canvas.drawText("",startX2, startY, mRightTextPaint!!)
        }else{
            canvas.drawText(textRight,startX2, startY, mRightTextPaint!!)
        }
    }

    fun setLeftText(textLeft:String){
        this.textLeft = textLeft
        invalidate()
    }

    fun setRightText(textRight: String){
        this.textRight = textRight
        invalidate()
    }

    /**
     * Takes sp; the paint receives the value converted to pixels.
     */
    fun setLeftTextSize(textLeftSize:Float){
        this.textLeftSize = textLeftSize
        mLeftTextPaint?.textSize = SizeUtils.sp2px(textLeftSize).toFloat()
        invalidate()
    }

    fun setRightTextSize(textRightSize:Float){
        this.textRightSize = textRightSize
        mRightTextPaint?.textSize = SizeUtils.sp2px(textRightSize).toFloat()
        invalidate()
    }

    /**
     * Only writes a fixed info-level log line.
     */
    fun test(){
        LogUtils.i("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX")
    }

}
