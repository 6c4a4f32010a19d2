/*
 * Shared by both self-check pages. ProtocolUtil supplies the self-check state point and query
 * block, and commands reach the device as ServiceEventBean events posted on EventBus under the
 * current model. requestStatus queues a one-off read of the query block. start writes 1 to the
 * state point through the control queue. parseStatus pulls that point's value out of a point_info
 * event. Each method returns without posting, or returns null, when the protocol lacks the point
 * or block.
 */
package com.zallavia.local.ui.selfinspection.util

import com.blankj.utilcode.util.StringUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import org.greenrobot.eventbus.EventBus

/**
 * 自检：状态点（YC_SELF_CHECK_STATE，0 未自检、1 自检中、2 成功、3 失败、5 不支持）经自检查询分块读取，
 * 向状态点写 1 发起自检
 */
object SelfInspectionUtil {

    /**
     * Set locally by SelfInspectionVm when the protocol has no self-check, not read from the
     * device.
     */
    const val STATUS_NOT_SUPPORT = 5

    /**
     * Looked up again on each call; no result is cached.
     */
    private fun statePoint(): PointBean? =
        ProtocolUtil.getProtocolPointsFromUserDefined2(PointUIType.YC_SELF_CHECK_STATE, true)

    /**
     * 读取自检状态（临时队列）
     */
    fun requestStatus() {
        // When the protocol has no query block, nothing is sent.
        val block = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_SELF_INSPECTION_QUERY) ?: return
        post(ServiceEventBean("temporary_queue").apply {
            data = listOf(block)
            keyEvent = arrayOf(ServiceEventBean("temporary_queue", isStart = true))
        })
    }

    /**
     * 发起自检
     */
    fun start() {
        val point = statePoint() ?: return
        post(ServiceEventBean("control_queue").apply {
            // Writes 1 at the state point's address on the device at DeviceUtil.getAddress().
            data = Instruct.newWriteCmd(DeviceUtil.getAddress(), point.address, 1)
        })
    }

    /**
     * 设备回传的点中有状态点时返回其状态
     */
    fun parseStatus(event: LocalEventBean): Int? {
        val address = statePoint()?.address ?: return null
        var status: Int? = null
        // Scans every point_info item, and the last matching point wins. For example, two matches
        // with values 1 and then 2 return 2. No match returns null.
        event.keyEvent?.forEach { item ->
            if (item.type == "point_info") {
                (item.data as? List<*>)?.forEach {
                    val point = it as? PointBean
                    if (point?.address == address) {
                        status = NumberUtil.parseInt(point.originalValue?.toString())
                    }
                }
            }
        }
        return status
    }

    fun waitingText(): String = StringUtils.getString(R.string.设置_下发中)

    private fun post(event: ServiceEventBean) {
        // Wraps the single command in an array under the current model before posting.
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), arrayOf(event)))
    }
}
