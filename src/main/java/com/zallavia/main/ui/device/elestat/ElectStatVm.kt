/*
 * Fetches a device's electricity statistics and two lists of chart type options over EasyHttp, and
 * reports the results to the UI through LiveData fields. Waiting state, toasts and success or
 * failure are all posted as ElectStatAction events on the single action stream, each tagged by a
 * string. The type lists go to curveTypes and barTypes instead. Each request is bound to the given
 * LifecycleOwner, and the Context is used only to look up fallback toast text. Token failures skip
 * the toast but still end any waiting state the call started.
 */
package com.zallavia.main.ui.device.elestat

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.ui.station.ListElectricityTypeApi
import com.zallavia.main.ui.station.ListElectricityTypeV2Api
import com.zallavia.main.ui.station.ListPowerType
import com.zallavia.main.ui.station.ListPowerTypeV2Api
import com.zallavia.main.ui.station.bean.CurveTypeBean
import com.zallavia.main.ui.station.bean.StationCurveDataBean

class ElectStatVm : BaseVM() {
    /**
     * Single event stream for the screen: each ElectStatAction carries a string tag (startWaiting,
     * stopWaiting, showToast, ACTION_GET_ELECTRICITY_STATISTICS or its _FAIL variant) and, for
     * some tags, a payload such as a message or the ElectStatBean.
     */
    var action = BaseLiveData<ElectStatAction>()
    var powerStatisticData = BaseLiveData<StationCurveDataBean>()
    var powerStatisticOutputs = BaseLiveData<List<StationCurveDataBean.PowerStatisticOutputs>>()
    /**
     * Filled by listPowerType; set to null when the request fails, but left unchanged when the
     * server answers with a non-zero code.
     */
    var curveTypes = BaseLiveData<List<CurveTypeBean>>()
    /**
     * Filled by listElectricityType, following the same null and unchanged rules as curveTypes.
     */
    var barTypes = BaseLiveData<List<CurveTypeBean>>()

    /**
     * Always uses the V2 endpoint; deviceId, dimension and targetTime are passed through
     * unchanged, and type, when given, becomes chooseType.
     */
    fun getElectricityStatistics(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        deviceId: Long,
        dimension: Int,
        targetTime: String,
        type: String? = null
    ) {

        action.value =
            ElectStatAction("startWaiting")
        EasyHttp.post(lifecycleOwner)
            .api(
                GetElectricityStatisticsV2Api().also {
                    it.deviceId = deviceId
                    it.dimension = dimension
                    it.targetTime = targetTime
                    // Any non-null type, including an empty one, is sent as chooseType; a null
                    // type leaves the field unassigned.
                    if (type != null || !TextUtils.isEmpty(type)) it.chooseType = type
                }
            )
            .request(object : OnHttpListener<BaseResponse<ElectStatBean>> {
                override fun onSucceed(result: BaseResponse<ElectStatBean>?) {
                    // Success needs both a non-null response and code 0; a null response falls to
                    // the else branch and gets the generic toast.
                    if (result != null && result.code == 0) {
                        if (result.data != null) {
                            action.value =
                                ElectStatAction(
                                    "ACTION_GET_ELECTRICITY_STATISTICS",
                                    result.data!!
                                )
                        } else {
                            // Code 0 with no data counts as a failure: a generic toast, then the
                            // _FAIL event, in that order.
                            action.value =
                                ElectStatAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                            action.value =
                                ElectStatAction("ACTION_GET_ELECTRICITY_STATISTICS_FAIL")
                        }
                    } else {
                        // The server message wins over the generic text; result?.message is null
                        // both for a null result and for a missing message.
                        if (result?.message != null) {
                            action.value =
                                ElectStatAction("showToast", result?.message!!)
                        } else {
                            action.value =
                                ElectStatAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                        }
                        action.value =
                            ElectStatAction("ACTION_GET_ELECTRICITY_STATISTICS_FAIL")
                    }
                    // Posted last on every onSucceed path, so waiting ends only after the result
                    // or failure events.
                    action.value =
                        ElectStatAction("stopWaiting")
                }

                // Here stopWaiting comes first and then _FAIL, unlike onSucceed, where stopWaiting
                // comes last.
                override fun onFail(e: Exception?) {
                    action.value =
                        ElectStatAction("stopWaiting")
                    action.value =
                        ElectStatAction("ACTION_GET_ELECTRICITY_STATISTICS_FAIL")
                    // For token failures, the stopWaiting and _FAIL events above have already been
                    // posted; only the toast is skipped.
                    if (e is TokenException) return
                    action.value =
                        ElectStatAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                }
            })
    }

