package com.zallavia.local.ui.upgrade.util.upgrade.bean

import com.blankj.utilcode.util.TimeUtils

// 升级广播参数
class UpgradeBean(
    var type: UpgradeType,
    var message: String? = null,
    var time: String = TimeUtils.getNowString()
)
