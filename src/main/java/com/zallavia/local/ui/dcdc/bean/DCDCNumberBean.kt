package com.zallavia.local.ui.dcdc.bean

/**
 * 下发电池数量的结果
 */
class DCDCNumberBean(val success: Boolean, val errorTip: String?)
