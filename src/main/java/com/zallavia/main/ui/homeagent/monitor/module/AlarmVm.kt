/*
 * AlarmVm sends four POST requests through EasyHttp, each tied to the given lifecycle owner, and
 * publishes each successful list into its own BaseLiveData field. Failures become "showToast"
 * commands on action; they carry the server message or a generic retry string. A TokenException
 * suppresses the toast in every request method. getAlarm pages through results using the shared
 * page counter: it advances the counter when the request is built and rolls it back when the
 * request fails. setPieChart binds chart selection to a listener, and i18nPrevention rewrites
 * Chinese event names before alarms are published.
 */
package com.zallavia.main.ui.homeagent.monitor.module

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
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm.OnPieSelectListener
import com.zallavia.main.ui.device.bean.ListDevice
import com.zallavia.main.ui.home.alarm.PerData
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.monitor.api.AlarmStatistics
import com.zallavia.main.ui.homeagent.monitor.api.AppAgentAlarmInfo
import com.zallavia.main.ui.homeagent.monitor.api.ListDeviceForInverterManager
import com.zallavia.main.ui.homeagent.monitor.api.ListStationForMonitor
import com.zallavia.main.ui.homeagent.monitor.bean.AlarmBean
import com.zallavia.main.ui.homeagent.monitor.bean.LevelBean
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.station.chart.ChartHelper
import com.zallavia.main.util.LanUtils

/**
 * Level values are kept as strings, matching the String? level parameters of getAlarm and
 * alarmStatistics.
 */
const val LEVEL_IMPORTANT = "1"
const val LEVEL_LESS_IMPORTANT = "2"
const val LEVEL_POINT_OUT = "3"

class AlarmVm:BaseVM(){
    
    /**
     * Carries one-shot UI commands: "showToast" with the text to display, and
     * "ACTION_GET_LIST_STATION_FAIL" with an empty payload, which only getAlarm sends.
     */
    val action: BaseLiveData<HomeAgentAction> = BaseLiveData()
    
    /**
     * Holds only the most recently fetched page, because each success replaces the value. An
     * observer must append the page itself when it asked for the next page.
     */
    val alarmInfos:BaseLiveData<List<AlarmBean>> = BaseLiveData()
    
    /**
     * Set to null when the response code is non-zero, when the result is null, or on a non-token
     * failure.
     */
    val inverterInfos:BaseLiveData<List<ListDevice>> = BaseLiveData()
    
    /**
     * Set to null on a non-zero code or a null result; a failed request leaves the previous value
     * in place.
     */
    val stationInfos:BaseLiveData<List<StationInfo>> = BaseLiveData()
    
    /**
     * Cleared on a non-zero code or a non-token failure; a null result leaves it unchanged.
     */
    val levelInfos:BaseLiveData<List<LevelBean>> = BaseLiveData()
    
    /**
     * Page counter shared between building the request and its callbacks, so only one getAlarm
     * call should be in flight at a time.
     */
    var page:Int = 1

    /**
     * 告警-应用端
     */
    fun getAlarm(
        lifecycle: LifecycleOwner,
        context: Context,
        level: String?,
        stationId: String?,
        deviceId: String?,
        isFresh: Boolean = true,
        pageSize: Long = 10L
    ){
        // The page is decided while the request object is built. For example, with page at 2,
        // isFresh=false sends page 3; isFresh=true resets it and sends page 1.
        val request = EasyHttp.post(lifecycle)
            .api(AppAgentAlarmInfo().apply {
                if(isFresh){
                    page = 1
                }else{
                    page++
                }
                setPageNumber(page)

                // Empty or null filters are left unset, so the server receives no value for them.
                if(!TextUtils.isEmpty(level)) setLevel(level)
                if(!TextUtils.isEmpty(stationId)) setStationId(stationId)
                // A deviceId of "0" is treated the same as no device filter.
                if(!TextUtils.isEmpty(deviceId) && deviceId != "0") setDeviceId(deviceId)
            })
        request.request(object : OnHttpListener<ListResponse<AlarmBean>> {
            override fun onSucceed(result: ListResponse<AlarmBean>?) {
                result?.let {
                    when(it.code){
                        0 -> {
                            // The list is rewritten in place before it is published, so observers
                            // never see the untranslated names.
                            i18nPrevention(it.data)
                            alarmInfos.value = it.data
                        }
                        else -> {
                            // Undoes the increment so the next load-more retries the same page.
                            // For example, a failed page 3 sets page back to 2, while page 1 is
                            // never decremented.
                            if(page != 1) page--
                            action.value = HomeAgentAction("ACTION_GET_LIST_STATION_FAIL","")
                            context.run {
                                if(null != it.message){
                                    action.value = HomeAgentAction("showToast",it.message!!)
                                }else{
                                    action.value = HomeAgentAction("showToast",resources.getString(R.string.网络提示_请稍后重试))
                                }
                            }
                        }
                    }
                }
            }

            override fun onFail(e: Exception?) {

                if(page != 1) page--

                action.value = HomeAgentAction("ACTION_GET_LIST_STATION_FAIL","")

                // On a TokenException, the page rollback and the fail action above have already
                // happened; only the toast is skipped.
                if(e is TokenException){
                    return
                }

                // run uses context as the receiver, so resources resolves to context.resources.
                context.run {
                    action.value = HomeAgentAction("showToast",resources.getString(R.string.网络提示_请稍后重试))
                }
            }

        })
    }

