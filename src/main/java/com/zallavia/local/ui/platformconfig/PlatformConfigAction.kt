package com.zallavia.local.ui.platformconfig

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * 平台配置页面动作：action 为动作名，msg 为附带内容
 */
class PlatformConfigAction(val action: String, val msg: Any? = null) : BaseActionModel()
