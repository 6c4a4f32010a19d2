/*
 * Sets up MPAndroidChart bar charts for station power data. loadBarChart applies fixed styling: no
 * zoom gestures, a bottom x axis, a single-value marker and a rounded-bar renderer.
 * setMultBarChartForMore does the data pass for one or more series. It builds the entries, sizes
 * the bars and the x range, fits a rounded y axis, and attaches a multi-series marker, a legend, a
 * column-highlight renderer and a tap listener. It replaces chart.marker and chart.renderer, so
 * when both methods are used, loadBarChart's marker and renderer last only until the data call.
 * setBarData and setMultBarChart forward to it with unit "kW".
 */
package com.zallavia.main.ui.station.chart

import android.content.Context
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SizeUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.MPPointF
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.local.ui.electricinfo.view.RoundBarChartRenderer
import com.zallavia.main.ui.station.bean.ChartDataBean

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt

object ChartBarHelper {
    /**我的站，发电功率柱状图*/
    fun loadBarChart(
        context: Context?,
        chart: BarChart,
        note: String = "",
        unit: String = ""
    ) {
        chart.description.isEnabled = false
        chart.setMaxVisibleValueCount(60)
        chart.setPinchZoom(false)
        chart.isDoubleTapToZoomEnabled = false
        chart.setDrawBarShadow(false)
        chart.setDrawGridBackground(false)
        chart.setVisibleXRangeMinimum(SizeUtils.dp2px(8f).toFloat())
        chart.setNoDataText("")

        //设置网格线的颜色
        val gridBackgroundColor = context?.resources?.getColor(R.color.text_color_black_dfe5ee)
        // The context must be non-null: a null context fails here with a NullPointerException
        // before any marker is built.
        chart.setGridBackgroundColor(gridBackgroundColor!!)
        chart.axisLeft.axisMinimum = 0f
        chart.isScaleEnabled = true

        // 设置标记视图
        val defaultTitle = context!!.resources.getString(R.string.电站_发电功率)
        // An empty note falls back to the localized power title, and an empty unit falls back to
        // "kW".
        val title = if (note.isEmpty()) defaultTitle else note
        val suffix = if (unit.isEmpty()) "kW" else unit
        val marker = ChartMarkerWithDataView(context, title, R.drawable.circle_gradient_green, suffix)
        // Shifts the marker right by a seventh of its measured width so it does not sit on the
        // touched point.
        marker.setOffset(
            MPPointF(
                marker.width.toFloat() / 7,
                0f
            )
        ) // 偏移，解决和原点重合现象
        marker.setChartView(chart)
        chart.marker = marker
        //x轴
        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM // 设置X轴显示在底部
        xAxis.setDrawGridLines(false) // 不绘制网格线
        xAxis.setDrawAxisLine(false) // 不绘制轴线：
        xAxis.textColor = ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
        xAxis.textSize = 10f
        xAxis.granularity = 1f
        chart.axisRight.isEnabled = false // 不显示右侧Y轴
        chart.axisLeft.isEnabled = false
        chart.axisLeft.setDrawGridLines(false) // 不绘制网格线
        chart.animateY(500)
        chart.legend.isEnabled = false

        // 圆角柱子渲染
        val renderer = RoundBarChartRenderer(chart, chart.animator, chart.viewPortHandler,  12f)
        chart.renderer = renderer
        chart.setNoDataText("")
    }

    /**
     * 柱状图填充数据
     * 兼容保留：建议直接使用 setMultBarChartForMore。
     */
    @Deprecated(
        message = "兼容保留：建议直接使用 setMultBarChartForMore",
        level = DeprecationLevel.WARNING
    )
    fun setBarData(
        context:Context,
        chart: BarChart,
            listData: List<ChartDataBean>,
        note: String,
        useMark: Boolean = false,
        showX: Boolean = true,
        showLegend: Boolean = false,
    ) {
        // Wraps the flat list as a single group, so it renders as plain bars using the first
        // default legend colour.
        setMultBarChartForMore(
            chart = chart,
            listData = arrayListOf(ArrayList(listData)),
            colorList = arrayListOf(ChartHelper.barLegendColors[0]),
            unit = "kW",
            isLabelRotation = true,
            showLegend = showLegend
        )
    }

