/*
 * Schedules HeartbeatCheckTask every 5 seconds while isStartHeartbeat is set. dealStatusInfo
 * counts null status results; at the fifth it posts kc541_heartbeat_fail on EventBus and stops the
 * task.
 */
package com.zallavia.local.util.device.kc541heartbeat

import com.blankj.utilcode.util.ThreadUtils
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.loginkc541.bean.KC541StatusInfo
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

/**
 * KC541 会话心跳：每 5 秒请求 /app/getStatusInfo，连续 5 次失败上报 kc541_heartbeat_fail
 */
object KC541DeviceHeartbeatTask {
    interface HeartBeatListener {
        fun connectException()
    }

    @Volatile
    var isStartHeartbeat = false
    var errorCount = 0
    private var task: HeartbeatCheckTask? = null

    val heartBeatListener = object : HeartBeatListener {
        override fun connectException() {
            EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), LocalEventBean("kc541_heartbeat_fail", null, null)))
        }
    }

    fun startHeartbeat() {
        // A second start while running is ignored, so at most one task is scheduled.
        if (isStartHeartbeat) return
        isStartHeartbeat = true
        errorCount = 0
        task = HeartbeatCheckTask().also { ThreadUtils.executeByCachedAtFixRate(it, 5, TimeUnit.SECONDS) }
    }

    fun stopHeartbeat() {
        isStartHeartbeat = false
        task?.let { ThreadUtils.cancel(it) }
        task = null
    }

    /** 无状态信息视为一次失败 */
    fun dealStatusInfo(info: KC541StatusInfo?) {
        // With the pre-increment, nulls 1 to 4 only raise the count; the fifth makes 5 > 4 and
        // fires. A non-null info leaves the count as it is.
        if (info == null && ++errorCount > 4) {
            heartBeatListener.connectException()
            stopHeartbeat()
        }
    }
}
