/*
 * Drives the self-check detail page. initData loads the protocol's self-check points and reads
 * them, together with the status, at once. Reads then repeat every 3000 ms through a
 * self-rescheduling task until stopSelfInspection or onCleared removes it. Each read requests the
 * status and, when the points map to any blocks, queues a one-off read of those blocks.
 * dealLocalInfo updates status and signals notifySelfPoint when a returned point_info item matches
 * a listed point by address.
 */
package com.zallavia.local.ui.selfinspectiondetail.module

import android.os.Handler
import android.os.Looper
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.selfinspection.util.SelfInspectionUtil
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import org.greenrobot.eventbus.EventBus

/**
 * 自检详情：自检状态与各自检项（定时读取），可重新发起自检
 */
class SelfInspectionDetailVm : BaseVM() {

    val status = BaseLiveData<Int>()
    /**
     * Point list set once in initData; replies are matched against it by address.
     */
    val selfPoints = BaseLiveData<MutableList<PointBean>>()
    /**
     * Only ever set to true here, so it serves as a refresh signal.
     */
    val notifySelfPoint = BaseLiveData<Boolean>()
    private val handler = Handler(Looper.getMainLooper())
    private val readTask = object : Runnable {
        override fun run() {
            requestPoints()
            handler.postDelayed(this, READ_INTERVAL)
        }
    }

    fun initData() {
        selfPoints.value = ProtocolUtil.getSelfCheckPoints().toMutableList<PointBean>()
        // Reads once at once; the loop starts after READ_INTERVAL.
        requestPoints()
        handler.postDelayed(readTask, READ_INTERVAL)
    }

    private fun requestPoints() {
        SelfInspectionUtil.requestStatus()
        // Until initData sets the list, only the status is requested.
        val points = selfPoints.value ?: return
        val blocks = ProtocolUtil.getProtocolBlockPoints(PointUIType.TEMPORARY_QUEUE_MONITOR, PointUIType.MODULE_YC, points)
        // Nothing is queued when no block is found for the points.
        if (blocks.isNotEmpty()) {
            EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("temporary_queue").apply {
                data = blocks
                keyEvent = arrayOf(ServiceEventBean("temporary_queue", isStart = true))
            })))
        }
    }

    fun startSelfInspection() {
        // Unlike SelfInspectionVm, this emits no waiting action; progress shows through the
        // periodically read status.
        SelfInspectionUtil.start()
    }

    fun stopSelfInspection() {
        handler.removeCallbacks(readTask)
    }

    fun dealLocalInfo(event: LocalEventBean) {
        SelfInspectionUtil.parseStatus(event)?.let { status.value = it }
        val points = selfPoints.value ?: return
        // One matching address in any point_info item is enough. Values are not copied here; only
        // a refresh is signalled.
        event.keyEvent?.forEach { item ->
            if (item.type == "point_info") {
                val updated = (item.data as? List<*>)?.any { update ->
                    points.any { it.address == (update as? PointBean)?.address }
                } ?: false
                if (updated) notifySelfPoint.value = true
            }
        }
    }

    override fun onCleared() {
        handler.removeCallbacks(readTask)
        super.onCleared()
    }

    companion object {
        private const val READ_INTERVAL = 3000L
    }
}
