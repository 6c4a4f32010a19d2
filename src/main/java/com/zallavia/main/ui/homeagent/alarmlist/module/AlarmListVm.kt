/*
 * Fetches agent alarm data over HTTP with EasyHttp and publishes the results through BaseLiveData
 * fields that the UI observes: alarm pages, device lists, station lists and per-level alarm
 * statistics. Each request method fills in an API object, sends it tied to the given
 * LifecycleOwner and, when the response code is 0, stores the returned list in its LiveData. Other
 * outcomes post a "showToast" action carrying the server message or a fallback string resource,
 * and several methods also set their LiveData to null. A TokenException ends a callback silently.
 * getAlarm and selectAlarmInfo share the page counter, and setPieChart draws a pie chart and
 * forwards slice taps to a listener.
 */
package com.zallavia.main.ui.homeagent.alarmlist.module

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm
import com.zallavia.main.ui.device.bean.ListDevice
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.home.alarm.bean.AlarmDetail
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.monitor.api.AlarmStatistics
import com.zallavia.main.ui.homeagent.monitor.api.AppAgentAlarmInfo
import com.zallavia.main.ui.homeagent.monitor.api.ListDeviceForInverterManager
import com.zallavia.main.ui.homeagent.monitor.api.ListStationForMonitor
import com.zallavia.main.ui.homeagent.monitor.bean.LevelBean
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.util.LanUtils

class AlarmListVm : BaseVM() {

    /**
     * Carries one-off UI commands: "showToast" with the text to show, and
     * "ACTION_GET_LIST_STATION_FAIL" with an empty payload after getAlarm fails.
     */
    val action = BaseLiveData<HomeAgentAction>()
    val alarmInfos = BaseLiveData<List<AlarmDetail>>()
    val inverterInfos = BaseLiveData<List<ListDevice>>()
    val stationInfos = BaseLiveData<List<StationInfo>>()
    val levelInfos = BaseLiveData<List<LevelBean>>()
    /**
     * Page number of the last alarm request: reset to 1 on refresh and incremented on load-more.
     * getAlarm moves it back one step when a request fails.
     */
    var page = 1
    /**
     * Matches any one character in the range U+4E00 to U+9FA5. i18nPrevention tests event names
     * against it with contains.
     */
    var chineseRegex = Regex("[\u4e00-\u9fa5]")

    /**
     * Paging example: with page at 3 and isFresh false, page 4 is requested. If that fails, page
     * returns to 3, so the next load-more asks for page 4 again. A failed refresh leaves page at 1
     * because the rollback requires page > 1.
     */
    fun getAlarm(lifecycle: LifecycleOwner, context: Context, level: String? = null, stationId: String? = null,
                 deviceId: String? = null, isFresh: Boolean = true, pageSize: Long = 10) {
        EasyHttp.post(lifecycle)
            .api(AppAgentAlarmInfo().apply {
                // The lock is on the view model itself, the same lock the failure callbacks take
                // before they decrement page.
                synchronized(this@AlarmListVm) {
                    page = if (isFresh) 1 else page + 1
                }
                // This run has no receiver of its own, so "this" inside it is still the
                // AppAgentAlarmInfo being built.
                run {
                    this.pageNumber = page
                    // A null or empty filter leaves the API object's field unset, so the request
                    // carries no filter for it.
                    if (!TextUtils.isEmpty(level)) {
                        this.level = level
                    }
                    if (!TextUtils.isEmpty(stationId)) {
                        this.stationId = stationId
                    }
                    // A deviceId of "0" counts as no device filter.
                    if (!TextUtils.isEmpty(deviceId) && deviceId != "0") {
                        this.deviceId = deviceId
                    }
                }
            })
            .request(object : OnHttpListener<ListResponse<AlarmDetail>> {
                override fun onSucceed(data: ListResponse<AlarmDetail>?) {
                    // A null body posts nothing, and page keeps its incremented value.
                    data ?: return
                    if (data.code == 0) {
                        // Event names are rewritten before publishing, so observers only see the
                        // adjusted names.
                        i18nPrevention(data.data)
                        // The LiveData receives just this page's items, not a list combined with
                        // earlier pages.
                        alarmInfos.value = data.data
                    } else {
                        if (data.message != null) {
                            action.value = HomeAgentAction("showToast", data.message)
                        } else {
                            action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }
                        synchronized(this@AlarmListVm) {
                            if (page > 1) {
                                page--
                            }
                        }
                        // Posted after the toast as a separate signal, so observers can react to
                        // the failure apart from the message.
                        action.value = HomeAgentAction("ACTION_GET_LIST_STATION_FAIL", "")
                    }
                }

                override fun onFail(e: Exception?) {
                    // A TokenException skips the toast, the page rollback and the failure action.
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    synchronized(this@AlarmListVm) {
                        if (page > 1) {
                            page--
                        }
                    }
                    action.value = HomeAgentAction("ACTION_GET_LIST_STATION_FAIL", "")
                }
            })

    }

