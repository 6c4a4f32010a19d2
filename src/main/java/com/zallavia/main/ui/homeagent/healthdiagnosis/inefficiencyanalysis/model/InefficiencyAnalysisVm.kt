/*
 * A view model that sends EasyHttp POST requests for the inefficiency analysis screens: the
 * deviation-rate result, station and device lists (each in a normal or a dispersion variant),
 * creating and polling an analysis, and marking an error result as read. Results reach the UI
 * through two LiveData fields. `action` carries string-keyed HomeAgentAction commands such as
 * startWaiting, stopWaiting, showToast and ACTION_* events with their payloads, and
 * `analysisResult` holds the deviation analysis. Most calls post startWaiting before the request
 * and stopWaiting in both callbacks, and a TokenException failure returns without a toast.
 * `listStationIndex` is paging state that getListStation moves forward before each request and
 * moves back when a later page fails.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.model

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.CreateAnalysisApi
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.GetAnalysisApi
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.GetDeviationRateAnalysis
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.ListDeviceApi
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.ListDeviceForDispersionApi
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.ListStationApi
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.ListStationForDispersionApi
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api.ReadErrorResultApi
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.GetInefficiencyAnalysisResultBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.InefficiencyAnalysisResult
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListDeviceBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListStationBean
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction

/**
 * Each request is bound to the LifecycleOwner passed in. The Context is used only to read the
 * fallback toast strings from resources.
 */
class InefficiencyAnalysisVm : BaseVM() {

    /**
     * This is the single event channel to the UI: the observer dispatches on the string key.
     * Callbacks often assign it twice in a row (stopWaiting, then the result or toast), so
     * observers receive the events in that order.
     */
    val action: BaseLiveData<HomeAgentAction> = BaseLiveData()
    /**
     * Holds the last deviation analysis. It is set to the response data on success and to null on
     * an error code. The onFail paths of requestInefficiencyData, getListDevice and getListStation
     * also set it to null.
     */
    val analysisResult = BaseLiveData<InefficiencyAnalysisResult?>()

    /**
     * The 1-based page number of the latest station request. A refresh call resets it to 1, and
     * every other call adds one before the request is built.
     */
    var listStationIndex = 1

