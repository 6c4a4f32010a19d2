/*
 * One deviation rate kept as a String without a percent sign. InefficiencyAnalysisDetailAdapter
 * adds "%" when it shows it.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean

import java.io.Serializable

class Deviation : Serializable {
    // set by the screen: 当日偏差率 / 历史偏差率
    var titleDescription: String? = null
    var deviceName: String? = null
    var deviceSn: String? = null
    var deviation: String? = null
    var deviationSign: String? = null
}
