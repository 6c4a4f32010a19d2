/*
 * Shows the waveform of one fault record, taken from the launching intent, and plots its samples
 * on a line chart as the view model delivers them. initData reads the record and wires observers
 * for the wait dialog, progress, counts and wave packets, then asks the view model for the counts.
 * Each wave packet is appended through setData, and onResume redraws everything from the view
 * model's cached totalWaveData when the chart holds fewer points. Picking a channel from the
 * right-title menu clears the chart and passes a 1-based channel number to the view model. Back
 * and left-title clicks call exit on the view model.
 */
package com.zallavia.local.ui.faultrecord.detail

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ResourceUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.utils.MPPointF
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.faultrecord.bean.FaultRecordItemBean
import com.zallavia.local.ui.faultrecord.detail.module.FaultRecordDetailVm
import com.zallavia.main.ui.station.chart.ChartMarkerView
import timber.log.Timber

@Route(path = RouteMrg.FAULT_RECORD_DETAIL)
class FaultRecordDetailActivity : LocalVmActivity<FaultRecordDetailVm>() {

    /**
     * Record read from the intent's "data" extra; if it stays null, initData finishes the
     * activity.
     */
    var item: FaultRecordItemBean? = null
    /**
     * Lazy lookups resolve the views once, on first access after the layout is set, so they must
     * not be touched before initView.
     */
    val chart by lazy { findViewById<LineChart>(R.id.chart) }
    val tvUnit by lazy { findViewById<TextView>(R.id.tvUnit) }

    override fun getLayoutId(): Int {
        return R.layout.activity_local_fault_record_detail
    }

    override fun initView() {
        // The unit label is fixed to volts, matching the "V" suffix given to the marker.
        tvUnit?.text = "${getString(R.string.图表_单位)}:V"
        val layoutParams = chart?.layoutParams
        if (chart != null && layoutParams is RelativeLayout.LayoutParams) {
            // The chart is indented by the status bar height, but only when its parent is a
            // RelativeLayout.
            layoutParams.leftMargin = BarUtils.getStatusBarHeight()
        }
        initLineChart()
    }

    /**
     * 初始化图表
     */
    private fun initLineChart() {

        // no description text
        chart?.setScaleYEnabled(false)
        chart?.description?.isEnabled = false
        chart?.setTouchEnabled(true)
        chart?.setDragEnabled(true)
        chart?.setScaleEnabled(true)
        chart?.setPinchZoom(false)
        chart?.setDrawGridBackground(false)

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        val mv = ChartMarkerView(this, "", R.drawable.circle_gradient_blue,"V")
        // Shifts the marker right by one seventh of its width.
        mv.setOffset(MPPointF(mv.width.toFloat() / 7, 0F))
        mv.chartView = chart // For bounds control
        mv.custom = true
        mv.isShowX = true
        chart?.marker = mv // Set the marker to the chart

        val xl = chart?.xAxis
        xl?.position = XAxis.XAxisPosition.BOTTOM
        xl?.axisMinimum = 0f
        xl?.setDrawGridLines(false)
        // The x axis draws no labels or line; x values are just running sample indices.
        xl?.setDrawLabels(false)
        xl?.setDrawAxisLine(false)

        val leftAxis: YAxis? = chart?.axisLeft
        leftAxis?.setDrawGridLines(false)
        leftAxis?.setDrawZeroLine(false)

        // Asks for six left-axis labels without forcing exact spacing.
        leftAxis?.setLabelCount(6,false)

        leftAxis?.setTextColor(ContextCompat.getColor(this,R.color.kh_primary_color_blue_1478b0))
        leftAxis?.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis?.setAxisLineColor(ContextCompat.getColor(this,R.color.kh_primary_color_blue_1478b0))

        val rightAxis: YAxis? = chart?.axisRight
        rightAxis?.setDrawGridLines(false)
        rightAxis?.setDrawZeroLine(false)
        rightAxis?.setDrawLabels(false)
        rightAxis?.setDrawAxisLine(false)

        val l: Legend? = chart?.legend
        l?.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        l?.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l?.orientation = Legend.LegendOrientation.HORIZONTAL
        l?.setDrawInside(false)
        // NONE hides the legend symbol; the data set also has a null label.
        l?.form = Legend.LegendForm.NONE
        l?.formSize = 9f
        l?.textSize = 11f
        l?.xEntrySpace = 4f

        chart?.setNoDataText("") //无数据时提示语不显示
        // Zooming stops once 10 x units remain visible.
        chart?.setVisibleXRangeMinimum(10F) //最少显示10个点
    }