    /**
     * Loads the deviation-rate analysis for an optional station and target time. On success it
     * fills the percentage text of each deviation category before publishing the data to
     * analysisResult.
     */
    fun requestInefficiencyData(
        context: Context,
        lifecycle: LifecycleOwner,
        selectStationId: Long?,
        dateTime: String?
    ) {

        // The matching stopWaiting is posted first thing in both onSucceed and onFail, so the
        // indicator is cleared whether the request succeeds or fails.
        action.value = HomeAgentAction("startWaiting", "")

        EasyHttp.post(lifecycle)
            .api(GetDeviationRateAnalysis().apply {
                // Null arguments leave the API fields at whatever defaults
                // GetDeviationRateAnalysis has. A Long station id is sent as its decimal string.
                selectStationId?.let {
                    this.stationId = it.toString()
                }
                dateTime?.let {
                    this.targetTime = it
                }
            })
            .request(object : OnHttpListener<BaseResponse<InefficiencyAnalysisResult>> {
                // If result itself is null, only stopWaiting is emitted and analysisResult keeps
                // its previous value.
                override fun onSucceed(result: BaseResponse<InefficiencyAnalysisResult>?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    result?.let { response ->
                        if (response.code == 0) {
                            response.data?.let { data ->
                                val deviationStatistic = data.deviationStatistics
                                if (deviationStatistic != null) {
                                    deviationStatistic.excellent?.toInt()
                                    deviationStatistic.rectified?.toInt()
                                    deviationStatistic.poor?.toInt()
                                    deviationStatistic.ordinary?.toInt()
                                    deviationStatistic.good?.toInt()
                                    // Null counts are treated as 0. The array order (excellent,
                                    // rectified, poor, ordinary, good) fixes the indexes 0 to 4
                                    // that the five setters below read back, so the order here and
                                    // the indexes there must change together.
                                    val percentValue = NumberUtil.getPercentValue(intArrayOf(
                                        deviationStatistic.excellent ?: 0,
                                        deviationStatistic.rectified ?: 0,
                                        deviationStatistic.poor ?: 0,
                                        deviationStatistic.ordinary ?: 0,
                                        deviationStatistic.good ?: 0
                                    ))

                                    // Each percentage is turned into a string and passed through
                                    // parseDoubleScale with scale 1 before it is stored as the
                                    // category's description text.
                                    deviationStatistic.setExcellentDesc(
                                        NumberUtil.parseDoubleScale(
                                            percentValue[0].toString(),
                                            1,
                                            false
                                        )
                                    )
                                    deviationStatistic.setRectifiedDesc(
                                        NumberUtil.parseDoubleScale(
                                            percentValue[1].toString(),
                                            1,
                                            false
                                        )
                                    )
                                    deviationStatistic.setPoorDesc(
                                        NumberUtil.parseDoubleScale(
                                            percentValue[2].toString(),
                                            1,
                                            false
                                        )
                                    )
                                    deviationStatistic.setOrdinaryDesc(
                                        NumberUtil.parseDoubleScale(
                                            percentValue[3].toString(),
                                            1,
                                            false
                                        )
                                    )
                                    deviationStatistic.setGoodDesc(
                                        NumberUtil.parseDoubleScale(
                                            percentValue[4].toString(),
                                            1,
                                            false
                                        )
                                    )
                                }
                            }
                            // The data is published whether or not deviationStatistics was
                            // present. The descriptions are written into the same object
                            // beforehand, so observers see them already filled.
                            analysisResult.value = response.data
                        } else {
                            // A server message takes precedence. Otherwise the generic retry
                            // string resource is shown.
                            if (response.message != null) {
                                action.value = HomeAgentAction("showToast", response.message!!)
                            } else {
                                action.value = HomeAgentAction(
                                    "showToast", context.resources.getString(
                                        R.string.网络提示_请稍后重试
                                    )
                                )
                            }
                            // Clearing the value on a non-zero code keeps the screen from showing
                            // a result left over from an earlier request.
                            analysisResult.value = null
                        }
                    }
                }

                // For a TokenException the waiting state is cleared, but there is no toast and
                // analysisResult is not touched. Other exceptions show the retry toast and clear
                // the result.
                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                    analysisResult.value = null
                }
            })
    }

    /**
     * Fetches a station's devices in one request: page 1 with a page size of 99, so any devices
     * past the 99th are not returned. isDispersion picks which API to call, and isEdit skips the
     * loading indicator.
     */
    fun getListDevice(
        context: Context,
        lifecycle: LifecycleOwner,
        stationId: Long,
        device: String? = "",
        isDispersion: Boolean = false,
        isEdit: Boolean = false,
    ) {
        // With isEdit true no startWaiting is sent, yet both callbacks still post stopWaiting.
        if (!isEdit) action.value = HomeAgentAction("startWaiting", "")
        // Both branches set the same fields. The shared IRequestApi type lets a single request
        // call below serve either API.
        val iRequestApi: IRequestApi = if (isDispersion) {
            ListDeviceForDispersionApi().apply {
                // A null or empty filter leaves the device field unset, so the request is not
                // narrowed by device name.
                if (!device.isNullOrEmpty()) {
                    this.setDevice(device)
                }
                this.setStationId(stationId)
                this.setPageSize(99)
                this.setPageNumber(1)
            }
        } else {
            ListDeviceApi().apply {
                if (!device.isNullOrEmpty()) {
                    this.setDevice(device)
                }
                this.setStationId(stationId)
                this.setPageSize(99)
                this.setPageNumber(1)
            }
        }

        EasyHttp.post(lifecycle)
            .api(iRequestApi)
            .request(object : OnHttpListener<ListResponse<ListDeviceBean>> {
                override fun onSucceed(result: ListResponse<ListDeviceBean>?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    // Null data becomes an empty ArrayList, so the consumer always gets a non-null
                    // list payload.
                    if (result != null && result.code == 0) {
                        action.value = HomeAgentAction(
                            "ACTION_GET_LIST_DEVICE_SUCCESS",
                            result.data ?: ArrayList<ListDeviceBean>()
                        )
                    } else {
                        // This branch covers a null response as well as a non-zero code. Either
                        // way it shows a toast and emits no list event.
                        if (result?.message != null) {
                            action.value = HomeAgentAction("showToast", result.message!!)
                        } else {
                            action.value = HomeAgentAction(
                                "showToast", context.resources.getString(
                                    R.string.网络提示_请稍后重试
                                )
                            )
                        }
                    }
                }

                override fun onFail(e: java.lang.Exception?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                    analysisResult.value = null
                }
            })
    }

    /**
     * Loads one page of stations. isRefresh restarts from page 1, and any other call asks for the
     * next page after the last one requested. isDispersion picks the API, and pageSize defaults to
     * 10.
     */
    fun getListStation(
        context: Context,
        lifecycle: LifecycleOwner,
        station: String? = "",
        isDispersion: Boolean = false,
        pageSize: Int = 10,
        isEdit: Boolean = false,
        isRefresh: Boolean = false,
    ) {
        // Example: a refresh sets the index to 1, and the next two non-refresh calls request pages
        // 2 and 3.
        if (isRefresh) {
            listStationIndex = 1
        } else {
            listStationIndex += 1
        }
        // The indicator is shown only for the first page, and only when isEdit is false. Loading
        // more pages never shows it.
        if (listStationIndex == 1 && !isEdit) {
            action.value = HomeAgentAction("startWaiting", "")
        }

        val iRequestApi: IRequestApi = if (isDispersion) {
            ListStationForDispersionApi().apply {
                if (!station.isNullOrEmpty()) {
                    this.setStationName(station)
                }
                // The page number is read from the shared field when the request is built. The
                // callbacks below read the field again when the response arrives.
                this.setPageNumber(listStationIndex)
                this.setPageSize(pageSize)
            }
        } else {
            ListStationApi().apply {
                if (!station.isNullOrEmpty()) {
                    this.setStationName(station)
                }
                this.setPageNumber(listStationIndex)
                this.setPageSize(pageSize)
            }
        }
        EasyHttp.post(lifecycle)
            .api(iRequestApi)
            .request(object : OnHttpListener<ListResponse<ListStationBean>> {
                override fun onSucceed(result: ListResponse<ListStationBean>?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    if (result != null && result.code == 0) {
                        // The event key tells the consumer whether this is the first page or a
                        // later page that follows the ones already loaded.
                        if (listStationIndex == 1) {
                            action.value = HomeAgentAction(
                                "ACTION_GET_LIST_STATION_SUCCESS",
                                result.data ?: ArrayList<ListStationBean>()
                            )
                        } else {
                            action.value = HomeAgentAction(
                                "ACTION_GET_LIST_STATION_MORE",
                                result.data ?: ArrayList<ListStationBean>()
                            )
                        }
                    } else {
                        // Moving the index back means the next load-more asks for the same page
                        // again. Example: page 3 fails, the index returns to 2, and the next call
                        // requests 3 again.
                        if (listStationIndex != 1) {
                            listStationIndex -= 1
                        }
                        if (result?.message != null) {
                            action.value = HomeAgentAction("showToast", result.message!!)
                        } else {
                            action.value = HomeAgentAction(
                                "showToast", context.resources.getString(
                                    R.string.网络提示_请稍后重试
                                )
                            )
                        }

                    }
                }

                override fun onFail(e: java.lang.Exception?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    // The index is moved back before the TokenException check, so a token failure
                    // also undoes the advance.
                    if (listStationIndex != 1) {
                        listStationIndex -= 1
                    }
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                    analysisResult.value = null
                }
            })
    }

    /**
     * Asks the server to start an analysis for a station over a date range, optionally with a list
     * of device ids. Success is reported as ACTION_CREATE_ANALYSIS_SUCCESS with no payload, and
     * the outcome is then read through getAnalysis.
     */
    fun createAnalysis(
        context: Context,
        lifecycle: LifecycleOwner,
        startDate: String,
        endDate: String,
        stationId: Long,
        nonDevicesIds: String = ""
    ) {
        action.value = HomeAgentAction("startWaiting", "")
        EasyHttp.post(lifecycle).api(CreateAnalysisApi().apply {
            this.setStartDate(startDate)
            this.setEndDate(endDate)
            this.setStationId(stationId)
            // The empty default means no device ids are sent at all, rather than an empty value.
            if (nonDevicesIds.isNotEmpty()) {
                this.setNonDeviceIds(nonDevicesIds)
            }
        }).request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                action.value = HomeAgentAction("stopWaiting", "")
                // Success depends only on code 0. Any data in the response is ignored.
                if (result != null && result.code == 0) {
                    action.value = HomeAgentAction("ACTION_CREATE_ANALYSIS_SUCCESS")
                } else {
                    if (result?.message != null) {
                        action.value = HomeAgentAction("showToast", result.message!!)
                    } else {
                        action.value = HomeAgentAction(
                            "showToast", context.resources.getString(
                                R.string.网络提示_请稍后重试
                            )
                        )
                    }
                }
            }

            override fun onFail(e: java.lang.Exception?) {
                action.value = HomeAgentAction("stopWaiting", "")
                if (e is TokenException) {
                    return
                }
                action.value = HomeAgentAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    /**
     * Reads the status of the current analysis and turns it into one of four ACTION_GET_ANALYSIS_*
     * events, or a toast when the response is unusable.
     */
    fun getAnalysis(context: Context, lifecycle: LifecycleOwner) {
        action.value = HomeAgentAction("startWaiting", "")
        EasyHttp.post(lifecycle).api(GetAnalysisApi())
            .request(object : OnHttpListener<BaseResponse<GetInefficiencyAnalysisResultBean>> {
                override fun onSucceed(result: BaseResponse<GetInefficiencyAnalysisResultBean>?) {
                    if (result != null && result.code == 0) {
                        // For status 0 no stopWaiting is posted, so the indicator from
                        // startWaiting stays up while the consumer handles
                        // ACTION_GET_ANALYSIS_ING. Every other branch clears it.
                        if (result.data != null) {
                            // 0 计算中 1 已完成 2 失败 其他
                            if (result.data?.status == 0) {
                                // 进行中
                                action.value = HomeAgentAction("ACTION_GET_ANALYSIS_ING")
                            } else if (result.data?.status == 1) {
                                // 已完成
                                action.value = HomeAgentAction("stopWaiting", "")
                                // On completion the whole result bean is the payload, not just a
                                // message.
                                action.value =
                                    HomeAgentAction(
                                        "ACTION_GET_ANALYSIS_SUCCESS",
                                        result.data!!
                                    )
                            } else if (result.data?.status == 2) {
                                // 失败
                                if (result.data?.message != null) {
                                    // A failure is reported as an event whose payload is the
                                    // message, not as a toast. The server's message is used when
                                    // it is present, and the diagnosis-failed string resource
                                    // otherwise.
                                    action.value = HomeAgentAction("stopWaiting", "")
                                    action.value =
                                        HomeAgentAction(
                                            "ACTION_GET_ANALYSIS_FAIL",
                                            result.data!!.message!!
                                        )
                                } else {
                                    action.value = HomeAgentAction("stopWaiting", "")
                                    action.value =
                                        HomeAgentAction(
                                            "ACTION_GET_ANALYSIS_FAIL",
                                            context.resources.getString(R.string.健康诊断_诊断失败)
                                        )
                                }
                            } else {
                                // 其他/异常
                                action.value = HomeAgentAction("stopWaiting", "")
                                // Any other status value, including a null status, ends up here,
                                // because none of the three equality checks match null.
                                action.value = HomeAgentAction("ACTION_GET_ANALYSIS_OTHER")
                            }
                        } else {
                            // Code 0 without a data object is treated like a failed request, with
                            // the generic retry toast.
                            action.value = HomeAgentAction("stopWaiting", "")
                            action.value = HomeAgentAction(
                                "showToast", context.resources.getString(
                                    R.string.网络提示_请稍后重试
                                )
                            )
                        }
                    } else {
                        // A null response or a non-zero code shows the server message if there is
                        // one, otherwise the retry string.
                        action.value = HomeAgentAction("stopWaiting", "")
                        if (result?.message != null) {
                            action.value = HomeAgentAction("showToast", result.message!!)
                        } else {
                            action.value = HomeAgentAction(
                                "showToast", context.resources.getString(
                                    R.string.网络提示_请稍后重试
                                )
                            )
                        }
                    }
                }

                // As in the other methods, a TokenException clears the waiting state and shows no
                // toast. No analysis event is emitted on any failure.
                override fun onFail(e: java.lang.Exception?) {
                    action.value = HomeAgentAction("stopWaiting", "")
                    if (e is TokenException) {
                        return
                    }
                    action.value = HomeAgentAction(
                        "showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试)
                    )
                }
            })
    }

    /**
     * Sends the read-error request without any loading indicator. Both callbacks are empty, so
     * neither the response nor a failure has any effect here, and the context is not used.
     */
    fun readErrorResult(context: Context, lifecycle: LifecycleOwner) {
        EasyHttp.post(lifecycle).api(ReadErrorResultApi())
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(result: BaseResponse<Any>?) {
                }

                override fun onFail(e: java.lang.Exception?) {
                }
            })
    }

}
