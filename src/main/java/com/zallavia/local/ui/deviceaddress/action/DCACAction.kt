/*
 * Page action with a name and a mutable payload that starts null and is set after construction.
 */
package com.zallavia.local.ui.deviceaddress.action

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * DC/AC 地址页面动作：action 为动作名，message 为附带内容
 */
class DCACAction(val action: String) : BaseActionModel() {
    var message: Any? = null
}
