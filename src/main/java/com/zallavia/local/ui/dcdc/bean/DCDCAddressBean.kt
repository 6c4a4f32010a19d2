package com.zallavia.local.ui.dcdc.bean

/**
 * 一个 DCDC 电池：序列号与地址编号
 */
class DCDCAddressBean(var sn: String? = null, var index: Int = 0)
