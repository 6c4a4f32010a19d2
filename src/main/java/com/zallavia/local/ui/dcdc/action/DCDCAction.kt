/*
 * Holds an action for DCDC pages. The name is fixed when the action is built, and message can be
 * set later to any payload.
 */
package com.zallavia.local.ui.dcdc.action

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * DCDC 页面动作：action 为动作名，message 为附带内容
 */
class DCDCAction(val action: String) : BaseActionModel() {
    var message: Any? = null
}
