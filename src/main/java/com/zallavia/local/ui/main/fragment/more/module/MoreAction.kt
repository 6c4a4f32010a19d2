package com.zallavia.local.ui.main.fragment.more.module

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * 更多页面动作：action 为动作名，msg 为附带内容
 */
class MoreAction(val action: String, val msg: Any? = null) : BaseActionModel()
