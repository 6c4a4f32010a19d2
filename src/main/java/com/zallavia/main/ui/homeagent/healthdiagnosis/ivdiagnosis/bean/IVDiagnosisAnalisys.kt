package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean

/**
 * A page of I-V scan tasks (I-V曲线报告列表)
 */
class IVDiagnosisAnalisys {
    var result: List<TaskDeviceBean>? = null
}
