/*
 * Loads one work order into orderDetail and runs the actions on it through send. send posts
 * startWaiting, sends the request, posts stopWaiting in either callback and writes true or false
 * into the LiveData given for that action. Each action has its own result field, so an observer
 * can tell which one finished. Failures toast through action, except token failures, which are
 * silent but still write false. A failed detail load publishes null instead of keeping the old
 * order.
 */
package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.module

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
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api.WorkOrderDetail
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api.WorkOrderReport
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api.WorkorderAssign
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api.WorkorderChat
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.api.WorkorderConfirm
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.bean.OrderDetailBean

/**
 * One work order: its detail and what can be done with it (close, "not fixed", reply, report,
 * assign, choose a fix). Each action posts "startWaiting"/"stopWaiting" around its request.
 */
class RepairOrderDetailVm : BaseVM() {
    val action = BaseLiveData<DeviceAction>()
    @JvmField val orderDetail = BaseLiveData<OrderDetailBean>()
    val replyResult = BaseLiveData<Boolean>()
    val resolvedResult = BaseLiveData<Boolean>()
    val reportResult = BaseLiveData<Boolean>()
    val assignResult = BaseLiveData<Boolean>()
    @JvmField val schemeResult = BaseLiveData<Boolean>()

    fun getOrderDetail() = orderDetail
    fun getSchemeResult() = schemeResult

    /**
     * The id given is sent as processInstanceId; success publishes the order, and any failure
     * publishes null.
     */
    fun workOrderDetail(owner: LifecycleOwner, context: Context, orderId: String?) {
        EasyHttp.post(owner).api(WorkOrderDetail().apply { processInstanceId = orderId })
            .request(object : OnHttpListener<BaseResponse<OrderDetailBean>> {
                override fun onSucceed(result: BaseResponse<OrderDetailBean>?) {
                    if (result?.code == 0) orderDetail.value = result.data
                    else {
                        // Null clears any order shown before, so observers must handle it.
                        orderDetail.value = null
                        toast(context, result?.message)
                    }
                }

                override fun onFail(e: Exception?) {
                    orderDetail.value = null
                    if (e !is TokenException) toast(context, null)
                }
            })
    }

    /** 关闭工单 ("0") 或 未解决 ("1") */
    fun requestOrderConfirm(owner: LifecycleOwner, context: Context, confirmed: String, taskId: String?, msg: String?) =
        send(owner, context, WorkorderConfirm().apply {
            this.confirmed = confirmed
            this.taskId = taskId
            this.msg = msg
        }, resolvedResult)

    /** The customer answers that the problem remains: the text goes into the order's conversation. */
    fun requestOrderNotFixed(owner: LifecycleOwner, context: Context, bean: OrderDetailBean, content: String) =
        send(owner, context, WorkorderChat().apply {
            // Same request as requestOrderReply, but the detail is not reloaded afterwards.
            processInstanceId = bean.processInstanceId
            message = content
        }, replyResult)

    /**
     * On success the detail is reloaded, so the conversation shows the new reply.
     */
    fun requestOrderReply(owner: LifecycleOwner, context: Context, bean: OrderDetailBean, content: String) =
        send(owner, context, WorkorderChat().apply {
            processInstanceId = bean.processInstanceId
            message = content
        }, replyResult) { workOrderDetail(owner, context, bean.processInstanceId) }

    fun requestReport(owner: LifecycleOwner, context: Context, taskId: String) =
        send(owner, context, WorkOrderReport().apply { this.taskId = taskId }, reportResult)

    fun requestAssign(owner: LifecycleOwner, context: Context, taskId: String, assignId: String?, remarks: String?) =
        send(owner, context, WorkorderAssign().apply {
            this.taskId = taskId
            this.assignId = assignId
            msg = remarks
        }, assignResult)

    /** The chosen fix closes the order with the cause and the fix as its closing note. */
    fun requestSubmitScheme(owner: LifecycleOwner, context: Context, advice: OrderDetailBean.Advice, taskId: String?) =
        send(owner, context, WorkorderConfirm().apply {
            this.taskId = taskId
            confirmed = "0"
            // Example: cause "A" and advice "B" give "A\nB"; a null part is dropped, and both null
            // give an empty note.
            msg = listOfNotNull(advice.cause, advice.advice).joinToString("\n")
        }, schemeResult)

    /**
     * True only when some entry is non-blank; null, an empty list or only blank entries give
     * false.
     */
    fun hasImageData(urls: List<String>?) = urls?.any { it.isNotBlank() } == true

    private fun send(owner: LifecycleOwner, context: Context, api: IRequestApi, out: BaseLiveData<Boolean>, onSuccess: (() -> Unit)? = null) {
        action.value = DeviceAction("startWaiting", context.getString(R.string.加载中))
        EasyHttp.post(owner).api(api).request(object : OnHttpListener<BaseResponse<Any>> {
            override fun onSucceed(result: BaseResponse<Any>?) {
                action.value = DeviceAction("stopWaiting")
                if (result?.code == 0) {
                    // out is set before onSuccess runs, so its observers see true before any
                    // reload request is posted.
                    out.value = true
                    onSuccess?.invoke()
                } else {
                    toast(context, result?.message)
                    out.value = false
                }
            }

            override fun onFail(e: Exception?) {
                action.value = DeviceAction("stopWaiting")
                if (e !is TokenException) toast(context, null)
                // false is written even after a silent token failure.
                out.value = false
            }
        })
    }

    /**
     * A null message falls back to the network-hint text.
     */
    private fun toast(context: Context, message: String?) {
        action.value = DeviceAction("showToast", message ?: context.getString(R.string.网络提示_请稍后重试))
    }
}
