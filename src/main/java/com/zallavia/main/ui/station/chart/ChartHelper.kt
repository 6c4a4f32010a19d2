/*
 * Configures MPAndroidChart line, combined, bar and pie charts and fills them from ChartDataBean
 * lists, LineBean series or PerData slices. The load methods apply one-time styling such as axes,
 * legend, marker, zoom and animation. The set methods turn input values into entries, data sets
 * and axis bounds, attach markers and redraw. The LineBean overload of setLineData casts
 * chart.marker to ChartMarkerWithIVDataView when useMark is true, so loadLineChartTwoY must run
 * before it in that case. Several setters store their first series in the shared lineDataForTemp
 * field, and the x-axis label formatters they install read that field at draw time. Colours come
 * from lazily built resource-ID palettes indexed by series position, and two bar entry points hand
 * their work to ChartBarHelper.
 */
package com.zallavia.main.ui.station.chart

import android.content.Context
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Color
import android.graphics.DashPathEffect
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.bean.LineBean
import com.zallavia.main.ui.station.bean.ChartDataBean
import java.math.BigDecimal
import kotlin.math.abs

/**
 * Apart from lineDataForTemp and the lazily created palettes, this singleton keeps no state, so
 * its methods act only on the charts passed to them.
 */
object ChartHelper {
    /**
     * Shared by every chart this object fills: setLineData for a ChartDataBean list,
     * setMultLineData and setMultLineDataForMore assign the caller's list, or its first series,
     * here without copying. The x-axis formatters those methods install read this field each time
     * labels are drawn, and a label appears only when its index lies inside this list. So
     * whichever of those calls ran last decides the label range for every chart using those
     * formatters, and an empty list blanks every label.
     */
    var lineDataForTemp = ArrayList<ChartDataBean>()
    /**
     * Holds colour resource IDs, not ARGB values, so entries go through ContextCompat.getColor
     * before use. Callers index it with the series position modulo its size, so a ninth series
     * reuses the first colour.
     */
    val colorList: ArrayList<Int> by lazy {

        arrayListOf(
            R.color.kh_sub_color_green_38dab8,
            R.color.kh_primary_color_blue_40a4d6,
            R.color.kh_sub_color_yellow_f4d264,
            R.color.kh_sub_color_yellow_f09660,
            R.color.kh_price_color_1,
            R.color.kh_price_color_3,
            R.color.kh_price_color_2,
            R.color.kh_price_color_4
        )

    }

    /**
     * Drawable resource IDs listed in the same naming order as colorList (green, blue, two
     * yellows, then price 1, 3, 2, 4), so one index can select an entry from both lists.
     */
    val roundColorList: ArrayList<Int> by lazy {

        arrayListOf(
            R.drawable.round_green_38d,
            R.drawable.round_blue_40a,
            R.drawable.round_yellow_f4d,
            R.drawable.round_yellow_f09,
            R.drawable.round_price_1,
            R.drawable.round_price_3,
            R.drawable.round_price_2,
            R.drawable.round_price_4
        )
    }

    /**
     * 渐变色资源列表
     */
    val gradientColorList: ArrayList<Int> by lazy {
        // Eight gradient drawable IDs handed to ChartDataBean.setColor. setLineData and setBarData
        // always use element 0, while setMultBarChart uses the series position without wrapping,
        // so that method accepts at most eight series.
        arrayListOf(
            R.drawable.rect_gradient_green,
            R.drawable.rect_gradient_blue_40a,
            R.drawable.rect_gradient_yellow_f4d,
            R.drawable.rect_gradient_yellow_f09,
            R.drawable.rect_gradient_price_1,
            R.drawable.rect_gradient_price_3,
            R.drawable.rect_gradient_price_2,
            R.drawable.rect_gradient_price_4
        )
    }

    /**
     * 多站柱状图默认图例颜色，参见[setMultBarChartForMore]
     */
    val barLegendColors: ArrayList<Int> by lazy {
        // Six colour resource IDs that serve as the default colorList of setMultBarChartForMore,
        // which forwards them to ChartBarHelper.
        arrayListOf(
            R.color.kh_chart_color_green_41dab8,
            R.color.kh_chart_color_orange_f09660,
            R.color.kh_chart_color_blue_47bef9,
            R.color.kh_chart_color_blue_407bec,
            R.color.kh_chart_color_yellow_f4d264,
            R.color.kh_chart_color_yellow_faba2a
        )
    }

    val lineLegendColors: ArrayList<Int> by lazy {
        // Four colour resource IDs, built on first access like the other palettes.
        arrayListOf(
            R.color.kh_chart_color_green_41dab8,
            R.color.kh_chart_color_blue_40a4d6,
            R.color.kh_chart_color_yellow_f4d264,
            R.color.kh_chart_color_orange_f09660
        )
    }

    /**
     * 加载折线图表
     */
    fun loadLineChartDispersion(
        context: Context,
        chart: LineChart,
        customMark: String = "",
        unit: String = ""
    ) {
        // Styles an empty LineChart before any data arrives. Description, grid background, pinch
        // zoom and double-tap zoom are turned off, and a marker that shows x data is attached.
        // Both y axes are hidden, with the left one pinned at 0, and a centred circle legend sits
        // under the plot. Data comes later from one of the set methods.
        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setPinchZoom(false)
        //禁用双击缩放
        chart.setDoubleTapToZoomEnabled(false)
        // An empty no-data text keeps the chart blank instead of showing the library's default
        // placeholder while data is still loading.
        chart.setNoDataText("")

        // The marker defaults to the R.string.电站_发电功率 title with the circle_gradient_green icon. A
        // non-empty customMark replaces the whole marker, not only its title; TextUtils.isEmpty
        // treats both null and "" as empty.
        var markerView =
            ChartMarkerWithXDataView(
                context,
                context.resources.getString(R.string.电站_发电功率),
                R.drawable.circle_gradient_green
            )
        if (!TextUtils.isEmpty(customMark)) {
            markerView = ChartMarkerWithXDataView(
                context,
                customMark,
                R.drawable.circle_gradient_green
            )
        }
        // The unit is only pushed when it is non-empty, so an empty argument leaves whatever unit
        // the marker starts with.
        if (!TextUtils.isEmpty(unit)) {
            markerView.setUnit(unit)

        }
        // 设置当前ChartView
        markerView.setChartView(chart)
        // The setChartView call just above gives the marker its chart, which MPAndroidChart
        // markers use to keep themselves inside the chart bounds when drawn.
        chart.marker = markerView

        val x: XAxis = chart.getXAxis()
        x.position = XAxis.XAxisPosition.BOTTOM
        //去除 相当于x轴的网格
        x.setDrawGridLines(false)
        // Labels stay, but the axis line and the vertical grid lines are removed, leaving only
        // text under the plot.
        x.setDrawAxisLine(false)
        x.setTextColor(ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e))

        val y: YAxis = chart.axisLeft
        y.isEnabled = false
        chart.axisRight.isEnabled = false
        // The left axis is disabled but still supplies the value range, so a minimum of 0 makes
        // values scale up from zero whatever the data's own lowest point is.
        y.axisMinimum = 0f

