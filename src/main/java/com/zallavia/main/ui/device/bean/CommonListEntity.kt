package com.zallavia.main.ui.device.bean

/**
 * One tab of remote settings: its title, single points and multi-point settings.
 */
class CommonListEntity {
    var title: String = ""
    var setData: ArrayList<DeviceSettingItemData> = ArrayList()
    var mutiYKData: ArrayList<DeviceMutiSettingItem> = ArrayList()
}
