/*
 * Loads device data for the agent and posts it through LiveData: followed devices as tree nodes in
 * deviceInfos, device lists in inverterInfos, counts in inverterCountInfos, and the pick lists for
 * filter dialogs. The three paged lists share one page counter. A refresh resets it to 1, a
 * load-more adds one, and any failure steps it back, so the next load-more asks for the same page
 * again. orNull turns blank filter text into null before it reaches a request. Errors become a
 * showToast action, and paged list failures also post ACTION_GET_LIST_STATION_FAIL.
 */
package com.zallavia.main.ui.homeagent.monitor.module

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.chad.library.adapter.base.entity.node.BaseNode
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.ui.device.inverter.node.InverterItemNode
import com.zallavia.main.ui.device.inverter.node.InverterRootNode
import com.zallavia.main.ui.homeagent.agentmanager.api.GetAgentManagerApi
import com.zallavia.main.ui.homeagent.collectmanager.api.ListCollector
import com.zallavia.main.ui.homeagent.collectmanager.bean.CollectDeviceBean
import com.zallavia.main.ui.homeagent.invertermanager.bean.InverterDeviceTypeBean
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.main.api.GetDeviceStatisticsApi
import com.zallavia.main.ui.homeagent.main.bean.InverterInfo
import com.zallavia.main.ui.homeagent.monitor.api.AppListDeviceOfOm
import com.zallavia.main.ui.homeagent.monitor.api.ListDeviceAttention
import com.zallavia.main.ui.homeagent.monitor.api.ListDeviceForInverterManager
import com.zallavia.main.ui.homeagent.monitor.api.ListInverterDeviceType
import com.zallavia.main.ui.homeagent.monitor.api.ListStationForMonitor
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.ui.homeagent.monitor.bean.DeviceInfo
import com.zallavia.main.ui.homeagent.monitor.bean.StationInfo
import com.zallavia.main.ui.station.SaveDeviceAttentionApi

/**
 * Devices for the agent: followed devices, the inverter manager list with its counts, the device
 * picker of work orders, and the lists their filter dialogs pick from.
 */
class FocusOnVm : BaseVM() {
    /**
     * Carries toasts, follow and unfollow results, and list failure signals to the screen.
     */
    val action = BaseLiveData<HomeAgentAction>()
    val deviceInfos = BaseLiveData<List<BaseNode>>()
    val inverterInfos = BaseLiveData<List<DeviceInfo>>()
    val inverterCountInfos = BaseLiveData<InverterInfo.StationStatus>()
    val stationInfos = BaseLiveData<List<StationInfo>>()
    val agentCompanys = BaseLiveData<List<CompanyInfo>>()
    val collectInfos = BaseLiveData<List<CollectDeviceBean>>()
    val stationDeviceTypes = BaseLiveData<List<InverterDeviceTypeBean>>()
    /**
     * Holds the page number of the last request from any of the three paged loaders, which all
     * share this one counter.
     */
    var page = 1

