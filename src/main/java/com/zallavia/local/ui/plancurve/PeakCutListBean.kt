/*
 * Holds a non-null, initially empty list of PeakCutBean entries plus a nullable max.
 */
package com.zallavia.local.ui.plancurve

import androidx.annotation.ColorRes
import com.hjq.demo.R

/**
 * 某一日类型的计划曲线时段列表；max 为可添加的最多时段数
 */
class PeakCutListBean {
    var max: Int? = null
    var list: MutableList<PeakCutBean> = ArrayList()

    class PeakCutBean {
        var timeId: Int? = null
        var timeName: String? = null
        var startTime: String? = null
        var endTime: String? = null
        var activePower: Double? = null
        var reactivePower: Double? = null

        // Display-only color resource. @Transient marks the field transient, so serialisers that
        // honour that flag skip it. It defaults to kh_primary_color_blue_40a4d6.
        @ColorRes
        @Transient
        var color: Int = R.color.kh_primary_color_blue_40a4d6
    }
}
