package com.zallavia.local.ui.plancurve

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * 计划曲线页面动作：action 为动作名，msg 为附带内容
 */
class PlanCurveAction(val action: String, val msg: Any? = null) : BaseActionModel()
