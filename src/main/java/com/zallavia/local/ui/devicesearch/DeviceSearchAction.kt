package com.zallavia.local.ui.devicesearch

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * 设备搜索页面动作：action 为动作名，msg 为附带内容
 */
class DeviceSearchAction(val action: String, val msg: Any? = null) : BaseActionModel()
