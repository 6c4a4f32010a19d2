/*
 * Runs the dispersion analysis requests for the result and detail screens and reports through two
 * LiveData: action carries HomeAgentAction keys with payloads, and saveOcclusion carries a save
 * outcome. Requests that show a waiting dialog send startWaiting first and stopWaiting before
 * their outcome key, so observers close the dialog before acting on the result. Analysis status 0
 * is the exception and leaves the dialog open for polling. A TokenException ends with stopWaiting
 * only, without a toast. The chart helpers feed ChartHelper and then adjust the chart it built.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.model

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.LineDataSet
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisblocksetting.bean.BlockSettingResultBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.api.GetAnalysisForDispersionApi
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.api.SavePVConfigApi
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.bean.DispersionAnalysisResult
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.GetDeviceAnalysisApi
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.GetPVConfigApi
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail.model.PieSelectListener
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.station.bean.ChartDataBean
import com.zallavia.main.ui.station.chart.ChartHelper

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The string dispersion analysis: its state and result, a device's analysis by time point and its
 * PV (shading period) configuration. Screen events go out through action as HomeAgentAction keys;
 * saveOcclusion tells whether a PV configuration was saved.
 */
class DispersionRateAnalysisResultVm : BaseVM() {

    /**
     * Carries every screen event of this VM, keyed by the action string; msg holds the payload,
     * either a result object or toast text.
     */
    val action = BaseLiveData<HomeAgentAction>()
    /**
     * Becomes true after a save with code 0, and false after any other outcome.
     */
    val saveOcclusion = BaseLiveData<Boolean>()
    val pieChartDatas = BaseLiveData<List<PerData>?>()

