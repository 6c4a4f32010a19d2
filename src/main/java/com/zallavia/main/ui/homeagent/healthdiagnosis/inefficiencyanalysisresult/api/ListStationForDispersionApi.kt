package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api

/**
 * The stations to choose from for a dispersion rate analysis: the same query as [ListStationApi], another path.
 */
class ListStationForDispersionApi : ListStationApi() {

    override fun getApi(): String {
        return "/app/analysis/discrete/listStation"
    }
}
