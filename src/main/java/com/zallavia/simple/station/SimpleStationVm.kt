/*
 * Runs the two network calls of the simple-user station screen, the concise station info fetch and
 * the repair report, and reports each outcome as a SimpleStationAction on one action LiveData.
 * Each request is bound to the given LifecycleOwner through EasyHttp, and the Context is used only
 * to read fallback strings. Observers tell outcomes apart by action name: action_station_info
 * carries the SimpleStationBean, action_quick_repair_success carries a message, and showToast
 * carries the text to display.
 */
package com.zallavia.simple.station

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse

class SimpleStationVm : BaseVM() {

    /**
     * This is the single channel for results and errors. Each setValue replaces the previously
     * held action.
     */
    val action = BaseLiveData<SimpleStationAction>()


    /**
     *  获取首页电站信息
     */
    fun getStationInfo(lifecycleOwner: LifecycleOwner, context: Context, stationId: Long) {

        EasyHttp.post(lifecycleOwner)
            .api(GetSimpleStationInfoApi().apply {
                this.stationId = stationId
            })
            .request(object : OnHttpListener<BaseResponse<SimpleStationBean>> {
                override fun onSucceed(result: BaseResponse<SimpleStationBean>?) {

                    // Only code 0 counts as success. A success whose data is null posts nothing,
                    // so the observer gets no event for that call.
                    if (result != null && result.code == 0) {
                        result.data?.let {
                            action.setValue(SimpleStationAction("action_station_info", it
                            ))
                        }
                    } else {
                        // The server's message is preferred. When the body or its message is null,
                        // the generic retry string is shown instead.
                        if (result?.message != null) {
                            action.setValue(SimpleStationAction("showToast", result.message!!))
                        } else {
                            action.setValue(SimpleStationAction("showToast", context.resources.getString(
                                R.string.网络提示_请稍后重试)
                            ))
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // Token failures post nothing here. Every other exception, including null,
                    // shows the generic retry string.
                    if (e is TokenException) {
                        return
                    }

                    action.setValue(SimpleStationAction("showToast", context.resources.getString(
                        R.string.网络提示_请稍后重试)
                    ))
                }

            })

    }


    /**
     *  简易用户遇到问题
     */
    fun quickRepiar(lifecycleOwner: LifecycleOwner, context: Context, stationId: Long, describe: String) {

        // A new QuickRepiarApi is built for each call, carrying the caller's stationId and
        // describe.
        EasyHttp.post(lifecycleOwner)
            .api(QuickRepiarApi().apply {
                this.stationId = stationId
                this.describe = describe
            })
            .request(object : OnHttpListener<BaseResponse<Any?>> {
                override fun onSucceed(result: BaseResponse<Any?>?) {

                    // On code 0 the server's message is passed on. Without one, the text is built
                    // by joining the repair string and the success string.
                    if (result != null && result.code == 0) {
                        if (result.message != null) {
                            action.setValue(SimpleStationAction("action_quick_repair_success", result.message!!))
                        } else {
                            action.setValue(SimpleStationAction("action_quick_repair_success", context.resources.getString(
                                R.string.关怀_电站报修) + context.resources.getString(R.string.成功)))
                        }
                    } else {
                        if (result?.message != null) {
                            action.setValue(SimpleStationAction("showToast", result.message!!))
                        } else {
                            action.setValue(SimpleStationAction("showToast", context.resources.getString(
                                R.string.网络提示_请稍后重试)
                            ))
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) {
                        return
                    }

                    action.setValue(SimpleStationAction("showToast", context.resources.getString(
                        R.string.网络提示_请稍后重试)
                    ))
                }

            })
    }
}
