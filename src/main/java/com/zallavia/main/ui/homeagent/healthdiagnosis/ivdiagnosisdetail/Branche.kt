package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail

/**
 * One PV branch of a scan task. diagnosticResult: "1" 扫描失败, "2" 低辐照度, "3" 逆变器异常, "4" 诊断失败,
 * "5" 支路异常, "6" 支路正常
 */
class Branche {
    var pvId: String? = null
    var pvName: String? = null
    var diagnosticResult: String? = null
}
