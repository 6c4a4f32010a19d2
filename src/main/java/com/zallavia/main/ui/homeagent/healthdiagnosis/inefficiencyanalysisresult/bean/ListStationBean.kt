/*
 * A station's id and name; InefficiencyAnalysisStationAdapter shows only the name, as "" when it
 * is null.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean

import java.io.Serializable

class ListStationBean : Serializable {
    var stationId: Long? = null
    var stationName: String? = null
}