    /**
     * 柱状图填充数据-多根柱状图（兼容旧调用）
     */
    fun setMultBarChart(
        chart: BarChart,listData: java.util.ArrayList<ArrayList<ChartDataBean>>,
        colorList: ArrayList<Int> = ChartHelper.barLegendColors,
        note: String,
        useMark: Boolean = false,
        showX: Boolean = true,
        showLegend: Boolean = false,
    ) {
        // Forwards unchanged apart from fixing the unit to "kW".
        setMultBarChartForMore(
            chart = chart,
            listData = listData,
            colorList = colorList,
            unit = "kW",
            isLabelRotation = true,
            showLegend = showLegend
        )
    }

    /**
     * 通用分组柱状图渲染：支持任意组数，单组自动切换为普通柱状图。
     * 自绑定点击单组高亮和自定义图例。
     * 单组/多组会动态调整 xAxis 和 renderer。
     */
    fun setMultBarChartForMore(
        chart: BarChart,
        listData: java.util.ArrayList<ArrayList<ChartDataBean>>,
        colorList: ArrayList<Int> = ChartHelper.barLegendColors,
        unit: String = "kW",
        isLabelRotation: Boolean = true,
        showLegend: Boolean = false
    ) {
        // Clearing first drops old data and highlights. An empty outer list or an empty first
        // group counts as no data, because the first group's size sets the column count.
        chart.clear()
        if (listData.isEmpty() || listData[0].isEmpty()) {
            ChartCustomLegendHelper.hide(chart)
            chart.legend.isEnabled = false
            chart.extraBottomOffset = 0f
            chart.invalidate()
            return
        }
        // Colours are resource ids read modulo the list size: with 3 colours, group index 3 reuses
        // colour 0.
        var safeColorList = colorList
        if (safeColorList.isEmpty()) {
            safeColorList = ChartHelper.barLegendColors
        }
        val n = listData.size
        // Every group is laid out with the first group's length. Longer groups are cut off, and
        // shorter ones are padded with zero-value bars.
        val dataSize = listData[0].size
        /**每组对应的 note（图例名）*/
        val notes = arrayOfNulls<String>(n)
        var haveNote = 0
        // A group's legend name is the last non-empty note among its beans, or "" when none has
        // one.
        for (i in listData.indices) {
            var curLabel = ""
            for (obj in listData[i]) {
                if (!TextUtils.isEmpty(obj.note)) {
                    curLabel = obj.note
                    haveNote++
                }
            }
            notes[i] = curLabel
        }

        // 构建每组的 BarEntry，x 为数据索引
        val dataSets = ArrayList<BarDataSet>(n)
        // Starting at the opposite extremes lets the first value replace both bounds. Padded zeros
        // also take part, so they can pull the minimum to 0.
        var maxData = -Float.MAX_VALUE
        var minData = Float.MAX_VALUE
        for (i in 0 until n) {
            val valsCom = ArrayList<BarEntry>(dataSize)
            val groupData = listData[i]
            // This colour comes from the same list as the bar colour. It
            // is written into the caller's own beans, which the marker later receives.
            val color = safeColorList[i % safeColorList.size]

            for (j in 0 until dataSize) {
                val chartBean = groupData.getOrNull(j)
                // Missing beans count as 0. Values go through NumberUtil.parseFloat rather than
                // being read as floats directly.
                val value = if (chartBean == null) 0f else NumberUtil.parseFloat(chartBean.value)
                // 通过颜色传递
                chartBean?.color = color
                // The entry payload is a fresh bean carrying only the time, not the caller's bean.
                val barBean = ChartDataBean().apply {
                    time = chartBean?.time ?: ""
                }
                // Before grouping, the x of each entry is its column index j.
                valsCom.add(BarEntry(j.toFloat(), value, barBean))
                if (value > maxData) maxData = value
                if (value < minData) minData = value
            }

            val legendLabel = notes.getOrNull(i) ?: ""
            val set = BarDataSet(valsCom,legendLabel)

            set.setDrawValues(false)
            set.setColor(ContextCompat.getColor(chart.context ,safeColorList[i % safeColorList.size]))
            set.isHighlightEnabled = true
            // Highlighted bars are drawn with alpha 160 of 255.
            set.highLightAlpha = 160
            dataSets.add(set)
        }

        val barData = BarData(*dataSets.toTypedArray<IBarDataSet>())
        // 固定组宽比例，避免组数增加时柱宽被无限拉大
        val groupWidth = if (n > 1) (0.18f + (n - 1) * 0.06f).coerceAtMost(0.6f) else 0f
        // 柱子实际宽度也要跟随组数缩小，藏在组宽内
        val barSpace = 0.02f
        // For n=2 the width is (1-0.24)/2-0.02 = 0.36; the 0.05 floor first applies at n=8. A
        // single series uses 0.4, or 0.6 when there is only one point.
        val barWidth = if (n > 1) max((1f - groupWidth) / n - barSpace, 0.05f) else if (dataSize > 1) 0.4f else 0.6f
        barData.barWidth = barWidth
        chart.data = barData

        val startX: Float
        val groupSpace: Float
        if (barData.dataSetCount > 1) {
            // getGroupWidth returns n*(barWidth+barSpace) plus the spacing. For n=2 that is
            // 2*(0.36+0.02)+0.24 = 1.0, so each column spans one x unit unless the width floor
            // applies.
            groupSpace = chart.barData.getGroupWidth(groupWidth, barSpace)
            startX = 0f
            chart.xAxis.axisMinimum = startX
            chart.xAxis.axisMaximum = startX + groupSpace * dataSize
            // groupBars moves each entry's x so that column i starts at startX + i*groupSpace.
            chart.groupBars(startX, groupWidth, barSpace)
        } else {
            groupSpace = 1f
            // Single-series bars stay centred on integer x, so 5 points give an axis from -0.5 to
            // 4.5 with the edge bars fully visible.
            startX = -0.5f
            chart.xAxis.axisMinimum = startX
            chart.xAxis.axisMaximum = startX + groupSpace * dataSize
        }

        //设置X轴
        val xAxisValArr = ArrayList<String>(dataSize)
        for (j in 0 until dataSize) {
            // Labels come only from the first group's time values.
            val xValue = listData[0].getOrNull(j)?.time ?: ""
            xAxisValArr.add(xValue)
        }

        // ===== Y 轴设置 =====
        val yAxis = chart.axisLeft
        yAxis.isEnabled = true
        yAxis.setDrawLabels(true)
        yAxis.textColor = ContextCompat.getColor(chart.context, R.color.kh_neutral_color_black_909cbe)
        yAxis.textSize = 12f
        yAxis.setDrawAxisLine(false)
        yAxis.setDrawZeroLine(true)
        yAxis.setDrawGridLines(true)
        yAxis.gridColor = ContextCompat.getColor(chart.context, R.color.text_color_black_dfe5ee)
        yAxis.zeroLineColor = ContextCompat.getColor(chart.context, R.color.kh_neutral_color_black_909cbe)
        yAxis.zeroLineWidth = 0.5f

        // Y 轴范围留 10% buffer，避免贴边。正数起点锁 0，负数/混合按数据下沿自适应
        val yMin: Double = if (minData >= 0f) 0.0 else (minData * 1.1f).toDouble()
        // The maximum is kept at 1 or more, so an all-zero series still gets a positive axis.
        val targetMax: Double = max((maxData * 1.1f).toDouble(), 1.0)
        // Y 轴合理设置最大值、最小值、标签个数
        try {
            val range = targetMax - yMin
            if (range <= 0) {
                yAxis.setLabelCount(5, true)
            } else {
                // 生成易读的“1-2-5”网格步长，让刻度尽量落在整洁数值上。
                val step = range / 4
                // Example with a maximum of 87: targetMax is 95.7 and step is 23.9, giving mag 10
                // and norm 2.39. That yields grid 50, so the axis runs from 0 to 100.
                val mag = 10.0.pow(floor(log10(step)))
                val norm = step / mag
                val grid = when {
                    norm <= 1.0 -> 1
                    norm <= 2.0 -> 2
                    norm <= 5.0 -> 5
                    else -> 10
                } * mag
                // Mixed example with minimum -20 and maximum 30: yMin is -22 and targetMax is 33,
                // so step is 13.75 and grid is 20. The axis runs from -40 to 40.
                val axisMin = if (minData >= 0f) 0.0 else floor(yMin / grid) * grid
                val axisMax = ceil(targetMax / grid) * grid
                // Small ranges are widened: all zeros give axisMax 1, which becomes 10.
                val finalMax = if (axisMax.toFloat() < 5f) 10.0 else axisMax
                yAxis.axisMinimum = axisMin.toFloat()
                yAxis.axisMaximum = finalMax.toFloat()
                // Forcing exactly 5 evenly spaced labels means the inner labels need not land on
                // grid multiples. For 0..100 they fall at 0, 25, 50, 75 and 100.
                yAxis.setLabelCount(5, true)
            }
        } catch (e: Exception) {
            yAxis.setLabelCount(5, true)
        }
        yAxis.setDrawGridLines(true)
        yAxis.gridColor = ContextCompat.getColor(chart.context, R.color.text_color_black_dfe5ee)

        //y轴自定义数据格式
        yAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float):String  {
                var showValue = ""
                try {
                    //四舍五入取整
                    val iThisValue = value.roundToInt()
                    showValue = "$iThisValue"
                } catch (e: Exception) {
                }
                return showValue
            }
        }
        chart.axisRight.isEnabled = false

        //x轴
        val xAxis = chart.xAxis
        // 标签最小间隔为 1
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        // 超过 20 个标签时隔一个显示
        if (xAxisValArr.size > 20) {
            val newList = ArrayList<String>(xAxisValArr.size / 2 + 1)
            for (i in xAxisValArr.indices) {
                if (i % 2 == 0) {
                    newList.add(xAxisValArr[i]) // 保留
                } else {
                    newList.add("") // 替换为空
                }
            }
            xAxisValArr.clear()
            xAxisValArr.addAll(newList)
        }
        // IndexAxisValueFormatter maps the rounded axis value to a list index and shows nothing
        // outside the list.
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisValArr)
        xAxis.setLabelCount(dataSize, false)
        // Grouped columns span [i, i+1), so their labels are centred; single-series bars already
        // sit on integer positions.
        xAxis.setCenterAxisLabels(listData.size > 1)
        // label 横向旋转规则：私有化定值，可改 0f(水平) / -25f(轻斜) / -45f(明显斜)
        xAxis.labelRotationAngle = if (isLabelRotation) 0f else 0f

        val markerTitle = ""
        val marker = ChartMarkerWithMultDataView(chart.context, markerTitle, unit)
        // 多组数据标记气泡
        marker.setChartView(chart)
        // The marker receives the caller's nested lists, including the colours written into them
        // above.
        marker.setData(listData)
        marker.setxUnit(unit)
        chart.marker = marker

        // ===== 图例 =====
        val customLegendItems = ArrayList<ChartCustomLegendHelper.LegendItem>()
        for (i in 0 until n) {
            // Groups without a note get no legend item, so the item count can be below n while
            // each colour still follows its group index.
            val legendLabel = notes.getOrNull(i)?.trim()
            if (legendLabel.isNullOrEmpty()) continue
            val color = ContextCompat.getColor(chart.context, safeColorList[i % safeColorList.size])
            customLegendItems.add(ChartCustomLegendHelper.LegendItem(legendLabel, color))
        }
        if (showLegend) {
            // When show returns true the custom legend replaces the built-in one. Otherwise the
            // built-in legend is styled as a fallback below the chart.
            if (ChartCustomLegendHelper.show(chart.context, chart, customLegendItems)) {
                chart.legend.isEnabled = false
                chart.extraBottomOffset = 0f
            } else {
                chart.legend.isEnabled = true
                chart.legend.form = Legend.LegendForm.CIRCLE
                chart.legend.textColor = ContextCompat.getColor(chart.context, R.color.kh_neutral_color_black_3c445e)
                chart.legend.textSize = 16f
                chart.legend.yOffset = SizeUtils.dp2px(4f).toFloat()
                chart.extraBottomOffset = SizeUtils.dp2px(4f).toFloat()
                chart.legend.isWordWrapEnabled = true
                chart.legend.setDrawInside(false)
                chart.legend.formToTextSpace = SizeUtils.dp2px(2f).toFloat()
                chart.legend.xEntrySpace = SizeUtils.dp2px(8f).toFloat()
                chart.legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
                chart.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
                chart.legend.orientation = Legend.LegendOrientation.HORIZONTAL
            }
        } else {
            ChartCustomLegendHelper.hide(chart)
            chart.legend.isEnabled = false
            chart.extraBottomOffset = 0f
        }

        // ===== 单组/多组统一使用分组柱状图 renderer =====
        chart.renderer = GroupHighlightBarChartRenderer(
            chart,
            chart.animator,
            chart.viewPortHandler,
            /*radius = */8f,
            /*barGroupWidth = */groupWidth,
            /*barSpace = */barSpace,
            /*startX = */startX
        )

        // ===== 点击 → 高亮单列 =====
        chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e == null) return
                val transformer = chart.getTransformer(YAxis.AxisDependency.LEFT)
                val pts = FloatArray(2)
                // 按触摸像素命中所在列：列中心到列边缘的像素距离为命中半径
                var groupIndex = -1
                if (h != null) {
                    val touchX = h.xPx
                    for (i in 0 until dataSize) {
                        // Column centre in x units: with grouped bars, startX 0 and groupSpace 1,
                        // column 2 is centred at 2.5. With a single series, startX -0.5 puts it at
                        // 2.
                        val center = startX + i * groupSpace + groupSpace / 2f
                        pts[0] = center
                        pts[1] = 0f
                        transformer.pointValuesToPixel(pts)
                        val centerPx = pts[0]
                        pts[0] = center + groupSpace / 2f
                        transformer.pointValuesToPixel(pts)
                        // Half a column's width in pixels serves as the hit radius, so it stays
                        // correct at any zoom level.
                        val halfPx = abs(pts[0] - centerPx)
                        if (abs(touchX - centerPx) <= halfPx) {
                            groupIndex = i
                            break
                        }
                    }
                }
                // 未命中时按 entry 的 x 取整兜底
                if (groupIndex < 0) {
                    // If no column matched, the entry's x is rounded and clamped into
                    // 0..dataSize-1.
                    groupIndex = e.x.roundToInt().coerceIn(0, dataSize - 1)
                }
                (chart.renderer as? GroupHighlightBarChartRenderer)?.setHighlightedX(groupIndex)
                chart.invalidate()
            }
            // -1 clears the column highlight.
            override fun onNothingSelected() {
                (chart.renderer as? GroupHighlightBarChartRenderer)?.setHighlightedX(-1)
                chart.invalidate()
            }
        })

        // Clears any selection carried over from the previous data before the redraw.
        chart.highlightValues(null)
        chart.notifyDataSetChanged()
        // Zoom is limited to 5x on each axis.
        chart.viewPortHandler.setMaximumScaleX(5f)
        chart.viewPortHandler.setMaximumScaleY(5f)
        chart.invalidate()
    }

    /**
     * 仅测试柱状图追加两组负值，不影响业务数据源。
     */
    private fun appendTestNegativeSeries(
        source: List<ArrayList<ChartDataBean>>
    ): ArrayList<ArrayList<ChartDataBean>> {
        // The returned outer list is new but holds the same inner lists as the source.
        val merged = ArrayList<ArrayList<ChartDataBean>>(source.size + 2)
        merged.addAll(source)
        // Without first-group data, the result is only a copy of the source.
        if (source.isEmpty() || source[0].isEmpty()) {
            return merged
        }
        val base = source[0]
        val series1 = ArrayList<ChartDataBean>(base.size)
        val series2 = ArrayList<ChartDataBean>(base.size)
        base.forEach { item ->
            val positive = NumberUtil.parseFloat(item.value)
            val neg1 = ChartDataBean().apply {
                time = item.time
                note = item.note
                // Each first-group value is negated and scaled, so 10 becomes "-11.0" here and
                // "-12.0" in the second series. Time and note are copied so both series share the
                // same labels.
                value = (positive * 1.1f * -1f).toString()
            }
            val neg2 = ChartDataBean().apply {
                time = item.time
                note = item.note
                value = (positive * 1.2f * -1f).toString()
            }
            series1.add(neg1)
            series2.add(neg2)
        }
        merged.add(series1)
        merged.add(series2)
        return merged
    }
}