    fun getDeviceAttention(owner: LifecycleOwner, context: Context, isFresh: Boolean, inverterSn: String?, deviceTypeId: String?,
                           statueId: String?, stationId: String?) {
        // Example: at page 3 a load-more asks for page 4, while a refresh asks for page 1 whatever
        // page came last.
        page = if (isFresh) 1 else page + 1
        val api = ListDeviceAttention().apply {
            sn = inverterSn
            deviceType = deviceTypeId.orNull()
            deviceStatus = statueId.orNull()
            this.stationId = stationId.orNull()
            pageNumber = page
        }
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<ListResponse<DeviceInfo>> {
            override fun onSucceed(result: ListResponse<DeviceInfo>?) {
                // Each row becomes a node; a code of 0 with null data posts null.
                if (result?.code == 0) deviceInfos.value = result.data?.map { toNode(it) } else failList(context, result?.message)
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    // A token failure only rolls the page back; it posts neither a toast nor the
                    // fail action.
                    if (page != 1) page -= 1
                } else failList(context, null)
            }
        })
    }

    /** Same row shape as the customer's inverter list: a root node with one item node. */
    private fun toNode(item: DeviceInfo): BaseNode {
        // Expects deviceId, deviceState and wpermission to be present and deviceId to hold a
        // decimal number, since each is unwrapped with !! and deviceId is parsed with toLong.
        val itemNode = InverterItemNode().apply {
            deviceId = item.deviceId!!.toLong()
            stateCode = item.deviceState!!
            wpermission = item.wpermission!!
            sn = item.sn ?: ""
            // The node stores the follow state as an Int: 1 when attention is true, and 0 when it
            // is false or null.
            followed = if (item.attention == true) 1 else 0
        }
        // isExpanded = false makes each row start collapsed, with its single item node hidden.
        return InverterRootNode(arrayListOf<BaseNode>(itemNode), item.deviceId!!, item.sn, item.deviceTypeDesc,
            item.deviceModel, item.deviceType, item.deviceStateDesc, item.deviceState!!, "", item.wpermission!!)
            .apply { isExpanded = false }
    }

    /** 关注/取消关注 */
    fun collectDevice(owner: LifecycleOwner, context: Context, deviceId: Long, goCollect: Boolean) {
        val api = SaveDeviceAttentionApi().apply {
            this.deviceId = deviceId
            // The request's delete flag is 0 to follow and 1 to unfollow.
            delete = if (goCollect) 0 else 1
        }
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                if (result?.code == 0) {
                    // On success the toast is posted first, then the follow or unfollow action,
                    // both through action.
                    toast(context, context.getString(if (goCollect) R.string.关注_关注成功 else R.string.关注_取消关注成功))
                    action.value = HomeAgentAction(if (goCollect) HomeAgentAction.ACTION_COLLECT_DEVICE else HomeAgentAction.ACTION_UNCOLLECT_DEVICE)
                } else toast(context, result?.message)
            }

            override fun onFail(e: Exception?) {
                if (e !is TokenException) toast(context, null)
            }
        })
    }

    /**
     * Requests device counts with the same filters as the list and posts only the status group of
     * the answer, leaving total and install unused.
     */
    fun getInverterStatus(context: Context, owner: LifecycleOwner, deviceSn: String?, deviceTypeId: String?, statueId: String?,
                          stationId: String?, companyId: String?, collectId: String?) {
        val api = GetDeviceStatisticsApi().apply {
            sn = deviceSn.orNull()
            deviceType = deviceTypeId.orNull()
            deviceStatus = statueId.orNull()
            this.stationId = stationId.orNull()
            this.companyId = companyId.orNull()
            collectorId = collectId.orNull()
        }
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<BaseResponse<InverterInfo>> {
            override fun onSucceed(result: BaseResponse<InverterInfo>?) {
                if (result?.code == 0) inverterCountInfos.value = result.data?.status else toast(context, result?.message)
            }

            override fun onFail(e: Exception?) {
                if (e !is TokenException) toast(context, null)
            }
        })
    }

    fun listDeviceForInverterManager(context: Context, owner: LifecycleOwner, isFresh: Boolean, deviceSn: String?, deviceTypeId: String?,
                                     deviceStatueId: String?, stationId: String?, companyId: String?, collectId: String?) {
        // Paging works as in getDeviceAttention; the request goes through listDevices, which posts
        // into inverterInfos.
        page = if (isFresh) 1 else page + 1
        listDevices(context, owner, ListDeviceForInverterManager().apply {
            sn = deviceSn.orNull()
            deviceType = deviceTypeId.orNull()
            deviceStatus = deviceStatueId.orNull()
            this.stationId = stationId.orNull()
            this.companyId = companyId.orNull()
            collectorId = collectId.orNull()
            pageNumber = page
        })
    }

    /**
     * This request names the station and the collector by text instead of by id; its rows land in
     * the same inverterInfos.
     */
    fun listDeviceOfOm(context: Context, owner: LifecycleOwner, isFresh: Boolean, inverterSn: String?, deviceTypeId: String?,
                       statueId: String?, stationName: String?, companyId: String?, collectSnName: String?) {
        page = if (isFresh) 1 else page + 1
        listDevices(context, owner, AppListDeviceOfOm().apply {
            sn = inverterSn.orNull()
            deviceType = deviceTypeId.orNull()
            deviceStatus = statueId.orNull()
            this.stationName = stationName.orNull()
            this.companyId = companyId.orNull()
            collectorSn = collectSnName.orNull()
            pageNumber = page
        })
    }

    /**
     * Shared sender for the two device list requests; the answer type is ListResponse<DeviceInfo>
     * whichever request is passed.
     */
    private fun listDevices(context: Context, owner: LifecycleOwner, api: IRequestApi) {
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<ListResponse<DeviceInfo>> {
            override fun onSucceed(result: ListResponse<DeviceInfo>?) {
                // Posts this page's rows on their own, without adding them to earlier pages.
                if (result?.code == 0) inverterInfos.value = result.data else failList(context, result?.message)
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    // Follows the same token rule as getDeviceAttention: step the page back and
                    // stay silent.
                    if (page != 1) page -= 1
                } else failList(context, null)
            }
        })
    }

    /**
     * Example: a load-more raised page from 2 to 3 and failed, so page returns to 2; on page 1 it
     * stays at 1.
     */
    private fun failList(context: Context, message: String?) {
        if (page != 1) page -= 1
        toast(context, message)
        // Signals the list failure; all three paged loaders post this same action name.
        action.value = HomeAgentAction(HomeAgentAction.ACTION_GET_LIST_STATION_FAIL)
    }

    /**
     * Loads the stations for the filter dialog by name and company into stationInfos, without
     * paging.
     */
    fun getStationModel(context: Context, owner: LifecycleOwner, stationName: String?, companyId: String?) =
        request(owner, context, ListStationForMonitor().apply {
            this.stationName = stationName.orNull()
            this.companyId = companyId.orNull()
        }, stationInfos)

    /**
     * setKeyword is called only for a non-empty name; otherwise the request carries no keyword.
     */
    fun getAgentNameModel(context: Context, owner: LifecycleOwner, companyName: String?) =
        request(owner, context, GetAgentManagerApi().apply { if (!TextUtils.isEmpty(companyName)) setKeyword(companyName) }, agentCompanys)

    /**
     * stationId defaults to null, so callers that have no station leave that filter empty.
     */
    fun getListCollector(context: Context, owner: LifecycleOwner, collectorName: String?, companyId: String?, stationId: String? = null) =
        request(owner, context, ListCollector().apply {
            sn = collectorName.orNull()
            this.companyId = companyId.orNull()
            this.stationId = stationId.orNull()
        }, collectInfos)

    /**
     * The device type list goes into stationDeviceTypes as InverterDeviceTypeBean rows.
     */
    fun listStationType(owner: LifecycleOwner, context: Context) = request(owner, context, ListInverterDeviceType(), stationDeviceTypes)

    /** 储能设备类型 */
    fun isStorageDevice(deviceType: String?) = deviceType in STORAGE_TYPES

    /** 其他类型设备: any type not in the inverter/storage list, null included */
    fun isOtherDevice(deviceType: String?) = deviceType !in INVERTER_TYPES && deviceType !in STORAGE_TYPES

    /**
     * Generic sender for the unpaged pick lists. A code of 0 posts the data, null included, into
     * out; any other code toasts the server message, and failures toast only when they are not a
     * TokenException.
     */
    private inline fun <reified T> request(owner: LifecycleOwner, context: Context, api: IRequestApi, out: BaseLiveData<List<T>>) {
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<ListResponse<T>> {
            override fun onSucceed(result: ListResponse<T>?) {
                if (result?.code == 0) out.value = result.data else toast(context, result?.message)
            }

            override fun onFail(e: Exception?) {
                if (e !is TokenException) toast(context, null)
            }
        })
    }

    /**
     * Public, unlike the one in AgentMineVm; a null message falls back to the generic network
     * retry string.
     */
    fun toast(context: Context, message: String?) {
        action.value = HomeAgentAction("showToast", message ?: context.getString(R.string.网络提示_请稍后重试))
    }

    /**
     * Maps both null and empty text to null, so blank filters go out as null fields.
     */
    private fun String?.orNull() = if (TextUtils.isEmpty(this)) null else this

    private companion object {
        /**
         * A type in both sets, such as 00110002, counts as storage and not as other; a null type
         * is never storage but is always other.
         */
        val STORAGE_TYPES = setOf("00110002", "00500001", "00510001", "00490001", "00200003")
        val INVERTER_TYPES = setOf("00010001", "00010002", "00010003", "00010004", "00010005", "00100002", "00110002", "00200001",
            "00200002", "00210001", "00210002", "00210003", "00210005", "00400003", "00490001", "00500001", "00510005")
    }
}
