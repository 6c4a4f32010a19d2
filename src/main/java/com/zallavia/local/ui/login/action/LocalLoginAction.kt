package com.zallavia.local.ui.login.action

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * 本地登录页面动作：action 为动作名，msg 为附带内容
 */
class LocalLoginAction(val action: String, val msg: Any? = null) : BaseActionModel()