    /**
     * 查询系统管理中的逆变器
     */
    fun listDeviceOfOm(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        name:String,
        stationId:String? = null
    ){
        val request = EasyHttp.post(lifecycleOwner)
            .api(ListDeviceForInverterManager().apply {
                // name is sent as the SN filter only when it is non-empty.
                if(!TextUtils.isEmpty(name)) setSn(name)
                if(!TextUtils.isEmpty(stationId)) setStationId(stationId)

            })
        request.request(object : OnHttpListener<ListResponse<ListDevice>> {
            override fun onSucceed(result: ListResponse<ListDevice>?) {
                result?.let {
                    when(it.code){
                        0 -> {
                            inverterInfos.value = it.data
                            // Returning here skips the null assignment that follows, so that
                            // assignment only runs on the error paths.
                            return
                        }
                        else -> {
                            context.run {
                                if(null != it.message){
                                    action.value = HomeAgentAction("showToast",it.message!!)
                                }else{
                                    action.value = HomeAgentAction("showToast",resources.getString(R.string.网络提示_请稍后重试))
                                }
                            }
                        }
                    }
                }
                // Reached on a non-zero code, after the toast, and also when result is null.
                inverterInfos.value = null
            }

            override fun onFail(e: Exception?) {
                // A TokenException returns before inverterInfos is cleared, so the previous list
                // stays.
                if(e is TokenException){
                    return
                }

                context.run {
                    action.value = HomeAgentAction("showToast",resources.getString(R.string.网络提示_请稍后重试))
                }
                inverterInfos.value = null
            }

        })
    }

    /**
     * 获取电站
     */
    fun getStationModel(context: Context, lifecycle: LifecycleOwner,keyWord:String){
        val request = EasyHttp.post(lifecycle)
            .api(ListStationForMonitor().apply{
                // An empty keyWord requests stations without a name filter.
                if(!TextUtils.isEmpty(keyWord)) setStationName(keyWord)
            })
        request.request(object : OnHttpListener<ListResponse<StationInfo>> {
            override fun onSucceed(result: ListResponse<StationInfo>?) {
                result?.let {
                    when(it.code){
                        0 -> {
                            stationInfos.value = it.data
                            return
                        }
                        else -> {
                            if(null != it.message){
                                action.value = HomeAgentAction("showToast",it.message!!)
                            }else{
                                action.value = HomeAgentAction("showToast",context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                    }
                }
                // Reached only for a non-zero code or a null result, because success returns
                // early.
                stationInfos.value = null
            }

            // Unlike listDeviceOfOm, this failure path shows a toast but does not clear
            // stationInfos.
            override fun onFail(e: Exception?) {
                if(e is TokenException){
                    return
                }
                action.value = HomeAgentAction("showToast",context.resources.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /**
     * 告警等级
     */
    fun alarmStatistics(lifecycle: LifecycleOwner, context: Context, level: String?, stationId: String?, deviceId: String?){
        val request = EasyHttp.post(lifecycle)
            .api(AlarmStatistics().apply {
                if(!TextUtils.isEmpty(level)) setLevel(level)
                if(!TextUtils.isEmpty(stationId)) setStationId(stationId)
                // Uses the same filter rules as getAlarm, so the statistics match the alarm list
                // for the same arguments.
                if(!TextUtils.isEmpty(deviceId) && deviceId != "0") setDeviceId(deviceId)
            })
        request.request(object : OnHttpListener<ListResponse<LevelBean>> {
            override fun onSucceed(result: ListResponse<LevelBean>?) {
                result?.let {
                    when(it.code){
                        0 -> {
                            levelInfos.value = it.data
                        }
                        else -> {
                            if(null != it.message){
                                action.value = HomeAgentAction("showToast",it.message!!)
                            }else{
                                action.value = HomeAgentAction("showToast",context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                            levelInfos.value = null
                        }
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if(e is TokenException){
                    return
                }
                action.value = HomeAgentAction("showToast",context.resources.getString(R.string.网络提示_请稍后重试))
                levelInfos.value = null
            }
        })
    }

    /**
     * 饼状图
     */
    fun setPieChart(context: Context, pieChart: PieChart?, list: List<PerData>, anim: Boolean, listener: OnPieSelectListener?){
        // pieChart must be non-null, because the !! throws otherwise; ChartHelper fills the chart
        // from list.
        ChartHelper.setPieChartData(context,pieChart!!,list as MutableList<PerData>)
        pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // Only entries whose data is a String are forwarded; other selections are ignored.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                (e?.data as? String)?.let { listener?.onPieSelect(it) }
            }

            // Tapping empty space or deselecting triggers onPieSelectNoSelect.
            override fun onNothingSelected() {
                listener?.onPieSelectNoSelect()
            }
        })
    }

    /**
     * Matches any single character in the range U+4E00 to U+9FA5, so contains() is true if the
     * name has at least one such character.
     */
    var chineseRegex = Regex("[\u4e00-\u9fa5]")

    /**
     * 非中文环境下，将含中文的事件名替换为事件编码
     */
    private fun i18nPrevention(data: List<AlarmBean>?) {
        // Runs only when LanUtils.isChina() is false; in the Chinese case the names are published
        // unchanged.
        if(!LanUtils.isChina()){
            var iterator = data?.iterator()
            iterator?.let {
                while (it.hasNext()){
                    val item = it.next()
                    item.eventName?.let {
                        if(it.contains(chineseRegex)){
                            // For example, an eventName containing Chinese text with eventCode
                            // "E12" becomes "Event: E12", and with a null eventCode it becomes
                            // "Event". Names without such characters are kept as they are.
                            item.eventName = if(item.eventCode!= null){
                                "Event: ${item.eventCode}"
                            }else{
                                "Event"
                            }
                        }
                    }
                }
            }
        }
    }

}
