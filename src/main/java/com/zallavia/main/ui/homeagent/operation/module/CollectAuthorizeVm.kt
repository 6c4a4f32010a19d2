/*
 * Runs the gateway (collector) management screens' server calls through EasyHttp and hands the
 * outcomes to observers through BaseLiveData fields. Each public method builds one API object,
 * posts it tied to the caller's LifecycleOwner, and in the listener treats response code "0" as
 * success. On success it publishes data into a list field or emits an action event; any other
 * code, or a transport failure, emits a "showToast" action instead. Two page counters, page and
 * bindAgentPage, are shared state. A refresh call resets a counter to 1 and a load-more call
 * advances it before sending, and a failed request steps it back so the next load-more asks for
 * the same page again.
 */
package com.zallavia.main.ui.homeagent.operation.module

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.operation.api.BindGatewayToAgentApi
import com.zallavia.main.ui.homeagent.operation.api.CreateGatewayApi
import com.zallavia.main.ui.homeagent.operation.api.DeleteGatewayApi
import com.zallavia.main.ui.homeagent.operation.api.GetFactoryTypeApi
import com.zallavia.main.ui.homeagent.operation.api.ListDirectAgentLimit10Api
import com.zallavia.main.ui.homeagent.operation.api.ListDirectAgentPageApi
import com.zallavia.main.ui.homeagent.operation.api.ListDivisionLikeOrderNoApi
import com.zallavia.main.ui.homeagent.operation.api.ListGateway
import com.zallavia.main.ui.homeagent.operation.api.ListRegionPageApi
import com.zallavia.main.ui.homeagent.operation.bean.CommonOperationResponse
import com.zallavia.main.ui.homeagent.operation.bean.DirectAgentListOutput
import com.zallavia.main.ui.homeagent.operation.bean.FactoryTypeOutput
import com.zallavia.main.ui.homeagent.operation.bean.GatewayPageBean
import com.zallavia.main.ui.homeagent.operation.bean.ListGatewayOutput
import com.zallavia.main.ui.homeagent.operation.bean.NeDivisionOrderEntity
import com.zallavia.main.ui.homeagent.operation.bean.PageBean
import com.zallavia.main.ui.homeagent.operation.bean.RegionListOutput

/**
 *  描述: 采集模块管理VM
 */
class CollectAuthorizeVm : BaseVM() {

    /**
     * 全局Action
     */
    val action: BaseLiveData<HomeAgentAction> = BaseLiveData()

    //网关信息Data
    val gatewayInfos: BaseLiveData<List<ListGatewayOutput>> = BaseLiveData()
    //颗码类型Data
    val factoryTypes: BaseLiveData<List<FactoryTypeOutput>> = BaseLiveData()

    //子工单号Data
    val orderNos: BaseLiveData<List<NeDivisionOrderEntity>> = BaseLiveData()

    //区域Data
    val regions: BaseLiveData<List<RegionListOutput>> = BaseLiveData()

    //经销商Data
    val directAgents: BaseLiveData<List<DirectAgentListOutput>> = BaseLiveData()

    //绑定经销商Data
    val bindAgents: BaseLiveData<List<DirectAgentListOutput>> = BaseLiveData()

    //上报类型Data
    val addFactoryTypes: BaseLiveData<List<FactoryTypeOutput>> = BaseLiveData()

    /**
     * Page number last requested by listGateway, kept at 1 or more. It is raised while the request
     * is built and lowered by one, never below 1, when that request fails.
     */
    var page = 1

    //绑定经销商翻页
    var bindAgentPage = 1


