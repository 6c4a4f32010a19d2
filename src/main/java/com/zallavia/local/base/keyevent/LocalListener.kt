/*
 * LocalVmActivity implements this with a no-op dealLocalInfo and both checks false; subclasses
 * override these to handle or skip events.
 */
package com.zallavia.local.base.keyevent

import com.zallavia.local.base.keyevent.bean.LocalEventBean

/**
 * 本地（设备）界面：接收设备事件，可忽略网络切换与 KC541 心跳
 */
interface LocalListener {
    fun dealLocalInfo(event: LocalEventBean)

    fun isIgnoreNetworkChange(): Boolean

    fun isIgnoreKC541Heartbeat(): Boolean
}