    //根据条件筛选告警信息
    fun selectAlarmInfo(lifecycle: LifecycleOwner, context: Context, isFresh: Boolean = true, pageSize: Long = 10, deviceId: String? = null) {
        EasyHttp.post(lifecycle)
            .api(AppAgentAlarmInfo().apply {
                // The same counter getAlarm uses, so calling both methods continues one page
                // sequence.
                page = if (isFresh) 1 else page + 1
                pageNumber = page
                // Unlike getAlarm, deviceId is assigned as given, including null, empty or "0".
                this.deviceId = deviceId
            })
            .request(object : OnHttpListener<ListResponse<AlarmDetail>> {
                override fun onSucceed(data: ListResponse<AlarmDetail>?) {
                    if (data != null) {
                        if (data.code == 0) {
                            alarmInfos.value = data.data
                            return
                        }
                        if (data.message != null) {
                            action.value = HomeAgentAction("showToast", data.message)
                        } else {
                            action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }
                    }
                    // Reached for both a null body and a non-zero code, so in either case
                    // observers receive null.
                    alarmInfos.value = null
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    alarmInfos.value = null
                }
            })
    }



    /**
     * Requests the device list for the inverter screen. The search text goes into sn only when it
     * is non-empty, while stationId is always assigned, even when it is null.
     */
    fun listDeviceOfOm(context: Context, lifecycleOwner: LifecycleOwner, name: String, stationId:String?=null) {
        EasyHttp.post(lifecycleOwner)
                .api(ListDeviceForInverterManager().apply {
                    if (!TextUtils.isEmpty(name)) {
                        sn = (name)
                    }
                    this.stationId =(stationId)
                })
                .request(object : OnHttpListener<ListResponse<ListDevice>> {
                    override fun onSucceed(data: ListResponse<ListDevice>?) {
                        if (data != null) {
                            if (data.code == 0) {
                                inverterInfos.value = data.data
                                return
                            }
                            if (data.message != null) {
                                action.value = HomeAgentAction("showToast", data.message)
                            } else {
                                action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                        // Clearing the list lets observers tell a failed search apart from a
                        // successful one.
                        inverterInfos.value = null
                    }

                    override fun onFail(e: Exception?) {

                        if (e is TokenException) {
                            return
                        }
                        action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        inverterInfos.value = null
                    }
                })
    }

    /**
     * An empty keyword sends the request without stationName. Results go to stationInfos.
     */
    fun getStationModel(context: Context, lifecycle: LifecycleOwner, keyWord: String) {
        EasyHttp.post(lifecycle)
                .api(ListStationForMonitor().apply {
                    if (!TextUtils.isEmpty(keyWord)) {
                        stationName = keyWord
                    }
                })
                .request(object : OnHttpListener<ListResponse<StationInfo>> {
                    override fun onSucceed(data: ListResponse<StationInfo>?) {
                        if (data != null) {
                            if (data.code == 0) {
                                stationInfos.value= data.data
                                return
                            }
                            if (data.message != null) {
                                action.value= HomeAgentAction("showToast", data.message)
                            } else {
                                action.value= HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                        stationInfos.value= null
                    }

                    override fun onFail(e: Exception?) {
                        if (e is TokenException) {
                            return
                        }
                        action.value= HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                })
    }

    //告警统计
    fun alarmStatistics(lifecycle:LifecycleOwner, context: Context, level:String? =null, stationId: String? = null,
                 deviceId: String? = null){
        // Uses the same filter rules as getAlarm, including treating deviceId "0" as absent, but
        // does no paging and writes its results to levelInfos.
        EasyHttp.post(lifecycle)
            .api(AlarmStatistics().apply {
                run {
                    if (!TextUtils.isEmpty(level)) {
                        this.level = level
                    }
                    if (!TextUtils.isEmpty(stationId)) {
                        this.stationId = stationId
                    }
                    if (!TextUtils.isEmpty(deviceId) && deviceId != "0") {
                        this.deviceId =deviceId
                    }
                }
            })
            .request(object : OnHttpListener<ListResponse<LevelBean>> {
                override fun onSucceed(data: ListResponse<LevelBean>?) {
                    // A null body leaves levelInfos unchanged. Only a non-zero code or an
                    // exception clears it.
                    data ?: return
                    if (data.code == 0) {
                        levelInfos.value= data.data
                    } else {
                        if (data.message != null) {
                            action.value= HomeAgentAction("showToast", data.message)
                        } else {
                            action.value= HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }
                        levelInfos.value= null
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    action.value= HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    levelInfos.value= null
                }
            })
    }

    /**
     * 设置饼图
     */
    fun setPieChart(context: Context, pieChart: PieChart?, list: List<PerData>,anim:Boolean, listener: AlarmVm.OnPieSelectListener?) {
            // The !! throws if pieChart is null, so callers must pass a chart. The cast to
            // MutableList only hands the list to ChartHelper and performs no copy.
            ChartHelper.setPieChartData(context, pieChart!!, list as MutableList<PerData>)
        // Installed after the data is set, replacing any listener already on the chart.
        pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // Only entries whose data payload is a String reach the listener. Other entries and a
            // null entry are ignored.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                (e?.data as? String)?.let { listener?.onPieSelect(it) }
            }

            // Fires when the chart reports that the selection was cleared, so the listener can
            // reset its state.
            override fun onNothingSelected() {
                listener?.onPieSelectNoSelect()
            }
        })
    }

    /**
     * Example: outside China, an event name that matches chineseRegex with eventCode "E12" becomes
     * "Event: E12", and with no eventCode it becomes "Event". Names without such characters are
     * left as they are. Items are changed in place.
     */
    private fun i18nPrevention(data: List<AlarmDetail>?) {
        // In China, names stay untouched. A null list is also skipped.
        if (LanUtils.isChina() || data == null) return
        for (alarmDetail in data) {
            alarmDetail.eventName?.run {
                if (this.contains(chineseRegex)) {
                    alarmDetail.eventName=alarmDetail.eventCode?.run {
                        "Event: $this"
                    }?: "Event"
                }
            }
        }
    }
}
