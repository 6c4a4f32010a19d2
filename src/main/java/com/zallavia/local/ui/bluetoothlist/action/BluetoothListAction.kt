/*
 * Pairs an action name with an optional, settable payload for the Bluetooth list page.
 */
package com.zallavia.local.ui.bluetoothlist.action

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * 蓝牙列表页面动作：action 为动作名，message 为附带内容
 */
class BluetoothListAction(val action: String) : BaseActionModel() {
    var message: Any? = null
}
