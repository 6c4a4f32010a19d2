package com.zallavia.main.ui.device.bean

/**
 * One row of a device info card: icon URL, title, subtitle and the row's kind.
 */
class DeviceDetailItemBean(val imgUrl: String?, val title: String?, val subTitle: String?, val type: Int)
