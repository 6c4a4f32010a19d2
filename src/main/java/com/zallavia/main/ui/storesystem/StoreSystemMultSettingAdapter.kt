package com.zallavia.main.ui.storesystem

/**
 * 子设备多点设置的点位列表
 */
class StoreSystemMultSettingAdapter :
    StoreSystemMultSettingPointAdapter<GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd.GetDeviceDataControlPoint>()
