/*
 * Inflates a summary layout with a total count, an optional pie chart and four fixed status rows,
 * and fills them from a list of items. The init block binds every child view once and styles the
 * chart if the layout has one. setItems then maps items by position onto the rows, hides rows that
 * have no item, and rebuilds the chart data from the same list. The total title and count are set
 * on their own and do not depend on setItems.
 */
package com.zallavia.main.ui.home.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import com.flyco.roundview.RoundTextView
import com.github.mikephil.charting.charts.PieChart
import com.hjq.demo.R
import com.zallavia.main.ui.home.alarm.AlarmChartHelper
import com.zallavia.main.ui.home.alarm.PerData

/**
 * 电站状态数据汇总（多列）自定义布局。
 * - 默认展示 4 列：正常/异常/离线/未联网
 * - 支持运行时设置每列：名称、数量、百分比、颜色
 */
class StationSummaryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Input for one column. number is free text that is parsed for the chart, percent is shown
     * with a percent sign added, and color tints the row's dot, number, percent and bottom line.
     */
    data class StationItem(
        val name: String,
        val number: String,
        val percent: String,
        @ColorInt val color: Int
    )

    /**
     * Holds one row's container and its five child views, so setItems can handle all four rows the
     * same way.
     */
    private data class Row(
        val container: ConstraintLayout,
        val spot: RoundTextView,
        val title: TextView,
        val number: TextView,
        val line: View,
        val progress: TextView
    )

    private val tvTotalCount: TextView
    private val tvTotalCountTitle: TextView
    private val rlNormal: ConstraintLayout
    private val rlAbnormal: ConstraintLayout
    private val rlOffline: ConstraintLayout
    private val rlNoDevic: ConstraintLayout

    private val tvNormalSpot: RoundTextView
    private val tvNormalTitle: TextView
    private val tvNormal: TextView
    private val tvNormalLine: View
    private val tvNormalProgress: TextView

    private val tvAbnormalSpot: RoundTextView
    private val tvAbnormalTitle: TextView
    private val tvAbnormal: TextView
    private val tvAbnormalLine: View
    private val tvAbnormalProgress: TextView

    private val tvOfflineSpot: RoundTextView
    private val tvOfflineTitle: TextView
    private val tvOffline: TextView
    private val tvOfflineLine: View
    private val tvOfflineProgress: TextView

    private val tvNoDevicSpot: RoundTextView
    private val tvNoDevicTitle: TextView
    private val tvNoDevic: TextView
    private val tvNoDevicLine: View
    private val tvNoDevicProgress: TextView

    init {
        // Attaching to this view makes the inflated views its children, so every findViewById
        // below must run after this call to find them.
        LayoutInflater.from(context).inflate(R.layout.layout_summary, this, true)
        tvTotalCount = findViewById(R.id.tvTotalCount)
        tvTotalCountTitle = findViewById(R.id.tvTotalCountTitle)
        // The chart is looked up as nullable and not kept in a field, so a layout without it still
        // works; setItems looks it up again.
        val piechartStation: PieChart? = findViewById(R.id.piechartStation)
        if (piechartStation != null) {
            AlarmChartHelper.setPieChartStyle(context, piechartStation)
        }
        rlNormal = findViewById(R.id.rlNormal)
        rlAbnormal = findViewById(R.id.rlAbnormal)
        rlOffline = findViewById(R.id.rlOffline)
        rlNoDevic = findViewById(R.id.rlNoDevic)

        tvNormalSpot = findViewById(R.id.tvNormalSpot)
        tvNormalTitle = findViewById(R.id.tvNormalTitle)
        tvNormal = findViewById(R.id.tvNormal)
        tvNormalLine = findViewById(R.id.tvNormalLine)
        tvNormalProgress = findViewById(R.id.tvNormalProgress)

        tvAbnormalSpot = findViewById(R.id.tvAbnormalSpot)
        tvAbnormalTitle = findViewById(R.id.tvAbnormalTitle)
        tvAbnormal = findViewById(R.id.tvAbnormal)
        tvAbnormalLine = findViewById(R.id.tvAbnormalLine)
        tvAbnormalProgress = findViewById(R.id.tvAbnormalProgress)

        tvOfflineSpot = findViewById(R.id.tvOfflineSpot)
        tvOfflineTitle = findViewById(R.id.tvOfflineTitle)
        tvOffline = findViewById(R.id.tvOffline)
        tvOfflineLine = findViewById(R.id.tvOfflineLine)
        tvOfflineProgress = findViewById(R.id.tvOfflineProgress)

        tvNoDevicSpot = findViewById(R.id.tvNoDevicSpot)
        tvNoDevicTitle = findViewById(R.id.tvNoDevicTitle)
        tvNoDevic = findViewById(R.id.tvNoDevic)
        tvNoDevicLine = findViewById(R.id.tvNoDevicLine)
        tvNoDevicProgress = findViewById(R.id.tvNoDevicProgress)
    }

    /** 设置顶部汇总标题（如 电站总数量 / 总数量 等） */
    fun setTotalCountTitle(text: CharSequence) { tvTotalCountTitle.text = text }

    /** 设置顶部中央汇总数量 */
    fun setTotalCount(number: CharSequence) { tvTotalCount.text = number }
    /**
     * Formats with toString, so the number is shown without grouping separators.
     */
    fun setTotalCount(number: Int) { tvTotalCount.text = number.toString() }

    fun setItems(items: List<StationItem>) {
        // 准备行容器（按固定顺序）
        val rows = listOf(
            Row(rlNormal, tvNormalSpot, tvNormalTitle, tvNormal, tvNormalLine, tvNormalProgress),
            Row(rlAbnormal, tvAbnormalSpot, tvAbnormalTitle, tvAbnormal, tvAbnormalLine, tvAbnormalProgress),
            Row(rlOffline, tvOfflineSpot, tvOfflineTitle, tvOffline, tvOfflineLine, tvOfflineProgress),
            Row(rlNoDevic, tvNoDevicSpot, tvNoDevicTitle, tvNoDevic, tvNoDevicLine, tvNoDevicProgress)
        )
        // Rows match items by index. With 3 items, the normal, abnormal and offline rows show
        // items 0 to 2 and the no-device row is GONE. Items past the fourth get no row but are
        // still added to the pie chart.
        rows.forEachIndexed { idx, row ->
            if (idx < items.size) {
                val data = items[idx]
                // Set back to VISIBLE because an earlier call with fewer items may have hidden
                // this row.
                row.container.visibility = VISIBLE
                row.title.text = data.name
                row.number.text = data.number
                // Shown exactly as given with a percent sign added; for example "12.5" becomes
                // "12.5%". The chart does not use this value.
                row.progress.text = "${data.percent}%"

                // dot 颜色
                try {
                    // Sets the dot color through the round view's delegate. If that throws, the
                    // view's own background color is set instead.
                    row.spot.delegate.setBackgroundColor(data.color)
                } catch (_: Exception) {
                    row.spot.setBackgroundColor(data.color)
                }
                // 文本颜色
                row.number.setTextColor(data.color)
                row.progress.setTextColor(data.color)
                // 底部进度条颜色
                row.line.setBackgroundColor(data.color)
            } else {
                // 超出可见数量的隐藏列
                row.container.visibility = GONE
            }
        }

        // 刷新饼图：使用 {数量, 名称, 颜色}
        val piechartStation: PieChart? = findViewById(R.id.piechartStation)
        if (piechartStation != null) {
            // Built from every item in the list, not only the four shown rows. Each entry holds
            // the parsed number, the name, the color and the item itself.
            val dataList = ArrayList<PerData>()
            items.forEach { item ->
                val numVal = parseNumber(item.number)
                dataList.add(PerData(numVal, item.name.toString(), item.color, item))
            }
            // Style is applied again on each call, before the new data is set.
            AlarmChartHelper.setPieChartStyle(context, piechartStation)
            AlarmChartHelper.setPieChartData(context, piechartStation, dataList, true)
        }
    }

    /**
     * Removes every character except digits, dots and minus signs, then parses what is left. For
     * example, "1,234" becomes "1234", which gives 1234f.
     */
    private fun parseNumber(raw: String): Float {
        // 去除非数字与点号等字符，兼容千分位或文本
        val cleaned = raw.replace(Regex("[^0-9.-]"), "")
        // Text with no digits, or a leftover string like "1.2.3" or "5-3", does not parse and
        // gives 0f.
        return cleaned.toFloatOrNull() ?: 0f
    }
}
