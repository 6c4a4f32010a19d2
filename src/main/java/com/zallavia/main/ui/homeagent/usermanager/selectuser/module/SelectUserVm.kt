/*
 * Loads one page of company customers and publishes the outcome through two live-data streams.
 * listCompanyCustomer builds the request, filtered by a keyword when one is given, and picks its
 * start offset from page. The response callback then either pushes the list to userInfos or pushes
 * toast and failure events to action. page is the only state kept between calls, so offsets depend
 * on the order in which refreshes and load-mores are issued.
 */
package com.zallavia.main.ui.homeagent.usermanager.selectuser.module

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.LifecycleOwner

import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.usermanager.bean.UserBean
import com.zallavia.main.ui.homeagent.usermanager.selectuser.api.ListCompanyCustomer

class SelectUserVm : BaseVM() {

    /**
     * Next page to request; 1 before any load, reset to 1 by a refresh and advanced by each
     * successful load-more.
     */
    var page = 1
    /**
     * Carries one-off UI events: a showToast event with its text, then
     * ACTION_GET_INVERTER_LIST_FAIL after a failed or rejected load.
     */
    val action: BaseLiveData<DeviceAction> = BaseLiveData()

    /**
     * Holds only the page most recently returned; each success replaces the value instead of
     * appending to it, so any merging of pages is left to the observer.
     */
    val userInfos: BaseLiveData<MutableList<UserBean>> = BaseLiveData()

    /**
     * 获取用户列表
     */
    fun listCompanyCustomer(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        searchCode: String?,
        isFresh: Boolean = false
    ) {
        val postRequest = EasyHttp.post(lifecycleOwner)
        val listCompanyCustomer = ListCompanyCustomer()
        // A null or empty searchCode leaves the keyword unset, so the list comes back unfiltered.
        if (!TextUtils.isEmpty(searchCode)) {
            listCompanyCustomer.setKeyword(searchCode)
        }
        // Worked example if limit is 10: a refresh asks from 1; the first load-more after it asks
        // from 10*1+1=11 and, once it succeeds, moves page to 2, the next from 21.
        if (isFresh) {
            page = 1
            listCompanyCustomer.setStart(1)
        } else {
            listCompanyCustomer.setStart(listCompanyCustomer.limit * page + 1)
        }
        postRequest
            .api(listCompanyCustomer)
            .request(object : OnHttpListener<ListResponse<UserBean>> {
                override fun onSucceed(
                    result: ListResponse<UserBean>?
                ) {
                    // A null result emits nothing at all, neither data nor a failure event.
                    if (result != null) {

                        when (result.code) {
                            0 -> {
                                // A refresh already reset page to 1 before sending, so only a
                                // load-more moves it forward, and only after the server answers
                                // with code 0.
                                if (!isFresh) {
                                    page++
                                }
                                userInfos.value = result.data
                            }

                            else -> {
                                // The server's message is used as the toast text; when it is null,
                                // the generic retry string resource is shown instead.
                                result.message?.let {
                                    action.value = DeviceAction("showToast", it)
                                } ?: let {
                                    action.value =
                                        DeviceAction("showToast",
                                            context.resources.getString(R.string.网络提示_请稍后重试))
                                }
                                action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                            }
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // Token errors end here without a toast or a failure event.
                    if (e is TokenException) {
                        return
                    }
                    action.value = DeviceAction("showToast",
                        context.resources.getString(R.string.网络提示_请稍后重试))
                    action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                }
            })
    }
}