        //获取图例 设置图例的形状大小颜色
        val l: Legend = chart.legend
        l.isEnabled = true
        //设置显示类型
        l.form = Legend.LegendForm.CIRCLE
        l.textColor = ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e)
        l.textSize = 16f
        // The legend is lifted 4 dp from the bottom edge, and the chart reserves the same 4 dp of
        // extra bottom space, so the legend does not crowd the x labels.
        l.yOffset = SizeUtils.dp2px(4f).toFloat()
        chart.extraBottomOffset = SizeUtils.dp2px(4f).toFloat()
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        l.orientation = Legend.LegendOrientation.HORIZONTAL

        // Starts a 500 ms reveal along x using whatever data the chart holds at this moment; the
        // line setters in this object do not call it again.
        chart.animateX(500)
        chart.setNoDataText("")
    }

    /**
     * 加载组合图表
     */
    fun loadCombinedChart(
        context: Context,
        chart: CombinedChart,
        customMark: String = "",
        unit: String = ""
    ) {
        // Prepares a CombinedChart for setCombinedChartData with the same base styling as the line
        // loaders but without a marker. That setter installs its own multi-series marker and sets
        // both axis maximums.
        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setPinchZoom(false)
        //禁用双击缩放
        chart.setDoubleTapToZoomEnabled(false)
        chart.setNoDataText("")

        // Bars are drawn first and the line second, so the line stays visible on top of the bars.
        chart.drawOrder = arrayOf(
            CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        )
        val x: XAxis = chart.getXAxis()
        x.position = XAxis.XAxisPosition.BOTTOM
        //去除 相当于x轴的网格
        x.setDrawGridLines(false)
        x.setDrawAxisLine(false)
        x.setTextColor(ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e))
        //  柱状图必需
        x.granularity = 1f
        x.setCenterAxisLabels(true)
        chart.axisLeft.isEnabled = false
        chart.axisRight.isEnabled = false
        // Both axes start at 0 even while hidden; setCombinedChartData later sets the same minimum
        // together with a data-driven maximum.
        chart.axisLeft.axisMinimum = 0f
        chart.axisRight.axisMinimum = 0f
        // MyCombinedChartRenderer is built from this chart's own animator and viewport handler and
        // replaces the stock renderer for every later draw.
        chart.renderer = MyCombinedChartRenderer(chart, chart.animator, chart.viewPortHandler)
        //获取图例 设置图例的形状大小颜色
        val l: Legend = chart.legend
        l.isEnabled = true
        //设置显示类型
        l.form = Legend.LegendForm.CIRCLE
        l.textColor = ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e)
        l.textSize = 16f
        l.yOffset = SizeUtils.dp2px(4f).toFloat()
        chart.extraBottomOffset = SizeUtils.dp2px(4f).toFloat()
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        l.orientation = Legend.LegendOrientation.HORIZONTAL

        chart.animateX(500)
        chart.setNoDataText("")
    }

    /**
     * 设置组合图数据（柱形+折线）
     */
    fun setCombinedChartData(
        context: Context,
        chart: CombinedChart,
        xList: ArrayList<String>,
        barEntries: ArrayList<ArrayList<BarEntry>>,
        lineEntry: ArrayList<Entry>,
        isLabelRotation: Boolean = true
    ) {

        // Builds one combined data object with three series. barEntries[0] goes on the left axis
        // and barEntries[1] on the right, grouped side by side, and lineEntry is rescaled into
        // left-axis units. Both bar lists must exist because they are read by direct index. Each
        // set's legend label is the note of the ChartDataBean carried by its first entry, or ""
        // when the list is empty or the data has another type.
        val set1 = BarDataSet(
            barEntries[0],  barEntries.getOrNull(0)?.firstOrNull()?.data?.let { (it as? ChartDataBean)?.note }?:""
        )
        val color = colorList[0 % colorList.size]
        val color1 = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
        set1.setGradientColor(color1, ContextCompat.getColor(chart.context, colorList[0 % colorList.size]))
        set1.setDrawValues(false)
        set1.axisDependency = YAxis.AxisDependency.LEFT
        set1.isHighlightEnabled = false

        val set2 = BarDataSet(barEntries[1],  barEntries.getOrNull(1)?.firstOrNull()?.data?.let { (it as? ChartDataBean)?.note }?:"")
        val color2=   ContextCompat.getColor(chart.context, R.color.chart_bar_color_blue_295382f6)
        set2.setGradientColor(color2, ContextCompat.getColor(chart.context, colorList[1 % colorList.size]))
        set2.setDrawValues(false)
        set2.axisDependency = YAxis.AxisDependency.RIGHT
        set2.isHighlightEnabled = false


        val leftAxis = chart.axisLeft
        leftAxis.axisMinimum = 0f
        // Headroom differs per axis. A left-series peak of 200 gives a left maximum of 220 (×1.1),
        // while a right-series peak of 80 gives a right maximum of 100 (×1.25), so the two bar
        // series are scaled independently of each other.
        leftAxis.axisMaximum = set1.yMax * 1.1f
        leftAxis.setDrawZeroLine(true)

        val rightAxis = chart.axisRight
        rightAxis.axisMinimum = 0f
        rightAxis.axisMaximum = (set2.yMax * 1.25f)
        rightAxis.setDrawZeroLine(true)

        val barData = BarData(set1, set2)
        // groupBars(0, 0.46, 0.02) makes each group 2 × (0.25 + 0.02) + 0.46 = 1.0 wide, so group
        // i spans x = i to i + 1, starting at 0. Changing barWidth, either space or the number of
        // bar sets breaks that one-unit fit with the labels and with the line's 0.5 offset.
        barData.barWidth = 0.25f
        barData.isHighlightEnabled = false

        barData.groupBars(0f, 0.46f, 0.02f)

        val newLineSet = ArrayList<Entry>()

        // Both extremes start at 0, so the computed range always includes zero: all-positive data
        // keeps minY at 0, and all-negative data keeps maxY at 0.
        var maxY = 0f
        var minY = 0f

        for (entry in lineEntry) {
            if (entry.y > maxY) maxY = entry.y
            if (entry.y < minY) minY = entry.y
        }

        var minValue = 0f
        if (minY < 0) {
            minValue = minY
        }

        // 计算归一化比例，使折线按左侧柱状图的刻度缩放
        val totalRange = (maxY + abs(minY)) * 1.1f
        val bili = if (totalRange == 0f) 0f else set1.yMax / totalRange

        lineEntry.forEach {
            // Adding abs(minValue) lifts negative values so the lowest point sits at 0. The 0.5
            // shift moves a point whose x is group index i to the middle of that group's one-unit
            // slot, and the entry's data object is carried over for the marker.
            newLineSet.add(Entry(it.x + 0.5f, (abs(minValue) + it.y) * bili, it.data))

        }

        val set3 = LineDataSet(newLineSet, lineEntry.firstOrNull()?.data?.let { (it as? ChartDataBean)?.note }?:"")
        set3.color = ContextCompat.getColor(context, R.color.kh_sub_color_yellow_f09660)

        set3.setDrawValues(false)
        set3.setDrawIcons(false)
        set3.setDrawHorizontalHighlightIndicator(false)
        set3.setDrawVerticalHighlightIndicator(false)
        set3.lineWidth = 2f
        set3.setDrawCircles(false)
        set3.isHighlightEnabled = false

        val xAxis: XAxis = chart.xAxis
        // Labels are looked up in xList by the truncated x value; any value outside xList yields
        // "", so ticks past the last group print nothing.
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return xList.getOrNull(value.toInt()) ?: ""
            }
        })
        // The x range runs up to xList.size so the last group's slot [size−1, size] is fully
        // visible; with 7 labels the axis spans 0 to 7.
        xAxis.axisMaximum = xList.size.toFloat()
        xAxis.axisMinimum = 0f

        chart.xAxis.setLabelCount(xList.size, false) //如果为true 则会画{@param count} 个不平均的点,否则会画{@param count}个平均的点
        // Labels are rotated only when there are more than five of them and the caller allows it;
        // otherwise they stay horizontal.
        if (xList.size > 5 && isLabelRotation) {
            xAxis.labelRotationAngle = -45f
        }

        val lineData = LineData(set3)
        lineData.isHighlightEnabled = false
        val combinedData = CombinedData()
        combinedData.setData(barData)
        combinedData.setData(lineData)
        combinedData.isHighlightEnabled = true
        chart.data = combinedData

        // Collects the ChartDataBean behind each entry for the marker: one list per bar series,
        // then the line series, in the same order the chart holds them. Every non-null entry data
        // must be a ChartDataBean or the cast throws. Entries with null data are skipped, so a
        // list can be shorter than its series.
        val listListData = ArrayList<ArrayList<ChartDataBean>>()
        barEntries.forEach { entryList ->
            val list = ArrayList<ChartDataBean>()
            entryList.forEach {
                it.data?.let { data -> list.add(data as ChartDataBean) }
            }
            listListData.add(list)
        }
        val list = ArrayList<ChartDataBean>()
        lineEntry.forEach {
            it.data?.let { data -> list.add(data as ChartDataBean) }
        }
        listListData.add(list)
        chart.xAxis.setLabelCount(xList.size, false)

        // The marker gets an empty title and an empty x unit and takes its rows from the lists
        // gathered above.
        val marker = ChartMarkerWithMultDataView(context, "")
        // 设置当前ChartView
        marker.setChartView(chart)
        marker.setData(listListData)
        marker.setxUnit("")
        chart.marker = marker

        chart.invalidate()

    }

    /**
     * 加载折线图表
     */
    fun loadLineChart(
        context: Context,
        chart: LineChart,
        customMark: String = "",
        unit: String = "",
        axisMinimum: Float = 0f
    ) {
        // Uses the same base styling as loadLineChartDispersion, with four differences: a
        // ChartMarkerWithDataView, x granularity of 1, no legend at all, and a left-axis minimum
        // chosen by the caller.
        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setPinchZoom(false)
        //禁用双击缩放
        chart.setDoubleTapToZoomEnabled(false)
        chart.setNoDataText("")

        var markerView =
            ChartMarkerWithDataView(
                context,
                context.resources.getString(R.string.电站_发电功率),
                R.drawable.circle_gradient_green
            )
        if (!TextUtils.isEmpty(customMark)) {
            markerView = ChartMarkerWithDataView(context, customMark, R.drawable.circle_gradient_green)
        }
        if (!TextUtils.isEmpty(unit)) {
            markerView.setUnit(unit)
        }
        // 设置当前ChartView
        markerView.setChartView(chart)
        chart.marker = markerView

        val x: XAxis = chart.getXAxis()
        x.position = XAxis.XAxisPosition.BOTTOM
        //去除 相当于x轴的网格
        x.setDrawGridLines(false)
        x.setDrawAxisLine(false)
        x.setTextColor(ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e))

        // X轴最小间隔
        x.granularity = 1f

        val y: YAxis = chart.axisLeft
        y.isEnabled = false
        chart.axisRight.isEnabled = false
        // Defaults to 0. Pass a negative value when the data goes below zero, because the hidden
        // left axis still sets the drawing range.
        y.axisMinimum = axisMinimum

        chart.animateX(500)
        chart.setNoDataText("")
        chart.legend.isEnabled = false
    }

    /**
     * 加载折线图表 双Y轴
     *
     */
    fun loadLineChartTwoY(
        context: Context,
        chart: LineChart,
        customMark: String = "",
        unit: String = ""
    ) {
        // Styles a LineChart with visible left and right y axes, both starting at 0, with zero
        // lines and no grid, plus a bottom legend. The marker is always a
        // ChartMarkerWithIVDataView with the default title. The LineBean overload of setLineData
        // casts chart.marker to that type when useMark is true, so this loader must run before it.
        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setPinchZoom(false)
        //禁用双击缩放
        chart.setDoubleTapToZoomEnabled(false)
        chart.setNoDataText("")

        val markerView = ChartMarkerWithIVDataView(
            context, context.resources.getString(R.string.电站_发电功率), R.drawable.circle_gradient_green
        )
        // 设置当前ChartView
        markerView.setChartView(chart)
        chart.marker = markerView

        val x: XAxis = chart.getXAxis()
        x.position = XAxis.XAxisPosition.BOTTOM
        //去除 相当于x轴的网格
        x.setDrawGridLines(false)
        x.setDrawAxisLine(false)
        x.setTextColor(ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe))

        val leftAxis = chart.axisLeft
        leftAxis.isEnabled = true
        leftAxis.axisMinimum = 0f
        leftAxis.textColor = ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
        //去除 相当于y轴的网格线
        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawZeroLine(true)

        val rightAxis = chart.axisRight
        rightAxis.isEnabled = true
        rightAxis.axisMinimum = 0f
        rightAxis.textColor = ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawZeroLine(true)

        //获取图例 设置图例的形状大小颜色
        val l: Legend = chart.legend
        l.isEnabled = true
        //设置显示类型
        l.form = Legend.LegendForm.CIRCLE
        l.textColor = ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
        l.textSize = 16f
        l.yOffset = SizeUtils.dp2px(4f).toFloat()
        chart.extraBottomOffset = SizeUtils.dp2px(4f).toFloat()
        l.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        l.orientation = Legend.LegendOrientation.HORIZONTAL

        chart.animateX(500)
        chart.setNoDataText("")
    }

    /**
     * 设置折线数据
     */
    fun setLineData(
        context: Context,
        chart: LineChart,
        listData: ArrayList<ChartDataBean>,
        note: String = "",
        useMark: Boolean = false,
        showX: Boolean = true,
        lineMode: LineDataSet.Mode = LineDataSet.Mode.LINEAR
    ) {
        // chart.clear() removes the previous data and highlight before the new entries are built
        // from listData.
        chart.clear()

        val values: ArrayList<Entry> = ArrayList()
        // The list itself is stored, not a copy, so later changes to listData change which x
        // labels the formatter below prints.
        lineDataForTemp = listData

        // max starts at 0, so empty or all-negative input leaves it at 0, and the axis top then
        // falls back to 1.
        var max = 0f
        if (listData.isNotEmpty()) {
            for ((index, data) in listData.withIndex()) {
                // Each bean is changed in place to the first gradient drawable, and the caller's
                // objects keep that colour after this call.
                data.setColor(gradientColorList[0])
                val value = NumberUtil.parseFloat(data.value)
                if (value > max) {
                    max = value
                }
                // x starts at 1 rather than 0; the label formatter below subtracts 1 to get back
                // to the list index.
                values.add(
                    Entry(
                        (index + 1).toFloat(),  // x
                        value,  // y
                        data
                    )
                )
            }
        }
        //判断图表中原来是否有数据
        if (chart.data != null && chart.data.dataSetCount > 0) {

            //获取数据1
            val set1 = chart.data.getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            val leftAxis = chart.axisLeft
            if (max == 0f) {
                leftAxis.axisMaximum = 1f
            } else {
                leftAxis.axisMaximum = max + (max * 0.1f)
            }
            set1.enableDashedHighlightLine(10f, 5f, 0f)
            set1.notifyDataSetChanged()
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
            //刷新
            chart.invalidate()
        } else { //设置样式
            val set1 = LineDataSet(values, "")
            set1.setDrawIcons(false)
            //设置折线的颜色
            set1.color = ContextCompat.getColor(context, R.color.kh_sub_color_green_38dab8)
            //设置圆点的颜色
            set1.setCircleColor(Color.BLACK)
            //设置折线的粗细
            set1.lineWidth = 2f
            //不绘制圆点
            set1.setDrawCircles(false)
            set1.setDrawValues(false) //设置是否显示数字

            //图例的显示形状
            set1.formLineWidth = 2f
            set1.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f) //设置图例虚线
            set1.formSize = 12f
            //显示字体的大小
            set1.valueTextSize = 9f
            //选中在图表上的显示
            set1.enableDashedHighlightLine(12f, 12f, 5f)
            set1.highLightColor = ContextCompat.getColor(context, R.color.kh_sub_color_green_38dab8)
            //选中横线是否显示
            set1.setDrawHorizontalHighlightIndicator(false)
            //选中线的宽度
            set1.highlightLineWidth = 2f

            // The fill lambda reads chart.axisLeft.axisMinimum at draw time, so the shaded area
            // always reaches the current bottom of the axis, including a negative minimum set by
            // loadLineChart.
            set1.setDrawFilled(true)
            //填充区域以左轴最小值为底
            set1.fillFormatter =
                IFillFormatter { _: ILineDataSet?, _: LineDataProvider? -> chart.axisLeft.axisMinimum }

            // The fade_green_50_16 drawable paints the fill instead of a flat colour.
            set1.fillDrawable = ContextCompat.getDrawable(context, R.drawable.fade_green_50_16)

            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1)
            val data = LineData(dataSets)
            val leftAxis = chart.axisLeft
            val xAxis = chart.xAxis
            // Labels read the shared lineDataForTemp at draw time. With 5 points, x values 1 to 5
            // print their own number, and 0 or 6 print nothing.
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // 数据点的x从1开始
                    val index = value.toInt() - 1
                    return if (index in lineDataForTemp.indices) value.toInt().toString() else ""
                }
            }

            // With useMark, an existing ChartMarkerWithDataView is reused and reconfigured, so its
            // title and unit from loadLineChart survive. Any other marker, or no marker, is
            // replaced by a new one with the default title. In every case custom is set, the note
            // text is applied, and showX decides whether the x value is shown.
            if (useMark) {
                if (chart.marker != null) {
                    if (chart.marker is ChartMarkerWithDataView) {
                        val mark = chart.marker as ChartMarkerWithDataView
                        mark.custom = true
                        mark.setNoteText(note)
                        if (showX) {
                            mark.setShowX(true)
                        } else {
                            mark.setShowX(false)
                        }
                    } else {
                        val markerView =
                            ChartMarkerWithDataView(
                                context,
                                context.resources.getString(R.string.电站_发电功率),
                                R.drawable.circle_gradient_green
                            )
                        markerView.custom = true
                        markerView.setNoteText(note)
                        if (showX) {
                            markerView.setShowX(true)
                        } else {
                            markerView.setShowX(false)
                        }
                        chart.marker = markerView

                    }
                } else {
                    val markerView =
                        ChartMarkerWithDataView(
                            context,
                            context.resources.getString(R.string.电站_发电功率),
                            R.drawable.circle_gradient_green
                        )
                    markerView.custom = true
                    markerView.setNoteText(note)
                    if (showX) {
                        markerView.setShowX(true)
                    } else {
                        markerView.setShowX(false)
                    }
                    chart.marker = markerView
                }
            }
            // The axis top gets 10% headroom: a peak of 50 gives 55. A peak of 0 gives 1, so the
            // axis never has zero height.
            if (max == 0f) {
                leftAxis.axisMaximum = 1f
            } else {
                leftAxis.axisMaximum = max + (max * 0.1f)
            }
            //设置数据
            chart.data = data
            // The chart shows at most 10 labels. Passing true forces exactly that many evenly
            // spaced labels, so 24 points get 10 labels and 6 points get 6.
            if (listData.size > 10) {
                chart.xAxis.setLabelCount(10, true)
            } else {
                chart.xAxis.setLabelCount(listData.size, true) //如果为true 则会画{@param count} 个不平均的点,否则会画{@param count}个平均的点
            }
            // The line mode is applied after the data is attached and takes effect on the next
            // draw.
            set1.mode = lineMode

            // MyLineChartRenderer replaces the default renderer and is built from this chart's
            // animator and viewport handler.
            chart.renderer = MyLineChartRenderer(chart, chart.animator, chart.viewPortHandler)
            // 设置最大缩放
            chart.viewPortHandler.setMaximumScaleX(5f)
            chart.viewPortHandler.setMaximumScaleY(5f)

            chart.invalidate()
        }
    }

    /**
     * 设置多图表
     */
    fun setMultLineData(
        context: Context,
        chart: LineChart,
        listData: ArrayList<ArrayList<ChartDataBean>>,
        colorList: ArrayList<Int> = this@ChartHelper.colorList,
        unit: String = "kW",
        needFill: Boolean = false
    ) {
        // Draws every series of listData as its own line, coloured from colorList by position
        // modulo its size, with x = index starting at 0. The left axis spans from the lowest
        // negative value (or 0) up to the highest value plus 10%, and the marker receives the
        // original nested lists. An empty listData returns right after clearing, which leaves an
        // empty chart.
        chart.clear()

        val values: ArrayList<ArrayList<Entry>> = ArrayList()
        val maxList: ArrayList<Float> = ArrayList()
        val minList: ArrayList<Float> = ArrayList()

        if (listData.size == 0) {
            return
        }
        // Only the first series drives the x labels, so a longer later series gets blank labels
        // past the first series' length.
        lineDataForTemp = listData[0]

        for ((index, datas) in listData.withIndex()) {
            val list = ArrayList<Entry>()
            // Per-series extremes start at 0, so a positive-only series contributes a min of 0 and
            // a negative-only series contributes a max of 0.
            var max = 0f
            var min = 0f
            for ((index1, data) in datas.withIndex()) {
                val value = NumberUtil.parseFloat(data.value)
                if (value > max) {
                    max = value
                }
                if (value < min) {
                    min = value
                }
                list.add(
                    Entry(
                        (index1).toFloat(),  // x
                        value,  // y
                        data
                    )
                )
            }
            values.add(list)
            maxList.add(max)
            minList.add(min)
        }

        //多数据的数据值
        val allDataSet = ArrayList<ILineDataSet>()
        for (x in values.indices) {
            val list = values[x]

            val dataSet = LineDataSet(list, "")
            dataSet.setDrawIcons(false)
            dataSet.color =
                ContextCompat.getColor(context, colorList[x % colorList.size])

            dataSet.lineWidth = 2f
            dataSet.setDrawCircles(false)
            dataSet.setDrawValues(false)

            //图例的显示形状
            dataSet.formLineWidth = 2f
            dataSet.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f) //设置图例虚线
            dataSet.formSize = 12f
            //显示字体的大小
            dataSet.valueTextSize = 9f
            //选中在图表上的显示
            dataSet.enableDashedHighlightLine(12f, 12f, 5f)
            dataSet.highLightColor = ContextCompat.getColor(context, R.color.kh_price_color_9)
            //选中横线是否显示
            dataSet.setDrawHorizontalHighlightIndicator(false)

            //选中线的宽度
            dataSet.highlightLineWidth = 2f

            dataSet.setDrawFilled(false)
            //填充区域以左轴最小值为底
            dataSet.fillFormatter =
                IFillFormatter { _: ILineDataSet?, _: LineDataProvider? -> chart.axisLeft.axisMinimum }

            val xAxis = chart.xAxis
            // The formatter is reassigned on every loop pass, but each copy reads the same shared
            // list, so all copies behave the same.
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = value.toInt()
                    return if (index in lineDataForTemp.indices) index.toString() else ""
                }
            }
            allDataSet.add(dataSet)
        }

        val leftAxis = chart.axisLeft

        // The axis top uses the highest peak across all series plus 10%: peaks of 30 and 80 give
        // 88. When all peaks are at or below 0, the top is 1.
        var max = 0f
        for (pa in maxList) {
            if (pa > max) {
                max = pa
            }
        }
        if (max == 0f) {
            leftAxis.axisMaximum = 1f
        } else {
            leftAxis.axisMaximum = max + (max * 0.1f)
        }

        // The axis bottom is the lowest value across all series, with no padding: minimums of −5
        // and −20 give −20. When no value is negative, the axis starts at 0.
        var min = 0f
        for (pa in minList) {
            if (pa < min) {
                min = pa
            }
        }
        if (min > 0) {
            min = 0f
        }
        if (min == 0f) {
            leftAxis.setStartAtZero(false)
            leftAxis.axisMinimum = 0f
        } else {
            leftAxis.setStartAtZero(false)
            leftAxis.axisMinimum = min
        }
        //设置标记
        val marker = ChartMarkerWithMultDataView(context, "")
        // 设置当前ChartView
        marker.setChartView(chart)
        marker.setData(listData)
        marker.setxUnit(unit)
        chart.marker = marker
        //设置数据
        chart.data = LineData(allDataSet)
        // With needFill, the first series fills with fade_green and the second with fade_blue,
        // while later series use the data set's default fill. Every fill reaches down to y = 0
        // rather than to the axis minimum.
        if (needFill) {
            for ((index2, set) in chart.data.dataSets.withIndex()) {
                (set as LineDataSet).setDrawFilled(true)
                if (index2 == 0) {
                    set.fillDrawable =
                        ContextCompat.getDrawable(context, R.drawable.fade_green);

                }
                if (index2 == 1) {
                    set.fillDrawable =
                        ContextCompat.getDrawable(context, R.drawable.fade_blue);
                }
            }
            for (set in chart.data.dataSets) {
                (set as LineDataSet).fillFormatter =
                    IFillFormatter { _: ILineDataSet?, _: LineDataProvider? -> 0f }
            }
        }
        chart.xAxis.setLabelCount(10, true) //如果为true 则会画{@param count} 个不平均的点,否则会画{@param count}个平均的点

        // The label count follows the first series: it is capped at 10 and forced to even spacing.
        if (lineDataForTemp.size > 10) {
            chart.xAxis.setLabelCount(10, true)
        } else {
            chart.xAxis.setLabelCount(lineDataForTemp.size, true) //如果为true 则会画{@param count} 个不平均的点,否则会画{@param count}个平均的点
        }

        // 设置最大缩放
        chart.viewPortHandler.setMaximumScaleX(5f)
        chart.viewPortHandler.setMaximumScaleY(5f)

        chart.invalidate()
    }

    /**
     * 多站数据显示
     */
    fun setMultLineDataForMore(
        context: Context,
        chart: LineChart,
        listData: ArrayList<ArrayList<ChartDataBean>>,
        colorList: ArrayList<Int> = this@ChartHelper.colorList,
        unit: String = "kW",
        needFill: Boolean = false,
        isLabelRotation: Boolean = true,
        showLegend: Boolean = false,
        lineMode: LineDataSet.Mode = LineDataSet.Mode.LINEAR,
        setMarker: Boolean = true
    ) {
        // Builds a multi-series line chart with optional filled areas, legend and marker. All
        // series share one y range computed from the global extremes, and x runs from 0 to the
        // last index of the first series. The number of x labels depends on screen orientation,
        // and each series' legend title is the note of its first bean.
        chart.clear()

        /** 竖屏时显示较少的X轴标签 */
        val orientation: Int = context.resources.configuration.orientation
        val isPortrait = orientation == ORIENTATION_PORTRAIT

        // With no series, or an empty first series, the chart stays cleared. The legend style is
        // still applied against the empty data, so the legend state matches showLegend, and then
        // the chart is redrawn.
        if (listData.isEmpty()) {
            applyLineLegendStyle(context, chart, showLegend)
            chart.invalidate()
            return
        }
        if (listData[0].isEmpty()) {
            applyLineLegendStyle(context, chart, showLegend)
            chart.invalidate()
            return
        }
        // An empty colour list falls back to the default palette, which also keeps x % colors.size
        // from dividing by zero.
        val colors = colorList.ifEmpty { this@ChartHelper.colorList }

        val values: ArrayList<ArrayList<Entry>> = ArrayList()

        lineDataForTemp = listData[0]

        // One pair of extremes is tracked over all series together, starting at 0, so the y range
        // always contains zero.
        var max1 = 0f
        var min1 = 0f
        for (datas in listData) {
            val list = ArrayList<Entry>()
            for ((index1, data) in datas.withIndex()) {
                val value = NumberUtil.parseFloat(data.value)
                if (value > max1) {
                    max1 = value
                }
                if (value < min1) {
                    min1 = value
                }
                list.add(
                    Entry(
                        (index1).toFloat(),  // x
                        value,  // y
                        data
                    )
                )
            }
            values.add(list)

        }

        //多数据的数据值
        val allDataSet = ArrayList<ILineDataSet>()
        values.forEachIndexed { x, arrayList ->

            val dataSet = LineDataSet(
                arrayList,
                arrayList.firstOrNull()?.data?.let { (it as? ChartDataBean)?.note } ?: ""
            )
            dataSet.setDrawIcons(false)
            dataSet.color =
                ContextCompat.getColor(context, colors[x % colors.size])

            dataSet.lineWidth = 2f
            dataSet.setDrawCircles(false)
            dataSet.setDrawValues(false)
            dataSet.mode = lineMode


            // A selection shows only a thin dashed vertical line (8 on, 4 off) in the neutral
            // colour; the horizontal indicator is off.
            dataSet.highLightColor =
                ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe)
            //选中横线是否显示
            dataSet.setDrawHorizontalHighlightIndicator(false)
            //选中竖线是否显示
            dataSet.setDrawVerticalHighlightIndicator(true)
            //选中线的宽度
            dataSet.highlightLineWidth = 1f
            dataSet.enableDashedHighlightLine(8f, 4f, 0f)

            dataSet.setDrawFilled(false)
            //填充区域以0为底
            dataSet.fillFormatter =
                IFillFormatter { _: ILineDataSet?, _: LineDataProvider? -> 0f }

            allDataSet.add(dataSet)
        }
        chart.data = LineData(allDataSet)
        // needFill is applied after the sets are wrapped in LineData. fillDrawable is cleared so
        // that the set's own line colour, at alpha 102 of 255 (40%), paints the area down to y =
        // 0.
        chart.data.dataSets.forEach {
            it as LineDataSet
            it.setDrawFilled(needFill) //设置是否显示填充色
            if (needFill) {
                it.fillDrawable = null
                it.fillColor = it.color
                it.fillAlpha = 102
            }
        }
        // The renderer is chosen on every call, so a MyLineChartRenderer left from an earlier
        // filled call is replaced by the stock LineChartRenderer when needFill is false.
        if (needFill) {
            chart.renderer = MyLineChartRenderer(
                chart,
                chart.animator,
                chart.viewPortHandler
            )
        } else {
            chart.renderer = LineChartRenderer(
                chart, chart.animator, chart.viewPortHandler
            )
        }
       
        val x: XAxis = chart.getXAxis()
        val y: YAxis = chart.axisLeft
        // Y轴样式
        y.setEnabled(true)
        y.setTextColor(ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe))
        y.setDrawAxisLine(false)
        y.setDrawGridLines(true)
        y.setGridColor(ContextCompat.getColor(context, R.color.text_color_black_dfe5ee))
        y.setDrawZeroLine(true)
        y.setZeroLineColor(ContextCompat.getColor(context, R.color.kh_neutral_color_black_909cbe))
        y.setZeroLineWidth(1f)
        
        // Three cases assign the y bounds from the global extremes. If both extremes are at 0, the
        // range is 0 to 1. Data on both sides of zero gets a symmetric range of 1.15 times the
        // larger magnitude: max 40 and min −10 give −46 to 46. Otherwise only one side is padded
        // by 10%: positive-only data with max 50 gives 0 to 55, and negative-only data with min
        // −30 gives −33 to 1.
        if (max1 <= 0f && min1 >= 0f) {
            y.axisMaximum = 1f
            y.axisMinimum = 0f
        } else if (max1 > 0f && min1 < 0f) {
            val absMax = abs(max1).coerceAtLeast(abs(min1))
            val axisMax = if (absMax == 0f) 1f else absMax * 1.15f
            y.axisMaximum = axisMax
            y.axisMinimum = -axisMax
        } else {
            y.axisMaximum = if (max1 <= 0f) 1f else max1 * 1.1f
            y.axisMinimum = if (min1 >= 0f) 0f else min1 * 1.1f
        }
        y.setStartAtZero(min1 >= 0f)
        chart.axisRight.setEnabled(false)

        // The x range is exactly the first series' index span with no padding: 24 points give 0 to
        // 23, so the line ends touch both edges.
        x.setAxisMinimum(0f)
        x.setAxisMaximum((lineDataForTemp.size - 1).toFloat())
        x.setGranularity(1f)
        // Labels print the index for positions inside the first series and nothing elsewhere.
        x.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                return if (index in lineDataForTemp.indices) index.toString() else ""
            }
        })
        // Up to 6 labels are shown in portrait and 10 in landscape, fewer when the first series
        // has fewer points. Passing false lets the library choose rounded positions instead of
        // forcing exact spacing.
        var labelCount = if (isPortrait) 6 else 10
        if (lineDataForTemp.size > labelCount) {
            labelCount = labelCount
        } else {
            labelCount = lineDataForTemp.size
        }
        if (labelCount > 0) {
            x.setLabelCount(labelCount, false)
        }
        // Keeps the first and last labels inside the chart instead of letting them clip at the
        // edges.
        x.setAvoidFirstLastClipping(true)
        x.setLabelRotationAngle(if (isPortrait) 0f else 0f)
        
        // When setMarker is false, whatever marker the chart already has stays in place.
        if (setMarker) {
            val marker = ChartMarkerWithMultDataView(context, "", unit)
            // 设置当前ChartView
            marker.setChartView(chart)
            marker.setData(listData)
            // 设置全局单位
            marker.setxUnit(unit)
            // 设置当前marker
            chart.marker = marker
        }
        // The legend is styled after chart.data is assigned, because its items come from the data
        // sets' labels and colours.
        applyLineLegendStyle(context, chart, showLegend)
        // 设置最大缩放
        chart.viewPortHandler.setMaximumScaleX(5f)
        chart.viewPortHandler.setMaximumScaleY(5f)


        // Clearing highlights drops any selection left from the previous data, so no marker shows
        // until the user touches the new chart.
        chart.highlightValues(null)
        chart.invalidate()
    }

    /**
     * Reuses the chart's current ChartMarkerWithDataView so that earlier settings survive, or
     * otherwise builds one with the default title and icon. Either way, it marks the marker
     * custom, applies the note and the x visibility, binds it to the chart and installs it.
     */
    private fun applySingleLineMarker(context: Context, chart: LineChart, note: String, showX: Boolean) {
        val markerView = if (chart.marker is ChartMarkerWithDataView) {
            chart.marker as ChartMarkerWithDataView
        } else {
            ChartMarkerWithDataView(
                context,
                context.resources.getString(R.string.电站_发电功率),
                R.drawable.circle_gradient_green
            )
        }
        markerView.custom = true
        markerView.setNoteText(note)
        markerView.setShowX(showX)
        markerView.setChartView(chart)
        chart.marker = markerView
    }

    /**
     * Chooses one of three legend outcomes. The legend is hidden when showLegend is false. The
     * custom legend from ChartCustomLegendHelper is used when its show call returns true.
     * Otherwise the built-in legend is shown, styled with circles and 4 dp of bottom room. The
     * first two outcomes disable the built-in legend and remove the extra bottom offset, so only
     * one legend takes up space.
     */
    private fun applyLineLegendStyle(context: Context, chart: LineChart, showLegend: Boolean) {
        if (!showLegend) {
            ChartCustomLegendHelper.hide(chart)
            chart.legend.isEnabled = false
            chart.extraBottomOffset = 0f
            return
        }

        // Items come from the chart's current data sets, so this must run after chart.data is
        // assigned. Null data gives an empty list, and a data set whose label is null or blank
        // after trimming gets no item.
        val legendItems = (chart.data?.dataSets ?: emptyList()).mapNotNull { dataSet ->
            val title = dataSet.label?.trim().orEmpty()
            if (title.isEmpty()) {
                return@mapNotNull null
            }
            ChartCustomLegendHelper.LegendItem(title, dataSet.color)
        }

        if (ChartCustomLegendHelper.show(context, chart, legendItems)) {
            chart.legend.isEnabled = false
            chart.extraBottomOffset = 0f
            return
        }

        val legend: Legend = chart.legend
        legend.isEnabled = true
        legend.form = Legend.LegendForm.CIRCLE
        legend.textColor = ContextCompat.getColor(context, R.color.kh_neutral_color_black_3c445e)
        legend.textSize = 16f
        legend.yOffset = SizeUtils.dp2px(4f).toFloat()
        chart.extraBottomOffset = SizeUtils.dp2px(4f).toFloat()
        // Word wrap lets legend entries continue on a new row when they do not fit on one line;
        // forms sit 2 dp from their text and entries are 8 dp apart.
        legend.isWordWrapEnabled = true
        legend.setDrawInside(false)
        legend.formToTextSpace = SizeUtils.dp2px(2f).toFloat()
        legend.xEntrySpace = SizeUtils.dp2px(8f).toFloat()
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
    }

    /**
     * 设置数据（电流、功率双Y轴）
     */
    fun setLineData(
        context: Context,
        chart: LineChart,
        listData: LineBean,
        note: String = "",
        useMark: Boolean = false,
        showX: Boolean = true
    ) {

        // Plots two series against a shared numeric x taken from v_data. For each index k, x is
        // v_data[k], and y is i_data[k] for the first series (left axis) or p_data[k] for the
        // second (right axis); k is stored as the entry data. Wherever i_data and p_data are
        // non-empty, they must be at least as long as v_data. Points follow v_data's index order
        // and are not sorted by x.
        val values1: ArrayList<Entry> = ArrayList()
        val values2: ArrayList<Entry> = ArrayList()

        //数据根据关键词排序
        var listData2: MutableList<MutableMap.MutableEntry<Int, Double>>
        // The map is keyed by position and sorted by that key, which leaves v_data's order
        // unchanged; a null v_data leaves the map empty.
        val map = LinkedHashMap<Int, Double>()
        listData.v_data?.forEachIndexed { index, value ->
            map[index] = value
        }
        val list = map.entries.sortedBy { sort -> sort.key }
        listData2 = list.toMutableList()


        var max1 = 0f
        // Each series is built only when its list is present and non-empty; otherwise its entry
        // list stays empty and its max stays 0.
        if (listData.i_data != null && listData.i_data!!.isNotEmpty()) {
            for ((index, data) in listData2.withIndex()) {
                val getIndex = data.key
                val value = listData.i_data!![getIndex].toFloat()
                if (value > max1) {
                    max1 = value
                }
                values1.add(
                    Entry(
                        data.value.toFloat(),  // x
                        value, getIndex
                    )
                )
            }
        }
        var max2 = 0f
        if (listData.p_data != null && listData.p_data!!.isNotEmpty()) {
            for ((index, data) in listData2.withIndex()) {
                val getIndex = data.key
                val value = listData.p_data!![getIndex].toFloat()
                if (value > max2) {
                    max2 = value
                }
                values2.add(
                    Entry(
                        data.value.toFloat(),  // x
                        value, getIndex
                    )
                )
            }
        }
        //判断图表中原来是否有数据
        if (chart.data != null && chart.data.dataSetCount > 0) {

            //获取数据1
            val set1 = chart.data.getDataSetByIndex(0) as LineDataSet
            set1.setValues(values1)
            chart.axisLeft.axisMaximum = max1 + (max1 * 0.1f)
            set1.enableDashedHighlightLine(10f, 5f, 0f)
            set1.notifyDataSetChanged()

            val set2 = chart.data.getDataSetByIndex(1) as LineDataSet
            set2.setValues(values2)
            chart.axisRight.axisMaximum = max2 + (max2 * 0.1f)
            set2.enableDashedHighlightLine(10f, 5f, 0f)
            set2.notifyDataSetChanged()

            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()
            //刷新
            chart.invalidate()
        } else { //设置样式
            val set1 = LineDataSet(values1, context.getString(R.string.电流))
            set1.setDrawIcons(false)
            //设置折线的颜色
            set1.color = ContextCompat.getColor(context, R.color.kh_topo_color_blue_5382f6)
            //设置圆点的颜色
            set1.setCircleColor(Color.BLACK)
            //设置折线的粗细
            set1.lineWidth = 2f
            //不绘制圆点
            set1.setDrawCircles(false)
            set1.setDrawValues(false) //设置是否显示数字


            //图例的显示形状
            set1.formLineWidth = 2f
            set1.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f) //设置图例虚线
            set1.formSize = 12f
            //显示字体的大小
            set1.valueTextSize = 9f

            val set2 = LineDataSet(values2, context.getString(R.string.功率))
            set2.setDrawIcons(false)
            //设置折线的颜色
            set2.color = ContextCompat.getColor(context, R.color.kh_sub_color_green_38dab8)
            //设置圆点的颜色
            set2.setCircleColor(Color.BLACK)
            //设置折线的粗细
            set2.lineWidth = 2f
            //不绘制圆点
            set2.setDrawCircles(false)
            set2.setDrawValues(false) //设置是否显示数字


            //图例的显示形状
            set2.formLineWidth = 2f
            set2.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f) //设置图例虚线
            set2.formSize = 12f
            //显示字体的大小
            set2.valueTextSize = 9f


            set1.axisDependency = YAxis.AxisDependency.LEFT

            set2.axisDependency = YAxis.AxisDependency.RIGHT
            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1)
            dataSets.add(set2)
            val data = LineData(dataSets)
            //数值文字的颜色
            data.setValueTextColor(Color.WHITE)
            //数值文字的大小
            data.setValueTextSize(9f)
            data.isHighlightEnabled = true

            // setScale(0, 0) uses rounding mode 0, ROUND_UP, so peaks are rounded away from zero
            // to whole numbers: 12.3 becomes 13. These whole values become the axis tops, so each
            // axis ends at or just above its peak.
            val bigD1 = BigDecimal(max1.toString())
            val maxValue1A = bigD1.setScale(0, 0).toFloat()
            val bigD2 = BigDecimal(max2.toString())
            val maxValue2A = bigD2.setScale(0, 0).toFloat()
            val xAxis = chart.xAxis
            // The x range ends 10% beyond the last v_data value, so 600 gives 660. This path needs
            // a non-empty v_data because it reads the last element.
            val last = listData2[listData2.size - 1].value
            xAxis.axisMaximum = (last + (last * 0.1f)).toFloat()

            // x labels and left labels are truncated to integers. Right labels above maxValue2A
            // are blanked, so no right label exceeds the rounded peak.
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return value.toInt().toString()
                }
            }
            val leftAxis = chart.axisLeft
            leftAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return value.toInt().toString()
                }
            }
            leftAxis.axisMaximum = maxValue1A
            leftAxis.axisMinimum = 0f

            val rightAxis = chart.axisRight
            rightAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return if (value > maxValue2A) "" else value.toInt().toString()
                }
            }
            rightAxis.axisMaximum = maxValue2A
            rightAxis.axisMinimum = 0f

            if (useMark) {
                // The cast expects the ChartMarkerWithIVDataView installed by loadLineChartTwoY;
                // the marker then receives the whole LineBean.
                val mark = chart.marker as ChartMarkerWithIVDataView
                mark.custom = true
                mark.setData(listData)
            }
            //设置数据
            chart.data = data

            // Eight labels are requested but not forced, so the library may place them at rounded
            // values.
            chart.xAxis.setLabelCount(8, false) //如果为true 则会画{@param count} 个不平均的点,否则会画{@param count}个平均的点
            set1.setMode(LineDataSet.Mode.LINEAR)
            chart.renderer =
                MyLineChartRenderer( chart, chart.animator, chart.viewPortHandler)

            //刷新
            chart.invalidate()
        }
    }

    /**
     * 加载柱状图
     */
    fun loadBarChart(context: Context?, chart: BarChart, note: String = "", unit: String = "") =
        ChartBarHelper.loadBarChart(context, chart, note, unit)

    /**
     * 设置柱状图数据
     */
    fun setBarData(
        context: Context,
        chart: BarChart,
        listData: List<ChartDataBean>,
        note: String,
        useMark: Boolean = false, showX: Boolean = true
    ) {

        // Draws one gradient bar series from listData. Exactly 24 items are placed at x = 0..23,
        // and any other count at x = 1..n; the label formatter undoes the same offset.
        // chart.clear() first removes the old data and highlight.
        chart.clear()
        val values: ArrayList<BarEntry> = ArrayList()
        // The copy protects the bar layout from later changes to the caller's list, but the beans
        // inside are the same objects and are recoloured in place.
        var listData: ArrayList<ChartDataBean> = ArrayList<ChartDataBean>(listData)
        if (listData.isNotEmpty()) {
            for ((index, data) in listData.withIndex()) {

                data.setColor(
                    gradientColorList[0]
                )

                // The 24-item check uses the size of the whole list, so every bar gets the same x
                // origin.
                if (listData.size == 24) {
                    //构建数据
                    val value = NumberUtil.parseFloat(data.value)
                    values.add(BarEntry(index.toFloat(), value, data))
                } else {
                    //构建数据
                    val value = NumberUtil.parseFloat(data.value)
                    values.add(BarEntry((index + 1).toFloat(), value, data))
                }

            }
        }

        //判断图表中原来是否有数据
        if (chart.data != null && chart.data.dataSetCount > 0) {
            //获取数据1
            val set1 = chart.data.getDataSetByIndex(0) as BarDataSet
            set1.setValues(values)
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()

        } else { //创建数据
            //创建BarDataSet对象
            val set1 = BarDataSet(values, "")
            //设置BarDataset的渐变色
            set1.setGradientColor(
                ContextCompat.getColor(context, R.color.kh_sub_color_green_38dab8_16),
                ContextCompat.getColor(context, R.color.kh_sub_color_green_38dab8)
            )

            set1.setDrawValues(false) //设置是否显示数字
            //添加到数据集中
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set1)

            //创建BarData
            val data = BarData(dataSets)
            //设置BarData
            chart.setData(data)
        }

        // Reuses a ChartMarkerWithDataView already on the chart, keeping its title; otherwise a
        // new one titled with note is created and bound. In both cases custom, the note text and
        // the x visibility are reset for this data.
        if (useMark) {
            val mark: ChartMarkerWithDataView
            // 获取标记
            if (chart.marker is ChartMarkerWithDataView) {
                mark = chart.marker as ChartMarkerWithDataView
            } else {
                val markerView =
                    ChartMarkerWithDataView(context, note, R.drawable.circle_gradient_green, "")
                markerView.setChartView(chart)
                chart.marker = markerView

                mark = markerView
            }
            mark.custom = true
            mark.setNoteText(note)
            if (showX) {
                mark.setShowX(true)
            } else {
                mark.setShowX(false)
            }
        }

        // More than 12 items get half as many labels, so 30 items get 15; 12 or fewer items get
        // one label each.
        if (listData.size > 12) {
            chart.xAxis.setLabelCount(listData.size / 2, false)
        } else {
            if (listData.size == 24) {
                chart.xAxis.setLabelCount(
                    10,
                    false
                ) //如果为true 则会画{@param count} 个不平均的点,否则会画{@param count}个平均的点

            } else {
                chart.xAxis.setLabelCount(
                    listData.size,
                    false
                ) //如果为true 则会画{@param count} 个不平均的点,否则会画{@param count}个平均的点

            }
        }

        // With 24 items, label value v maps to index v; otherwise it maps to v − 1. A label prints
        // only when that index exists, so 7 items label 1 to 7 and leave 0 blank.
        chart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // 24条数据时x从0开始，否则从1开始
                val index = if (listData.size == 24) value.toInt() else value.toInt() - 1
                return if (index in listData.indices) value.toInt().toString() else ""
            }
        }
        // Bars are wider (0.4 of an x unit) when there are more than 12 items and narrower (0.2)
        // otherwise; chart.barData is non-null here because data was just assigned.
        if (listData.size > 12) {
            chart.barData.barWidth = 0.4f
        } else {
            chart.barData.barWidth = 0.2f
        }


        // 设置最大缩放
        chart.viewPortHandler.setMaximumScaleX(5f)
        chart.viewPortHandler.setMaximumScaleY(5f)
        //刷新
        chart.invalidate()
    }

    /**
     * 多数据 柱状图
     * 数据不可以太多，太多分辨不出来
     */
    fun setMultBarChart(
        chart: BarChart,
        listData: ArrayList<ArrayList<ChartDataBean>>,
        colorList: ArrayList<Int> = this@ChartHelper.colorList,
        note: String,
        useMark: Boolean = false, showX: Boolean = true
    ) {

        // Draws each series of listData as its own bar set and groups the sets at each x position.
        // The first series sets the label count and the label range, and an empty listData returns
        // right after clearing. Each bean gets the gradient drawable for its series position.
        chart.clear()
        val values: ArrayList<ArrayList<BarEntry>> = ArrayList()
        var longList = ArrayList<ChartDataBean>()
        if (listData.isEmpty()) {
            return
        }
        if (listData[0] != null) {
            longList = listData[0]
        }
        if (listData.isNotEmpty()) {
            for ((index3, valBean) in listData.withIndex()) {
                val list = ArrayList<ChartDataBean>()
                val listBar = ArrayList<BarEntry>()
                for ((index, data) in valBean.withIndex()) {

                    data.setColor(
                        gradientColorList[index3]
                    )
                    // The 24-item rule is applied per series, so series of different lengths may
                    // start at different x origins.
                    if (valBean.size == 24) {
                        //构建数据
                        val value = NumberUtil.parseFloat(data.value)
                        listBar.add(BarEntry(index.toFloat(), value, data))
                    } else {
                        //构建数据
                        val value = NumberUtil.parseFloat(data.value)
                        listBar.add(BarEntry((index + 1).toFloat(), value, data))
                    }

                }
                values.add(listBar)
            }
        }


        val set: MutableList<IBarDataSet>
        //判断图表中原来是否有数据
        if (chart.data != null && chart.data.dataSetCount > 0) {
            set = chart.data.dataSets as ArrayList<IBarDataSet>

            for ((index, barSet) in set.withIndex()) {

                (barSet as BarDataSet).setValues(values[index])

            }
            chart.data.notifyDataChanged()
            chart.notifyDataSetChanged()

        } else {
            //创建BarDataSet对象
            set = ArrayList()

            for ((index, value) in values.withIndex()) {
                val dataSet = BarDataSet(value, "")
                val color = colorList[index % colorList.size]
                dataSet.setGradientColor(
                    Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)),
                    ContextCompat.getColor(chart.context, color)
                )
                dataSet.setDrawValues(false)
                set.add(dataSet)
            }
        }
        // A new BarData is built from the sets on every call and assigned to the chart.
        val data = BarData(set)
        chart.setData(data)

        // Label counts follow the first series with the same rule as setBarData: half the item
        // count above 12 items, otherwise one label per item.
        if (longList != null) {
            if (longList.size > 12) {
                chart.xAxis.setLabelCount(longList.size / 2, false)
            } else {
                if (longList.size == 24) {
                    chart.xAxis.setLabelCount(
                        10,
                        false
                    ) //如果为true 则会画{@param count} 个不平均的点,否则会画{@param count}个平均的点

                } else {
                    chart.xAxis.setLabelCount(
                        longList.size,
                        false
                    ) //如果为true 则会画{@param count} 个不平均的点,否则会画{@param count}个平均的点

                }
            }
        }

        if (useMark) {

            val mark: ChartMarkerWithDataView
            // 获取标记
            if (chart.marker is ChartMarkerWithDataView) {
                mark = chart.marker as ChartMarkerWithDataView
            } else {
                val markerView = ChartMarkerWithDataView(
                    chart.context, note,
                    R.drawable.circle_gradient_green, ""
                )
                markerView.setChartView(chart)
                chart.marker = markerView

                mark = markerView
            }
            mark.custom = true
            mark.setNoteText(note)
            if (showX) {
                mark.setShowX(true)
            } else {
                mark.setShowX(false)
            }
        }
        // Labels print the truncated index for any value from 0 through longList.size inclusive,
        // so one position past the last index still gets a label.
        chart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                return if (index in 0..longList.size) index.toString() else ""
            }
        }
        // Bar width depends on the number of sets n so that each group stays 1.0 x unit wide. For
        // more than 12 points, bar = 0.8 / n − 0.04, and the group width is n × (bar + 0.04) + 0.2
        // = 1.0; with n = 2 each bar is 0.36. When the formula gives 0 or less (n ≥ 20), the width
        // falls back to 0.4 and groups grow past one unit.
        val dataSetCount = set.size
        if (longList.size > 12) {

            // 每组中柱状图间距(bar space)
            // 每组中柱状图宽度(bar width)
            val bar = 0.8f / dataSetCount - 0.04f
            if (bar > 0) {
                data.barWidth = bar
            } else {
                data.barWidth = 0.4f
            }
            // The first argument of groupBars is the starting x, so groups begin at 1.4 × bar
            // (0.504 for two sets), with 0.2 between groups and 0.04 between bars.
            val barSpace = bar * 1.4f
            chart.groupBars(barSpace, 0.2f, 0.04f)
        } else {

            // 每组中柱状图间距(bar space)
            // 每组中柱状图宽度(bar width)
            val bar = 0.5f / dataSetCount - 0.02f
            // For 12 or fewer points, bar = 0.5 / n − 0.02, and n × (bar + 0.02) + 0.5 = 1.0, so
            // groups again span one unit; two sets give bars of 0.23. The 0.4 fallback applies
            // from n = 25.
            if (bar > 0) {
                data.barWidth = bar
            } else {
                data.barWidth = 0.4f
            }
            // Groups begin at 2.2 × bar (0.506 for two sets), with 0.5 between groups and 0.02
            // between bars.
            val barSpace = bar * 2.2f
            chart.groupBars(barSpace, 0.5f, 0.02f)
        }

        // Zoom is capped at five times on each axis, as in the other setters.
        chart.viewPortHandler.setMaximumScaleX(5f)
        chart.viewPortHandler.setMaximumScaleY(5f)
        chart.invalidate()
    }

    /**
     * 多站柱状图
     */
    fun setMultBarChartForMore(
        chart: BarChart,
        listData: ArrayList<ArrayList<ChartDataBean>>,
        colorList: ArrayList<Int> = barLegendColors,
        unit: String = "kW",
        isLabelRotation: Boolean = true,
        showLegend: Boolean = false
    ) = ChartBarHelper.setMultBarChartForMore(chart, listData, colorList, unit, isLabelRotation, showLegend)

    /**
     * 设置饼状图
     */
    fun setPieChart(context: Context, pieChart: PieChart?) {
        // Configures a PieChart as a ring with no description, legend, entry labels or rotation.
        // Every call is null-safe, so a null chart is simply ignored. The percent flag is switched
        // on here and off again further down, and the later false value is the one in effect.
        pieChart?.setUsePercentValues(true)
        pieChart?.description?.isEnabled = false
        pieChart?.setExtraOffsets(2f, 2f, 2f, 2f)


        //设置PieChart 是否为空心
        pieChart?.isDrawHoleEnabled = true
        //设置中心空洞的颜色
        pieChart?.setHoleColor(Color.TRANSPARENT)

        // The hole radius is a percentage of the pie radius, so the visible ring is the outer 40%.
        pieChart?.holeRadius = 60f //中间空心的大小

        //无数据时不显示文字
        pieChart?.setNoDataText("")
        pieChart?.setUsePercentValues(false)

        //设置pieChart中心的文字 是否显示的
        pieChart?.setDrawCenterText(false)
        // A rotation of 270 degrees starts the first slice at the top.
        pieChart?.rotationAngle = 270f

        //设置饼状图是否可以旋转
        pieChart?.isRotationEnabled = false
        //触摸的时候是否高亮
        pieChart?.isHighlightPerTapEnabled = true

        // The legend is placed at the top right in a vertical column but is disabled below, so
        // these settings only matter if something enables it again.
        val mChartLegend = pieChart?.legend
        //设置图表 标签的 位置（上下）
        mChartLegend?.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        //设置图表 标签的 位置（左右）
        mChartLegend?.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        //设置排列方式（横排，竖排）
        mChartLegend?.orientation = Legend.LegendOrientation.VERTICAL

        //false则不绘制在图表内部
        mChartLegend?.setDrawInside(false)

        mChartLegend?.isEnabled = false

        //饼状图不显示标签文字
        pieChart?.setDrawEntryLabels(false)

        //设置扇形图Label字体的大小
        pieChart?.setEntryLabelTextSize(12f)
        // MyPieChartRenderer is installed only for a non-null chart, built from its animator and
        // viewport handler.
        if (pieChart != null) {
            pieChart.renderer = MyPieChartRenderer(
                pieChart, pieChart.animator,
                pieChart.viewPortHandler
            )
        }

    }

    /**
     * 设置饼状图数据
     * @param list
     */
    fun setPieChartData(
        context: Context,
        pieChart: PieChart,
        list: MutableList<PerData>
    ) {
        // An empty list is replaced by a new list holding one placeholder slice of value 1 in
        // text_color_black_dfe5ee, so an empty ring still draws.
        var list = list
        if (list.size < 1) {
            list = ArrayList()
            list.add(PerData(1f, "", ContextCompat.getColor(context, R.color.text_color_black_dfe5ee)))
        }
        //判断里面的占比是否为空
        var isZero = 0f
        // Sums the slice values. A total of 0 or less clears the list and inserts the placeholder
        // instead, and when the caller passed a non-empty list, that clear and add change the
        // caller's own list.
        for (index in list) {
            isZero += index.`val`
        }
        if (isZero <= 0f) { //代表数据为空
            list.clear()
            list.add(PerData(1f, "", ContextCompat.getColor(context, R.color.text_color_black_dfe5ee)))
        }
        val values = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()
        // Each entry keeps par as its label and beanData as its data, and colors receives two
        // values per entry: white, then the entry's own colour.
        for (index in list) {
            //构建数据
            values.add(PieEntry(index.`val`, index.par, index.beanData))
            colors.add(ContextCompat.getColor(context, R.color.white))
            colors.add(index.color)
        }

        //创建PieDataSet对象
        val dataSet = PieDataSet(values, "")
        //隐藏图标
        dataSet.setDrawIcons(false)

        //图标偏移
        dataSet.iconsOffset = MPPointF(0f, 40f)
        //选中态多出的长度
        dataSet.selectionShift = 5f
        dataSet.colors = colors
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)

        //创建PieData对象
        val data = PieData(dataSet)
        // Values are not drawn, so the text size and the outside-slice position only matter if
        // value drawing is turned back on.
        data.setDrawValues(false)
        //设置饼状图中的数据的大小
        data.setValueTextSize(12f)

        //设置PieChart
        pieChart.data = data


        // undo all highlights
        pieChart.highlightValues(null)

        //更新PieChart
        pieChart.invalidate()
        //设置展现的时候的动画效果
        pieChart.animateY(500, Easing.EaseInOutQuad)

    }
}
