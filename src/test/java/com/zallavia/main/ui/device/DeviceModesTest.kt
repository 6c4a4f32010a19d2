/*
 * Opens each work-mode, battery and energy-statistics screen for a device with the base class's
 * open helper, acts on it as a user would through tapWord on screen or dialog text, and waits for
 * the view model's actions or for the shown text. CloudTest.record captures a screen's action
 * LiveData, and CloudTest.next then waits on it for a given action, so each test starts recording
 * before the tap whose answer it awaits. Saved values are checked by opening a second instance of
 * the same screen and reading what it loads from the server. One test caps the HTTP client's
 * dispatcher at one request, so the calls' answers arrive in order.
 */
package com.zallavia.main.ui.device

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import com.hjq.http.EasyConfig
import com.kyleduo.switchbutton.SwitchButton
import com.zallavia.main.CloudTest
import com.zallavia.main.rowWords
import com.zallavia.main.shownColor
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import com.zallavia.main.ui.device.battery.BatteryInfoActivity
import com.zallavia.main.ui.device.batteryfull.BatteryFullInfoActivity
import com.zallavia.main.ui.device.elestat.ElectStatAction
import com.zallavia.main.ui.device.elestat.ElectStatActivity
import com.zallavia.main.ui.device.elestat.ElectStatFragment
import com.zallavia.main.ui.device.elestatfull.ElectStatFullScreenActivity
import com.zallavia.main.ui.device.workmode.BatteryProtectActivity
import com.zallavia.main.ui.device.workmode.ModeTimeRangeFragment
import com.zallavia.main.ui.device.workmode.WeatherModeActivity
import com.zallavia.main.ui.device.workmode.WorkModeOutControlActivity
import com.zallavia.main.ui.device.workmode.bean.TimeRangeBean
import com.zallavia.main.ui.device.workmode.selfuse.SelfUseActivity
import java.time.Duration
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The device mode and statistics jobs, each from its screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeviceModesTest : DeviceCloudTest() {

    /**
     * nextStartedActivity consumes the recorded start, so call this once per screen started; the
     * class name is checked before the intent is replayed.
     */
    private fun <T : Activity> openNext(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component?.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /**
     * Returns null if the view, the TextView or its text is missing, so waitUntil can poll before
     * the view exists.
     */
    private fun text(v: View?, id: Int) = v?.findViewById<TextView>(id)?.text?.toString()

    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    /** Taps the latest dialog's confirm word (the frame's own "OK" where the screen sets none). */
    private fun confirm(word: Int = R.string.弹窗_确定) {
        tapWord(dialog(), RuntimeEnvironment.getApplication().getString(word))
        // Runs the main-looper posts that the confirm queues, so the request it sends is made
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun weatherModeSavesTheChosenMode() {
        val a = open(WeatherModeActivity::class.java, 1L)
        // The mode reads Disabled before the change, and tapping that value opens the mode dialog.
        CloudTest.waitUntil { text(a.window.decorView, R.id.tv_weather_mode_value) == "Disabled" }
        tapWord(a.window.decorView, "Disabled")
        // Recording starts after the dialog opens and before the confirm, so the toast awaited
        // below comes from the save.
        val seen = CloudTest.record(a.mCurrentVM.action)
        tapWord(dialog(), "Economy")
        confirm(android.R.string.ok)
        CloudTest.next(seen) { it.action == "showToast" }
        // A second screen loads the mode from the server, so Economy showing there proves the save
        // was stored.
        val b = open(WeatherModeActivity::class.java, 1L)
        CloudTest.waitUntil { text(b.window.decorView, R.id.tv_weather_mode_value) == "Economy" }
        assertEquals("Economy", text(b.window.decorView, R.id.tv_weather_mode_value))
        // economy mode's peak limit reads its name, not its key
        CloudTest.waitUntil { text(b.window.decorView, R.id.tv_device_peak_title) == "Peak power limit" }
        assertEquals("Peak power limit", text(b.window.decorView, R.id.tv_device_peak_title))
        // a range with 谷 picked looks unlike one with 峰 picked
        val valley = b.getString(R.string.工作模式_谷)
        // Reads the current color of the valley word each time it is called, so the colors before
        // and after the tap can be compared.
        fun look() = shownColor(shownWord(b.window.decorView, valley))
        tapWord(b.window.decorView, b.getString(R.string.设置_添加时段))
        CloudTest.waitFor { shownWord(b.window.decorView, valley) != null }
        // The color shown before valley is picked is the baseline, taken once the added range's
        // words appear.
        val peak = look()
        tapWord(b.window.decorView, valley)
        assertNotEquals(peak, look())
    }

    private fun workDay(a: AppCompatActivity) =
        a.supportFragmentManager.fragments.filterIsInstance<ModeTimeRangeFragment>().first()

    @Test
    fun externalControlSavesTheWorkdayRanges() {
        val a = open(WorkModeOutControlActivity::class.java, 1L)
        val seen = CloudTest.record(a.mCurrentVM.action)
        CloudTest.waitUntil { text(a.window.decorView, R.id.tv_device_work_outside_title) == "External control" }
        val outside = a.findViewById<SwitchButton>(R.id.sb_device_work_outside)
        // The switch must be on screen with a real size, not just present in the hierarchy, before
        // it is set on; turning it on opens the confirm dialog.
        assertTrue(outside.isShown && outside.width > 0 && outside.height > 0)
        outside.isChecked = true
        // the switch-on's answers land one by one in the order asked, all before the main thread runs
        val calls = EasyConfig.getInstance().client.dispatcher()
        val limit = calls.maxRequests
        // With maxRequests at 1, OkHttp's dispatcher runs its calls one at a time in the order
        // they were enqueued; the old limit is kept and restored in finally, so later tests get it
        // back even if this one fails.
        calls.maxRequests = 1
        try {
            tapWord(dialog(), a.getString(android.R.string.ok))
            // Polls on the test thread every 10 ms without idling the main looper, so the
            // callbacks posted to main wait until every call has finished.
            while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) Thread.sleep(10)
        } finally {
            calls.maxRequests = limit
        }
        CloudTest.next(seen) { it.action == "action_get_out_control_time_range" }
        // the priority and the active-power mode read, their point lists not lost among the answers
        CloudTest.waitUntil { text(a.window.decorView, R.id.tv_mode_outside_mode_grid_mode) == "No limit" }
        assertEquals("Power control priority", text(a.window.decorView, R.id.tv_mode_outside_title))
        assertEquals("No limit", text(a.window.decorView, R.id.tv_mode_outside_mode_grid_mode))
        tapWord(a.window.decorView, a.getString(R.string.设置_添加时段))
        // Adds one range, saves it and confirms with the app's own confirm word.
        tapWord(a.window.decorView, a.getString(R.string.公共_保存))
        confirm()
        CloudTest.next(seen) { it.action == "showToast" && it.msg == a.getString(R.string.设置成功) }
        val b = open(WorkModeOutControlActivity::class.java, 1L)
        // The reopened screen loads the saved workday ranges; the one added spans 00:00 to 23:59.
        CloudTest.waitUntil { workDay(b).getElectricityPriceConfig().isNotEmpty() }
        val range = workDay(b).getElectricityPriceConfig()[0]
        assertEquals("00:00-23:59", range.startTime + "-" + range.endTime)
    }

    /** The add button of the first row, a 1-hour gap after it, with these range ends (day covered to 23:59). */
    @Test
    fun timeRangeAddStopsAtTheCap() {
        val a = open(WorkModeOutControlActivity::class.java, 1L)
        val seen = CloudTest.record(a.mCurrentVM.action)
        // the ranges show once external control is on
        CloudTest.waitUntil { text(a.window.decorView, R.id.tv_device_work_outside_title) == "External control" }
        a.findViewById<SwitchButton>(R.id.sb_device_work_outside).isChecked = true
        confirm(android.R.string.ok)
        CloudTest.next(seen) { it.action == "action_get_out_control_time_range" }
        val f = workDay(a)
        val rv = f.view!!.findViewById<RecyclerView>(R.id.rv_mode_time_range)
        // A fixed 2000 px height lets the list lay out its rows.
        rv.layoutParams.height = 2000
        fun addEnabled(vararg ends: String): Boolean {
            // Range i starts at i × 2 hours and ends at the given end, for example "02:00" to
            // "03:00" for i = 1; setData gets these ranges and 4.
            f.setData(ArrayList(ends.mapIndexed { i, end -> TimeRangeBean("%02d:00".format(i * 2), end, 0, 0) }), 4)
            // The 300 ms of looper time lets the list rebind before the first row's add view is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            return rv.getChildAt(0).findViewById<View>(R.id.iv_time_range_add).isEnabled
        }
        // Four ranges leave the first row's add disabled, while three ranges leave it enabled,
        // matching the 4 given to setData.
        assertFalse(addEnabled("01:00", "03:00", "05:00", "23:59"))
        assertTrue(addEnabled("01:00", "03:00", "23:59"))
        // a row reads title, start, end, add, delete
        assertEquals(listOf(a.getString(R.string.电价配置_时段) + " 1", "00:00", "01:00", a.getString(R.string.设置_添加时段), a.getString(R.string.公共_删除)),
            rowWords(rv.getChildAt(0), "00:00").filter { it.isNotEmpty() })
    }

    @Test
    fun batteryProtectSavesTheChargeLimit() {
        // Device 2 is the storage inverter, whose charge cut-off loads as 95.
        val a = open(BatteryProtectActivity::class.java, 2L)
        CloudTest.waitUntil { text(a.window.decorView, R.id.tv_battery_protect_charge)!!.startsWith("Charging") }
        assertEquals("Charging cut-off SOC(%)", text(a.window.decorView, R.id.tv_battery_protect_charge))
        assertEquals("95", text(a.window.decorView, R.id.tv_battery_protect_charge_value))
        tapWord(a.window.decorView, "Charging cut-off SOC(%)")
        // The charge word opens an input dialog, and 90 replaces the loaded 95.
        dialog().findViewById<EditText>(R.id.tv_input_message).setText("90")
        val seen = CloudTest.record(a.mCurrentVM.action)
        confirm()
        CloudTest.next(seen) { it.action == "showToast" }
        // A fresh screen loads from the server, so 90 there shows the save was stored.
        val b = open(BatteryProtectActivity::class.java, 2L)
        CloudTest.waitUntil { text(b.window.decorView, R.id.tv_battery_protect_charge_value) == "90" }
        assertEquals("90", text(b.window.decorView, R.id.tv_battery_protect_charge_value))
    }

    @Test
    fun batteryInfoShowsTheSystemThenAPackAndItsFullChart() {
        val a = open(BatteryInfoActivity::class.java, 2L)
        // The system SOC reads 76, the same as the SOC entry of this device's detail.
        CloudTest.waitUntil { text(a.window.decorView, R.id.tv_battery_soc_title) == "76" }
        assertEquals(a.getString(R.string.电池信息_电池概览_正在充电), text(a.window.decorView, R.id.tv_battery_charge_sub_title))
        // More than one battery string means there is a pack at index 1 to pick.
        CloudTest.waitUntil { a.mBatteryStringList.size > 1 }
        assertEquals(a.getString(R.string.制造日期) + ": 2025-02-15", text(a.window.decorView, R.id.tv_battery_date))
        // Tapping the title opens the menu of battery strings, awaited through its rv_menu_list.
        tapWord(a.window.decorView, a.tbTitle!!.title.toString())
        CloudTest.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rv_menu_list) != null }
        tapWord(dialog(), a.mBatteryStringList[1])
        CloudTest.waitUntil { a.barChart!!.visibility == View.VISIBLE }
        // For a pack, the sub title switches from the charging state to SOH.
        assertEquals("SOH", text(a.window.decorView, R.id.tv_battery_charge_sub_title))
        // the pack's own health and date
        CloudTest.waitUntil { text(a.window.decorView, R.id.tv_battery_charge_title) == "97.0" }
        assertEquals("97.0", text(a.window.decorView, R.id.tv_battery_charge_title))
        assertEquals(a.getString(R.string.制造日期) + ": 2025-03-15", text(a.window.decorView, R.id.tv_battery_date))
        tapWord(a.window.decorView, a.getString(R.string.battery_info_zoom))
        // The zoom word starts the full-chart screen, which counts as shown once its line chart
        // has data and its empty image is gone.
        val full = openNext(a, BatteryFullInfoActivity::class.java)
        CloudTest.waitUntil { full.lineChart!!.data != null }
        assertEquals(View.VISIBLE, full.lineChart!!.visibility)
        assertEquals(View.GONE, full.ivChartEmpty.visibility)
    }

    @Test
    fun selfUseShowsTheGenerationAndConsumptionSplit() {
        val a = open(SelfUseActivity::class.java, 1L)
        // 55.2 kWh made, 11.04 fed in, 66.24 used: 80% of the generation used at home, 33.3% of the use from the grid
        CloudTest.waitUntil { text(a.ssGenContent, R.id.tvNormalProgress) == "80%" }
        // (55.2 − 11.04) / 55.2 = 0.8 gives 80%, and (66.24 − 44.16) / 66.24 = 0.333 gives 33.3%
        // at one decimal.
        assertEquals("80%", text(a.ssGenContent, R.id.tvNormalProgress))
        assertEquals("33.3%", text(a.ssConsumeContent, R.id.tvAbnormalProgress))
    }

    /** After a failed statistics request, the month before still charts its days. */
    @Test
    fun aFailedRequestLeavesTheNextChartShown() {
        val a = open(ElectStatActivity::class.java, 1L)
        tapWord(a.window.decorView, a.getString(R.string.菜单_月))
        // The fragment with mDateType 2 belongs to the month tab tapped above; it is awaited until
        // its total shows and no call is running.
        val m = a.supportFragmentManager.fragments.filterIsInstance<ElectStatFragment>().first { it.mDateType == 2 }
        CloudTest.waitUntil { !m.tvGen?.text.isNullOrEmpty() && CloudTest.noCallRunning() }
        // Sets a failure action straight into the view model's LiveData, as a failed statistics
        // call would, without any request failing.
        m.mCurrentVM.action.value = ElectStatAction("ACTION_GET_ELECTRICITY_STATISTICS_FAIL")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the click debounce
        // The previous-month chevron must still load its days, leaving the empty image gone and
        // the bar chart shown.
        m.ivLeft!!.performClick()
        CloudTest.waitUntil { m.ivEmpty?.visibility == View.GONE && CloudTest.noCallRunning() }
        assertTrue(m.barChart!!.isShown)
    }

    @Test
    fun energyStatisticsShowTheDayAndOpenTheFullScreen() {
        val a = open(ElectStatActivity::class.java, 1L)
        // The fragment with mDateType 0 is the day tab, shown when the screen opens.
        val day = a.supportFragmentManager.fragments.filterIsInstance<ElectStatFragment>().first { it.mDateType == 0 }
        CloudTest.waitUntil { day.ivEmpty?.visibility == View.GONE }
        assertEquals("55.2", day.tvGen?.text?.toString())
        // the generation and the consumption read in their rows, each after its word
        assertEquals(listOf(a.getString(R.string.发电统计_电量统计_发电量), "55.2", "kWh"), rowWords(day.clGen!!, "55.2"))
        assertEquals(a.getString(R.string.发电统计_电量统计_用电量), rowWords(day.clUse!!, day.tvUse!!.text.toString())[0])
        tapWord(day.requireView(), a.getString(R.string.elect_stat_zoom))
        val full = shadowOf(a).nextStartedActivity
        assertEquals(ElectStatFullScreenActivity::class.java.name, full.component?.className)
        // The defaults 0 and -1 make a missing extra fail the check, which expects device 1 and
        // date type 0.
        assertEquals(1L to 0, full.getLongExtra("deviceId", 0) to full.getIntExtra("dateType", -1))
        // the total tab: the device's total energy, above this year's
        fun energy(type: Int, word: Int): Double {
            tapWord(a.window.decorView, a.getString(word))
            // mDateType 3 and 4 belong to the year and total tabs, each found after its word is
            // tapped.
            val f = a.supportFragmentManager.fragments.filterIsInstance<ElectStatFragment>().first { it.mDateType == type }
            CloudTest.waitUntil { !f.tvGen?.text.isNullOrEmpty() }
            return f.tvGen!!.text.toString().toDouble()
        }
        val year = energy(3, R.string.菜单_年)
        val total = energy(4, R.string.菜单_总)
        assertTrue("$year of $total", year < total)
        // the month tab: ‹ charts each day of the month before and totals them; › brings back the total shown at open
        val month = energy(2, R.string.菜单_月)
        val m = a.supportFragmentManager.fragments.filterIsInstance<ElectStatFragment>().first { it.mDateType == 2 }
        // Turns the month with a chevron: it keeps the shown total, waits until no call runs and
        // the debounce has passed, clicks, then waits for a new total with no call running and
        // returns it as a number.
        fun turn(chevron: View?): Double {
            val shown = m.tvGen!!.text.toString()
            CloudTest.waitUntil { CloudTest.noCallRunning() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the click debounce
            chevron!!.performClick()
            CloudTest.waitUntil { m.tvGen!!.text.toString() != shown && CloudTest.noCallRunning() }
            return m.tvGen!!.text.toString().toDouble()
        }
        val before = turn(m.ivLeft)
        // The PV power data set holds one bar per day of the month shown.
        val days = m.barChart!!.data.dataSets.first { it.label == "PV power" }
        // LocalDate gives the previous month's length, for example 31 after a January, as the
        // expected bar count.
        assertEquals(LocalDate.now().minusMonths(1).lengthOfMonth(), days.entryCount)
        // The day bars must add up to the month total within 0.05, since each shown value is
        // rounded.
        assertEquals(before, (0 until days.entryCount).sumOf { days.getEntryForIndex(it).y.toDouble() }, 0.05)
        // Coming back to the month first shown parses the same text again, so the totals are
        // compared exactly.
        assertEquals(month, turn(m.ivRight), 0.0)
    }
}
