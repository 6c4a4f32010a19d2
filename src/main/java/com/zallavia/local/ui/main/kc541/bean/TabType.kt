package com.zallavia.local.ui.main.kc541.bean

/**
 * Menu tabs of the main screen; the last two concern a sub-device.
 */
enum class TabType {
    MENU_MONITOR,//监控
    MENU_ALARM,//告警
    MENU_SETTING,//设置
    MENU_APPLICATION,//应用
    //子设备相关
    MENU_DEVICE_LIST,//设备切换
    MENU_HISTORY//充放电记录
}
