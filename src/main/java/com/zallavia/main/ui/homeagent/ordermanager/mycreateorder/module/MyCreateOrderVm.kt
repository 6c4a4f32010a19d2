/*
 * Holds the state behind a paged list of work orders and a customer lookup, and posts results to
 * observable fields. workOrderMy builds a filtered page request, keeps the page number itself and
 * steps it back when a later page fails. getUserList fetches customers that match an optional
 * keyword. On an error, both methods set action twice, first to a toast and then to a list-failed
 * action. Requests are tied to the lifecycle owner that is passed in.
 */
package com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.module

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
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.api.WorkOrderMy
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean.OrderDetailBean
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean.OrderResultBean
import com.zallavia.main.ui.homeagent.usermanager.api.GetUserManagerApi
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean

class MyCreateOrderVm : BaseVM() {

    /**
     * Carries one-off UI commands, such as showing a toast message or signalling that a list load
     * failed.
     */
    val action = BaseLiveData<DeviceAction>()

    /**
     * Holds only the page just requested, not the pages loaded so far, and is set to null after a
     * null body or any failure.
     */
    val orderInfos = BaseLiveData<List<OrderDetailBean>>()

    val userInfos = BaseLiveData<List<UserBean>>()

    // 最新的页码
    var page = 1

    //工单列表
    fun workOrderMy(owner: LifecycleOwner, context: Context, type:Int?, level:String?, startTime:String?, endTime:String?, userId:String? ,isFirstPage: Boolean = false) {
        // Filters that are null, empty or negative are left unset. Dates are widened to whole
        // days, so a day value d is sent as "d 00:00:00" for the start and "d 23:59:59" for the
        // end.
        EasyHttp.post(owner)
            .api(WorkOrderMy().apply {
                type?.let { if (it >= 0) this.type = type.toString() }
                level?.let { if (it.isNotEmpty()) this.level = level }
                startTime?.let { if (it.isNotEmpty()) this.startTime = "$it 00:00:00" }
                endTime?.let { if (it.isNotEmpty()) this.endTime = "$it 23:59:59" }
                userId?.let { if (it.isNotEmpty()) this.userId = userId }
                //第一页还是下一页
                if (isFirstPage) {
                    this@MyCreateOrderVm.page = 1
                } else {
                    this@MyCreateOrderVm.page++
                }
                // The page number changes before the request is sent: a first-page call resets it
                // to 1, and any other call moves it on, for example from 3 to 4.
                pageNumber = page
                // Each page asks for ten orders.
                pageSize = 10
            })
            .request(object: OnHttpListener<BaseResponse<OrderResultBean>> {
                override fun onSucceed(result: BaseResponse<OrderResultBean>?) {
                    // A null body clears the list but leaves page and action unchanged.
                    if (result == null) {
                        orderInfos.value = null
                        return
                    }
                    // Only code 0 counts as success; any other code shows the server message, or a
                    // generic network hint if there is none.
                    if (result.code == 0) {
                        //列表结果
                        orderInfos.value = result.data?.result
                    } else {
                        if ((result.message != null)) {
                            action.value = result.message?.let { DeviceAction("showToast", it) }
                        } else {
                            action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }
                        action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                        orderInfos.value = null
                        // Undoes the earlier increment so that page still names the last page that
                        // loaded, and a retry asks for 4 again. A first-page call was reset to 1
                        // and is left as it is.
                        if (!isFirstPage) page--
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                    orderInfos.value = null
                    // Same rollback as for a non-zero code, so both failure paths leave page where
                    // it was before the call.
                    if (!isFirstPage) page--
                }
            })
    }

    //客户列表
    fun getUserList(owner: LifecycleOwner, context: Context, code: String?) {
        // Always asks from start 1, and sends the keyword only when code is non-empty.
        EasyHttp.post(owner)
            .api(GetUserManagerApi().apply {
                if (!TextUtils.isEmpty(code))this.keyword = code
                start = 1
            })
            .request(object : OnHttpListener<ListResponse<UserBean>> {
                override fun onSucceed(result: ListResponse<UserBean>?) {
                    // A null body is ignored, so userInfos keeps its previous value.
                    if (result == null) return
                    if (result.code == 0) {
                        userInfos.value = result.data
                    } else {
                        if ((result.message != null)) {
                            action.value = result.message?.let { DeviceAction("showToast", it) }
                        } else {
                            action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }
                        action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                    }
                }

                override fun onFail(e: Exception?) {
                    // Token failures skip both actions here, whereas workOrderMy shows the toast
                    // for every failure.
                    if (e is TokenException) return
                    action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                }
            })
    }
}
