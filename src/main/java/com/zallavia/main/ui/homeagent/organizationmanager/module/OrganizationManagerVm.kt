/*
 * Drives the organization manager screen. It pages the employee list and deletes, disables,
 * enables or resets the password of employees through EasyHttp posts, each bound to the caller's
 * lifecycle owner. Results come out through LiveData fields: userInfos for each loaded page, one
 * Boolean per operation, and action for toasts, waiting on/off and the list failure signal. page
 * is the only state shared across calls; getUserList advances it before sending and rolls it back
 * when a load fails. The four operation methods share one shape: post startWaiting, send the
 * request, then post stopWaiting in either callback before reporting.
 */
package com.zallavia.main.ui.homeagent.organizationmanager.module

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
import com.zallavia.base.http.bean.ListResultResponse
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.organizationmanager.api.ActivateEmployee
import com.zallavia.main.ui.homeagent.organizationmanager.api.DeleteEmployee
import com.zallavia.main.ui.homeagent.organizationmanager.api.InActivateEmployee
import com.zallavia.main.ui.homeagent.organizationmanager.api.ListNeOrgPage
import com.zallavia.main.ui.homeagent.organizationmanager.api.ResetEmployeePassword
import com.zallavia.main.ui.homeagent.organizationmanager.bean.EmployBean

class OrganizationManagerVm : BaseVM() {
    /**
     * Carries UI commands as DeviceAction values: "showToast" with a message, "startWaiting",
     * "stopWaiting" and "ACTION_GET_INVERTER_LIST_FAIL".
     */
    val action = BaseLiveData<DeviceAction>()
    /**
     * Holds only the entries of the page just fetched, not a merged list. The observer must
     * therefore know whether it asked for a refresh or for the next page.
     */
    val userInfos = BaseLiveData<List<EmployBean>>()
    /**
     * These four Booleans are only ever set to true, and only on a zero response code. Failures
     * are reported through action and leave them untouched.
     */
    val deleteResult = BaseLiveData<Boolean>()
    val inActivateResult = BaseLiveData<Boolean>()
    val activateResult = BaseLiveData<Boolean>()
    val resetCustomerResult = BaseLiveData<Boolean>()
    /**
     * Last requested page number, starting at 1. getUserList moves it forward, and its failure
     * paths roll it back.
     */
    var page = 1

