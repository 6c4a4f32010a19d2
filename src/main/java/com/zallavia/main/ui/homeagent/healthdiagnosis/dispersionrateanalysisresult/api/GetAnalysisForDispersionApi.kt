package com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.api

import com.hjq.http.config.IRequestApi

/**
 * The user's latest string dispersion analysis, the dispersion counterpart of GetAnalysisApi.
 */
class GetAnalysisForDispersionApi : IRequestApi {

    override fun getApi(): String {
        return "/app/analysis/discrete/getAnalysis"
    }
}
