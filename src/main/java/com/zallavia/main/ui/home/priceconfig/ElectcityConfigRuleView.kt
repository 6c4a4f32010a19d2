/*
 * Draws a horizontal ruler with a baseline along the top edge, ruleScale + 1 evenly spaced ticks,
 * and the label at the same index of ruleValueList under each tick when one exists. Tick spacing
 * uses the screen width, not the view's own width. Measurement keeps exact sizes, and turns
 * wrap_content into the screen width by dp_200 of height. Both constructors build identical
 * paints.
 */
package com.zallavia.main.ui.home.priceconfig

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.demo.R
import kotlin.math.max

class ElectcityConfigRuleView : View{
    private val rulePaint: Paint
    private val textPaint: Paint
    /**
     * Labels match ticks by index. With the default scale, at most 13 labels are drawn; extra
     * entries are ignored and missing ones skipped. Assigning a new list does not redraw the view
     * by itself.
     */
    var ruleValueList: MutableList<String> = mutableListOf()
    /**
     * This counts intervals, not ticks, and is used as a divisor, so it must stay above zero.
     */
    var ruleScale = 12
    constructor(context: Context) : super(context){
        rulePaint = Paint().also {
            it.color = Color.GRAY
            it.strokeWidth = 2f
            it.style = Paint.Style.STROKE
        }
        textPaint = Paint().also {
            it.color = Color.BLACK
            // Paint text size is in raw pixels, so labels get smaller on denser screens.
            it.textSize = 20f
            it.style = Paint.Style.FILL
        }

    }


    /**
     * With a 1080px screen and a scale of 12, tick i sits at x = 90·i and runs from y 0 to 50, and
     * its label baseline is at y 100. If the view is narrower than the screen, the right-hand
     * ticks fall outside its bounds.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //横轴刻度
        canvas?.drawLine(0f, 0f, ScreenUtils.getScreenWidth().toFloat(),0f,rulePaint)
        //十二段(应该为十二段)
        for(i in 0 .. ruleScale){//这里显示13个刻度
            //刻度
            canvas?.drawLine(ScreenUtils.getScreenWidth()*i/ruleScale.toFloat(), 0f, ScreenUtils.getScreenWidth()*i/ruleScale.toFloat(),50f,rulePaint)
            //显示中文(这里要根据实际需要进行调整)
            ruleValueList.getOrNull(i)?.let { canvas?.drawText(it,ScreenUtils.getScreenWidth()*i/ruleScale.toFloat(),100f,textPaint) }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        rulePaint = Paint().also {
            it.color = Color.GRAY
            it.strokeWidth = 2f
            it.style = Paint.Style.STROKE
        }
        textPaint = Paint().also {
            it.color = Color.BLACK
            it.textSize = 20f
            it.style = Paint.Style.FILL
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //获取建议百宽的值
        val defaultWidth = suggestedMinimumWidth
        //获取建议高的值，指的是x轴的高
        val defaultHeight = suggestedMinimumHeight
        //根据模式取出宽度，用于自定义控件
        val measuredWidth = measureWidth(defaultWidth, widthMeasureSpec)
        val measuredHeight = measureHeight(defaultHeight, heightMeasureSpec)
        //设置宽度和高度，这方法必须调用
        setMeasuredDimension(measuredWidth, measuredHeight)
    }


    private fun measureWidth(defaultWidth:Int, widthMeasureSpec:Int):Int {
        var result = defaultWidth
        //从widthMeasureSpec中取出测量的模式
        val specMode = MeasureSpec.getMode(widthMeasureSpec)
        //取出测量的值
        val specSize = MeasureSpec.getSize(widthMeasureSpec)
        when (specMode) {
            // UNSPECIFIED takes the larger of the suggested minimum and the offered size.
            MeasureSpec.UNSPECIFIED -> result = max(defaultWidth, specSize)
            //EXACTLY：下面三种属性
            //例如：匹配的父视图，matchparent或者是一个精确值100dp
            MeasureSpec.EXACTLY -> result = specSize
            //AT_MOST：wrap_content
            MeasureSpec.AT_MOST -> result = ScreenUtils.getScreenWidth()
        }
        return result
    }

    private fun measureHeight(defaultHeight:Int, heightMeasureSpec:Int):Int {
        var result = defaultHeight
        val specMode = MeasureSpec.getMode(heightMeasureSpec)
        val specSize = MeasureSpec.getSize(heightMeasureSpec)
        when (specMode) {
            MeasureSpec.UNSPECIFIED -> result = max(defaultHeight, specSize)
            MeasureSpec.EXACTLY -> result = specSize
            // AT_MOST ignores the parent's limit and always uses dp_200, so the view may be taller
            // than the space offered.
            MeasureSpec.AT_MOST -> result = getDp(R.dimen.dp_200).toInt()
        }
        return result
    }

    /**
     * Takes a dimension resource id and returns its size in pixels.
     */
    private fun getDp(dp: Int): Float {
        return context.resources.getDimension(dp).toFloat()
    }



}
