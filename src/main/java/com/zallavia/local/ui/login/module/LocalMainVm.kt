/*
 * Decides which tabs the local main screen shows, extending KC541LocalMainVm. The More tab appears
 * when at least one of its entries is available.
 */
package com.zallavia.local.ui.login.module

import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityVersionState

/**
 * 本地主界面（逆变器/子设备）：同 KC541 主界面的页签判断，应用页按其中是否有可用项显示
 */
class LocalMainVm : KC541LocalMainVm() {

    fun showAlarm(): Boolean = containAlarmPoint()

    override fun showMore(): Boolean {
        // Upgrade is offered only on the main device, never while a sub-device or slave machine is
        // entered, even if the protocol allows it.
        val showUpgrade = ProtocolUtil.showDeviceUpgrade() && !SubDeviceUtil.enterSubDevice && !SubDeviceUtil.enterSlaveMachine
        return ProtocolUtil.containSelfInspection() || showUpgrade || ProtocolUtil.containFaultRecord() ||
            ProtocolUtil.containDCDC() || SecurityAccountState.isLogin || SecurityVersionState.canShowSecuritySwitch()
    }
}
