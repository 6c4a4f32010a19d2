package com.zallavia.local.util.protocol.analysis.bean

/** 受控测点地址 */
class YKControlItemPointBean(var ctrlAddr: Int? = null)
