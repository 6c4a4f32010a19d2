package com.zallavia.main.ui.storesystem

/**
 * 系统多点设置的点位列表
 */
class StoreSystemSystemMultSettingAdapter :
    StoreSystemMultSettingPointAdapter<StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd.StoreSystemSystemSettingPoint>()
