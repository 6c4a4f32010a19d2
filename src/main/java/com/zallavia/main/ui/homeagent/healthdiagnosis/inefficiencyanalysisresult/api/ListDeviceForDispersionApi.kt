package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.api

/**
 * The devices to choose from for a dispersion rate analysis: the same query as [ListDeviceApi], another path.
 */
class ListDeviceForDispersionApi : ListDeviceApi() {

    override fun getApi(): String {
        return "/app/analysis/discrete/listDevice"
    }
}
