package com.zallavia.local.ui.devicesearch

import com.hjq.demo.R

/**
 * 寻址到的网络设备：IP、MAC；选择导入时显示勾选框，否则显示配置按钮
 */
class DeviceSearchNetAdapter : DeviceSearchAdapter(R.layout.item_device_search_net,
    { "IP: ${it.iP ?: ""}" }, { "MAC: ${it.mAC ?: ""}" })
