/*
 * Runs the network calls behind the micro grid station screen and reports every outcome through
 * the single action live data, as a MicroGridStationAction keyed by a string such as
 * "startWaiting", "showToast" or a result name with its payload. The screen observes action and
 * reacts to each key; the view model keeps no other state between calls. In every request's
 * onFail, a TokenException is swallowed without a toast. isWifiDevice is a pure check on a code
 * string and makes no request.
 */
package com.zallavia.main.ui.station.microgrip

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.hjq.http.request.PostRequest
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.station.AddCollectorApi
import com.zallavia.main.ui.station.GetStationStatisticApi
import com.zallavia.main.ui.station.StationChartDataBean
import com.zallavia.main.ui.station.StationDetailBean
import com.zallavia.main.ui.station.bean.ChartDataBean

/**
 *  @Description:微网站点详情
 */
class MicroGridStationVm:BaseVM() {

        /**
         * Single channel to the screen: each assignment replaces the current value, e.g.
         * startWaiting, then the detail result, then stopWaiting.
         */
        val action = BaseLiveData<MicroGridStationAction>()

        /**
         * Emits startWaiting before the request; a code 0 response with data emits
         * ACTION_GET_MIRCO_STATION_INFO carrying the bean, a non-zero code emits a toast, and both
         * paths then emit stopWaiting.
         */
        fun getMicroGridStationInfo(lifecycleOwner: LifecycleOwner, context: Context, stationId: Long) {
            action.value = MicroGridStationAction("startWaiting")

            EasyHttp.post(lifecycleOwner)
                .api(
                    GetMircoStationInfoApi().apply {
                        this.stationId = stationId
                    }
                )
                .request(object : OnHttpListener<BaseResponse<MircoGridStationBean>> {
                    override fun onSucceed(result: BaseResponse<MircoGridStationBean>?) {
                        result?.apply {
                            // Code 0 with null data emits no result action, only the stopWaiting
                            // below.
                            if (code == 0) {
                                data?.let {
                                    action.value = MicroGridStationAction("ACTION_GET_MIRCO_STATION_INFO", it)
                                }
                            } else {
                                // A null message falls back to the localized retry-later string
                                // resource.
                                message?.let {
                                    action.value = MicroGridStationAction("showToast", message ?: "")
                                } ?: run {
                                    action.value =
                                        MicroGridStationAction(
                                            "showToast",
                                            context.resources.getString(R.string.网络提示_请稍后重试)
                                        )
                                }

                            }
                            // Set after the result or toast action, so the waiting state ends
                            // last.
                            action.value = MicroGridStationAction("stopWaiting")
                        }
                    }

                    // Waiting is stopped first for every failure; a TokenException then ends here
                    // silently, while any other exception, including null, shows the retry-later
                    // string.
                    override fun onFail(e: Exception?) {
                        action.value = MicroGridStationAction("stopWaiting")
                        if (e is TokenException) {
                            return
                        }
                        action.value =
                            MicroGridStationAction(
                                "showToast",
                                context.resources.getString(R.string.网络提示_请稍后重试)
                            )
                    }
                })
        }

        /**
         *  @Description: 添加采集器
         */
        fun addCollector(
            lifecycle: LifecycleOwner,
            context: Context,
            stationId: Long,
            sn: String
        ) {
            // Unlike the detail request this emits no waiting actions; on code 0 it emits
            // ACTION_ADD_COLLECTOR_SUCCESS with the sn that was sent, so the screen knows which
            // collector was added.
            EasyHttp.post(lifecycle)
                .api(
                    AddCollectorApi().apply {
                        this.stationId = stationId
                        this.sn = sn
                    }
                )
                .request(object : OnHttpListener<BaseResponse<Any>> {
                    override fun onSucceed(result: BaseResponse<Any>?) {
                        // A null result fails this check and reaches the else branch, where
                        // result?.message is also null, so the retry-later toast is shown.
                        if (result?.code == 0) {
                            action.value =
                                MicroGridStationAction(
                                    "ACTION_ADD_COLLECTOR_SUCCESS",
                                    sn
                                )
                        } else {
                            result?.message?.let {
                                action.value = MicroGridStationAction("showToast", it)
                            } ?: run {
                                action.value =
                                    MicroGridStationAction(
                                        "showToast",
                                        context.resources.getString(R.string.网络提示_请稍后重试)
                                    )
                            }
                        }

                    }

                    override fun onFail(e: Exception?) {
                        if (e is TokenException) {
                            return
                        }
                        action.value =
                            MicroGridStationAction(
                                "showToast",
                                context.resources.getString(R.string.网络提示_请稍后重试)
                            )
                    }
                })

        }

