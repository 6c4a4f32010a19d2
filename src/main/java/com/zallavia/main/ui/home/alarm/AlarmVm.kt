/*
 * Loads alarm lists, alarm history, station and device pick lists, alarm details and
 * partial-offline info through EasyHttp POST requests, and reports every outcome on one
 * BaseLiveData of AlarmAction values told apart by a string tag. Alarm list responses pass through
 * i18nPrevention, then dealWithAlarmData, which posts the list and caches the level counts, then
 * dealWithAlarmChart, which turns those counts into colored pie slices and posts them as a map.
 * The view feeds those slices back into setPieChart, which keeps currentLight and tempIndexCount
 * between calls to restore a slice selection. The filter fields must be set before getAlarmList or
 * getHistoryAlarm is called, because both read them while building the request. For a simple user
 * both list methods skip the network and run a fixed zero-count response through the same path.
 */
package com.zallavia.main.ui.home.alarm

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ActivityUtils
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
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.home.alarm.bean.AlarmDetail
import com.zallavia.main.ui.home.alarm.bean.AlarmDeviceBean
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.ui.station.chart.MyPieChartRenderer
import com.zallavia.main.util.LanUtils

class AlarmVm : BaseVM() {

    /**
     * Callbacks forwarded from the chart listener in setPieChart: onPieSelect receives the
     * AlarmLevelBean stored in the tapped entry's data, and onPieSelectNoSelect runs when the
     * chart reports nothing selected.
     */
    interface OnPieSelectListener {
        fun onPieSelect(level: AlarmLevelBean)
        fun onPieSelectNoSelect()
    }

    /**
     * Last highlight from a tap on an entry that had data; setPieChart reapplies it only when a
     * level filter is active and the slice count has not changed.
     */
    var currentLight: Highlight? = null
    /**
     * Slice count from the previous setPieChart call; 0 means no chart has been filled yet, so no
     * highlight is restored.
     */
    var tempIndexCount = 0

    /**
     * The filter fields use -1L, "" and "-1" to mean no filter; the request builders copy only
     * values that differ from these, so otherwise the API object keeps its own defaults.
     */
    var filterStationId = -1L
    var filterDeviceId = -1L
    var filterSn = ""
    var filterEventLevel = "-1"
    /**
     * getHistoryAlarm sends this value, but getAlarmList assigns alarmPageSize to pageSize right
     * after it, so that request carries alarmPageSize.
     */
    var filterPageSize = -1//每页多少条记录(-1则使用默认值)
    var filterStartDate = ""
    var filterEndDate = ""
    /**
     * Page counter for getHistoryAlarm only; getAlarmList pages with alarmPageIndex.
     */
    var filterPageIndex = 1//数据查询主页码,分页查询时默认1,从1开始

    /**
     * Single event channel: each AlarmAction carries a tag such as "showToast" or
     * "ACTION_GET_ALARM_FAIL" plus a payload, and several can be set back to back, as with a fail
     * action followed by a toast.
     */
    val action = BaseLiveData<AlarmAction>()
    val alarmEventList = arrayListOf<AlarmBean>()
    /**
     * Replaced as a whole by dealWithAlarmData with the latest eventLevelList, so it always
     * mirrors the last loaded page's level counts.
     */
    val alarmLevelList = arrayListOf<AlarmLevelBean>()
    var alarmPageSize = 10//每页多少条记录(-1则使用默认值)
    var alarmPageIndex = 1//数据查询主页码,分页查询时默认1,从1开始

