package com.zallavia.main.ui.login

//公共事件 连接设备_1
val TYPE_CONNECT_DEVICE = 1
//公共事件 检测更新_2
val TYPE_CHECK_UPDATE = 2
//公共事件 快捷操作_3
val TYPE_QUICK_START = 3
//公共事件 电站样板_4
val TYPE_SAMPLE_STATION = 4
//公共事件 服务配置_5
val TYPE_SERVICE_CONFIGURATION = 5
//公共事件 设备资源监控_6
val TYPE_DEVICE_RESOURCE_MONITOR = 6
