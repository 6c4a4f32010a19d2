/*
 * Runs the health-diagnosis flows as an agent against the cloud server that AgentCloudTest sets
 * up, through view models and through screens. The inefficiency test lists stations, creates an
 * analysis for the first one, reads the analysis back and asks for one day's deviation counts. The
 * dispersion test creates an analysis and then is refused for an unknown station. The IV test
 * picks an inverter by search, submits a scan and finds it in the scan list. View models report
 * through their action LiveData, which actions() records, so each step waits for the previous
 * success action before it uses that action's msg.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis

import android.app.Activity
import android.view.View
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysis.model.DispersionManagerVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.model.InefficiencyAnalysisVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.GetInefficiencyAnalysisResultBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListStationBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.IVDiagnosisActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.selectinverter.IVSelectInverterActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisselectdevice.IVDiagnosisSelectDeviceActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosissubmitanalysis.IVDiagnosisSubmitAnalysisActivity
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.zallavia.main.ui.homeagent.AgentCloudTest
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.CloudTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Health diagnosis as an agent, against the cloud stand-in set as the app's server. */
class HealthDiagnosisTest : AgentCloudTest() {

    /** The actions a view model posts, in order. */
    private fun actions(live: BaseLiveData<HomeAgentAction>): MutableList<HomeAgentAction> {
        // Every action is kept in arrival order and the list only grows, so the checks below use
        // any, first or count over the whole history.
        val seen = mutableListOf<HomeAgentAction>()
        // observeForever needs no lifecycle owner, so actions are recorded without a started
        // screen; null values are skipped.
        live.observeForever { it?.let { a -> seen.add(a) } }
        return seen
    }

    @Test
    fun inefficiencyAnalysisRunsForAPickedStation() {
        val vm = InefficiencyAnalysisVm()
        val seen = actions(vm.action)
        vm.getListStation(context, owner, isRefresh = true)
        waitFor { seen.any { it.action == "ACTION_GET_LIST_STATION_SUCCESS" } }
        // The success msg is a list of stations; its first entry supplies the stationId used by
        // every later call.
        val station = (seen.first { it.action == "ACTION_GET_LIST_STATION_SUCCESS" }.msg as List<*>)[0] as ListStationBean
        // The range starts on 2024-05-01, the same day that the result check and the data request
        // use below.
        vm.createAnalysis(context, owner, "2024-05-01", "2024-05-07", station.stationId!!)
        waitFor { seen.any { it.action == "ACTION_CREATE_ANALYSIS_SUCCESS" } }
        vm.getAnalysis(context, owner)
        waitFor { seen.any { it.action == "ACTION_GET_ANALYSIS_SUCCESS" } }
        val result = seen.first { it.action == "ACTION_GET_ANALYSIS_SUCCESS" }.msg as GetInefficiencyAnalysisResultBean
        assertTrue(result.dateAnalysisSituation!!.any { it.date == "2024-05-01" })
        vm.requestInefficiencyData(context, owner, station.stationId, "2024-05-01")
        // The deviation data arrives in analysisResult rather than as an action, so the wait polls
        // that LiveData.
        waitFor { vm.analysisResult.value != null }
        val counts = vm.analysisResult.value!!.deviationStatistics!!
        // goodDesc is compared as the text "100.0", so a change in its number formatting fails
        // this check.
        assertEquals("100.0", counts.goodDesc)
    }

    @Test
    fun dispersionAnalysisIsCreatedAndAMissingStationRefused() {
        val vm = DispersionManagerVm()
        val seen = actions(vm.action)
        vm.createAnalysis(context, owner, "2024-05-01", 1L)
        waitFor { seen.any { it.action == "ACTION_CREATE_ANALYSIS_SUCCESS" } }
        // The second request differs only in the station, 999, which the server does not know.
        vm.createAnalysis(context, owner, "2024-05-01", 999L)
        // Waiting for exactly one toast also fails if the first, successful create had shown one.
        waitFor { seen.count { it.action == "showToast" } == 1 }
        // Still a single success: the refused request posted a toast and no success action.
        assertEquals(1, seen.count { it.action == "ACTION_CREATE_ANALYSIS_SUCCESS" })
    }

    @Test
    fun ivScanIsSubmittedForAPickedInverterAndListed() {
        val select = Robolectric.buildActivity(IVDiagnosisSelectDeviceActivity::class.java).setup().get()
        select.llPlant.performClick()
        // Tapping the plant row must start the inverter picker for a result; the picker is built
        // from that same intent.
        val pickIntent = shadowOf(select).nextStartedActivityForResult
        assertEquals(IVSelectInverterActivity::class.java.name, pickIntent.intent.component?.className)
        val picker = Robolectric.buildActivity(IVSelectInverterActivity::class.java, pickIntent.intent).setup().get()
        // the list the screen opens with, then the one the search word leaves
        CloudTest.waitFor { picker.inverterAdapter.data.size == 3 }
        picker.etSearch?.setText("0000000003")
        // The word is matched inside the SN, which leaves only INV0000000003.
        CloudTest.waitFor { picker.inverterAdapter.data.map { it.deviceSn } == listOf("INV0000000003") }
        val picked = picker.inverterAdapter.data[0]
        assertEquals("INV0000000003", picked.deviceSn)
        picker.inverterAdapter.getOnItemClickListener()!!.onItemClick(picker.inverterAdapter, View(picker), 0)
        // The picker's result intent is handed back to the select screen, which shows the picked
        // device's name.
        shadowOf(select).receiveResult(pickIntent.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals(picked.deviceName, select.tvPlant.text.toString())
        select.tvNext.performClick()
        // Next submits the pick, then finishes the select screen and starts the submit-analysis
        // screen.
        waitFor { select.isFinishing }
        assertEquals(IVDiagnosisSubmitAnalysisActivity::class.java.name,
            shadowOf(select).nextStartedActivity.component?.className)
        val list = Robolectric.buildActivity(IVDiagnosisActivity::class.java).setup().get()
        list.mCurrentVM.requestListScanTaskData(list, list, "", true)
        // More than one task means the new scan has joined the list, and it is expected last.
        waitFor { list.adapter.data.size > 1 }
        assertEquals(picked.deviceSn, list.adapter.data.last().deviceSn)
    }
}
