package com.zallavia.local.ui.devicesearch

import com.hjq.demo.R

/**
 * 寻址到的串口设备：地址、序列号；选择导入时显示勾选框，否则显示配置按钮
 */
class DeviceSearchComAdapter : DeviceSearchAdapter(R.layout.item_device_search_com,
    { it.address ?: "" }, { it.serialNo ?: "" })
