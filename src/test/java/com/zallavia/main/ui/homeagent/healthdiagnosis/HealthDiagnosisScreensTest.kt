/*
 * Walks the health diagnosis screens as an agent. Before each test, grantPrivileges fetches the
 * granted privileges through HomeVm and stores them in PrivilegeUtil, as the agent home does.
 * Selections such as the station, the date or the inverter are set directly on the screens' fields
 * instead of through pickers, and next checks which screen was started. RecyclerViews are measured
 * and laid out by hand, so that child 0 exists to be clicked.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zallavia.main.ui.home.main.HomeVm
import com.zallavia.main.ui.homeagent.AgentCloudTest
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysis.DispersionRateAnalysisActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisdevicedetail.DispersionRateAnalysisDeviceDetailActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.DispersionRateAnalysisResultActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.InefficiencyAnalysisActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.InefficiencyAnalysisDetailListActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListStationBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.IVDiagnosisActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean.IvDeviceBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail.IVDiagnosisDetailActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisselectdevice.IVDiagnosisSelectDeviceActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosissubmitanalysis.IVDiagnosisSubmitAnalysisActivity
import com.zallavia.main.util.PrivilegeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Health diagnosis from its screens, as an agent, against the cloud stand-in set as the app's server. */
class HealthDiagnosisScreensTest : AgentCloudTest() {

    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()) = Robolectric.buildActivity(type, intent).setup().get()

    /** The screen the activity started next, waiting for it. */
    private fun next(a: Activity): Intent {
        // peekNextStartedActivity leaves the queue intact, so the wait can poll until a start
        // appears. nextStartedActivity then removes and returns it.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }

    /** What the agent home does with the privileges the server grants (AgentCloudTest drops them after each test). */
    @Before
    fun grantPrivileges() {
        val home = HomeVm()
        home.listEmployeePrivilegeForApp(owner, context, false)
        waitFor { home.privilegeList.value != null }
        PrivilegeUtil.setPrivileges(home.privilegeList.value)
    }

    @Test
    fun hubOpensTheToolsTheAgentMayUse() {
        val hub = open(HealthDiagnosisActivity::class.java)
        assertEquals(View.VISIBLE, hub.clInefficiencyAnalysis.visibility)
        hub.clDispersionAnalysis.performClick()
        // no dispersion analysis yet: the entry page to start one
        assertEquals(DispersionRateAnalysisActivity::class.java.name, next(hub).component?.className)
        hub.clIVIntelligentDiagnosis.performClick()
        assertEquals(IVDiagnosisActivity::class.java.name, next(hub).component?.className)
    }

    @Test
    fun inefficiencyAnalysisIsCreatedAndItsDaysListed() {
        val a = open(InefficiencyAnalysisActivity::class.java)
        // The station is set on mSelectStationBean directly, and mStartTime, as the screen holds
        // it, is later used to find the new day in the list.
        a.mSelectStationBean = ListStationBean().apply { stationId = 1; stationName = "Roof" }
        a.tvStart.performClick()
        assertEquals(InefficiencyAnalysisDetailListActivity::class.java.name, next(a).component?.className)
        // The list is opened without extras, and the wait ends once one of its days matches
        // mStartTime.
        val list = open(InefficiencyAnalysisDetailListActivity::class.java)
        waitFor { list.mAdapter.data.any { it.date == a.mStartTime } }
        assertTrue(list.mAdapter.data.any { it.date == a.mStartTime })
    }

    @Test
    fun dispersionAnalysisShowsItsDevicesAndADevicesStrings() {
        val a = open(DispersionRateAnalysisActivity::class.java)
        a.mSelectStationBean = ListStationBean().apply { stationId = 1; stationName = "Roof" }
        // The date is written straight into tvDate, and the result screen later shows the same
        // "2024-05-01".
        a.tvDate.text = "2024-05-01"
        a.tvStart.performClick()
        assertEquals(DispersionRateAnalysisResultActivity::class.java.name, next(a).component?.className)
        val result = open(DispersionRateAnalysisResultActivity::class.java)
        waitFor { result.mAdapter.data.isNotEmpty() }
        assertEquals("2024-05-01", result.tvDate?.text.toString())
        // measure(0, 0) measures without limits, and layout then gives a 1000 by 2000 box, so the
        // RecyclerView creates child views to click.
        result.rvList!!.measure(0, 0)
        result.rvList!!.layout(0, 0, 1000, 2000)
        result.rvList!!.getChildAt(0).performClick()
        val detail = next(result)
        // The row's click passes the device's id as the "deviceId" extra.
        assertEquals(result.mAdapter.data[0].deviceId, detail.getStringExtra("deviceId"))
        val device = open(DispersionRateAnalysisDeviceDetailActivity::class.java, detail)
        waitFor { device.adapter.data.isNotEmpty() }
        // The device detail lists 4 entries, and its time reads "08:00".
        assertEquals(4, device.adapter.data.size)
        assertEquals("08:00", device.tvTime?.text.toString())
    }

    @Test
    fun ivScanIsSubmittedForTheChosenInverterAndListed() {
        val a = open(IVDiagnosisSelectDeviceActivity::class.java)
        a.selectDeviceInfo = IvDeviceBean().apply { deviceId = 1; deviceSn = "INV0000000001" }
        a.tvNext.performClick()
        assertEquals(IVDiagnosisSubmitAnalysisActivity::class.java.name, next(a).component?.className)
        // Choosing the inverter starts the submit screen and sets RESULT_OK on the selection
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val list = open(IVDiagnosisActivity::class.java)
        waitFor { list.adapter.data.isNotEmpty() }
        assertEquals("INV0000000001", list.adapter.data[0].deviceSn)
        list.rvList.measure(0, 0)
        list.rvList.layout(0, 0, 1000, 2000)
        list.rvList.getChildAt(0).performClick()
        val detail = next(list)
        assertEquals(IVDiagnosisDetailActivity::class.java.name, detail.component?.className)
        // The task id of the first listed scan reaches the detail screen as "taskId".
        assertEquals(list.adapter.data[0].taskId, detail.getStringExtra("taskId"))
    }
}