    /**
     * 获取用户列表
     * @param isFresh true 刷新 , false加载更多
     */
    fun getUserList(lifecycleOwner: LifecycleOwner, context: Context, searchCode: String?,
                    isFresh: Boolean = false
    ) {
        // A null or empty searchCode leaves keyword at its default.
        val listNEInverterPage = ListNeOrgPage()
        if (!TextUtils.isEmpty(searchCode)) {
            listNEInverterPage.keyword = searchCode
        }
        // The page is advanced before the request is sent. For example, with page 3 loaded,
        // load-more sends 4; if that fails, the failure paths drop page back to 3, so the next
        // load-more asks for 4 again.
        if (isFresh) {
            page = 1
        } else {
            page++
        }
        listNEInverterPage.pageNumber = page
        EasyHttp.post(lifecycleOwner)
            .api(listNEInverterPage)
            .request(object : OnHttpListener<BaseResponse<ListResultResponse<EmployBean>>> {
                override fun onSucceed(result: BaseResponse<ListResultResponse<EmployBean>>?) {
                    result?.let {
                        // Only code 0 counts as success, and userInfos then gets data?.result. A
                        // null result posts nothing and keeps the advanced page.
                        if (it.code == 0) {
                            userInfos.value = it.data?.result

                        } else {
                            // The rollback never goes below 1, so a failed refresh stays on page
                            // 1.
                            if (page != 1) page -= 1
                            // The server message is shown when present, with the generic retry
                            // string as the fallback when it is null. The failure action is posted
                            // after the toast.
                            it.message?.let {
                                action.value = DeviceAction("showToast", it)
                            } ?: kotlin.run {
                                action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                            action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                        }
                    }
                }

                override fun onFail(e: java.lang.Exception?) {
                    // The rollback runs before the token check, so a TokenException still undoes
                    // the page advance. It then returns without a toast or the failure action.
                    if (page != 1) page -= 1
                    if (e is TokenException) {
                        return
                    }
                    action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                }

            })
    }

    fun deleteCustomer(lifecycleOwner: LifecycleOwner, context: Context, customerIdParam: String?) {
        // Posted before the request is sent; both callbacks post stopWaiting before anything else.
        action.value = DeviceAction("startWaiting")
        val dsCustomer = DeleteEmployee()
        // An empty or null id leaves ids null, and the request is still sent.
        if (!TextUtils.isEmpty(customerIdParam)) {
            dsCustomer.ids = customerIdParam
        }
        EasyHttp.post(lifecycleOwner)
            .api(dsCustomer)
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(result: BaseResponse<String>?) {
                    action.value = DeviceAction("stopWaiting")
                    result?.let {
                        // Success sets deleteResult without a toast. A non-zero code shows the
                        // server message, or the retry text when there is none.
                        if (it.code == 0) {
                            deleteResult.value = true
                        } else {
                            it.message?.let {
                                action.value = DeviceAction("showToast", it)
                            } ?: kotlin.run {
                                action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                    }
                }

                override fun onFail(e: java.lang.Exception?) {
                    // Any exception, including a TokenException, ends the wait and shows the
                    // generic retry text.
                    action.value = DeviceAction("stopWaiting")
                    action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }

            })
    }

    //禁用
    fun inActivateCustomer(lifecycleOwner: LifecycleOwner, context: Context, customerIdParam: String?) {
        // Same flow as deleteCustomer, except that success also posts a "disabled" toast before
        // setting inActivateResult.
        action.value = DeviceAction("startWaiting")
        val dsCustomer = InActivateEmployee()
        if (!TextUtils.isEmpty(customerIdParam)) {
            dsCustomer.ids = customerIdParam
        }
        EasyHttp.post(lifecycleOwner)
            .api(dsCustomer)
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(result: BaseResponse<String>?) {
                    action.value = DeviceAction("stopWaiting")
                    result?.let {
                        if (it.code == 0) {
                            // The toast is posted before inActivateResult, so the observer
                            // receives the message first.
                            action.value = DeviceAction("showToast", context.getString(R.string.用户详情_禁用成功))
                            inActivateResult.value = true
                        } else {
                            it.message?.let {
                                action.value = DeviceAction("showToast", it)
                            } ?: kotlin.run {
                                action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                    }
                }

                override fun onFail(e: java.lang.Exception?) {
                    action.value = DeviceAction("stopWaiting")
                    action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }

            })
    }

    //启用
    fun activateCustomer(lifecycleOwner: LifecycleOwner, context: Context, customerIdParam: String?) {
        // Mirrors inActivateCustomer on the enable endpoint: success posts the "enabled" toast,
        // then sets activateResult.
        action.value = DeviceAction("startWaiting")
        val activateEmployee = ActivateEmployee()
        if (!TextUtils.isEmpty(customerIdParam)) {
            activateEmployee.ids = customerIdParam
        }
        EasyHttp.post(lifecycleOwner)
            .api(activateEmployee)
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(result: BaseResponse<String>?) {
                    action.value = DeviceAction("stopWaiting")
                    result?.let {
                        if (it.code == 0) {
                            action.value = DeviceAction("showToast", context.getString(R.string.用户详情_启用成功))
                            activateResult.value = true
                        } else {
                            it.message?.let {
                                action.value = DeviceAction("showToast", it)
                            } ?: kotlin.run {
                                action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                    }
                }

                override fun onFail(e: java.lang.Exception?) {
                    action.value = DeviceAction("stopWaiting")
                    action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }

            })
    }

    /**
     * Same flow as deleteCustomer: success sets resetCustomerResult with no toast, and failures
     * show the server message or the retry text.
     */
    fun resetCustomerPassword(lifecycleOwner: LifecycleOwner, context: Context, customerIdParam: String?) {
        action.value = DeviceAction("startWaiting")
        val resetEmployeePassword = ResetEmployeePassword()
        if (!TextUtils.isEmpty(customerIdParam)) {
            resetEmployeePassword.ids = customerIdParam
        }
        EasyHttp.post(lifecycleOwner)
            .api(resetEmployeePassword)
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(result: BaseResponse<String>?) {
                    action.value = DeviceAction("stopWaiting")
                    result?.let {
                        if (it.code == 0) {
                            resetCustomerResult.value = true
                        } else {
                            it.message?.let {
                                action.value = DeviceAction("showToast", it)
                            } ?: kotlin.run {
                                action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                    }
                }

                override fun onFail(e: java.lang.Exception?) {
                    action.value = DeviceAction("stopWaiting")
                    action.value = DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }

            })
    }
}
