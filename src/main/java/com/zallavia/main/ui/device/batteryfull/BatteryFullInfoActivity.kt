/*
 * Shows a battery's SOC history as a line chart, for the device id and code passed in the intent
 * extras. initView builds the chart and its legend inside the container. initData asks the view
 * model for the battery list and battery info, then registers one observer that routes each result
 * by its action string. Info results either show the empty image or convert the point data into
 * chart entries. List results collect the battery names.
 */
package com.zallavia.main.ui.device.batteryfull

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ViewUtils
import com.github.mikephil.charting.charts.LineChart
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.device.battery.BatteryAction
import com.zallavia.main.ui.device.battery.BatteryInfoBean
import com.zallavia.main.ui.device.battery.BatteryInfoListBean
import com.zallavia.main.ui.device.battery.BatteryVm
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.util.ClickUtil

class BatteryFullInfoActivity :AppVmActivity<BatteryVm>(){

    val ivBack : AppCompatImageView by lazy { findViewById(R.id.iv_back) } //返回按钮
    val llChartContainer : LinearLayout by lazy { findViewById(R.id.ll_battery_info_chart) } //图表
    val tvChartUnit : AppCompatTextView by lazy { findViewById(R.id.tv_battery_info_chart_unit) } //图表单位
    val ivChartEmpty : AppCompatImageView by lazy { findViewById(R.id.iv_chart_empty) } //无数据图表

    /**
     * Falls back to 0 when the extra is absent.
     */
    val mDeviceId by lazy { intent.getLongExtra("deviceId",0) }
    /**
     * Sent to getBatteryInfo as a string.
     */
    val code by lazy { intent.getIntExtra("code",0) }

    var lineChart : LineChart? = null
    var mBatteryList = ArrayList<BatteryInfoListBean>()
    /**
     * Filled with one name per battery each time a list result arrives.
     */
    var mBatteryStringList = ArrayList<String>()

    var allClArray : ArrayList<ConstraintLayout> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_full_info
    }

    override fun initView() {
        // The chart is created in code and added to the container, not inflated from the layout.
        lineChart =  LineChart(context)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        params.marginStart = 20
        params.leftMargin = 20
        params.marginEnd = 20
        lineChart?.layoutParams = params
        // Height 0 with weight 1 lets the chart take all the height the legend row added below it
        // does not use.
        llChartContainer?.addView(lineChart!!,LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1f))
        // Sets the chart's label to SOC and its unit to %.
        ChartHelper.loadLineChart(mContext,lineChart!!,"SOC","%")
        //加载图表底部备注
        val bottomChartNoteBinding = ViewUtils.layoutId2View(R.layout.layout_chart_bottom_note)
        val vNote = bottomChartNoteBinding.findViewById<View>(R.id.v_chart_icon)
        val tvNote = bottomChartNoteBinding.findViewById<AppCompatTextView>(R.id.tv_chart_note)
        vNote.setBackgroundResource(R.drawable.icon_chart_note_green_round)
        tvNote.text = getString(R.string.SOC)
        llChartContainer?.addView(bottomChartNoteBinding,LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        initListener()
    }
    private fun initListener() {
        // Debounced, so quick repeated taps on the back button do not call finish more than once.
        ClickUtil.applySingleDebouncing(ivBack) { finish() }
    }

    override fun initData() {
        //获取电池列表
        mCurrentVM.getBatteryList(this,this,mDeviceId)
        //获取电池信息
        mCurrentVM.getBatteryInfo(lifecycleOwner,this,mDeviceId,code.toString())
        initObserver()
    }

    private fun initObserver(){
        // The type of msg depends on the action: a String for toasts, a BatteryInfoBean for info
        // success, and a list of BatteryInfoListBean for the list result.
        mCurrentVM.action.observe(this,DataObserver<BatteryAction>{
            when(it.action){
                "showToast" ->{
                    this.toast(it.msg as String)
                }
                "ACTION_GET_BATTERY_INFO_SUCCESS"->{
                    it.msg as BatteryInfoBean
                    // The chart is hidden and the empty image shown when socPoint is null or
                    // either axis list is null or empty.
                    if (it.msg.socPoint == null || it.msg.socPoint?.xAxisData == null || it.msg.socPoint?.yAxisData == null || it.msg.socPoint?.xAxisData!!.isEmpty() || it.msg.socPoint?.yAxisData!!.isEmpty() ){
                        lineChart?.visibility = View.GONE
                        ivChartEmpty?.visibility = View.VISIBLE
                    }else{
                        lineChart?.visibility = View.VISIBLE
                        ivChartEmpty?.visibility = View.GONE
                        if (it.msg.socPoint != null ){
                            ChartHelper.setLineData(mContext, lineChart!!,changeChartList(it.msg.socPoint!!),"",true,true)
                        }
                    }
                }
                "ACTION_GET_BATTERY_INFO_FAIL"->{
                    // On failure only the chart is hidden; the empty image keeps its current
                    // visibility.
                    lineChart?.visibility = View.GONE
                }
                "ACTION_GET_BATTERY_LIST"->{
                    it.msg as ArrayList<BatteryInfoListBean>
                    mBatteryList = it.msg
                    //拿到电池列表后，收集电池名
                    for(batteryInfoListBean in mBatteryList){
                        mBatteryStringList.add(batteryInfoListBean.name!!)
                    }
                }
            }
        })
    }

    //数据转换
    fun changeChartList(socPoint: BatteryInfoBean.SocPointBean):ArrayList<ChartDataBean>{
        // Builds one entry per x value holding its time, then sets values by matching index. For
        // example, x = [t1, t2, t3] and y = [40, 50, 60] gives (t1, 40), (t2, 50), (t3, 60).
        val result :ArrayList<ChartDataBean> = arrayListOf()
        socPoint.xAxisData?.let { xAxisData ->
            for (time in xAxisData){
                val bean = ChartDataBean()
                bean.time = time
                result.add(bean)
            }
        }
        // y must not have more entries than x, since result[index] goes out of bounds past the
        // last x entry. If y is shorter, the trailing entries keep their default value.
        socPoint.yAxisData?.let { yAxisData ->
            for ((index, value) in yAxisData.withIndex()) {
                result[index].value = value
            }
        }
        return result
    }
}
