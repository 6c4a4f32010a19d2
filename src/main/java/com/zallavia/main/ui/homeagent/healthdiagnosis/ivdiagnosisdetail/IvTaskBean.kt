package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail

/**
 * An I-V scan task's result: the counts of normal and abnormal branches and each branch's result
 */
class IvTaskBean {
    var normal: String? = null
    var abnormal: String? = null
    var branches: List<Branche>? = null
}
