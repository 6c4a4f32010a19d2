/*
 * Fetches the deviation rate analysis for a station and date, writes percentage text into the
 * returned deviation statistics, and publishes the result and pie slices through LiveData.
 * requestInefficiencyData drives the flow. A response with code 0 sets analysisResult and then
 * calls dealPieDatas, which posts pieChartDatas. Other failures clear both values and post a toast
 * through action. setPieChart binds a slice list to a chart and forwards slice taps to an AlarmVm
 * listener.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.model

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ActivityUtils
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.GetDeviationRateAnalysis
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.DeviationStatistic
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.InefficiencyAnalysisResult
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.station.chart.ChartHelper

class InefficiencyAnalysisResultVm : BaseVM() {

    /**
     * Slice list for the pie chart; it is an empty list when the statistics are absent and null
     * after an error.
     */
    val pieChartDatas = BaseLiveData<List<PerData>?>()
    /**
     * One-shot UI commands; this class only posts showToast with a message string.
     */
    val action = BaseLiveData<HomeAgentAction>()
    /**
     * Latest analysis payload; it is null when the server sent no data or the request failed.
     */
    val analysisResult = BaseLiveData<InefficiencyAnalysisResult?>()

    fun requestInefficiencyData(
        context: Context,
        lifecycle: LifecycleOwner,
        selectStationId: Long?,
        dateTime: String?
    ) {

        EasyHttp
            .post(lifecycle)
            .api(GetDeviationRateAnalysis()
                .apply {
                    // Each parameter is copied only when it is non-null, so a null station id or
                    // date leaves the request's empty-string default; the station id is sent as
                    // its decimal string.
                    selectStationId?.let {
                        this.stationId=it.toString()
                    }
                    dateTime?.let {
                        this.targetTime=it
                    }
                })
            .request(object : OnHttpListener<BaseResponse<InefficiencyAnalysisResult?>> {

                // A null response is ignored entirely and leaves both LiveData values unchanged.
                override fun onSucceed(result: BaseResponse<InefficiencyAnalysisResult?>?) {
                    result?.let { res ->
                        if (res.code == 0) {
                            // Null counts become 0 before the percentages are computed; the array
                            // order excellent, rectified, poor, ordinary, good must match indices
                            // 0 to 4 read below, or the descriptions land on the wrong category.
                            res.data?.deviationStatistics?.let { st->

                                val percents = NumberUtil.getPercentValue(intArrayOf(st.excellent?:0,st.rectified?:0,st.poor?:0,st.ordinary?:0,st.good?:0))
                                // Each percent is turned into text and passed through
                                // parseDoubleScale with scale 1 into the matching Desc field,
                                // which changes the statistic in place before it is published.
                                st.excellentDesc = NumberUtil.parseDoubleScale(percents[0].toString(), 1, false)
                                st.rectifiedDesc = NumberUtil.parseDoubleScale(percents[1].toString(), 1, false)
                                st.poorDesc = NumberUtil.parseDoubleScale(percents[2].toString(), 1, false)
                                st.ordinaryDesc = NumberUtil.parseDoubleScale(percents[3].toString(), 1, false)
                                st.goodDesc = NumberUtil.parseDoubleScale(percents[4].toString(), 1, false)

                            }
                        // The data is published only after the Desc fields are filled, so
                        // observers see the percentages.
                        analysisResult.value = res.data
                        dealPieDatas(res.data?.deviationStatistics)
                    }else{
                            //处理报错
                        res.message?.let {
                            // A server message takes priority; the generic retry string is used
                            // only when message is null, so exactly one toast is posted.
                            action.value = HomeAgentAction("showToast", it)
                        }
                        if (res.message == null) {
                            action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }
                        // Both values are cleared so that data from an earlier request is not
                        // kept.
                        analysisResult.value = null
                        pieChartDatas.value = null
                        }
            }
            }

                override fun onFail(e: Exception?) {
                    // Token failures return before any toast or clearing, so the previous result
                    // and slices stay as they were.
                    if (e is TokenException) {
                        return
                    }
                    // 清空内容
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))

                    // Other failures reset the data the same way as a non-zero response code.
                    analysisResult.value = null
                    pieChartDatas.value = null
                }
            })
    }



    /**
     * Builds slices only for categories with a count above zero, in the order excellent, good,
     * ordinary, poor, rectified. This differs from the percentage order. For example, excellent 3,
     * good 0, poor 2 and the rest null give two slices: value 3 labelled "3" and value 2 labelled
     * "2". A null statistic posts an empty list.
     */
    fun dealPieDatas(deviationStatistics: DeviationStatistic?) {
        val list = ArrayList<PerData>()
        deviationStatistics?.let { stat->
            //优秀
            if ((stat.excellent?:0)>0){
                // Colours are resolved against ActivityUtils.getTopActivity() rather than a passed
                // Context, and every slice uses the same PointUIType.
                list.add(PerData(stat.excellent?:0,
                    stat.excellent.toString(),
                    ContextCompat.getColor(ActivityUtils.getTopActivity(), R.color.kh_sub_color_green_38dab8),
                    PointUIType.YX_ALARM_INSIDE))

            }
            //正好
            if ((stat.good?:0)>0){
                list.add(PerData(stat.good?:0,
                    stat.good.toString(),
                    ContextCompat.getColor(ActivityUtils.getTopActivity(), R.color.kh_primary_color_blue_40a4d6),
                    PointUIType.YX_ALARM_INSIDE))

            }
            //一般
            if ((stat.ordinary?:0)>0){
                list.add(PerData(stat.ordinary?:0,
                    stat.ordinary.toString(),
                    ContextCompat.getColor(ActivityUtils.getTopActivity(), R.color.kh_primary_color_blue_1478b0),
                    PointUIType.YX_ALARM_INSIDE))

            }
            //偏差
            if ((stat.poor?:0)>0){
                list.add(PerData(stat.poor?:0,
                    stat.poor.toString(),
                    ContextCompat.getColor(ActivityUtils.getTopActivity(), R.color.kh_sub_color_yellow_f09660),
                    PointUIType.YX_ALARM_INSIDE))

            }
            //需修正
            if ((stat.rectified?:0)>0){
                list.add(PerData(stat.rectified?:0,
                    stat.rectified.toString(),
                    ContextCompat.getColor(ActivityUtils.getTopActivity(), R.color.kh_sub_color_red_f46262),
                    PointUIType.YX_ALARM_INSIDE))

            }
        }

        // 设置饼图数据
        pieChartDatas.value = list
    }

    /**
     * 设置饼图
     *
     * @param pieChart
     * @param list
     * @param anim
     */
    fun setPieChart(
        context: Context,
        pieChart: PieChart?,
        list: List<PerData>,
        anim: Boolean,
        listener: AlarmVm.OnPieSelectListener?
    ) {

        // 设置饼图数据
        ChartHelper.setPieChartData(context, pieChart!!, list as MutableList<PerData>)
        // 设置选择监听
        pieChart.setOnChartValueSelectedListener(
            object : OnChartValueSelectedListener {
                // Only entries whose data object is a String reach the listener; other selections
                // are dropped.
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    (e?.data as? String)?.let { listener?.onPieSelect(it) }
                }

                // A cleared selection is forwarded to the listener's no-selection callback.
                override fun onNothingSelected() {
                    listener?.onPieSelectNoSelect()
                }
            }
        )

    }

}