    /**
     * Loads curve type options into curveTypes. isV2 chooses ListPowerTypeV2Api or ListPowerType,
     * and showDialog decides whether startWaiting and stopWaiting are posted at all.
     */
    fun listPowerType(
        lifecycle: LifecycleOwner,
        context: Context,
        deviceId: String?,
        showDialog: Boolean = false,
        isV2: Boolean = false
    ) {
        if (showDialog == true) {
            action.value =
                ElectStatAction("startWaiting")
        }
        val api = if (isV2) {
            ListPowerTypeV2Api().also {
                // A null deviceId leaves the request field unassigned.
                if (deviceId != null) it.deviceId = deviceId
            }
        } else {
            ListPowerType().also {
                if (deviceId != null)it.deviceId = deviceId
            }
        }
        
        EasyHttp.post(lifecycle)
            .api(api)
            .request(object : OnHttpListener<ListResponse<CurveTypeBean>> {
                override fun onSucceed(result: ListResponse<CurveTypeBean>?) {
                    if (showDialog == true) {
                        action.value =
                            ElectStatAction("stopWaiting")
                    }
                    // Only a non-null result with code 0 updates curveTypes, and whatever
                    // result.data holds is posted as is.
                    if (result != null && result.code == 0) {
                        curveTypes.value = result.data
                    } else {
                        // isEmpty treats both null and empty messages as missing, so the !! below
                        // only runs on a non-empty message.
                        if (!TextUtils.isEmpty(result?.message)) {
                            action.value =
                                ElectStatAction("showToast", result?.message!!)
                        } else {
                            action.value =
                                ElectStatAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络异常)
                                )
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    if (showDialog == true) {
                        action.value =
                            ElectStatAction("stopWaiting")
                    }
                    // Clearing the list lets observers see the failure even when the token check
                    // below returns early.
                    curveTypes.value = null
                    if (e is TokenException) return
                    action.value =
                        ElectStatAction(
                            "showToast",
                            context.resources.getString(R.string.网络异常)
                        )
                }
            })
    }

    /**
     * Works the same way as listPowerType, but for bar types: isV2 picks ListElectricityTypeV2Api
     * or ListElectricityTypeApi, and results go to barTypes.
     */
    fun listElectricityType(
        lifecycle: LifecycleOwner,
        context: Context,
        deviceId: String?,
        showDialog: Boolean = false,
        isV2: Boolean = false
    ) {
        if (showDialog == true) {
            action.value =
                ElectStatAction("startWaiting")
        }
        val api = if (isV2) {
            ListElectricityTypeV2Api().also {
                if (deviceId != null) it.deviceId = deviceId
            }
        } else {
            ListElectricityTypeApi().also {
                if (deviceId != null) it.deviceId = deviceId
            }
        }

        EasyHttp.post(lifecycle)
            .api(api)
            .request(object : OnHttpListener<ListResponse<CurveTypeBean>> {
                override fun onSucceed(result: ListResponse<CurveTypeBean>?) {
                    if (showDialog == true) {
                        action.value =
                            ElectStatAction("stopWaiting")
                    }
                    // Non-zero codes only show a toast; barTypes keeps its previous value in that
                    // case.
                    if (result != null && result.code == 0) {
                        barTypes.value = result.data
                    } else {
                        if (!TextUtils.isEmpty(result?.message)) {
                            action.value =
                                ElectStatAction("showToast", result?.message!!)
                        } else {
                            action.value =
                                ElectStatAction(
                                    "showToast",
                                    context.resources.getString(R.string.网络异常)
                                )
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    if (showDialog == true) {
                        action.value =
                            ElectStatAction("stopWaiting")
                    }
                    barTypes.value = null
                    if (e is TokenException) return
                    action.value =
                        ElectStatAction(
                            "showToast",
                            context.resources.getString(R.string.网络异常)
                        )
                }
            })
    }
}
