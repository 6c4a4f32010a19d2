/*
 * Describes the request for one I-V scan task's info: the endpoint path, plus the task id as a
 * field that may be null.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.api

import com.hjq.http.config.IRequestApi

class GetIvScanTaskInfo : IRequestApi {
    // 任务id
    var taskId: String? = null
    override fun getApi(): String {
        return "/app/devicehealthdiagnosis/getIvScanTaskInfo"
    }
}
