package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.api

import com.hjq.http.config.IRequestApi

/**
 * Saves a device's PV shading periods; the body is the JSON the block setting screen builds
 * (id, sn, date, effectiveTimePeriodList).
 */
class SavePVConfigApi : IRequestApi {

    override fun getApi(): String {
        return "/app/analysis/discrete/savePVConfig"
    }
}