    /**
     * A refresh resets the page to 1 and a load-more advances it; after a failed load-more the
     * page goes back, so a retry asks for the same page. Example: pages 1 and 2 loaded, load-more
     * makes it 3, the request fails, it returns to 2, and the next load-more asks for 3 again.
     */
    fun getAlarmList(lifecycleOwner: LifecycleOwner, context: Context, isrefresh: Boolean, isFromChart: Boolean = false, needLoading : Boolean = false) {
        if (LocalUserManager.isSimpleUser()) {
            action.value = AlarmAction("stopWaiting", "")
            // A fixed response with three levels at zero count and an empty event list, so a
            // simple user sees an empty list and an all-zero chart.
            val result = "{\"eventLevelList\":[{\"eventLevelCode\":1,\"eventLevelName\":\"Major\",\"count\":0},{\"eventLevelCode\":2,\"eventLevelName\":\"Minor\",\"count\":0},{\"eventLevelCode\":3,\"eventLevelName\":\"Tip\",\"count\":0}],\"offlineDevice\":2,\"total\":0,\"eventList\":[]}"
            val alarmListBean = JSON.parseObject(result, AlarmListBean::class.java)!!
            i18nPrevention(alarmListBean.eventList)
            dealWithAlarmData(alarmListBean, isrefresh, isFromChart)
            return
        }
        // needLoading only controls startWaiting; stopWaiting is still sent after every response.
        if(needLoading){
            action.value = AlarmAction("startWaiting", "")
        }
        // The page counter is changed under the VM's monitor, and the response callbacks roll it
        // back under the same monitor.
        synchronized(this) {
            if (isrefresh) {
                alarmPageIndex = 1
            } else {
                alarmPageIndex++
            }
        }

        EasyHttp.post(lifecycleOwner)
            .api(GetUserAlarmApi().apply {
                if (filterStationId != -1L) stationId = filterStationId
                if (filterDeviceId != -1L) deviceId = filterDeviceId
                if (filterSn.isNotEmpty()) sn = filterSn
                if (filterEventLevel != "-1") eventLevel = filterEventLevel
                if (filterPageSize != -1) pageSize = filterPageSize
                pageIndex = alarmPageIndex
                pageSize = alarmPageSize
            })

            .request(object : OnHttpListener<BaseResponse<AlarmListBean>> {
                override fun onSucceed(result: BaseResponse<AlarmListBean>?) {
                    result?.let {
                        // Code 0 is success; any other code sends the fail action and a toast with
                        // the server message, or a generic retry text when the message is null.
                        if (it.code == 0) {
                            // With null data nothing is posted except the final stopWaiting.
                            result.data?.let {
                                i18nPrevention(it.eventList)
                            }
                            result.data?.let {
                                dealWithAlarmData(it, isrefresh, isFromChart)
                            }
                        } else {
                            synchronized(this@AlarmVm) {
                                // Only a load-more is rolled back; a refresh stays at page 1.
                                if (!isrefresh) alarmPageIndex -= 1
                            }
                            action.value = AlarmAction("ACTION_GET_ALARM_FAIL", "")//停止刷新
                            if (result.message != null) {
                                action.value = AlarmAction("showToast", result.message)
                            } else {
                                action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                    }
                    // Runs after success, after a server error and after a null result, so the
                    // loading state is cleared on every onSucceed.
                    action.value = AlarmAction("stopWaiting", "")
                }

                override fun onFail(e: Exception?) {
                    action.value = AlarmAction("stopWaiting", "")
                    // A token failure ends after stopWaiting, without the fail action, a toast or
                    // a page rollback.
                    if (e is TokenException) {
                        return
                    }
                    synchronized(this@AlarmVm) {
                        if (!isrefresh) alarmPageIndex -= 1
                    }
                    action.value = AlarmAction("ACTION_GET_ALARM_FAIL", "")//停止刷新
                    action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * 获取下拉电站列表
     */
    fun getStationList(lifecycleOwner: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycleOwner)
                .api(GetStationListApi())
                .request(object : OnHttpListener<BaseResponse<List<PlantBean>>> {
                    override fun onSucceed(result: BaseResponse<List<PlantBean>>?) {
                        result?.let {
                            if (it.code == 0) {
                                // The success tag carries the station list itself as the payload.
                                action.value = AlarmAction("ACTION_GET_STATION_LIST_SUCCESS", result.data!!)
                            } else {
                                action.value = AlarmAction("ACTION_GET_STATION_LIST_FAIL", "")//停止刷新
                                if (result.message != null) {
                                    action.value = AlarmAction("showToast", result.message)
                                } else {
                                    action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                                }
                            }
                        }
                    }

                    override fun onFail(e: Exception?) {
                        if (e is TokenException) {
                            return
                        }
                        action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        action.value = AlarmAction("ACTION_GET_STATION_LIST_FAIL", "")//停止刷新
                    }
                })
    }

    /**
     * 获取电站下的设备列表
     */
    fun getDeviceList(lifecycleOwner: LifecycleOwner, context: Context, stationId: Long? = null) {
        // A null stationId or -1 leaves the API's stationId unset. A failure here only shows a
        // toast and sends no fail tag.
        EasyHttp.post(lifecycleOwner)
            .api(GetStationDeviceListApi().apply {
                stationId?.let {
                    if (stationId != -1L) {
                        this.stationId = stationId
                    }
                }
            })
            .request(object : OnHttpListener<BaseResponse<List<AlarmDeviceBean>>> {
                override fun onSucceed(result: BaseResponse<List<AlarmDeviceBean>>?) {
                    result?.let {
                        if (it.code == 0) {
                            action.value = AlarmAction("ACTION_GET_STATION_DEVICE_SUCCESS", result.data!!)
                        } else {
                            if (result.message != null) {
                                action.value = AlarmAction("showToast", result.message)
                            } else {
                                action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }
                    action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }


    /**
     * Works like getAlarmList plus a date range, but pages with filterPageIndex, sends no waiting
     * actions on the network path, and for a simple user sends ACTION_STOP_REFRESH instead of
     * stopWaiting.
     */
    fun getHistoryAlarm(lifecycleOwner: LifecycleOwner, context: Context, isrefresh: Boolean, isFromChart: Boolean = false) {
        if (LocalUserManager.isSimpleUser()) {
            action.value = AlarmAction("ACTION_STOP_REFRESH", "")
            val json = "{\"eventLevelList\":[{\"eventLevelCode\":1,\"eventLevelName\":\"Major\",\"count\":0},{\"eventLevelCode\":2,\"eventLevelName\":\"Minor\",\"count\":0},{\"eventLevelCode\":3,\"eventLevelName\":\"Tip\",\"count\":0}],\"offlineDevice\":2,\"total\":0,\"eventList\":[]}"
            val historyAlarmBean = JSON.parseObject(json, AlarmListBean::class.java)!!
            i18nPrevention(historyAlarmBean.eventList)
            dealWithAlarmData(historyAlarmBean, isrefresh, isFromChart)
            return
        }
        if (isrefresh)
            filterPageIndex = 1
        else
            filterPageIndex += 1
        EasyHttp.post(lifecycleOwner)
                .api(GetHistoryAlarmApi().apply {
                    if (filterStationId != -1L) stationId = filterStationId
                    if (filterDeviceId != -1L) deviceId = filterDeviceId
                    if (filterSn.isNotEmpty()) sn = filterSn
                    if (filterEventLevel != "-1") eventLevel = filterEventLevel
                    if (filterPageSize != -1) pageSize = filterPageSize
                    if (filterPageIndex != -1) pageIndex = filterPageIndex
                    // Each bound is widened to a whole day, with "00:00:00" on the start date and
                    // "23:59:59" on the end date, so both end days are included in full.
                    if (filterStartDate.isNotEmpty()) startTime = "$filterStartDate 00:00:00"
                    if (filterEndDate.isNotEmpty()) endTime = "$filterEndDate 23:59:59"
                })

                .request(object : OnHttpListener<BaseResponse<AlarmListBean>> {
                    override fun onSucceed(result: BaseResponse<AlarmListBean>?) {
                        result?.let {
                            if (it.code == 0) {
                                result.data?.let {
                                    i18nPrevention(it.eventList)
                                }
                                result.data?.let {
                                    dealWithAlarmData(it, isrefresh, isFromChart)
                                }
                            } else {
                                action.value = AlarmAction("ACTION_GET_ALARM_FAIL", "") //停止刷新
                                // Rolls back only above page 1, so a failed refresh stays at 1.
                                // Example: load-more moves 2 to 3, the server rejects it, and the
                                // index returns to 2.
                                if (filterPageIndex != 1) {
                                    filterPageIndex -= 1
                                }
                                if (result.message != null) {
                                    action.value = AlarmAction("showToast", result.message)
                                } else {
                                    action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                                }
                            }
                        }
                    }

                    override fun onFail(e: Exception?) {
                        if (e is TokenException) {
                            return
                        }
                        if (filterPageIndex != 1) {
                            filterPageIndex -= 1
                        }
                        action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        action.value = AlarmAction("ACTION_GET_ALARM_FAIL", "") //停止刷新
                    }
                })
    }

    fun getAlarmDetail(lifecycleOwner: LifecycleOwner, context: Context, alarmId: String) {
        EasyHttp.post(lifecycleOwner)
                .api(GetAlarmDetailApi().apply {
                    eventId = alarmId
                })
                .request(object : OnHttpListener<BaseResponse<AlarmDetail>> {
                    // The detail is posted only for code 0 with non-null data; a null body posts
                    // nothing.
                    override fun onSucceed(result: BaseResponse<AlarmDetail>?) {
                        result?.let {
                            if (it.code == 0) {
                                result.data?.let {
                                    action.value = AlarmAction("ACTION_GET_ALARM_DETAIL_SUCCESS", it)
                                }
                            } else {
                                if (result.message != null) {
                                    action.value = AlarmAction("showToast", result.message)
                                } else {
                                    action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                                }
                            }
                        }
                    }

                    override fun onFail(e: Exception?) {
                        if (e is TokenException) {
                            return
                        }
                        action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                })
    }

    fun existPartialOffline(lifecycleOwner: LifecycleOwner, context: Context, stationId: Long) {
        EasyHttp.post(lifecycleOwner)
                .api(ExistPartialOfflineApi().apply {
                    this.stationId = stationId
                })
                .request(object : OnHttpListener<BaseResponse<Boolean>> {
                    override fun onSucceed(result: BaseResponse<Boolean>?) {
                        result?.let {
                            if (it.code == 0) {
                                // If data is null the let yields null and null is assigned to
                                // action, so observers of this tag must accept a null action.
                                action.value = result.data?.let { AlarmAction("ACTION_SHOW_OFFLINE_TITLE", it) }
                            } else {
                                if (result.message != null) {
                                    action.value = AlarmAction("showToast", result.message)
                                } else {
                                    action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                                }
                            }
                        }
                    }

                    override fun onFail(e: Exception?) {
                        if (e is TokenException) {
                            return
                        }
                        action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                })
    }

    fun getPartialOfflineNum(lifecycleOwner: LifecycleOwner, context: Context, stationId: Long) {
        EasyHttp.post(lifecycleOwner)
                .api(GetPartialOfflineNumApi().apply {
                    this.stationId = stationId
                })
                .request(object : OnHttpListener<BaseResponse<Int>> {
                    override fun onSucceed(result: BaseResponse<Int>?) {
                        result?.let {
                            if (it.code == 0) {
                                // Same null case as in existPartialOffline: a null count posts a
                                // null action.
                                action.value = result.data?.let { AlarmAction("ACTION_GET_OFFLINE_NUM", it.toInt()) }
                            } else {

                                if (result.message != null) {
                                    action.value = AlarmAction("showToast", result.message)
                                } else {
                                    action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                                }
                            }
                        }
                    }

                    override fun onFail(e: Exception?) {
                        if (e is TokenException) {
                            return
                        }
                        action.value = AlarmAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                })
    }

    /**
     * Inflates with rv as the parent only for layout params, and attachToRoot is false, so the
     * caller must add the returned view itself.
     */
    fun dealAlarmHeaderView(activity: Activity, rv: RecyclerView): View {
        return activity.layoutInflater.inflate(R.layout.view_alarm_header, rv, false)
    }

    /**
     * The tag decides whether observers replace the list (refresh) or append to it. A null
     * eventList posts no list action and draws the chart from an empty level list with the total,
     * or 0.
     */
    fun dealWithAlarmData(alarmListBean: AlarmListBean, isrefresh: Boolean, isFromChart: Boolean = false) {
        val actionStr = if (isrefresh) "ACTION_GET_ALARM_SUCCESS" else "ACTION_GET_ALARM_SUCCESS_ADD"
        if (alarmListBean.eventList != null) {
            action.value = AlarmAction(actionStr, alarmListBean.eventList)
            alarmLevelList.clear()
            alarmLevelList.addAll(alarmListBean.eventLevelList)
            if (alarmListBean.total == null) alarmListBean.total = 0
            // The cast needs eventLevelList to be an ArrayList at runtime; a null total has
            // already been set to 0 above, so the !! here holds.
            dealWithAlarmChart(alarmListBean.eventLevelList as ArrayList<AlarmLevelBean>, alarmListBean.total!!, isFromChart)
        } else {
            dealWithAlarmChart(arrayListOf(), alarmListBean.total ?: 0, isFromChart)
        }
    }

    /**
     * A chart whose renderer is already MyPieChartRenderer only gets new data; any other chart is
     * first set up by ChartHelper.setPieChart. pieChart must not be null on that path.
     */
    fun setPieChart(context: Context, pieChart: PieChart?, list: List<PerData>, listener: OnPieSelectListener?) {
        if (pieChart?.renderer is MyPieChartRenderer) {
            ChartHelper.setPieChartData(context, pieChart, list as MutableList<PerData>)
        } else {
            ChartHelper.setPieChart(context, pieChart)
            ChartHelper.setPieChartData(context, pieChart!!, list as MutableList<PerData>)
        }
        // Example: the last call drew 3 slices and filterEventLevel is "2"; a new 3-slice list
        // restores currentLight, and a 2-slice list or filter "-1" clears the highlight.
        if (tempIndexCount != 0 && filterEventLevel != "-1") {
            if (tempIndexCount != list.size) {
                pieChart.highlightValue(null)
            } else {
                pieChart.highlightValue(currentLight)
            }
        } else {
            pieChart.highlightValue(null)
        }
        // Stored after the highlight decision, so the next call compares against this list's size.
        tempIndexCount = list.size
        // The listener is replaced on every call, so only the latest OnPieSelectListener receives
        // taps.
        pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // Entries without data are ignored and currentLight keeps its old value.
                if (e?.data != null) {
                    currentLight = h
                    listener?.onPieSelect(e.data as AlarmLevelBean)
                }
            }

            override fun onNothingSelected() {
                listener?.onPieSelectNoSelect()
            }
        })
    }

    fun dealWithAlarmChart(levelList: ArrayList<AlarmLevelBean>, total: Int, isFromChart: Boolean = false) {
        // When isFromChart is true nothing is built or posted, so the chart keeps its current
        // slices.
        if (!isFromChart) {
            val perData = arrayListOf<PerData>()
            levelList.forEach {
                // Level codes 1 to 3 map to red, yellow and blue colors from the top activity's
                // resources; any other code stays black.
                var color = Color.BLACK
                if (it.eventLevelCode == 1) {//严重告警
                    color = ActivityUtils.getTopActivity().resources.getColor(R.color.kh_sub_color_red_f46262)
                } else if (it.eventLevelCode == 2) {//次要告警
                    color = ActivityUtils.getTopActivity().resources.getColor(R.color.kh_sub_color_yellow_f4d264)
                } else if (it.eventLevelCode == 3) {// 轻微告警
                    color = ActivityUtils.getTopActivity().resources.getColor(R.color.kh_primary_color_blue_40a4d6)
                }
                // Each slice uses the count as its value, the count text as its label, the level
                // color and the level bean.
                perData.add(PerData(it.count.toFloat(), it.count.toString(), color, it))
            }
            // Observers read the chart payload by the keys "levelList", "perList" and "total".
            val map = HashMap<String, Any>()
            map["levelList"] = levelList
            map["perList"] = perData
            map["total"] = total

            action.value = AlarmAction("ACTION_SET_ALARM_CHART", map)
        }

    }

    /**
     * 判断字符串是否为英文或数字,且长度不超过20
     *
     */
    fun isLetterDigit(str: String): Boolean {
        // Any Unicode letter passes Character.isLetter, not only English letters. An empty string
        // returns true, and a string over 20 characters returns false before the loop. Example:
        // "ab_1" stops at '_' and returns false.
        var isLetterDigit = true
        if (str.length > 20) {
            return false
        }
        for (i in str.indices) {
            if (Character.isDigit(str[i]) || Character.isLetter(str[i])) {
                isLetterDigit = true
                continue
            } else {
                isLetterDigit = false
                break
            }
        }
        return isLetterDigit
    }

    /**
     * Matches one character in the CJK ideograph range U+4E00 to U+9FA5.
     */
    var chineseRegex = "[\u4E00-\u9FA5]".toRegex()

    /**
     * Outside a Chinese locale, each event name containing at least one matching character is
     * replaced in place, before dealWithAlarmData posts the beans. Example: eventCode 101 gives
     * "Event: 101", and a null eventCode gives "Event". Exceptions are swallowed, so the list is
     * still passed on.
     */
    private fun i18nPrevention(data: List<AlarmBean>?) {
        try {
            if (LanUtils.isChina() || data == null) return

            data.iterator()?.forEach {
                it.eventName?.let { name ->
                    if (chineseRegex.containsMatchIn(name)) {
                        it.eventName = if (it.eventCode != null) ("Event: ${it.eventCode}") else "Event"
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

}