    /**
     *  @Description:是否是wifi设备(判断是否有配网入口)
     *  @Param: [code]
     *  @Return: Boolean
     */
        fun isWifiDevice(code: String): Boolean {
            // Decides only from length and fixed character positions: a 12-character code is
            // tested at indexes 1–2, a 14-character code at indexes 1–2 and 3, a 20-character code
            // at indexes 2–10; any other length, e.g. 13, matches no branch and stays false.
            if (TextUtils.isEmpty(code)) {
                return false
            }
            var isWifiDevice = false
            when (code.length) {
                12 -> {
                    //wifi设备有配网入口
                    val wifiDevice = code.substring(1, 3)
                    isWifiDevice = wifiDevice == "47" || wifiDevice == "48" || wifiDevice == "4A" || wifiDevice == "4B"
                }
                // Same two-character test as the 12 case, and the single character at index 3 must
                // also be one of two values; both conditions are required.
                14 -> {
                    //wifi设备有配网入口
                    val wifiDevice = code.substring(1, 3)
                    val wifiDevice14 = code.substring(3, 4)
                    isWifiDevice =
                        (wifiDevice == "47" || wifiDevice == "48" || wifiDevice == "4A" || wifiDevice == "4B") && (wifiDevice14 == "3" || wifiDevice14 == "1")
                    return isWifiDevice
                }
                // substring(2, 11) takes nine characters starting at index 2, compared as a whole
                // against two fixed values.
                20 -> code.substring(2, 11) .let{ wifiDevice->
                    isWifiDevice = wifiDevice == "160611198" || wifiDevice == "160611431"
                }
            }
            return isWifiDevice

        }
    /**
     * 获取站点图表
     *
     * @param stationId
     * @param type
     * @param range
     */
    fun getStationStatistics(
        lifecycle:LifecycleOwner,
        context: Context,
        stationId: Long?,
        type: Int = 1,
        range: Int,
        startTime: String?,
        endTime: String?
    ) {
        // Builds the statistic request and, on code 0, turns data.listDataOutput into chart data
        // through dealWithStationLineChart; errors become toasts as in the other calls, with no
        // waiting actions.
        EasyHttp.post(lifecycle)
            .api(
                GetStationStatisticApi().apply {
                    // A null stationId leaves the request's own stationId untouched.
                    stationId?.let {
                        this.stationId = it
                    }
                    // Times are set only when both are non-null and at least one is non-empty:
                    // startTime "" with a non-empty endTime still assigns both, while two empty
                    // strings or any null leave both fields as the request object had them.
                    startTime?.let { st ->
                        endTime?.let { et ->
                            if (st.isNotEmpty() || et.isNotEmpty()) {
                                this.startTime = st
                                this.endTime = et
                            }
                        }
                    }
                    this.type= type
                    this.range=range
                })
            .request(object : OnHttpListener<BaseResponse<StationDetailBean>> {
                override fun onSucceed(result: BaseResponse<StationDetailBean>?) {
                    result?.apply {
                        if (code == 0) {
                            // Null data emits nothing, not even a toast.
                            data?.let { data ->
                                dealWithStationLineChart(context, data.listDataOutput)

                            }
                        } else {
                            message?.let {
                                action.value = MicroGridStationAction("showToast", message ?: "")
                            } ?: run {
                                action.value =
                                    MicroGridStationAction(
                                        "showToast",
                                        context.resources.getString(R.string.网络提示_请稍后重试)
                                    )
                            }
                        }

                    }

                }

                override fun onFail(e: java.lang.Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    action.value =
                        MicroGridStationAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )

                }
            })
    }
    /**
     * Flattens the response into a StationChartDataBean: total and units are copied as they are,
     * even when null, and chartValue is always a new list holding one ChartDataBean per statistic
     * entry in response order. A null listDataOutput or entry list still posts
     * ACTION_GET_STATION_CHART_DATA_SUCCESS with an empty chartValue.
     */
    private fun dealWithStationLineChart(context: Context, listDataOutput: StationDetailBean.ListDataOutputBean?) {
        val bean = StationChartDataBean()
        bean.total = listDataOutput?.total
        bean.totalUnit = listDataOutput?.totalUnit
        bean.listUnit = listDataOutput?.listUnit
        bean.chartValue= arrayListOf()
        listDataOutput?.statisticOutputList?.forEach {
            val chartDataBean = ChartDataBean()
            chartDataBean.time = it.time
            chartDataBean.value = it.value
            bean.chartValue?.add(chartDataBean)
        }
        action.value = MicroGridStationAction("ACTION_GET_STATION_CHART_DATA_SUCCESS", bean)

    }
}
