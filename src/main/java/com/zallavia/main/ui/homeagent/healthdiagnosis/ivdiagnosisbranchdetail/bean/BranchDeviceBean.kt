package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.bean

/**
 * A branch's I-V curve and the faults found on it
 */
class BranchDeviceBean {
    var pvName: String? = null
    var fault: List<Fault>? = null
    var lines: LineBean? = null

    class Fault {
        var faultName: String? = null
        var suggestion: String? = null
    }
}
