/*
 * Drives the collector manager screen: a statistics request, a paged collector list, and three
 * lookup lists for the filter dialog, each posted to its own live data. Most filter strings pass
 * through orNull, so empty text becomes null. The paged list keeps a page counter that
 * listCollector advances before each request and fail steps back, so a failed load-more can be
 * retried with the same page. The single-object and list lookups share two generic helpers that
 * post the data on code 0 and otherwise send a toast through action, while TokenException failures
 * stay silent.
 */
package com.zallavia.main.ui.homeagent.collectmanager.module

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.agentmanager.api.GetAgentManagerApi
import com.zallavia.main.ui.homeagent.collectmanager.api.CollectorStatistics
import com.zallavia.main.ui.homeagent.collectmanager.api.ListBsDataDictionary
import com.zallavia.main.ui.homeagent.collectmanager.api.ListCollector
import com.zallavia.main.ui.homeagent.collectmanager.bean.CollectDeviceBean
import com.zallavia.main.ui.homeagent.collectmanager.bean.CollectDeviceType
import com.zallavia.main.ui.homeagent.collectmanager.bean.CollectStatisticsInfo
import com.zallavia.main.ui.homeagent.monitor.api.ListStationForMonitor
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo

/**
 * Collector manager: counts, the paged list with its filters, and the lists the filter dialog
 * picks from (collector types, agents, stations).
 */
class CollectManagerVM : BaseVM() {
    val action = BaseLiveData<DeviceAction>()
    val collectInfos = BaseLiveData<List<CollectDeviceBean>>()
    val collectCountInfos = BaseLiveData<CollectStatisticsInfo>()
    val devcieTypeInfos = BaseLiveData<List<CollectDeviceType>>()
    val agentCompanys = BaseLiveData<List<CompanyInfo>>()
    val stationInfos = BaseLiveData<List<StationInfo>>()
    /**
     * Page of the latest list request, shared by listCollector and fail; starts at 1.
     */
    var page = 1

    fun getCollectorOnlineCount(context: Context, owner: LifecycleOwner, sn: String?, collectorType: String?, online: String?,
                                active: String?, stationId: String?, companyId: String?, softwareVersion: String?) {
        val api = CollectorStatistics().apply {
            // sn is sent as given, so an empty string is not turned into null like the other
            // filters.
            this.sn = sn
            this.collectorType = collectorType.orNull()
            // The statistics request sends online and active as Ints: null or non-numeric text
            // becomes null, e.g. "1" gives 1 and "" gives null.
            onlineStatus = online?.toIntOrNull()
            activeStatus = active?.toIntOrNull()
            this.stationId = stationId.orNull()
            this.companyId = companyId.orNull()
            softVersion = softwareVersion.orNull()
        }
        request(owner, context, api, collectCountInfos)
    }

    fun listCollector(context: Context, owner: LifecycleOwner, isFresh: Boolean, sn: String?, collectorType: String?, online: String?,
                      active: String?, stationId: String?, companyId: String?, softwareVersion: String?) {
        // A fresh load resets to page 1; a load-more moves, e.g., from 2 to 3 before the request
        // and relies on fail to step back.
        page = if (isFresh) 1 else page + 1
        val api = ListCollector().apply {
            this.sn = sn
            this.collectorType = collectorType.orNull()
            // The list request sends online and active as strings, unlike the statistics request.
            onlineStatus = online.orNull()
            activeStatus = active.orNull()
            this.stationId = stationId.orNull()
            this.companyId = companyId.orNull()
            softVersion = softwareVersion.orNull()
            pageNumber = page
        }
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<ListResponse<CollectDeviceBean>> {
            override fun onSucceed(result: ListResponse<CollectDeviceBean>?) {
                if (result?.code == 0) {
                    // The live data holds only this page's rows, not the running list.
                    collectInfos.value = result.data
                    return
                }
                fail(context, result?.message)
            }

            override fun onFail(e: Exception?) {
                // Token failures skip fail, so page is not rolled back in that case.
                if (e !is TokenException) fail(context, null)
            }
        })
    }

    /**
     * Steps a failed load-more back, e.g. from 3 to 2, but leaves page 1 alone, then sends the
     * toast followed by the list-fail action.
     */
    private fun fail(context: Context, message: String?) {
        if (page != 1) page -= 1
        action.value = DeviceAction("showToast", message ?: context.getString(R.string.网络提示_请稍后重试))
        action.value = DeviceAction("ACTION_GET_LIST_STATION_FAIL")
    }

    /**
     * Asks for the collector_type dictionary entries used by the type filter.
     */
    fun listBsDataDictionary(context: Context, owner: LifecycleOwner) =
        requestList(owner, context, ListBsDataDictionary().apply { dictionaryType = "collector_type" }, devcieTypeInfos)

    /**
     * An empty or null name sends no keyword, so the request uses only the default page 1 of 20.
     */
    fun getAgentNameModel(context: Context, owner: LifecycleOwner, companyName: String?) =
        requestList(owner, context, GetAgentManagerApi().apply { if (!TextUtils.isEmpty(companyName)) setKeyword(companyName) }, agentCompanys)

    fun getStationModel(context: Context, owner: LifecycleOwner, stationName: String?, companyId: String?) =
        requestList(owner, context, ListStationForMonitor().apply {
            this.stationName = stationName.orNull()
            this.companyId = companyId.orNull()
        }, stationInfos)

    /**
     * Posts result.data on code 0, even when it is null; otherwise shows a toast and leaves out
     * unchanged, and transport failures never touch out.
     */
    private inline fun <reified T> request(owner: LifecycleOwner, context: Context, api: IRequestApi, out: BaseLiveData<T>) {
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<BaseResponse<T>> {
            override fun onSucceed(result: BaseResponse<T>?) {
                if (result?.code == 0) out.value = result.data
                else action.value = DeviceAction("showToast", result?.message ?: context.getString(R.string.网络提示_请稍后重试))
            }

            override fun onFail(e: Exception?) {
                if (e !is TokenException) action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /**
     * Same as request but for ListResponse; a non-zero code also clears out to null, while
     * transport failures leave it unchanged.
     */
    private inline fun <reified T> requestList(owner: LifecycleOwner, context: Context, api: IRequestApi, out: BaseLiveData<List<T>>) {
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<ListResponse<T>> {
            override fun onSucceed(result: ListResponse<T>?) {
                if (result?.code == 0) out.value = result.data
                else {
                    out.value = null
                    action.value = DeviceAction("showToast", result?.message ?: context.getString(R.string.网络提示_请稍后重试))
                }
            }

            override fun onFail(e: Exception?) {
                if (e !is TokenException) action.value = DeviceAction("showToast", context.getString(R.string.网络提示_请稍后重试))
            }
        })
    }

    /**
     * Turns null or empty text into null, e.g. "" gives null and "A" stays "A".
     */
    private fun String?.orNull() = if (TextUtils.isEmpty(this)) null else this
}
