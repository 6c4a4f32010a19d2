/*
 * Draws alarm pie charts with MPAndroidChart. setPieChartStyle sets up the chart's appearance,
 * setPieChartData turns PerData slices into entries and colors, and clearData empties the chart.
 * When there is no data, or the values add up to zero or less, one gray slice is drawn so the ring
 * stays visible instead of the no-data text.
 */
package com.zallavia.main.ui.home.alarm

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.MPPointF
import com.hjq.demo.R

object AlarmChartHelper {

    fun setPieChartData(context: Context, pieChart: PieChart, beans: MutableList<PerData>, playAnim: Boolean) {
        // This is the caller's own list, so the clear() below empties the list the caller passed
        // in.
        var list = beans
        // Empty input gets a new one-slice gray list of value 1, and the caller's list is left
        // untouched.
        if (list.size < 1) {
            list = mutableListOf()
            list.add(
               PerData(1f,"",ContextCompat.getColor(context, R.color.bg_gray))
            )
        }
        var total = 0f
        for (item in list) {
            val input = item.`val`
            total += input
        }
        // For example, slices of 0 and 0 sum to 0 and are replaced by one gray slice of 1.
        // Negative sums are caught here too.
        if (total <= 0f) {
            list.clear()
            list.add(
                PerData(1f,"",ContextCompat.getColor(context, R.color.bg_gray))
            )
        }
        val entries: ArrayList<PieEntry> = ArrayList()
        val itemColors: ArrayList<Int> = ArrayList()
        for (pieData in list) {
            // beanData is stored as the entry's data, so it can be read back from a highlighted
            // entry.
            entries.add(PieEntry(pieData.`val`, pieData.par, pieData.beanData))
            itemColors.add(pieData.color)
        }
        //饼图数据集
        val dataSet = PieDataSet(entries, "")
        dataSet.setDrawIcons(false)
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f
        // Colors are applied in entry order, one per slice.
        dataSet.colors = itemColors
        dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        //饼图数据
        val data = PieData(dataSet)
        // Values are not drawn, so the text size and outside-slice position only matter if drawing
        // is turned on.
        data.setDrawValues(false)
        data.setValueTextSize(12f)
        pieChart.data = data
        // Clears any earlier selection so it does not carry over to the new slices.
        pieChart.highlightValues(null)
        pieChart.invalidate()
        if (playAnim) {
            pieChart.animateY(1400, Easing.EaseInOutQuad)
        }
    }

    /**
     * Every call is skipped when pieChart is null. setUsePercentValues runs twice, and the later
     * false wins, so raw values are used.
     */
    fun setPieChartStyle(context: Context, pieChart: PieChart?) {
        //使用百分比
        pieChart?.setUsePercentValues(true)
        //设置描述
        pieChart?.description?.isEnabled = false
        //外边界偏移
        pieChart?.setExtraOffsets(2f, 2f, 2f, 2f)
        //绘制中心空洞
        pieChart?.isDrawHoleEnabled = true
        //绘制中心空洞颜色(透明)
        pieChart?.setHoleColor(Color.TRANSPARENT)
        //空洞半径
        pieChart?.holeRadius = 60f
        //空数据文案
        pieChart?.setNoDataText(context.getString(R.string.暂无数据))
        //不使用百分比
        pieChart?.setUsePercentValues(false)
        //绘制中心文字
        pieChart?.setDrawCenterText(false)
        //旋转角度
        pieChart?.rotationAngle = 0f
        //旋转拖动
        pieChart?.isRotationEnabled = false
        //点击高亮
        pieChart?.isHighlightPerTapEnabled = true
        //图例设置
        val legend = pieChart?.legend
        // The legend is configured here but disabled below, so these settings have no visible
        // effect.
        legend?.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend?.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend?.orientation = Legend.LegendOrientation.VERTICAL
        legend?.setDrawInside(false)
        legend?.isEnabled = false
        //饼图标签
        pieChart?.setDrawEntryLabels(false)
        pieChart?.setEntryLabelTextSize(12f)
    }

    /**
     * chart.clear() also drops the data, so the chart stays empty until setPieChartData is called
     * again.
     */
    fun clearData(chart: PieChart?) {
        if (chart != null) {
            if (chart.data != null) {
                //清除图表的数据值
                chart.data.clearValues()
            }
        }
        //会清除整个图表，包括数据
        chart?.clear()
    }
}
