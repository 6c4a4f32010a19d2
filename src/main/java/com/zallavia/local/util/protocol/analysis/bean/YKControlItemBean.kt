package com.zallavia.local.util.protocol.analysis.bean

/** 主控值为 refValue 时显示的受控测点 */
class YKControlItemBean(var refValue: Any? = null, var ctrlPointList: MutableList<YKControlItemPointBean>? = null)