    /**
     * 网关列表
     */
    fun listGateway(
        lifecycle: LifecycleOwner,
        context: Context,
        isFresh: Boolean = true,
        pageSize: Int = 10,
        snParam: String? = null,
        agentIdParam: Long? = null,
        regionIdParam: Long? = null,
        factoryTypeParam: String? = null,
        erpOrderIdParam: Long? = null,
        creatStartTimeParam: String? = null,
        creatEndTimeParam: String? = null,
        unassignedParam: Boolean = false) {
        // Paged gateway query. Pass isFresh = true for the first page and false for each following
        // page, so the page counter stays in step with what the screen has loaded.
        EasyHttp.post(lifecycle)
            .api(ListGateway().apply {
                // The counter is changed under the VM's own lock, the same lock the failure
                // handlers use to roll it back. For example, with page = 2 a load-more sets page
                // to 3 and sends pageNumber 3, while a refresh sets it to 1.
                synchronized(this@CollectAuthorizeVm) {
                    page = if (isFresh) {
                        1
                    } else {
                        page + 1
                    }
                }
                // The value just stored in page becomes the requested page number.
                this.pageNumber = page
                this.pageSize = pageSize
                // A filter is written into the request only when the caller supplied it; a null or
                // empty argument leaves that field as the API object has it.
                if (!TextUtils.isEmpty(snParam)) this.sn = snParam
                if (agentIdParam != null) this.agentId = agentIdParam
                if (regionIdParam != null) this.regionId = regionIdParam
                if (!TextUtils.isEmpty(factoryTypeParam)) this.factoryType = factoryTypeParam
                if (erpOrderIdParam != null) this.erpOrderId = erpOrderIdParam
                if (!TextUtils.isEmpty(creatStartTimeParam)) this.creatStartTime = creatStartTimeParam
                if (!TextUtils.isEmpty(creatEndTimeParam)) this.creatEndTime = creatEndTimeParam
                //未关联经销商
                if (unassignedParam) this.agentName = "null"
            })
            .request(object : OnHttpListener<CommonOperationResponse<GatewayPageBean>> {
                // A null response is dropped with no event, and success is decided only by the
                // string code "0".
                override fun onSucceed(t: CommonOperationResponse<GatewayPageBean>?) {
                    if (t != null) {
                        if (t.code == "0") {
                            // The LiveData is set to this page's result list alone, so earlier
                            // pages are not merged here. A null data or result publishes null.
                            gatewayInfos.value = t.data?.result
                        } else {
                            //如果请求失败，页面回退
                            if (!TextUtils.isEmpty(t.message) && t.message!!.isNotEmpty()) {
                                // The server's message is shown when it has text; otherwise the
                                // generic retry-later string resource is shown.
                                action.value = HomeAgentAction("showToast", t.message!!)
                            } else {
                                action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                            // Steps the counter back after a failed load-more so the same page is
                            // retried. If page became 3 and the server rejects it, page returns to
                            // 2 and the next load-more asks for 3 again. A first-page failure
                            // leaves page at 1.
                            synchronized(this@CollectAuthorizeVm) {
                                if (page > 1) {
                                    page--
                                }
                            }
                            // Emitted after the toast so the screen can end its loading state. The
                            // name is shared with listDirectAgentPage, which emits the same
                            // failure event.
                            action.value = HomeAgentAction("ACTION_GET_LIST_STATION_FAIL", "")
                        }
                    }
                }

                // A transport error gets the same treatment as a rejected response: a generic
                // toast, a counter rollback, then the failure event.
                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    //如果请求失败，页面回退
                    synchronized(this@CollectAuthorizeVm) {
                        if (page > 1) {
                            page--
                        }
                    }
                    action.value = HomeAgentAction("ACTION_GET_LIST_STATION_FAIL", "")
                }
            })
    }



