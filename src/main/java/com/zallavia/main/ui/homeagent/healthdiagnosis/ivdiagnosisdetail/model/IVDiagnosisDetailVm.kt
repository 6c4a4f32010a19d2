/*
 * Loads one IV scan task by id and publishes the task and its pie-chart slices as observable live
 * data. getIvScanTaskInfo posts startWaiting, sends the request, and posts stopWaiting when the
 * reply arrives. A code of 0 stores the task and passes its normal and abnormal counts to
 * dealPieDatas. An error code or a failed request shows a toast and clears both the task and the
 * slices. setPieChart draws a slice list through ChartHelper and attaches a selection listener.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail.model

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ActivityUtils
import com.github.mikephil.charting.charts.PieChart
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
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.api.GetIvScanTaskInfo
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail.IvTaskBean
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.station.chart.ChartHelper
import java.util.ArrayList

class IVDiagnosisDetailVm: BaseVM() {

    /** 页面动作，UI观察本对象变化，处理弹窗、切换页面等动作 */
    val action = BaseLiveData<HomeAgentAction>()
    /**
     * Holds the last loaded task; set to null after an error reply or a failed request so
     * observers drop stale content.
     */
    val taskBean=BaseLiveData<IvTaskBean>()
    /**
     * Slices for the pie chart, built by dealPieDatas; null after errors, and an empty list when
     * both counts are missing or not above zero.
     */
    val pieChartDatas=BaseLiveData<List<PerData>>()
    /**
     * Results reach the UI only through action, taskBean and pieChartDatas; context is used only
     * to read the retry message, and taskId is sent as is, even if null.
     */
    fun getIvScanTaskInfo(lifecycle: LifecycleOwner, context: Context, taskId:String?) {
        action.value = HomeAgentAction("startWaiting", "")
        EasyHttp.post(lifecycle).api(
            GetIvScanTaskInfo().apply {
                this.taskId=taskId
            }
        )
            .request(object : OnHttpListener<BaseResponse<IvTaskBean>> {
                override fun onSucceed(result: BaseResponse<IvTaskBean>?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    // A null body only ends waiting; the previous task and slices are kept.
                    if (result == null) {
                        return
                    }
                    if (result.code == 0) {
                        taskBean.value=result.data
                        dealPieDatas(result.data?.normal,result.data?.abnormal)
                    } else {
                        // The server message is preferred, with the generic retry text as the
                        // fallback.
                        if (result.message != null) {
                            action.value =
                                HomeAgentAction("showToast", result.message!!)
                        } else {
                            action.value = HomeAgentAction(
                                "showToast",
                                context.resources.getString(R.string.网络提示_请稍后重试)
                            )
                        }
                        taskBean.value = null
                        pieChartDatas.value=null
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    // A TokenException only stops waiting: no toast is shown and the current task
                    // and slices stay unchanged.
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                    taskBean.value = null
                    pieChartDatas.value=null
                }
            })
    }

    /**
     * Turns the count strings into at most two slices, green for normal first and then red for
     * abnormal, skipping any count that is null or not above zero. For example, normal "8" and
     * abnormal "0" give one green slice of 8f labelled "8", and two nulls give an empty list.
     * Colours are resolved against the top activity.
     */
    fun dealPieDatas(normal: String?, abnormal:String?) {
        val perList = ArrayList<PerData>()
        if ((normal?.toInt()?:0)>0) {
            perList.add(
                PerData(
                    normal!!.toFloat(), "$normal", ContextCompat.getColor(
                    ActivityUtils.getTopActivity(), R.color.kh_sub_color_green_38dab8
                ),
                    PointUIType.YX_ALARM_INSIDE
                )
            )
        }
        if ((abnormal?.toInt()?:0)>0) {
            perList.add(
                PerData(
                    abnormal!!.toFloat(), "$abnormal", ContextCompat.getColor(
                    ActivityUtils.getTopActivity(), R.color.kh_sub_color_red_f46262
                ),
                    PointUIType.YX_ALARM_INSIDE
                )
            )
        }
        // The list is published even when it is empty.
        pieChartDatas.value=perList
    }

    /**
     * pieChart must be non-null; the chart is filled first, and then a PieSelectListener wrapping
     * listener is attached.
     */
    fun setPieChart(context: Context, pieChart: PieChart?, list: List<PerData>, anim: Boolean, listener: AlarmVm.OnPieSelectListener?) {
        ChartHelper.setPieChartData(context, pieChart!!, list as MutableList<PerData>)
        pieChart.setOnChartValueSelectedListener(PieSelectListener(listener))
    }
}