    override fun onResume() {
        super.onResume()
        checkChart()
    }

    /**
     * Redraws from the cache when it holds more points than the chart. For example, with 3000
     * cached and 1200 drawn, setData runs with isMore true and the whole cache is plotted again
     * from x = 0.
     */
    private fun checkChart(){
        val totalWaveDataSize = mCurrentVM.totalWaveData.size
        val chartDataCount = chart?.data?.entryCount ?: 0
        Timber.tag("FaultRecord").d("checkChart,缓存总个数：$totalWaveDataSize;图表绘制个数：$chartDataCount")
        //数据量正确，画图
        if (totalWaveDataSize > 0 && totalWaveDataSize > chartDataCount){
            //画图
            setData(mCurrentVM.totalWaveData,true)
        }
    }

    /**
     * 画图
     *
     * @param dataList
     * @param isMore
     */
    private fun setData(dataList: List<Int>, isMore: Boolean = false) {

        // isMore swaps in a fresh LineData, so the earlier points are dropped rather than
        // duplicated.
        var data = chart!!.data
        if (data == null || isMore) {
            data = LineData()
            data.setValueTextSize(9f)
            data.setDrawValues(false)
            chart!!.data = data
        }

        // set data
        val set1 = data.getDataSetByIndex(0) as? LineDataSet
        // After a new set is created, set1 stays null, so the x index below starts at 0.
        if (set1 == null) {
            //创建数据
            data.addDataSet(createDataSet(null))
        }
        //缓存时设置为true,然后画图
        val count = mCurrentVM.counts.value?.samplingCount ?: 0
        // New points continue from the existing count, and points at or beyond samplingCount are
        // dropped. For example, with 900 existing points, a 200-point packet and a samplingCount
        // of 1000, x runs from 900 to 1099 but only 900 to 999 are added. While the counts are
        // unknown, count is 0 and nothing is added.
        val dataSetEntryCount = set1?.entryCount ?: 0
        for (index in 0 until dataList.size) {
            //开始画图
            val yEntryValue = dataList[index].toFloat()
            val xEntryValue = dataSetEntryCount.toFloat() + index
            if (count > 0 && xEntryValue < count) {
                data.addEntry(Entry(xEntryValue, yEntryValue), 0)
            }
        }
        //刷新数据
        data.notifyDataChanged()
        // let the chart know it's data has changed
        chart!!.notifyDataSetChanged()
        // this automatically refreshes the chart (calls
        // invalidate())
        chart!!.moveViewToX(data.entryCount.toFloat())
    }

    /**
     * Builds the single styled linear set: no circles, no fill and no value labels.
     */
    private fun createDataSet(values: ArrayList<Entry>?): LineDataSet {
        val set1: LineDataSet
        set1 = LineDataSet(null, null)
        set1.cubicIntensity = 0.2f
        set1.setDrawFilled(false)
        set1.setDrawCircles(false)
        set1.lineWidth = 1.8f
        set1.circleRadius = 4f
        set1.setCircleColor(ContextCompat.getColor(this,R.color.chart_color_blue_5687f5))
        set1.highLightColor = Color.rgb(244, 117, 117)
        set1.color = ContextCompat.getColor(this,R.color.chart_color_blue_5687f5)
        set1.fillDrawable = ResourceUtils.getDrawable(R.drawable.fade_blue)
        set1.fillAlpha = 100
        set1.setDrawHorizontalHighlightIndicator(false)
        // If filling is turned on, the area is drawn down to the left axis minimum.
        set1.fillFormatter = IFillFormatter { _, _ -> chart!!.axisLeft.axisMinimum }
        set1.setDrawValues(false)
        set1.mode = LineDataSet.Mode.LINEAR


        return set1
    }