    /**
     * The state decides the key: 0 → ACTION_GET_ANALYSIS_ING (the waiting dialog stays open while
     * the caller polls), 1 → ACTION_GET_ANALYSIS_SUCCESS with the result, 2 →
     * ACTION_GET_ANALYSIS_FAIL with the server's message, anything else → ACTION_GET_ANALYSIS_OTHER.
     */
    fun getAnalysisResult(context: Context, lifecycle: LifecycleOwner) {
        // Sent on every call, polls included, so each poll reopens the waiting dialog.
        action.value = HomeAgentAction("startWaiting", "")
        EasyHttp.post(lifecycle).api(GetAnalysisForDispersionApi())
            .request(object : OnHttpListener<BaseResponse<DispersionAnalysisResult>> {
                override fun onSucceed(result: BaseResponse<DispersionAnalysisResult>?) {
                    val data = result?.data
                    // A missing body, a non-zero code or missing data all count as an error. The
                    // dialog closes and the server's message, or a retry hint, is shown as a
                    // toast.
                    if (result == null || result.code != 0 || data == null) {
                        action.value = HomeAgentAction("stopWaiting", "")
                        action.value = HomeAgentAction(
                            "showToast",
                            result?.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                        return
                    }
                    // 0 计算中 1 已完成 2 失败 其他
                    when (data.status) {
                        0 -> action.value = HomeAgentAction("ACTION_GET_ANALYSIS_ING")
                        1 -> {
                            // stopWaiting goes first, so the screen has closed the dialog and
                            // stopped polling before it fills the list.
                            action.value = HomeAgentAction("stopWaiting", "")
                            action.value = HomeAgentAction("ACTION_GET_ANALYSIS_SUCCESS", data)
                        }
                        2 -> {
                            action.value = HomeAgentAction("stopWaiting", "")
                            // A failed analysis without its own message gets the generic
                            // diagnosis-failure text.
                            action.value = HomeAgentAction(
                                "ACTION_GET_ANALYSIS_FAIL",
                                data.message ?: context.resources.getString(R.string.健康诊断_诊断失败)
                            )
                        }
                        else -> {
                            action.value = HomeAgentAction("stopWaiting", "")
                            // Any other state, null included, means there is no analysis to show.
                            action.value = HomeAgentAction("ACTION_GET_ANALYSIS_OTHER")
                        }
                    }
                }

                // A transport failure always closes the dialog, and on the result screen this also
                // stops polling.
                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    // Token errors end here without a toast; the dialog has already been closed.
                    if (e is TokenException) return
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * A device's dispersion by time point, sent as ACTION_GET_DEVICE_ANALYSIS_SUCCESS.
     */
    fun getDeviceAnalysisResult(context: Context, lifecycle: LifecycleOwner, deviceId: String, date: String, pvConfigSign: String) {
        action.value = HomeAgentAction("startWaiting", "")
        EasyHttp.post(lifecycle).api(GetDeviceAnalysisApi().apply {
            // A non-numeric or empty id is sent as 0: "abc" becomes 0, "1024" becomes 1024.
            this.deviceId = deviceId.toLongOrNull() ?: 0
            this.date = date
            // An empty sign is not set, so the field keeps the value GetDeviceAnalysisApi starts
            // with.
            if (pvConfigSign.isNotEmpty()) this.pvConfigSign = pvConfigSign
        }).request(object : OnHttpListener<BaseResponse<DispersionAnalysisResult.DeviceAnalysisSituation>> {
            override fun onSucceed(result: BaseResponse<DispersionAnalysisResult.DeviceAnalysisSituation>?) {
                // The dialog is closed before either the success key or the toast.
                action.value = HomeAgentAction("stopWaiting", "")
                val data = result?.data
                if (result != null && result.code == 0 && data != null) {
                    action.value = HomeAgentAction("ACTION_GET_DEVICE_ANALYSIS_SUCCESS", data)
                } else {
                    action.value = HomeAgentAction(
                        "showToast",
                        result?.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
            }

            override fun onFail(e: Exception?) {
                action.value = HomeAgentAction("stopWaiting", "")
                if (e is TokenException) return
                action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /**
     * The device's PV shading periods on the date, sent as ACTION_GET_PV_CONFIG_SUCCESS.
     */
    fun getPvConfig(context: Context, lifecycle: LifecycleOwner, deviceId: String, date: String) {
        // No waiting dialog is shown here, so neither outcome sends stopWaiting; failures only
        // show a toast.
        EasyHttp.post(lifecycle).api(GetPVConfigApi().apply {
            // Uses the same id rule as getDeviceAnalysisResult: a non-numeric id becomes 0.
            this.deviceId = deviceId.toLongOrNull() ?: 0
            this.date = date
        }).request(object : OnHttpListener<BaseResponse<BlockSettingResultBean>> {
            override fun onSucceed(result: BaseResponse<BlockSettingResultBean>?) {
                val data = result?.data
                // Shares the action stream with the analysis keys, so observers tell the results
                // apart by key.
                if (result != null && result.code == 0 && data != null) {
                    action.value = HomeAgentAction("ACTION_GET_PV_CONFIG_SUCCESS", data)
                } else {
                    action.value = HomeAgentAction(
                        "showToast",
                        result?.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) return
                action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /**
     * Saves the PV shading periods given as the JSON body; saveOcclusion gets the outcome.
     */
    fun savePvConfig(lifecycle: LifecycleOwner, context: Context, json: String) {
        action.value = HomeAgentAction("startWaiting", "")
        EasyHttp.post(lifecycle).api(SavePVConfigApi())
            .body(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
            .request(object : OnHttpListener<BaseResponse<Any?>> {
                override fun onSucceed(result: BaseResponse<Any?>?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    if (result != null && result.code == 0) {
                        // Only code 0 counts as saved; the response data is ignored.
                        saveOcclusion.value = true
                    } else {
                        action.value = HomeAgentAction(
                            "showToast",
                            result?.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                        saveOcclusion.value = false
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    // Set before the token check, so observers of saveOcclusion get false even
                    // when no toast follows.
                    saveOcclusion.value = false
                    if (e is TokenException) return
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * pieChart must not be null and list must really be a MutableList, or the call throws before
     * anything is drawn.
     */
    fun setPieChart(context: Context, pieChart: PieChart?, list: List<PerData>, anim: Boolean, listener: AlarmVm.OnPieSelectListener?) {
        ChartHelper.setPieChartData(context, pieChart!!, list as MutableList<PerData>)
        // Slice selection is passed to listener through PieSelectListener.
        pieChart.setOnChartValueSelectedListener(PieSelectListener(listener))
    }

    /**
     * One point per x label, the value given as text; yDataName titles the points. showBg fills
     * the area under the line, showCircle draws the points.
     */
    fun setLineData(
        context: Context,
        chart: LineChart,
        xList: ArrayList<String>,
        yList: ArrayList<String>,
        yDataName: String = "",
        showBg: Boolean = false,
        showCircle: Boolean = false
    ) {
        // Points follow xList: a missing y value becomes "0" and extra y values are dropped, so x
        // [a,b,c] with y ["1","2"] gives a→1, b→2, c→0.
        val beans = ArrayList<ChartDataBean>()
        xList.forEachIndexed { index, x ->
            beans.add(ChartDataBean().apply {
                time = x
                value = yList.getOrNull(index) ?: "0"
                note = yDataName
            })
        }
        // After ChartHelper has built the data, only the first data set gets the fill and circle
        // flags; if there is no data, or the first set is not a LineDataSet, they are skipped.
        ChartHelper.setLineData(context, chart, beans, yDataName)
        (chart.data?.getDataSetByIndex(0) as? LineDataSet)?.let {
            it.setDrawFilled(showBg)
            it.setDrawCircles(showCircle)
        }
    }
}
