/*
 * Robolectric tests that drive the device screens (self-check, run data, work-mode menu and
 * choice, grid limit, anti-reverse and batch upgrade) and check what each shows or returns once
 * the cloud answers. Each test builds an activity and waits with CloudTest.waitFor until the
 * asynchronous answer reaches the views. It then taps words or views and asserts on text,
 * selection, result intents or adapter data. A screen that a test leads to is built by hand from
 * the intent the previous activity's shadow recorded, because Robolectric records started
 * activities instead of launching them.
 */
package com.zallavia.main.ui.device

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.hjq.demo.R
import com.kyleduo.switchbutton.SwitchButton
import com.zallavia.main.CloudTest
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import android.view.View
import com.zallavia.main.ui.device.rundata.RunDataActivity
import com.zallavia.main.ui.device.upgrade.RemoteDeviceUpgradeBatchActivity
import com.zallavia.main.ui.device.workmode.AntiReverseActivity
import com.zallavia.main.ui.device.workmode.WorkModeActivity
import com.zallavia.main.ui.device.workmode.WorkModeGridActivity
import com.zallavia.main.ui.device.workmode.WorkModeMenuActivity
import com.zallavia.main.ui.device.workmode.selfcheck.SelfCheckActivity
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.zallavia.main.ui.device.workmode.selfcheck.SelfCheckReportActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The device jobs, each from its screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest : DeviceCloudTest() {

    /**
     * Returns null when no view has that id or the view has no text, so waitFor conditions that
     * compare against a string stay false instead of throwing.
     */
    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun selfCheckRunsThenOpensTheReport() {
        // With startNow set, the check is expected to be running right after setup, and the next
        // wait relies on that; deviceId and sn name the inverter whose points the report lists.
        val intent = Intent().putExtra("deviceId", 1L).putExtra("sn", "INV0000000001").putExtra("startNow", true)
        val a = Robolectric.buildActivity(SelfCheckActivity::class.java, intent).setup().get()
        CloudTest.waitFor { text(a, R.id.tv_self_check_state) == a.getString(R.string.自检_自检中) }
        // Advances the main looper's clock by one POLL_MS interval so the screen's delayed poll
        // runs; the following wait expects the screen to finish after that poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SelfCheckActivity.POLL_MS))
        CloudTest.waitFor { a.isFinishing }
        // The report is not launched by itself; its intent is taken from the shadow and used below
        // to build the report screen.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SelfCheckReportActivity::class.java.name, next.component?.className)
        // the report lists the points the check read from the inverter
        val report = Robolectric.buildActivity(SelfCheckReportActivity::class.java, next).setup().get()
        CloudTest.waitFor { report.mAdapter.data.isNotEmpty() }
        // Flattens each group's detail rows into "group: point value unit" strings, keeping group
        // order and then row order, so the whole report is checked in one assertion.
        val rows = report.mAdapter.data.flatMap { g -> g.detail!!.map { "${g.groupName}: ${it.pointName} ${it.value} ${it.unit}" } }
        assertEquals(listOf("Grid: Active power 7.2 kW", "Grid: Today's energy 55.2 kWh", "Grid: Rated power 12.0 kW"), rows)
    }

    @Test
    fun runDataShowsTheDevicePoints() {
        // The screen opens with runDataType 1001 for device 1; the assertions only require that
        // its first two fragments' lists fill.
        val intent = Intent().putExtra("runDataType", 1001).putExtra("deviceId", 1L)
        val a = Robolectric.buildActivity(RunDataActivity::class.java, intent).setup().get()
        // The wait covers the first fragment only, so the second fragment is expected to have
        // loaded by the time the first has.
        CloudTest.waitFor { a.mFragmentList[0].mAdapter.data.isNotEmpty() }
        assertTrue(a.mFragmentList[0].mAdapter.data.isNotEmpty())
        assertTrue(a.mFragmentList[1].mAdapter.data.isNotEmpty())
    }

    /** Waits for the text of [id] on the screen to read [value]; the text it shows. */
    private fun shows(a: android.app.Activity, id: Int, value: String): String? {
        // The text is read again after the wait and returned, so a caller's assertEquals compares
        // what the view actually holds.
        CloudTest.waitFor { text(a, id) == value }
        return text(a, id)
    }

    /** The menu's work-mode row shows the device's mode and opens the choice with it selected; Backup, confirmed, is saved and shown. */
    @Test
    fun workModeMenuShowsTheCurrentModeAndSwitchesToBackup() {
        val menu = open(WorkModeMenuActivity::class.java)
        assertEquals("Self-use", shows(menu, R.id.tv_device_work_mode_current_mode, "Self-use"))
        // Tapping the current mode's word starts the mode-choice screen, whose intent is taken
        // from the menu's shadow on the next line.
        tapWord(menu.window.decorView, "Self-use")
        val modes = Robolectric.buildActivity(WorkModeActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        val decor = modes.window.decorView
        // The peak row becoming visible marks the mode list as loaded; the selection is checked
        // only after that.
        CloudTest.waitFor { modes.findViewById<View>(R.id.cl_work_mode_peak).visibility == View.VISIBLE }
        // The selected state sits on the row that contains the word, hence the check on the text's
        // parent.
        assertTrue((shownWord(decor, "Self-use")!!.parent as View).isSelected)
        val backup = tapWord(decor, "Backup")
        // Choosing Backup raises a confirm dialog, which is confirmed here before the selection
        // and the result are checked.
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, modes.getString(R.string.弹窗_确定))
        assertTrue(backup.isSelected)
        // The result carries the chosen mode as an int extra, with Backup expected as 1; -1 would
        // mean the extra is missing.
        assertEquals(1, shadowOf(modes).resultIntent.getIntExtra("mode", -1))
        // A new menu screen reads the mode back from the cloud, which shows the choice was saved
        // and not only kept by the first screen.
        assertEquals("Backup", shows(open(WorkModeMenuActivity::class.java), R.id.tv_device_work_mode_current_mode, "Backup"))
    }

    @Test
    fun gridLimitShowsTheSavedMaximum() {
        val a = open(WorkModeGridActivity::class.java)
        assertEquals("5000", shows(a, R.id.tv_device_grid_content_value, "5000"))
        // turned on, the limit's row shows; its help word opens the help, not the row's max-power input
        a.findViewById<SwitchButton>(R.id.sb_device_grid_mode).isChecked = true
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(android.R.string.ok))
        // The tap is aimed at the question view itself so that it cannot land on the max-power
        // input in the same row.
        tapWord(a.findViewById(R.id.tv_device_grid_content_question), a.getString(R.string.content_question))
        // A non-null match for the max-power hint string in the latest dialog is enough to show
        // that the help opened.
        assertTrue(shownWord(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.电网最大取电功率提示)) != null)
    }

    @Test
    fun antiReverseShowsTheSavedOption() {
        val a = open(AntiReverseActivity::class.java)
        // The returned text is not checked; the call only waits until the saved option Off is
        // shown.
        shows(a, R.id.tv_anti_reverse_value, "Off")
        assertEquals("Anti-reverse flow", text(a, R.id.tv_anti_reverse_title))
        // turned on, it shows the power the flow is held to by its name
        tapWord(a.window.decorView, "Anti-reverse flow")
        CloudTest.pickMenu("On")
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(android.R.string.ok))
        assertEquals("Anti-reverse power", shows(a, R.id.tv_anti_reverse_power_title, "Anti-reverse power"))
        assertEquals("0", text(a, R.id.tv_anti_reverse_power_value))
        // turned off again, the power row goes with its title and value
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the click debounce
        // Without the clock advanced first, this second tap on the same row would fall inside the
        // debounce window and be ignored.
        tapWord(a.window.decorView, "Anti-reverse flow")
        CloudTest.pickMenu("Off")
        // The value is read straight after the pick, without a wait or a confirm dialog.
        assertEquals("Off", text(a, R.id.tv_anti_reverse_value))
        // isShown is false when the view or any of its ancestors is not visible, so these checks
        // pass whether the rows are hidden or gone.
        assertFalse(a.findViewById<View>(R.id.tv_anti_reverse_power_title).isShown)
        assertFalse(a.findViewById<View>(R.id.tv_anti_reverse_power_value).isShown)
    }

    @Test
    fun confirmsThePendingUpgrades() {
        // The screen opens without extras, so the pending upgrades come only from the cloud.
        val a = Robolectric.buildActivity(RemoteDeviceUpgradeBatchActivity::class.java).setup().get()
        CloudTest.waitFor { a.adapter.data.isNotEmpty() }
        // All rows are selected before upgrade is tapped and confirmed; the list is then expected
        // to empty because the confirmed upgrades are no longer pending.
        a.findViewById<View>(R.id.iv_select_all).performClick()
        a.findViewById<View>(R.id.tv_upgrade).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        CloudTest.waitFor { a.adapter.data.isEmpty() }
        // Repeats the waited condition as an assertion so that the test fails on it explicitly.
        assertTrue(a.adapter.data.isEmpty())
    }

}
