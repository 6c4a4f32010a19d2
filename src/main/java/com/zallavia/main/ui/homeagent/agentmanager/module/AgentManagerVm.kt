/*
 * Loads a paged list of companies and deletes single companies through EasyHttp POST requests,
 * publishing results and UI events to LiveData fields observed by the screen. Both list overloads
 * share the page counter: building a request advances it (or resets it on refresh), and a failed
 * response rolls it back so the next load asks for the same page again. The counter's updates and
 * rollbacks all lock on this view model instance. Errors reach the screen as "showToast" events
 * followed by an "ACTION_GET_INVERTER_LIST_FAIL" event on action.
 */
package com.zallavia.main.ui.homeagent.agentmanager.module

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
import com.zallavia.main.ui.homeagent.agentmanager.api.DeleteNeCompany
import com.zallavia.main.ui.homeagent.agentmanager.api.GetAgentManagerApi
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo

class AgentManagerVm: BaseVM() {
    /**
     * Event channel for the screen, carrying "showToast" with a message or the list-failure
     * command.
     */
    val action: BaseLiveData<DeviceAction> = BaseLiveData()
    /**
     * Each successful load replaces the value with that response's data alone, so an observer
     * doing paging has to merge pages itself.
     */
    val agentInfos = BaseLiveData<List<CompanyInfo>>()
    val deleteResult = BaseLiveData<Boolean>()


    /**
     * Count of pages already requested, starting at 1. It is advanced before the response arrives
     * and decremented on failure.
     */
    var page = 1

    /**
     * Loads with includeMine 0 and checkAdmin 1. A blank or null searchCode sends no keyword.
     */
    fun getAgentManagerApi(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        searchCode: String?,
        isFresh: Boolean = false
    ) {
        val getAgentManager = EasyHttp.post(lifecycleOwner)
            .api(GetAgentManagerApi().apply {
                if (!TextUtils.isEmpty(searchCode)) {
                    setKeyword(searchCode)
                }
                // Start is 1-based. On refresh, page resets to 1 and start is 1. Otherwise, with
                // page 1 and a limit of 10 (the limit visible in this block), start is 10*1+1 = 11
                // and page becomes 2.
                synchronized(this@AgentManagerVm) {
                    if (isFresh) {
                        page = 1
                        setStart(1)
                    } else {
                        setStart(limit * page + 1)
                        page += 1
                    }
                }
                setIncludeMine(0)
                setCheckAdmin(1)
            })

        getAgentManager.request(object : OnHttpListener<ListResponse<CompanyInfo>> {
            override fun onSucceed(result: ListResponse<CompanyInfo>?) {
                // A null result does nothing: no data, no toast and no rollback.
                if (result != null)
                    if (result.code == 0) {
                        agentInfos.value = result.data
                    } else {
                        // Assigning inside let yields Unit rather than null, so the fallback text
                        // is used only when message is null.
                        result.message?.let {
                            action.value = DeviceAction("showToast", it)
                        } ?: action.setValue(DeviceAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试)))
                        // Roll back the page advanced for this request
                        synchronized(this@AgentManagerVm) {
                            // The floor of 1 keeps a failed refresh from taking page to 0.
                            if (page > 1) {
                                page--
                            }
                        }
                        action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                    }
            }

            override fun onFail(e: Exception?) {
                // A TokenException ends the handler here, so page stays advanced and no fail event
                // is sent.
                if (e is TokenException) {
                    return
                }
                action.value = DeviceAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
                synchronized(this@AgentManagerVm) {
                    if (page > 1) {
                        page--
                    }
                }
                action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
            }
        })
    }

    /**
     * Same paging as the first overload, but sets companyType 1 and omits checkAdmin. includeMine
     * is sent only when includeMineParam is non-null.
     */
    fun getAgentManagerApi(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        searchCode: String?,
        includeMineParam: Int?,
        isFresh: Boolean = false
    ) {
        val getAgentManager = EasyHttp.post(lifecycleOwner)
            .api(GetAgentManagerApi().apply {
                if (!TextUtils.isEmpty(searchCode)) {
                    setKeyword(searchCode)
                }
                if (includeMineParam != null) {
                    setIncludeMine(includeMineParam)
                }
                synchronized(this@AgentManagerVm) {
                    if (isFresh) {
                        page = 1
                        setStart(1)
                    } else {
                        setStart(limit * page + 1)
                        page += 1
                    }
                }
                setCompanyType(1)
            })

        getAgentManager.request(object : OnHttpListener<ListResponse<CompanyInfo>> {
            override fun onSucceed(result: ListResponse<CompanyInfo>?) {
                if (result != null)
                    if (result.code == 0) {
                        agentInfos.value = result.data
                    } else {
                        result.message?.let {
                            action.value = DeviceAction("showToast", it)
                        } ?: action.setValue(
                            DeviceAction(
                                "showToast",
                                context.resources.getString(R.string.网络提示_请稍后重试)
                            )
                        )
                        synchronized(this@AgentManagerVm) {
                            if (page > 1) {
                                page--
                            }
                        }
                        action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
                    }
            }

            // Unlike the first overload, every exception type here, including TokenException,
            // produces the toast, the rollback and the fail event.
            override fun onFail(e: Exception?) {
                action.value = DeviceAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
                synchronized(this@AgentManagerVm) {
                    if (page > 1) {
                        page--
                    }
                }
                action.value = DeviceAction("ACTION_GET_INVERTER_LIST_FAIL")
            }
        })
    }


    /**
     * Touches neither page nor agentInfos; the outcome is reported through deleteResult or a
     * toast.
     */
    fun deleteNeCompany(lifecycleOwner: LifecycleOwner,context: Context,companyId: Int?){
                val deleteNeCompany = EasyHttp.post(lifecycleOwner)
                        .api(DeleteNeCompany().apply {
                            // companyId is set only when it is non-null and positive; otherwise
                            // the request carries whatever companyId DeleteNeCompany already has.
                            companyId?.let {
                                if (it > 0){
                                    this.companyId = it
                                }
                            }
                        })
        deleteNeCompany.request(object :OnHttpListener<BaseResponse<String>>{
            override fun onSucceed(result: BaseResponse<String>?) {
                result?.let {
                    if (it.code == 0) {
                        // Only true is ever posted, so observers react to success and learn of
                        // failure through the toast alone.
                        deleteResult.value = true
                    } else {
                        it.message?.let { msg ->
                            action.value = DeviceAction("showToast", msg)
                        } ?: action.setValue(
                                DeviceAction(
                                        "showToast",
                                        context.resources.getString(R.string.网络提示_请稍后重试)
                                )
                        )
                    }
                }
            }

            // A failed delete only shows the generic retry message and changes no LiveData other
            // than action.
            override fun onFail(e: Exception?) {
                    action.value = DeviceAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                    )
            }

        })
    }

}
