/*
 * Exercises the simple ("care") mode screens and view models against a cloud server started for
 * each test instance and stopped after each test. Each screen is built with Robolectric, and
 * `CloudTest.waitUntil` polls until the cloud's answers have reached its views. The `page` helper
 * switches the main activity's pager and returns the fragment shown there. The tests cover the
 * home figures, the station list and detail with the quick-repair dialog, a station that has no
 * device, the mine page's password change and logout, and opening the tab named in the intent.
 */
package com.zallavia.simple

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.hjq.demo.R
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.tapWord
import com.zallavia.main.ui.home.mine.ResetPasswordActivity
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.MyCreateOrderActivity
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.ui.map.gaode.bean.SubmitStationBean
import com.zallavia.main.ui.map.gaode.module.GaodeVm
import com.zallavia.simple.home.SimpleHomeBean
import com.zallavia.simple.home.SimpleHomeVm
import com.zallavia.simple.mine.SimpleMineFragment
import com.zallavia.simple.station.SimpleStationDetailActivity
import com.zallavia.simple.station.SimpleStationListFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Simple ("care") mode and its quick repair against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class SimpleModeTest {
    /**
     * A new server starts with each test instance, and JUnit 4 builds one instance per test, so
     * every test has its own server.
     */
    private val server = CloudTest.start()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Stops this test's server after the test.
     */
    @After
    fun stop() = server.stop()

    /**
     * `F` is reified, so `it is F` and `filterIsInstance<F>()` can check the type at runtime. The
     * helper waits because the page's fragment may be added only after the pager has switched.
     */
    private inline fun <reified F> SimpleMainActivity.page(index: Int): F {
        viewPager?.currentItem = index
        CloudTest.waitUntil { supportFragmentManager.fragments.any { it is F } }
        return supportFragmentManager.fragments.filterIsInstance<F>().first()
    }

    @Test
    fun homeShowsTheOwnersEnergyFigures() {
        val vm = SimpleHomeVm()
        val seen = CloudTest.record(vm.action)
        vm.getSimpleHomeStat(ApplicationLifecycle.getInstance(), context)
        // Casting with `as SimpleHomeBean?` lets a missing answer become null, so the assertions
        // below fail instead of the cast throwing.
        val home = CloudTest.next(seen) { it.action == "ACTION_SIMPLE_HOME_DATA" }?.msg as SimpleHomeBean?
        assertEquals("kWh", home?.dayElecUnit)
        assertNotNull(home?.totalElec)
    }

    @Test
    fun stationListShowsTheOwnersStationsAndOpensOne() {
        val main = Robolectric.buildActivity(SimpleMainActivity::class.java).setup().get()
        val list = main.page<SimpleStationListFragment>(1)
        CloudTest.waitUntil { list.stationAdapter.data.isNotEmpty() }
        val names = list.stationAdapter.data.map { it.stationName }
        // The names are passed as the failure message, so a failed check shows which stations were
        // listed.
        assertTrue(names.toString(), names.containsAll(listOf("Hillside PV", "Lakeside Storage")))
        val row = names.indexOf("Hillside PV")
        // Calls the adapter's item listener directly for the row of Hillside PV; the View passed
        // in is only a placeholder argument.
        list.stationAdapter.getOnItemClickListener()!!.onItemClick(list.stationAdapter, View(main), row)
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(SimpleStationDetailActivity::class.java.name, detail.component?.className)
        // The default 0 is returned if the extra is missing, so the check fails unless the station
        // id 1 was passed.
        assertEquals(1L, detail.getLongExtra("stationId", 0))
    }

    @Test
    fun stationDetailShowsTheStationAndTakesARepairRequest() {
        val intent = Intent(context, SimpleStationDetailActivity::class.java).putExtra("stationId", 1L)
        val activity = Robolectric.buildActivity(SimpleStationDetailActivity::class.java, intent).setup().get()
        CloudTest.waitUntil { activity.tvStationName?.text?.toString() == "Hillside PV" }
        assertEquals("Hillside PV", activity.tvStationName?.text?.toString())
        // the day's figures of the station: 57.5 kWh made at its price's feed-in 0.12 USD/kWh, 69.0 used by its
        // inverter's load; its total income, from the year its inverter was made, above a year of the day's
        val shown = listOf(activity.tvIncomeValue, activity.tvPowerValue, activity.tvTodayUseValue)
        // Income is the energy made times the feed-in price: 57.5 kWh × 0.12 USD/kWh = 6.9.
        assertEquals(listOf("6.9", "57.5", "69.0"), shown.map { it?.text?.toString() })
        // 365 × 6.9 = 2518.5, so the total income must be more than a year of this day's income.
        assertTrue(activity.tvTotalIncomeValue?.text.toString(), activity.tvTotalIncomeValue!!.text.toString().toDouble() > 365 * 6.9)
        assertEquals(activity.getString(R.string.关怀_正常描述), activity.tvStationStatue?.text?.toString())

        activity.tvQuickRepair!!.performClick()
        val repair = ShadowDialog.getLatestDialog()
        val content = repair.findViewById<EditText>(R.id.et_repair_content)
        // The text field stays hidden until the last choice is picked.
        assertFalse(content.isShown)
        // Confirming without picking a choice still sends an order; its description is checked
        // below.
        repair.findViewById<View>(R.id.tv_ui_confirm).performClick()
        // The dialog closing marks the order as sent.
        CloudTest.waitUntil { !repair.isShowing }
        // again, 其他 shows the text field and its text is the order's description
        activity.repiarDialog!!.show()
        // `tapWord` taps the view in the dialog that shows this text.
        tapWord(repair.window!!.decorView, context.getString(R.string.关怀问题_其他))
        assertTrue(content.isShown)
        content.setText("Panel cracked")
        repair.findViewById<View>(R.id.tv_ui_confirm).performClick()
        CloudTest.waitUntil { !repair.isShowing }
        val orders = Robolectric.buildActivity(MyCreateOrderActivity::class.java).setup().get()
        // Three orders in all, including the two sent above.
        CloudTest.waitUntil { orders.adapter.data.size == 3 }
        assertTrue(orders.adapter.data.any { it.describe == context.getString(R.string.关怀问题_电站异常) })
        assertTrue(orders.adapter.data.any { it.describe == "Panel cracked" })
    }

    @Test
    fun stationDetailOfAStationWithNoDeviceSaysSo() {
        val vm = GaodeVm()
        // Creates a station through the agent path, so it has no device.
        vm.agentCreateStation(ApplicationLifecycle.getInstance(), context, SubmitStationBean().apply {
            stationName = "Garden PV"; capacity = "5"; latitude = 30.0; longitude = 120.0
        })
        // The new station's id arrives asynchronously in the LiveData, so the test waits for it
        // before opening the detail screen.
        CloudTest.waitUntil { vm.stationId.value != null }
        val intent = Intent(context, SimpleStationDetailActivity::class.java).putExtra("stationId", vm.stationId.value!!.toLong())
        val activity = Robolectric.buildActivity(SimpleStationDetailActivity::class.java, intent).setup().get()
        CloudTest.waitUntil { activity.tvStationName?.text?.toString() == "Garden PV" }
        assertEquals(activity.getString(R.string.电站状态_空置状态描述), activity.tvStationStatue?.text?.toString())
        // A station with no device shows the vacant-status text and its note block.
        assertEquals(View.VISIBLE, activity.clStationNote?.visibility)
    }

    @Test
    fun simpleMineOpensThePasswordChangeAndLogsOut() {
        val main = Robolectric.buildActivity(SimpleMainActivity::class.java).setup().get()
        val mine = main.page<SimpleMineFragment>(2).requireView()
        mine.findViewById<View>(R.id.sb_modify_password).performClick()
        assertEquals(ResetPasswordActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        mine.findViewById<View>(R.id.tv_quit_login).performClick()
        // Logging out first asks for confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        assertFalse(LocalUserManager.isLogin())
        // `nextStartedActivity` returns started intents one at a time in order: the first was the
        // password screen, and this one is the login screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // Waits for cloud calls still running after logout to finish before `@After` stops the
        // server.
        CloudTest.waitUntil { CloudTest.noCallRunning() }
    }

    @Test
    fun theTabNamedInTheIntentIsShown() {
        // The extra holds the fragment's class object itself, and it selects the mine tab at pager
        // index 2.
        val intent = Intent(context, SimpleMainActivity::class.java).putExtra("fragmentClass", SimpleMineFragment::class.java)
        val main = Robolectric.buildActivity(SimpleMainActivity::class.java, intent).setup().get()
        assertEquals(2, main.viewPager?.currentItem)
    }
}
