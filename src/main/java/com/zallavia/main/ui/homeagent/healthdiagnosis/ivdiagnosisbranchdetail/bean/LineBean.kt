package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.bean

/**
 * An I-V curve: the voltage points and the current and power at each
 */
class LineBean {
    var v_data: List<Double>? = null
    var i_data: List<Double>? = null
    var p_data: List<Double>? = null
}
