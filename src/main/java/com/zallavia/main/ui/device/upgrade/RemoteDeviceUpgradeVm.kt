/*
 * Fetches device and collector upgrade data over EasyHttp POST requests and reports each outcome
 * to the UI as RemoteDeviceUpgradeAction events on the single action LiveData. Each event carries
 * a string tag, optionally with a payload, and the observer must dispatch on that tag. Most
 * request methods post "startWaiting", then a data or "showToast" event, then "stopWaiting". An
 * integer device type picks between the device endpoints and the collector endpoints. The last
 * three methods need no network: they build fixed lists of status codes paired with localized
 * names.
 */
package com.zallavia.main.ui.device.upgrade

import android.content.Context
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

class RemoteDeviceUpgradeVm : BaseVM() {

    /**
     * Event channel shared by every method here; each call replaces the value, so an observer sees
     * the events in the order they are assigned.
     */
    val action: BaseLiveData<RemoteDeviceUpgradeAction> = BaseLiveData()

    /**
     * With forNumber set, it reports only a count for a badge and skips the waiting indicator;
     * otherwise it emits the whole RemoteDeviceUpgradeBean. Null filter arguments leave the
     * request object's own defaults in place.
     */
    fun getDeviceUpgradeList(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        deviceType: Int? = 1,
        deviceSn: String? = null,
        collectorSn: String? = null,
        status: String? = null,
        logId: Int? = null,
        forNumber: Boolean = false,
        showTip: Boolean = false
    ) {
        // Count-only calls do not post "startWaiting", yet onSucceed still posts "stopWaiting"
        // afterwards.
        if (!forNumber) {
            action.value = RemoteDeviceUpgradeAction("startWaiting")
        }
        // Only deviceType 1 selects the device task list; any other value, including null, selects
        // the collector detail list.
        val api: IRequestApi = if (deviceType == 1)
            GetDeviceUpgradeTaskListApi()
                .apply {
                    deviceSn?.let { this.deviceSn = it }
                    collectorSn?.let { this.collectorSn = it }
                    status?.let { this.status = it }
                    logId?.let { this.logId = it }
                    // Both paging fields are set to -1 on every call, whatever the other arguments
                    // are.
                    pageNumber = -1
                    pageSize = -1
                }
        else
            GetCollectorUpgradeDetailListApi()
                .apply {
                    deviceSn?.let { this.deviceSn = it }
                    collectorSn?.let { this.collectorSn = it }
                    status?.let { this.status = it }
                    logId?.let { this.logId = it }
                    pageNumber = -1
                    pageSize = -1
                }
        EasyHttp.post(lifecycleOwner)
            .api(api)
            .request(object : OnHttpListener<BaseResponse<RemoteDeviceUpgradeBean>> {
                override fun onSucceed(result: BaseResponse<RemoteDeviceUpgradeBean>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            val data = result.data
                            if (data != null) {
                                // The count is the size of data.result, or 0 when result is null;
                                // for example, a result holding 3 entries and deviceType 1 gives
                                // ACTION_GET_INVERTER_NUMBER with 3.
                                if (forNumber) {
                                    if (deviceType == 1) {
                                        action.value = RemoteDeviceUpgradeAction(
                                            "ACTION_GET_INVERTER_NUMBER",
                                            data?.result?.size ?: 0
                                        )
                                    } else {
                                        action.value = RemoteDeviceUpgradeAction(
                                            "ACTION_GET_LOGGER_NUMBER",
                                            data?.result?.size ?: 0
                                        )
                                    }
                                } else {
                                    action.value = RemoteDeviceUpgradeAction(
                                        "ACTION_DEVICE_LIST", data
                                    )
                                }
                            }
                        } else {
                            // A non-zero code produces a toast only when showTip is true. The
                            // server message is preferred, with R.string.网络提示_请稍后重试 as the
                            // fallback.
                            if (showTip) {
                                action.value = RemoteDeviceUpgradeAction(
                                    "showToast",
                                    result.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                        }
                    }
                    // Posted after every branch, including a null result or null data, so a
                    // visible spinner is always dismissed once a reply arrives.
                    action.value = RemoteDeviceUpgradeAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    // A TokenException returns before any event is posted, so neither
                    // "stopWaiting" nor the empty list event is sent on this path.
                    if (e is TokenException) return
                    if (showTip) {
                        action.value = RemoteDeviceUpgradeAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                    // The bare ACTION_DEVICE_LIST that follows carries no payload, so the observer
                    // must handle a list event without data.
                    action.value = RemoteDeviceUpgradeAction("stopWaiting")
                    action.value = RemoteDeviceUpgradeAction(
                        "ACTION_DEVICE_LIST")
                }
            })
    }

    /**
     * Loads the server-side list of upgrade statuses. ACTION_UPGRADE_STATUS_FAIL lets the caller
     * fall back to the local lists built by getDefaultUpgradeStatue and its siblings.
     */
    fun getUpgradeDetailStatus(lifecycleOwner: LifecycleOwner, context: Context) {
        action.value = RemoteDeviceUpgradeAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(GetUpgradeDetailStatusApi())
            .request(object : OnHttpListener<ListResponse<DeviceUpgradeStatusBean>> {
                override fun onSucceed(result: ListResponse<DeviceUpgradeStatusBean>?) {
                    // In this method "stopWaiting" is posted first, before any data or toast
                    // event, unlike the other request methods.
                    action.value = RemoteDeviceUpgradeAction("stopWaiting")
                    if (result != null) {
                        if (result.code == 0) {
                            val data = result.data
                            if (data != null) {
                                action.value = RemoteDeviceUpgradeAction(
                                    "ACTION_UPGRADE_STATUS", data
                                )
                            }
                        } else {
                            // On a non-zero code the toast is followed by
                            // ACTION_UPGRADE_STATUS_FAIL. A null result posts only "stopWaiting".
                            if (result.message != null) {
                                action.value = RemoteDeviceUpgradeAction(
                                    "showToast", result.message!!
                                )
                            } else {
                                action.value = RemoteDeviceUpgradeAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                            action.value = RemoteDeviceUpgradeAction(
                                "ACTION_UPGRADE_STATUS_FAIL")
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // The failure event is posted before the token check, so it is sent even for a
                    // TokenException; "stopWaiting" is not.
                    action.value = RemoteDeviceUpgradeAction(
                        "ACTION_UPGRADE_STATUS_FAIL")
                    if (e is TokenException) return
                    action.value = RemoteDeviceUpgradeAction("stopWaiting")
                }
            })
    }


    /**
     * Confirms one pending upgrade, identified by detailId. On success it echoes that id back as
     * the payload of ACTION_UPGRADE_CONFIRM.
     */
    fun userConfirmsUpgrade(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        detailId: String,
        deviceType: Int?
    ) {
        action.value = RemoteDeviceUpgradeAction("startWaiting")

        // The choice depends on equality with UPGRADE_DEVICE_TYPE_INVERTER; any other value,
        // including null, goes to the collector endpoint.
        val api: IRequestApi = if (deviceType == UPGRADE_DEVICE_TYPE_INVERTER) {
            UserConfirmsUpgradeDeviceApi().apply {
                this.detailId = detailId
            }
        } else {
            UserConfirmsUpgradeCollectorApi().apply {
                this.detailId = detailId
            }
        }

        EasyHttp.post(lifecycleOwner)
            .api(api)
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(result: BaseResponse<Any>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            // The payload is a single id String here, while the batch method may
                            // send a comma-joined String or a Map under the same tag, so the
                            // observer has to check the payload type.
                            action.value = RemoteDeviceUpgradeAction(
                                "ACTION_UPGRADE_CONFIRM", detailId
                            )
                        } else {
                            if (result.message != null) {
                                action.value = RemoteDeviceUpgradeAction(
                                    "showToast",
                                    result.message!!
                                )
                            } else {
                                action.value = RemoteDeviceUpgradeAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                        }
                    }
                    // Sent after success, after an error toast and after a null result alike.
                    action.value = RemoteDeviceUpgradeAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    // On a TokenException the waiting indicator is left as it is; any other
                    // failure only stops waiting, with no toast.
                    if (e is TokenException) return
                    action.value = RemoteDeviceUpgradeAction("stopWaiting")
                }
            })
    }

    /**
     * Sends one confirm request per map entry at once. Because the map is keyed by device type,
     * there is at most one detailId per type. The waiting state and the final event are settled
     * only after every request has answered.
     */
    fun userConfirmsUpgradeBatch(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        detailIdMap: Map<Int, String>
    ) {
        action.value = RemoteDeviceUpgradeAction("startWaiting")

        // Entries are added by the callbacks as replies arrive; the batch is finished when this
        // map's size equals size.
        val resultMap = mutableMapOf<Int, Boolean>()
        val size = detailIdMap.size
        // Makes sure at most one toast is shown for the whole batch, whichever request fails
        // first.
        var hasFail = false

        // The map key picks the endpoint in the same way as deviceType does in
        // userConfirmsUpgrade.
        detailIdMap.forEach { (key, detailId) ->
            val api: IRequestApi = if (key == UPGRADE_DEVICE_TYPE_INVERTER) {
                UserConfirmsUpgradeDeviceApi().apply {
                    this.detailId = detailId
                }
            } else {
                UserConfirmsUpgradeCollectorApi().apply {
                    this.detailId = detailId
                }
            }

            EasyHttp.post(lifecycleOwner)
                .api(api)
                .request(object : OnHttpListener<BaseResponse<Any>> {
                    override fun onSucceed(result: BaseResponse<Any>?) {
                        // A null result counts as failure, because a null code is not equal to 0.
                        val isSuccess = result?.code == 0
                        resultMap[key] = isSuccess
                        if (!isSuccess && !hasFail) {
                            hasFail = true
                            action.value = RemoteDeviceUpgradeAction(
                                "showToast",
                                result?.message
                                    ?: context.resources.getString(R.string.网络提示_请稍后重试)
                            )
                        }
                        // 所有请求都完成后处理结果
                        if (resultMap.size == size) {
                            action.value = RemoteDeviceUpgradeAction("stopWaiting")
                            // For example, with {1:"a", 2:"b"} and both replies successful, the
                            // payload is "a,b". If either fails, the payload is the map of
                            // results, such as {1=true, 2=false}.
                            if (resultMap.values.all { it }) {
                                action.value = RemoteDeviceUpgradeAction(
                                    "ACTION_UPGRADE_CONFIRM",
                                    detailIdMap.values.joinToString(",")
                                )
                            }else{
                                action.value = RemoteDeviceUpgradeAction(
                                    "ACTION_UPGRADE_CONFIRM", resultMap
                                )
                            }
                        }
                    }

                    // A transport failure is also recorded as false so that the completion count
                    // still advances. This path posts only "stopWaiting" and never
                    // ACTION_UPGRADE_CONFIRM.
                    override fun onFail(e: Exception?) {
                        resultMap[key] = false
                        if (!hasFail) {
                            hasFail = true
                            action.value = RemoteDeviceUpgradeAction(
                                "showToast",
                                e?.message ?: context.resources.getString(R.string.网络提示_请稍后重试)
                            )
                        }
                        // Completion is checked in both callbacks, so the final event comes from
                        // whichever request answers last.
                        if (resultMap.size == size) {
                            action.value = RemoteDeviceUpgradeAction("stopWaiting")
                        }
                    }
                })
        }
    }


    /**
     * Fetches the detail of one upgrade record. This method does not post "startWaiting", but
     * onSucceed posts "stopWaiting" after every reply.
     */
    fun GetDeviceUpgradeDetail(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        deviceType: Int,
        detailId: Int,
        ) {
        // As in getDeviceUpgradeList, only the literal 1 selects the device endpoint; every other
        // type goes to the collector endpoint.
        val api: IRequestApi = if (deviceType == 1)
            GetDeviceUpgradeDetailApi()
                .apply { this.detailId = detailId }
        else
            GetCollectorUpgradeDetailApi()
                .apply { this.detailId = detailId }
        EasyHttp.post(lifecycleOwner)
            .api(api)
            .request(object : OnHttpListener<BaseResponse<RemoteDeviceUpgradeDetailBean>> {
                override fun onSucceed(result: BaseResponse<RemoteDeviceUpgradeDetailBean>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            val data = result.data
                            if (data != null) {
                                action.value = RemoteDeviceUpgradeAction(
                                    "ACTION_UPGRADE_DETAIL",
                                    data
                                )
                            }
                        } else {
                            if (result.message != null) {
                                action.value = RemoteDeviceUpgradeAction(
                                    "showToast",
                                    result.message!!
                                )
                            } else {
                                action.value = RemoteDeviceUpgradeAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                        }
                    }
                    // Sent whether the detail arrived, the server reported an error or the result
                    // was null.
                    action.value = RemoteDeviceUpgradeAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) return
                    action.value = RemoteDeviceUpgradeAction("stopWaiting")
                }
            })
    }

    /**
     * Loads the list of upgrade tasks with no filter arguments. The list is delivered as
     * ACTION_UPGRADE_TASK_LIST, using the same detail bean type as GetDeviceUpgradeDetail.
     */
    fun getTaskList(
        lifecycleOwner: LifecycleOwner,
        context: Context
        ) {
        action.value = RemoteDeviceUpgradeAction("startWaiting")
        val api: IRequestApi = GetUnfoldUnconfirmedUpgradeTaskListApi()
        EasyHttp.post(lifecycleOwner)
            .api(api)
            .request(object : OnHttpListener<ListResponse<RemoteDeviceUpgradeDetailBean>> {
                override fun onSucceed(result: ListResponse<RemoteDeviceUpgradeDetailBean>?) {
                    if (result != null) {
                        if (result.code == 0) {
                            val data = result.data
                            if (data != null) {
                                action.value = RemoteDeviceUpgradeAction(
                                    "ACTION_UPGRADE_TASK_LIST",
                                    data
                                )
                            }
                        } else {
                            if (result.message != null) {
                                action.value = RemoteDeviceUpgradeAction(
                                    "showToast",
                                    result.message!!
                                )
                            } else {
                                action.value = RemoteDeviceUpgradeAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            }
                        }
                    }
                    action.value = RemoteDeviceUpgradeAction("stopWaiting")
                }

                override fun onFail(e: Exception?) {
                    // A TokenException leaves the waiting indicator as it is; other failures stop
                    // it silently, with no toast.
                    if (e is TokenException) return
                    action.value = RemoteDeviceUpgradeAction("stopWaiting")
                }
            })
    }

    /**
     * Builds the full local status list in a fixed order: codes -1, 0, 1, 2, 3, 4, 7, 8, each
     * paired with its string resource. A new ArrayList is returned on each call, so callers may
     * change it freely.
     */
    fun getDefaultUpgradeStatue(
        context: Context
    ): ArrayList<DeviceUpgradeStatusBean> {
        val list = ArrayList<DeviceUpgradeStatusBean>()
        val statusBean0 = DeviceUpgradeStatusBean()
        statusBean0.code = -1
        statusBean0.name = context.resources.getString(R.string.工单_待确认)
        list.add(statusBean0)
        val statusBean = DeviceUpgradeStatusBean()
        statusBean.code = 0
        statusBean.name = context.resources.getString(R.string.等待中)
        list.add(statusBean)
        val statusBean1 = DeviceUpgradeStatusBean()
        statusBean1.code = 1
        statusBean1.name = context.resources.getString(R.string.传输中)
        list.add(statusBean1)
        val statusBean2 = DeviceUpgradeStatusBean()
        statusBean2.code = 2
        statusBean2.name = context.resources.getString(R.string.升级中)
        list.add(statusBean2)
        val statusBean3 = DeviceUpgradeStatusBean()
        statusBean3.code = 3
        statusBean3.name = context.resources.getString(R.string.升级成功)
        list.add(statusBean3)
        val statusBean4 = DeviceUpgradeStatusBean()
        statusBean4.code = 4
        statusBean4.name = context.resources.getString(R.string.升级失败)
        list.add(statusBean4)
        val statusBean7 = DeviceUpgradeStatusBean()
        statusBean7.code = 7
        statusBean7.name = context.resources.getString(R.string.任务过期)
        list.add(statusBean7)
        val statusBean8 = DeviceUpgradeStatusBean()
        statusBean8.code = 8
        statusBean8.name = context.resources.getString(R.string.任务撤销)
        list.add(statusBean8)
        return list
    }

    /**
     * Returns the subset with codes 0, 1 and 2, using the same resources as the full list.
     */
    fun getProgressStatus(
        context: Context
    ): ArrayList<DeviceUpgradeStatusBean> {
        val list = ArrayList<DeviceUpgradeStatusBean>()
        val statusBean = DeviceUpgradeStatusBean()
        statusBean.code = 0
        statusBean.name = context.resources.getString(R.string.等待中)
        list.add(statusBean)
        val statusBean1 = DeviceUpgradeStatusBean()
        statusBean1.code = 1
        statusBean1.name = context.resources.getString(R.string.传输中)
        list.add(statusBean1)
        val statusBean2 = DeviceUpgradeStatusBean()
        statusBean2.code = 2
        statusBean2.name = context.resources.getString(R.string.升级中)
        list.add(statusBean2)
        return list
    }

    /**
     * Returns codes 3, 4 and 8. The names come from the _简写 resource variants, not the ones the
     * full list uses.
     */
    fun getHistoryStatus(
        context: Context
    ): ArrayList<DeviceUpgradeStatusBean> {
        val list = ArrayList<DeviceUpgradeStatusBean>()
        val statusBean3 = DeviceUpgradeStatusBean()
        statusBean3.code = 3
        statusBean3.name = context.resources.getString(R.string.升级成功_简写)
        list.add(statusBean3)
        val statusBean4 = DeviceUpgradeStatusBean()
        statusBean4.code = 4
        statusBean4.name = context.resources.getString(R.string.升级失败_简写)
        list.add(statusBean4)
        val statusBean8 = DeviceUpgradeStatusBean()
        statusBean8.code = 8
        statusBean8.name = context.resources.getString(R.string.任务撤销_简写)
        list.add(statusBean8)
        return list
    }

}
