package com.zallavia.local.util.protocol.analysis.bean

/** 主控测点 refAddr 及其取值规则 */
class YKControlPointBean(var refAddr: Int? = null, var ctrlConfigList: MutableList<YKControlItemBean>? = null)
