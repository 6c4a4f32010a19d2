/*
 * Holds only mAction, a live stream of SelectModeAction values, with no other state or methods.
 */
package com.zallavia.local.ui.protocolmanager.module

import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.ui.selectmode.action.SelectModeAction

/**
 * 协议更新页：等待框动作（下载由 ProtocolDownloadUtil 完成）
 */
class ProtocolUpdateVm : BaseVM() {
    val mAction = BaseLiveData<SelectModeAction>()
}
