/*
 * Issues EasyHttp POST requests for the pending work-order screen and publishes the results
 * through BaseLiveData fields: order pages, customer users, operator employees and assignment
 * outcomes. Each request is bound to the given LifecycleOwner, and the Context is used only to
 * resolve fallback toast text. UI side effects such as toasts, the waiting indicator and the
 * list-failure signal are emitted as DeviceAction values on action, so observers tell them apart
 * by name. A TokenException failure returns before any of those effects. Order paging state lives
 * in page, which workOrderNeed resets or advances before each request and steps back on failure.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.module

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
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api.EmployeeOfOperators
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api.WorkorderAssign
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.api.WorkOrderNeed
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean.EmployeeBean
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean.OrderDetailBean
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean.OrderResultBean
import com.zallavia.main.ui.homeagent.usermanager.api.GetUserManagerApi
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean

class WaitDealOrderVm : BaseVM() {

    /**
     * Carries named commands with an optional string argument. In this class they are "showToast",
     * "startWaiting", "stopWaiting" and "ACTION_GET_INVERTER_LIST_FAIL"; failure paths often emit
     * two of them in a row.
     */
    val action: BaseLiveData<DeviceAction> = BaseLiveData()

    //页面数据
    val orderInfos: BaseLiveData<List<OrderDetailBean>?> = BaseLiveData()

    //获取客户用户
    val userInfos: BaseLiveData<List<UserBean>?> = BaseLiveData()

    //运维人员
    val employees: BaseLiveData<List<EmployeeBean>?> = BaseLiveData()

    //订单指派结果
    val assignResult: BaseLiveData<Boolean> = BaseLiveData()

    /**
     * The 1-based page number of the most recently requested order page.
     */
    var page = 1

    /**
     * Each filter is sent only when present, and the page size is fixed at 10.
     */
    fun workOrderNeed(lifecycleOwner: LifecycleOwner,
                      context: Context,
                      type: Int?,
                      level: String?,
                      startTime: String?,
                      endTime: String?,
                      userid: String?,
                      isFresh: Boolean = false) {
        EasyHttp.post(lifecycleOwner)
                .api(WorkOrderNeed().apply {

                    // A null or negative type leaves the type unset, so -1 means no type filter,
                    // while 3 is sent as "3".
                    type?.let {
                        if (it >= 0) setType(it.toString())
                    }

                    if (!TextUtils.isEmpty(level)) {
                        setLevel(level)
                    }
                    if (!TextUtils.isEmpty(startTime)) {
                        // Date-only inputs are widened to whole days: a startTime D becomes "D
                        // 00:00:00", and an endTime D becomes "D 23:59:59".
                        setStartTime("$startTime 00:00:00")
                    }
                    if (!TextUtils.isEmpty(endTime)) {
                        setEndTime("$endTime 23:59:59")
                    }
                    if (!TextUtils.isEmpty(userid)) {
                        setUserId(userid)
                    }
                    // The page changes while the request is being built, before any response. For
                    // example, a refresh from page 3 sends page 1, and a load-more from page 1
                    // sends page 2.
                    if (isFresh) {
                        page = 1
                    } else {
                        page++
                    }

                    setPageNumber(page)
                    setPageSize(10)
                })
                .request(object : OnHttpListener<BaseResponse<OrderResultBean?>?> {
                    override fun onFail(e: Exception?) {
                        if (e is TokenException) return
                        action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                        orderInfos.value = null
                        // Undoes the increment made for load-more, so that a failed request for
                        // page 2 returns page to 1 and the next load asks for page 2 again. A
                        // refresh already reset page to 1, so nothing is undone.
                        if (!isFresh) page--
                    }

                    override fun onSucceed(response: BaseResponse<OrderResultBean?>?) {
                        response?.let {
                            if (it.code == 0) {
                                // The let here has no safe call, so if data or result is null,
                                // null is published as the order list.
                                response.data?.result.let { datas ->
                                    orderInfos.value = datas
                                }
                            } else {
                                // Shows the server's message when it has one, and otherwise the
                                // generic retry string.
                                response.message?.let {
                                    action.value = DeviceAction("showToast", it)
                                }
                                        ?: run {
                                            action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                                        }
                                action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                                orderInfos.value = null
                                if (!isFresh) page--
                            }
                        }
                                ?: run {
                                    // A null response only clears the list: no toast is shown and
                                    // page keeps its advanced value.
                                    orderInfos.value = null
                                }
                    }
                })
    }


    /**
     * The keyword is sent only when non-empty, and start is always 1. Unlike workOrderNeed, a
     * failure here leaves userInfos unchanged, and a null response does nothing.
     */
    fun getUserList(lifecycleOwner: LifecycleOwner, context: Context, searchCode: String?) {
        EasyHttp.post(lifecycleOwner)
                .api(GetUserManagerApi().apply {
                    if (!TextUtils.isEmpty(searchCode)) {
                        keyword = searchCode
                    }
                    start = 1
                })
                .request(object : OnHttpListener<ListResponse<UserBean>?> {
                    override fun onFail(e: Exception?) {
                        if (e is TokenException) return
                        action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                    }

                    override fun onSucceed(response: ListResponse<UserBean>?) {
                        response?.let {
                            if (it.code == 0) {
                                userInfos.value = it.data
                            } else {
                                response.message?.let {
                                    action.value = DeviceAction("showToast", it)
                                }
                                        ?: run {
                                            action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                                        }

                                action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                            }
                        }
                    }
                })

    }


    /**
     * 根据关键字获取运维人员
     */
    fun requestEmployeeOfOperators(lifecycleOwner: LifecycleOwner, context: Context, keyword: String?) {


        // The waiting indicator starts before the request; the failure and success callbacks each
        // emit stopWaiting.
        action.value = DeviceAction("startWaiting", "")

        EasyHttp.post(lifecycleOwner)
                .api(EmployeeOfOperators().apply {
                    // The keyword is passed through as given, even when null or empty, unlike the
                    // filters in the other requests.
                    this.keyword = keyword
                })
                .request(object : OnHttpListener<ListResponse<EmployeeBean>?> {
                    override fun onFail(e: Exception?) {
                        if (e is TokenException) return
                        action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        action.value = DeviceAction("stopWaiting", "")
                        employees.value = null
                    }

                    override fun onSucceed(response: ListResponse<EmployeeBean>?) {

                        // stopWaiting is emitted first, whatever the response code is.
                        action.value = DeviceAction("stopWaiting", "")

                        response?.let {
                            if (it.code == 0) {
                                employees.value = it.data
                            } else {
                                it.message?.apply {
                                    action.value = DeviceAction("showToast", this)
                                } ?: run {
                                    action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                                }
                                employees.value = null

                            }
                        }
                    }
                })

    }


    /**
     * 请求指派
     */
    fun requestAssign(lifecycleOwner: LifecycleOwner?, context: Context, taskId: String?, assignId: String?, remarks: String?) {

        // lifecycleOwner is nullable here and is passed straight to EasyHttp.post.
        EasyHttp.post(lifecycleOwner)
                .api(WorkorderAssign().apply {
                    this.taskId = taskId
                    this.assignId = assignId
                    msg = remarks
                })
                .request(object : OnHttpListener<BaseResponse<String?>?> {
                    override fun onFail(e: Exception?) {
                        if (e is TokenException) return

                        action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        // Observers get false on a network failure, and true only when the code is
                        // 0.
                        assignResult.value = false
                    }

                    override fun onSucceed(response: BaseResponse<String?>?) {
                        response?.let {
                            if (it.code == 0) {

                                // The result is published before the success toast is emitted.
                                assignResult.value = true

                                action.value = DeviceAction("showToast", context.resources.getString(R.string.指派成功))

                            } else {
                                it.message?.apply {
                                    action.value = DeviceAction("showToast", this)
                                } ?: run {
                                    action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                                }
                                // Any non-zero code shows the server message, or the generic
                                // string, and then reports false.
                                assignResult.value = false
                            }
                        }
                    }
                })

    }
}
