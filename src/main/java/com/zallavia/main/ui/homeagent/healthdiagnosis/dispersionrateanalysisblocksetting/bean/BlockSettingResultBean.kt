package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisblocksetting.bean

/**
 * A device's PV configuration for the dispersion analysis: per PV, whether a shading period is set and its times
 */
class BlockSettingResultBean {
    var deviceId: String? = null
    var effectiveTimePeriodList: List<BlockSettingBean>? = null

    class BlockSettingBean {
        var pvIndex: Int? = null
        var enable: Boolean? = null
        var startTime: String? = null
        var endTime: String? = null
    }
}
