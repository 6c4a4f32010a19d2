package com.zallavia.simple

import android.content.Intent
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.simple.home.SimpleHomeBean
import com.zallavia.simple.home.SimpleHomeVm
import com.zallavia.simple.station.SimpleStationDetailActivity
import com.zallavia.simple.station.SimpleStationVm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Simple ("care") mode F1, F3, F4 against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class SimpleModeTest {
    private val server = CloudTest.start()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    @Test
    fun homeShowsTheOwnersEnergyFigures() {
        val vm = SimpleHomeVm()
        val seen = CloudTest.record(vm.action)
        vm.getSimpleHomeStat(ApplicationLifecycle.getInstance(), context)
        val home = CloudTest.next(seen) { it.action == "ACTION_SIMPLE_HOME_DATA" }?.msg as SimpleHomeBean?
        assertEquals("kWh", home?.dayElecUnit)
        assertNotNull(home?.totalElec)
    }

    @Test
    fun stationDetailShowsTheStationAndTakesARepairRequest() {
        val intent = Intent(context, SimpleStationDetailActivity::class.java).putExtra("stationId", 1L)
        val activity = Robolectric.buildActivity(SimpleStationDetailActivity::class.java, intent).setup().get()
        CloudTest.waitUntil { activity.tvStationName?.text?.toString() == "Hillside PV" }
        assertEquals("Hillside PV", activity.tvStationName?.text?.toString())

        val vm = SimpleStationVm()
        val seen = CloudTest.record(vm.action)
        vm.quickRepiar(ApplicationLifecycle.getInstance(), context, 1L, "No power since morning")
        assertNotNull(CloudTest.next(seen) { it.action == "action_quick_repair_success" })
    }
}