    public override fun initData() {
        // The record arrives as a Serializable extra under "data"; any other type leaves item
        // null.
        if (intent.hasExtra("data")){
            if (intent.getSerializableExtra("data") != null){
                item = intent.getSerializableExtra("data") as? FaultRecordItemBean
            }
        }
        // Finishing before the observers are registered means no request is made without a record.
        if (item == null){
            finish()
            return
        }
        title = item?.time.toString()
        // The view model drives the wait dialog by action string; unknown actions are ignored.
        mCurrentVM.mAction.observe(this){
            when(it.action){
                "showWaitingDialog" ->{
                    showDialog(it.message as? String)//设置dialog的消息提示
                }
                "dismissWaitingDialog" ->{
                    hideDialog()
                }
            }
        }

        mCurrentVM.countProgress.observe(this) {
            // Writes the percentage into the open wait dialog's message view; this does nothing
            // when no dialog is shown.
            val layout = dialog?.contentView
            val textView = layout?.findViewById<TextView>(R.id.tv_wait_message)
            textView?.text = "${getString(R.string.公共_数据获取中)} ${it} %"
        }
        mCurrentVM.counts.observe(this){
            // A null count result means the request failed.
            if(it == null){//获取数据失败
                toast(R.string.通信异常)
            }else{//获取到数据
                title = it.faultAddressTitle
                // The channel label defaults to 1 when the view model has not set one.
                val channel = mCurrentVM.counts.value?.channel ?: 1
                if (it.channelCount > 0){
                    setRightTitle("${getString(R.string.故障录波_通道)} $channel/${it.channelCount}")
                    setRightIcon(R.drawable.icon_more_black)
                } else {
                    // With no channels, no menu icon is shown, and errorTip is toasted only if it
                    // is not empty.
                    if (!TextUtils.isEmpty(it.errorTip)){
                        toast(it.errorTip)
                    }
                }
            }
        }

        mCurrentVM.waveData.observe(this){
            if (it.packageData.isNotEmpty()){
                val samplingCount = mCurrentVM.counts.value?.samplingCount ?: 1
                // Progress is package_number * 5000 / samplingCount, with a samplingCount of 0
                // treated as 1. For example, package 4 of a 1000-point recording gives 20.
                var progress = it.package_number * 5000 / if(samplingCount != 0){samplingCount}else{1}
                // If that rounds to 0, progress falls back to the packet size. For example, 30
                // samples out of 1000 gives 3.
                if (progress == 0 && it.packageData.size > 0){
                    progress = (it.packageData.size * 100) / if(samplingCount != 0){samplingCount}else{1}
                }
                // The shown value is capped at 100.
                val value = if (progress <= 100){
                    progress
                }else{
                    100
                }
                setLeftTitle("${item?.time} ${value}%")
                // Packets are appended (isMore false), extending the existing line.
                setData(it.packageData,false)
            }
        }
        //获取波形总点数
        mCurrentVM.initData()
        // item is non-null here because a null record finished the activity above; initData runs
        // before the count request.
        mCurrentVM.requestCountData(item!!)
    }


    override fun dealLocalInfo(event: LocalEventBean) {
        super.dealLocalInfo(event)
        // Local events are ignored when the chart view cannot be found.
        if (chart == null){
            return
        }
        mCurrentVM.dealLocalInfo(event)
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // exit runs after the default back handling.
        mCurrentVM.exit()
    }

    override fun onLeftClick(view: View) {
        super.onLeftClick(view)
        mCurrentVM.exit()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        showChannelCountDialog()
    }

    /**
     * 选择通道
     */
    private fun showChannelCountDialog(){
        // Lists one entry per channel, numbered from 1; if the counts are missing, it falls back
        // to a single channel.
        val channelCount = mCurrentVM.counts.value?.channelCount ?: 1
        val dataList = ArrayList<String>()
        for (value in 1..channelCount){
            dataList.add("${getString(R.string.故障录波_通道)} $value")
        }
        MenuDialog.Builder(this)
            .setGravity(Gravity.CENTER)
            .setList(dataList)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(
                    dialog: BaseDialog?,
                    position: Int,
                    data: String
                ) {
                    // The right title shows the chosen channel over the total.
                    setRightTitle("$data/$channelCount")
                    // Resets the title to the record time at 0% for the new channel's download.
                    title = "${item?.time} 0%"
                    if(chart != null){
                        // undo all highlights
                        chart!!.highlightValues(null)
                        // remove all data
                        if (!chart!!.isEmpty) {
                            // Clears only when the chart has points, so the new channel's packets
                            // start from x = 0.
                            chart!!.clearValues()
                        }
                    }
                    // The menu position is 0-based, while channels are numbered from 1.
                    mCurrentVM.changeChannel(position + 1)
                }

                override fun onCancel(dialog: BaseDialog?) {

                }
            })
            .show()
    }
}