    /**
     * 创建网关
     */
    fun createGateway(
        lifecycle: LifecycleOwner,
        context: Context,
        sn: String?,
        factoryType: String?,
        erpOrderNo: String?) {
        // Both sn and factoryType are required. If either is null or empty, nothing is sent and no
        // event is emitted.
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(factoryType)) return
        EasyHttp.post(lifecycle)
            .api(CreateGatewayApi().apply {
                this.sn = sn
                this.factoryType = factoryType
                this.erpOrderNo = erpOrderNo //创建采集器入参中的erpOrderNo（订单号） 不是erpOrderId子工单号
            })
            .request(object : OnHttpListener<CommonOperationResponse<Any>> {
                override fun onSucceed(result: CommonOperationResponse<Any>?) {
                    if (result != null) {
                        if (result.code == "0") {
                            // On success the created-gateway event carries the server message, or
                            // an empty string when the server sent none.
                            if (result.message != null) {
                                action.value = HomeAgentAction("ACTION_CREATE_GATEWAY_SUCCESS", result.message ?: "")
                            } else {
                                action.value = HomeAgentAction("ACTION_CREATE_GATEWAY_SUCCESS", "")
                            }
                        } else {
                            if (!TextUtils.isEmpty(result.message) && result.message!!.isNotEmpty()) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            } else {
                                action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                    }
                }

                // Any exception from the request gives only the generic retry-later toast, with no
                // failure event.
                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }


    /**
     * 删除网关
     */
    fun deleteGateway(
        lifecycle: LifecycleOwner,
        context: Context,
        ids: String?) {
        // A null or empty ids string sends nothing. The string is passed to the API unchanged.
        if (TextUtils.isEmpty(ids)) return
        EasyHttp.post(lifecycle)
            .api(DeleteGatewayApi().apply {
                this.ids = ids
            })
            .request(object : OnHttpListener<CommonOperationResponse<Any>> {
                override fun onSucceed(result: CommonOperationResponse<Any>?) {
                    if (result != null) {
                        if (result.code == "0") {
                            if (result.message != null) {
                                action.value = HomeAgentAction("ACTION_DELETE_GATEWAY_SUCCESS", result.message ?: "")
                            } else {
                                action.value = HomeAgentAction("ACTION_DELETE_GATEWAY_SUCCESS", "")
                            }
                        } else {
                            if (!TextUtils.isEmpty(result.message) && result.message!!.isNotEmpty()) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            } else {
                                action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }


    /**
     * 颗码类型
     */
    fun getFactoryType(
        lifecycle: LifecycleOwner,
        context: Context,
        isFresh: Boolean = true,
        target: BaseLiveData<List<FactoryTypeOutput>> = factoryTypes) {
        // One call fetches the full factory-type list with no paging. The target parameter chooses
        // which LiveData gets it: the default factoryTypes, or for example addFactoryTypes when
        // the caller passes that field.
        EasyHttp.post(lifecycle)
            .api(GetFactoryTypeApi())
            .request(object : OnHttpListener<CommonOperationResponse<List<FactoryTypeOutput>>> {
                override fun onSucceed(result: CommonOperationResponse<List<FactoryTypeOutput>>?) {
                    if (result != null) {
                        if (result.code == "0") {
                            target.value = result.data
                        } else {
                            // Unlike the create, delete and bind calls, an error code without a
                            // message shows nothing here.
                            if (!TextUtils.isEmpty(result.message) && result.message!!.isNotEmpty()) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            }
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * 子工单号
     */
    fun listDivisionLikeOrderNo(lifecycle: LifecycleOwner, context: Context, erpOrderNo: String? = null) {
        // Fuzzy order-number lookup. The filter is set only when erpOrderNo has text, and the `!!`
        // cannot throw because the empty check also rejects null.
        EasyHttp.post(lifecycle)
            .api(ListDivisionLikeOrderNoApi().apply {
                if (!TextUtils.isEmpty(erpOrderNo)) this.erpOrderNo = erpOrderNo!!
            })
            .request(object : OnHttpListener<CommonOperationResponse<PageBean<NeDivisionOrderEntity>>> {
                override fun onSucceed(t: CommonOperationResponse<PageBean<NeDivisionOrderEntity>>?) {
                    if (t != null) {
                        if (t.code == "0") {
                            // Keeps at most the first 10 entries of the page. With 25 returned,
                            // observers get 10; with 4 returned, they get all 4.
                            orderNos.value = t.data?.result?.take(10)
                        } else {
                            if (!TextUtils.isEmpty(t.message) && t.message!!.isNotEmpty()) {
                                action.value = HomeAgentAction("showToast", t.message!!)
                            }
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * 区域模糊搜索
     */
    fun listRegionPage(
        lifecycle: LifecycleOwner,
        context: Context,
        name: String? = null) {
        // Region name search. The name filter is sent only when it has text, and the whole result
        // page is published without truncation.
        EasyHttp.post(lifecycle)
            .api(ListRegionPageApi().apply {
                if (!TextUtils.isEmpty(name)) this.name = name!!
            })
            .request(object : OnHttpListener<CommonOperationResponse<PageBean<RegionListOutput>>> {
                // Error codes show the server message only when one exists; otherwise they stay
                // silent, the same as the other lookup calls.
                override fun onSucceed(result: CommonOperationResponse<PageBean<RegionListOutput>>?) {
                    if (result != null) {
                        if (result.code == "0") {
                            regions.value = result.data?.result
                        } else {
                            if (!TextUtils.isEmpty(result.message) && result.message!!.isNotEmpty()) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            }
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * 经销商模糊搜索 10条数据
     */
    fun listDirectAgentLimit10(
        lifecycle: LifecycleOwner,
        context: Context,
        agentName: String? = null,
        target: BaseLiveData<List<DirectAgentListOutput>> = directAgents) {
        // Dealer lookup whose result goes to directAgents unless another LiveData is passed as
        // target.
        EasyHttp.post(lifecycle)
            .api(ListDirectAgentLimit10Api().apply {
                if (!TextUtils.isEmpty(agentName)) this.agentName = agentName!!
            })
            .request(object : OnHttpListener<CommonOperationResponse<List<DirectAgentListOutput>>> {
                override fun onSucceed(result: CommonOperationResponse<List<DirectAgentListOutput>>?) {
                    if (result != null) {
                        if (result.code == "0") {
                            // The response is cut to its first 10 items before publishing, for
                            // example 12 become 10. A null data publishes null.
                            target.value = result.data?.take(10)
                        } else {
                            if (!TextUtils.isEmpty(result.message) && result.message!!.isNotEmpty()) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            }
                        }
                    }
                }

                // Network failure only shows the generic toast; target keeps its previous value.
                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * 经销商模糊搜索 Page
     */
    fun listDirectAgentPage(
        lifecycle: LifecycleOwner,
        context: Context,
        isFresh: Boolean = true,
        pageSize: Int = 10,
        agentName: String? = null) {
        // Paged dealer list for the binding picker. It uses its own counter, bindAgentPage, with
        // the same refresh, advance and rollback pattern as listGateway, so the two lists page
        // independently.
        EasyHttp.post(lifecycle)
            .api(ListDirectAgentPageApi().apply {
                // Under the shared VM lock a refresh resets the counter to 1 and a load-more adds
                // 1; for example, 4 becomes 5.
                synchronized(this@CollectAuthorizeVm) {
                    bindAgentPage = if (isFresh) {
                        1
                    } else {
                        bindAgentPage + 1
                    }
                }
                this.pageNumber = bindAgentPage
                this.pageSize = pageSize
                if (!TextUtils.isEmpty(agentName)) this.agentName = agentName
            })
            .request(object : OnHttpListener<CommonOperationResponse<PageBean<DirectAgentListOutput>>> {
                override fun onSucceed(t: CommonOperationResponse<PageBean<DirectAgentListOutput>>?) {
                    if (t != null) {
                        if (t.code == "0") {
                            // Publishes only the current page into bindAgents.
                            bindAgents.value = t.data?.result
                        } else {
                            //如果请求失败，页面回退
                            if (!TextUtils.isEmpty(t.message) && t.message!!.isNotEmpty()) {
                                // When the error carries no message no toast is shown, but the
                                // rollback and failure event below still run.
                                action.value = HomeAgentAction("showToast", t.message!!)
                            }

                            // Returns the counter to the last page that loaded. If 5 was requested
                            // and refused, it goes back to 4.
                            synchronized(this@CollectAuthorizeVm) {
                                if (bindAgentPage > 1) {
                                    bindAgentPage--
                                }
                            }
                            action.value = HomeAgentAction("ACTION_GET_LIST_STATION_FAIL", "")
                        }
                    }
                }

                // Transport failure gives a generic toast, then the rollback, then the shared
                // failure event.
                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    //如果请求失败，页面回退
                    synchronized(this@CollectAuthorizeVm) {
                        if (bindAgentPage > 1) {
                            bindAgentPage--
                        }
                    }
                    action.value = HomeAgentAction("ACTION_GET_LIST_STATION_FAIL", "")
                }
            })
    }

    //绑定经销商
    fun bindGatewayToAgent(
        lifecycle: LifecycleOwner,
        context: Context,
        agentId: Long?,
        agentName: String?,
        gatewayIds: String?) {
        // Both an agent id and a non-empty gateway id string are required. Otherwise the call
        // returns with no request and no event.
        if (agentId == null) return
        if (TextUtils.isEmpty(gatewayIds)) return
        EasyHttp.post(lifecycle)
            .api(BindGatewayToAgentApi().apply {
                // The `!!` cannot throw, because the checks above already returned on a null
                // agentId or empty gatewayIds.
                this.agentId = agentId!!
                this.agentName = agentName
                this.gatewayId = gatewayIds!!
            })
            .request(object : OnHttpListener<CommonOperationResponse<Any>> {
                override fun onSucceed(result: CommonOperationResponse<Any>?) {
                    if (result != null) {
                        if (result.code == "0") {
                            // The success event always carries an empty string, whatever message
                            // the server returns.
                            action.value = HomeAgentAction("ACTION_BIND_GATEWAY_SUCCESS", "")
                        } else {
                            if (!TextUtils.isEmpty(result.message) && result.message!!.isNotEmpty()) {
                                action.value = HomeAgentAction("showToast", result.message!!)
                            } else {
                                action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                            }
                        }
                    }
                }

                // Request exceptions show only the generic retry-later toast.
                override fun onFail(e: Exception?) {
                    action.value = HomeAgentAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }
}
