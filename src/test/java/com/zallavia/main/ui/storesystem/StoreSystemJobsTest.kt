/*
 * Drives the store-system view model and screens against the cabinet reached through
 * `device.kc541()`, signed in before every test. Calls to the view model run asynchronously and
 * post named actions. The shared `vm` has its action stream recorded into `seen` as soon as the
 * test instance is built, and `answer` takes the next recorded action with a given name, so a test
 * calls a `vm` method and then reads its result through `answer`. Other tests change the cabinet's
 * state first and then open a screen with `screen` to check what it shows. One test points the
 * local root saved in SPUtils at an unreachable address to make a call fail, then restores it from
 * `device.url()`.
 */
package com.zallavia.main.ui.storesystem

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.local.ui.DeviceStandIn
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.main.CloudTest
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.main.ui.storesystem.powerfullscreen.StoreSystemPowerFullScreenActivity
import com.zallavia.main.ui.storesystem.powerfullscreen.fragment.StoreSystemInfoFullFragment
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The KC541 store-system screens against the cabinet stand-in, signed in with its cookie.
 */
@RunWith(RobolectricTestRunner::class)
class StoreSystemJobsTest : DeviceStandIn() {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Every `vm` call below passes this same application-wide lifecycle owner, so no call depends
     * on an activity's lifecycle.
     */
    private val owner = ApplicationLifecycle.getInstance()
    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own view
     * model and its own empty `seen` list.
     */
    private val vm = StoreSystemVm()
    /**
     * Recording starts here, before any test calls `vm`, so no action posted by a call is missed.
     */
    private val seen = CloudTest.record(vm.action)
    /**
     * Declared with a getter, so `device.kc541()` is looked up on each use rather than once when
     * the instance is built.
     */
    private val cabinet get() = device.kc541().storeSystem()

    @Before
    fun signIn() {
        // Runs before each test, so every call and screen below goes out signed in to the KC541
        // cabinet.
        loginKc541()
        // The role decides which items the applications page lists; `applicationsForAUser` expects
        // the list for this user role.
        RoleUtil.role = Role.USERROLE
    }

    /**
     * Returns the `msg` of the next recorded action with this name, or null if `CloudTest.next`
     * gives nothing. A null result makes the non-null casts in the callers throw, so the test
     * fails there.
     */
    private fun answer(action: String): Any? = CloudTest.next(seen) { it.action == action }?.msg

    /** The home page shows the cabinet's SOC and the alarm icon for its active alarms. */
    @Test
    fun cabinetHomeShowsSocAndAlarms() {
        // Assigned inside the fragment callback; reading it before the home fragment has attached
        // throws.
        lateinit var answers: List<StoreSystemAction>
        val activity = screen(StoreSystemActivity::class.java) {
            // The callbacks are registered in the block given to `screen`, so the home fragment's
            // own view model is recorded as soon as the fragment attaches. The `false` flag limits
            // this to fragments added directly to this manager, not to their children.
            it.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentAttached(fm: FragmentManager, f: Fragment, c: Context) {
                    if (f is StoreSystemFragment) answers = CloudTest.record(f.mCurrentVM.action)
                }
            }, false)
        }
        val home = activity.supportFragmentManager.fragments.filterIsInstance<StoreSystemFragment>().first()
        // Waits for the alarm-count answer before the alarm icon is checked, because the icon
        // depends on that count.
        CloudTest.next(answers) { it.action == "ACTION_GET_ALARM_COUNT" }
        // 68 is the cabinet's SOC, the same value that `runInfo` reads back as "68%".
        CloudTest.waitUntil { home.tvPowerPercentValue?.text?.toString() == "68" }
        assertEquals("68", home.tvPowerPercentValue?.text?.toString())
        assertEquals(View.VISIBLE, home.ivAlarm?.visibility)
    }

    /** An active power above 1000 kW shows in MW. */
    @Test
    fun powerAbove1000KwShowsInMw() {
        // Setting object 2 is the active power, as the wait on `activePower()` below shows. 1500
        // kW is above the 1000 kW threshold, so the home page should show 1500 / 1000 = 1.5 with
        // the unit MW.
        val power = StoreSystemShortSettingBean.StoreSystemShortSettingData().apply { settings_obj = 2; settings_val = "1500" }
        vm.saveShortSetting(owner, context, arrayListOf(power))
        // Waits until the cabinet holds the new power before the screen opens, so the home page
        // reads 1500 and not the earlier value.
        CloudTest.waitUntil { cabinet.activePower() == 1500.0 }
        val activity = screen(StoreSystemActivity::class.java)
        val home = activity.supportFragmentManager.fragments.filterIsInstance<StoreSystemFragment>().first()
        CloudTest.waitUntil { home.tvPowerUnit?.text?.contains("(MW)") == true }
        assertEquals("1.5", home.tvPowerValue?.text?.toString())
    }

    /** A quick active-power setting reaches the cabinet and is read back. */
    @Test
    fun quickSettingIsSaved() {
        val power = StoreSystemShortSettingBean.StoreSystemShortSettingData().apply { settings_obj = 2; settings_val = "80" }
        vm.saveShortSetting(owner, context, arrayListOf(power))
        CloudTest.waitUntil { cabinet.activePower() == 80.0 }
        vm.getShortSettingList(owner, context, false)
        val list = answer("ACTION_GET_SHORT_SETTING_LIST") as List<StoreSystemShortSettingBean.StoreSystemShortSettingData>
        // The value comes back as the text of a double: the "80" that was sent reads back as
        // "80.0".
        assertEquals("80.0", list.first { it.settings_obj == 2 }.settings_val)
    }

    /** The daily power curve and the year's charge/discharge bars, a month's bar the sum of the cabinet's records in it. */
    @Test
    fun curveAndBars() {
        vm.getDailyPowerCurveData(owner, context)
        // The day curve has 24 points, one for each hour.
        assertEquals(24, (answer("ACTION_GET_DAILY_POWER_CURVE_DATA") as List<*>).size)
        // `seen` keeps every earlier answer. Each call therefore counts the answers it already
        // has, waits for one more, and takes the last one, so the second call does not pick up the
        // first call's bars.
        val bars = {
            val n = seen.count { it.action == "ACTION_GET_CHARGE_AND_DISCHARGE_DATA" }
            vm.getChargeAndDischargeData(owner, context, 2)
            CloudTest.waitUntil { seen.count { it.action == "ACTION_GET_CHARGE_AND_DISCHARGE_DATA" } > n }
            seen.last { it.action == "ACTION_GET_CHARGE_AND_DISCHARGE_DATA" }.msg as List<StoreSystemChargeDischargeBarChartBean>
        }
        // The same year-month key the bars carry in `time`. Locale.ENGLISH keeps the digits plain
        // whatever the device locale is.
        val month = SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(Date())
        val before = bars()
        // The year view has 12 bars, one for each month.
        assertEquals(12, before.size)
        // Adds a record on the first day of the current month with charge 100 and discharge 80.
        // For example, a month bar reading charge 250 and discharge 40 should then read 350 and
        // 120.
        device.kc541().addCadRecord(1, 1, "$month-01 10:00:00", 100.0, 80.0)
        val after = bars().single { it.time == month }
        // The totals are compared as doubles with a 0.001 tolerance, so rounding in the sums does
        // not fail the check.
        assertEquals(before.single { it.time == month }.charge!!.toDouble() + 100, after.charge!!.toDouble(), 0.001)
        assertEquals(before.single { it.time == month }.discharge!!.toDouble() + 80, after.discharge!!.toDouble(), 0.001)
    }

    /** Run information of a single cabinet. */
    @Test
    fun runInfo() {
        // With `isSingle = true` the result arrives under the `_SINGLE` action, which is the one
        // `answer` waits for below.
        vm.getSystemRunInfo(owner, context, isSingle = true, needLoading = false)
        val groups = answer("ACTION_GET_SYSTEM_RUN_INFO_SINGLE") as List<StoreSystemRunInfoSingleBean>
        assertEquals("68%", groups.first().data?.first { it.name == "SOC" }?.value)
    }

    /** System settings are listed, written and read back. */
    @Test
    fun systemSettingIsWritten() {
        vm.getMoreSystemConfSetList(owner, context, false)
        assertEquals(2, (answer("ACTION_GET_MORE_SYSTEM_CONF_SET_LIST") as List<*>).size)
        // Sets parameter 2 of command 202 to 300. The read-back below looks up the same command
        // and parameter ids.
        val param = StoreSystemSystemSettingSetParamBean.StoreSystemSystemSettingSetParamData()
        param.param_id = 2
        param.param_value = "300"
        val cmd = StoreSystemSystemSettingSetParamBean()
        cmd.cmd_id = 202
        cmd.param_info = arrayListOf(param)
        vm.setSystemCtrlData(owner, context, arrayListOf(cmd))
        // Waits for the save to finish before the list is read again; otherwise the read could
        // still return the old value.
        answer("ACTION_SAVE_SYSTEM_CONTROL_DATA")
        vm.getSystemControlList(owner, context, false)
        val tables = answer("ACTION_GET_SYSTEM_CONTROL_LIST") as List<StoreSystemSystemSettingBean.StoreSystemSystemSettingTable>
        assertEquals("300", tables.first().table_list!!.first { it.cmd_id == 202 }.point_list!!.first { it.param_id == 2 }.`val`)
    }

    /** Real-time alarms by level, the history of the last days and the filter's lists. */
    @Test
    fun alarms() {
        // Filtering on level 3 leaves exactly one active alarm.
        vm.getEventRealtime(owner, context, level = arrayListOf(3), isNewQuery = true)
        assertEquals(listOf("Grid overvoltage"), (answer("ACTION_GET_REAL_TIME_ALARM") as List<StoreSystemAlarmBean>).map { it.name })
        // The activity is only constructed, never started; it is used just for its default start
        // and end of the history range.
        val days = StoreSystemAlarmActivity().getDefaultStartEnd()
        vm.getEventDetailList(owner, context, days[0], days[1], isNewQuery = true)
        assertEquals(3, (answer("ACTION_GET_HISTORY_ALARM_LIST_SUCCESS") as List<*>).size)
        vm.getDeviceListByType(owner, context, 1)
        assertEquals("PCS 1", (answer("ACTION_GET_DEVICE_NAME_LIST_SUCCESS") as List<StoreSystemAlarmDeviceNameBean>).single().name)
        vm.getAlarmLevelConfList(owner, context)
        assertEquals(3, (answer("ACTION_GET_ALARM_LEVEL_CONF_LIST_SUCCESS") as List<*>).size)
    }

    /** A "load more" that fails is asked again, so no page of alarms is skipped. */
    @Test
    fun failedLoadMoreIsAskedAgain() {
        // Raises 40 alarms, enough that the list arrives in more than one page.
        repeat(40) { cabinet.raiseAlarm("Alarm $it", 3, 1, 1, "PCS 1") }
        vm.getEventRealtime(owner, context, isNewQuery = true)
        answer("ACTION_GET_REAL_TIME_ALARM")
        // Port 1 on the loopback address has nothing listening, so the next load-more call fails
        // and shows a toast.
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT, "http://127.0.0.1:1")
        vm.getEventRealtime(owner, context)
        answer("showToast")
        // Restores the cabinet's address so that the retry can succeed.
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT, device.url())
        vm.getEventRealtime(owner, context)
        val page = answer("ACTION_GET_REAL_TIME_ALARM_MORE") as List<StoreSystemAlarmBean>
        // The retried page must be the one right after the first page. Alarm 19 heading it shows
        // that the failed page was asked for again and not counted as loaded.
        assertEquals("Alarm 19", page.first().name)
    }

    /** The alarms of a device, opened from it, stay that device's after a refresh. */
    @Test
    fun deviceAlarmsStayOnRefresh() {
        // `dev_type` 2 with index 1 is the BMS. It reaches the screen as JSON in the `fromDevice`
        // extra.
        val bms = StoreSystemAlarmDeviceNameBean().apply { dev_type = 2; dev_index = 1; sub_index = 0; id = 2; name = "BMS 1" }
        val intent = Intent(context, StoreSystemAlarmActivity::class.java).putExtra("fromDevice", GsonUtils.toJson(bms))
        val activity = screen(StoreSystemAlarmActivity::class.java, intent)
        CloudTest.waitFor { activity.mRealTimeAlarmAdapter.data.isNotEmpty() }
        // Recording starts only after the first load, so only the answer to the refresh satisfies
        // the wait below.
        val answers = CloudTest.record(activity.mCurrentVM.action)
        activity.refreshLayout?.autoRefresh()
        CloudTest.waitFor(step = 200) { answers.any { it.action == "ACTION_GET_REAL_TIME_ALARM" } }
        // After the refresh the list still holds only this BMS's alarm, not every alarm of the
        // cabinet.
        assertEquals(listOf("Cell temperature high"), activity.mRealTimeAlarmAdapter.data.map { it?.name })
    }

    /** The device list, a device's modules, run data and BMS data. */
    @Test
    fun subDevices() {
        vm.getBaseMenuList(owner, context)
        val groups = answer("ACTION_GET_BASE_MENU_LIST") as List<StoreSystemSubDeviceListBean.StoreSystemSubDeviceListData>
        // The single PCS in the menu carries one alarm.
        assertEquals(1, groups.single { it.name == "PCS" }.children!!.single().alarm)
        vm.getDeviceModuleInfo(owner, context, 1, 1, 1)
        assertEquals(listOf(1, 2), (answer("ACTION_GET_DEVICE_MODULE_INFO") as List<StoreSystemSubDeviceMenuBean.StoreSystemSubDeviceMenuData>).map { it.module_id })
        vm.getDeviceRunData(owner, context, 1, 1, 1, 1)
        assertEquals("68", (answer("ACTION_GET_DEVICE_RUN_DATA") as List<StoreSystemSubDeviceRunDataBean.StoreSystemSubDeviceRunDataPoint>).first { it.point_name == "SOC" }.`val`)
        // Type 2 matches the BMS `dev_type` used in `deviceAlarmsStayOnRefresh`.
        vm.getDeviceBMSRunData(owner, context, 2, 1, 1)
        assertEquals("Cell voltage", (answer("ACTION_GET_DEVICE_BMS_RUN_DATA") as List<StoreSystemSubDeviceBmsDataBean.StoreSystemSubDeviceBmsData>).single().table_name)
    }

    /** A device parameter is written and its command reports done. */
    @Test
    fun deviceSettingIsWritten() {
        vm.getDeviceControlData(owner, context, 1, 1, 1)
        assertEquals("Parameters", (answer("ACTION_GET_DEVICE_CONTROL_DATA") as List<GetDeviceDataControlBean.GetDeviceDataControlTable>).single().table_name)
        val cmd = StoreSystemSetParamBean().apply {
            cmd_id = 102
            param_info = arrayListOf(StoreSystemSetParamBean.SetParamBean().apply { param_id = 2; param_value = "250" })
        }
        // Writes parameter 2 of command 102 to 250. The cabinet is then read directly to check
        // that the write reached it.
        vm.setDeviceData(owner, context, 1, 1, arrayListOf(cmd))
        answer("ACTION_SAVE_DEVICE_CONTROL_DATA")
        assertEquals("250", cabinet.param(1, 1, 2))
        vm.getDeviceCmdStatus(owner, context, 1, 1, arrayListOf(CheckCmdStatusDataBean().apply { cmd_id = 102 }))
        // The test treats `cmdstatus` 1 as the command having completed.
        assertEquals(1, (answer("ACTION_GET_DEVICE_CMD_STATUS") as List<CmdStatusBean>).single().cmdstatus)
    }

    /** A command the device does not have is refused: the save fails with the device's text. */
    @Test
    fun unknownDeviceCommandIsRefused() {
        // Command 999 is not one of the device's commands.
        vm.setDeviceData(owner, context, 1, 1, arrayListOf(StoreSystemSetParamBean().apply { cmd_id = 999 }))
        answer("ACTION_SAVE_DEVICE_CONTROL_DATA_FAIL")
        // The toast text is the device's own refusal message, passed through unchanged.
        assertEquals("Unknown command 999", answer("showToast"))
    }

    /** The applications page of a user holds no engineering items. */
    @Test
    fun applicationsForAUser() {
        val activity = screen(StoreSystemActivity::class.java)
        // Page 1 of the main activity holds the applications list.
        activity.switchFragment(1)
        CloudTest.waitFor { activity.supportFragmentManager.fragments.any { it is StoreSystemSettingFragment } }
        val apps = activity.supportFragmentManager.fragments.filterIsInstance<StoreSystemSettingFragment>().single()
        // These ids, in this order, are what the user role set in `signIn` gets.
        assertEquals(listOf(7, 5, 12, 17, 9, 16), apps.mAdapter.data.map { it.id })
    }

    /** The battery test screen shows the typed charge. */
    @Test
    fun batteryViewTakesTypedCharge() {
        val activity = screen(TestSystemBatteryActivity::class.java)
        activity.findViewById<EditText>(R.id.et_input).setText("80")
        activity.findViewById<Button>(R.id.btn_ok).performClick()
        // The value typed into the field becomes the battery view's `currentPower`.
        assertEquals(80, activity.systemBatteryView.currentPower)
    }

    /** A numeric point sent without radio opens and saves with one decimal in the multi-setting screen. */
    @Test
    fun pointWithoutRadioIsEdited() {
        // Point 2 is numeric (`edit_type` 1) with a null `radio` and a range of 0 to 500. Point 3,
        // with `edit_type` 5, sits next to it in the same command.
        val cmd = """{"cmd_id":202,"cmd_name":"Grid limits","point_list":[""" +
            """{"param_id":2,"point_name":"Export limit","val":"300","edit_type":1,"edit_attr":0,"radio":null,"range":"0,500"},""" +
            """{"param_id":3,"point_name":"Gateway IP","val":"","edit_type":5,"edit_attr":0}]}"""
        val intent = Intent(context, StoreSystemSystemMultSettingActivity::class.java).putExtra("INTENT_MODULE_LIST", cmd)
        val activity = screen(StoreSystemSystemMultSettingActivity::class.java, intent)
        waitFor { activity.rvList?.findViewHolderForAdapterPosition(0) != null }
        activity.rvList!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val input = dialog.findViewById<EditText>(R.id.tv_input_message)
        // The dialog opens with the point's "300" shown to one decimal place, as "300.0".
        assertEquals("300.0", input.text.toString())
        input.setText("250")
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        // The typed 250 is stored back into the row with one decimal place, as "250.0".
        assertEquals("250.0", activity.mAdapter.data[0].`val`)
    }

    /** A date point kept as text gets the date the user picks, in the form it came in. */
    @Test
    fun pickedDateOfATextPointIsKept() {
        // A date point (`edit_type` 4) whose value is held as text.
        val cmd = """{"cmd_id":203,"cmd_name":"Clock","point_list":[""" +
            """{"param_id":4,"point_name":"Start time","val":"2024-03-05 06:07:08","edit_type":4,"edit_attr":0,"time_type":0}]}"""
        val intent = Intent(context, StoreSystemSystemMultSettingActivity::class.java).putExtra("INTENT_MODULE_LIST", cmd)
        val activity = screen(StoreSystemSystemMultSettingActivity::class.java, intent)
        waitFor { activity.rvList?.findViewHolderForAdapterPosition(0) != null }
        activity.rvList!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Changes only the day wheel. The year, month and time of day must come back unchanged and
        // in the same text form.
        dialog.findViewById<NumberPicker>(R.id.np_date_day).value = 20
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        assertEquals("2024-03-20 06:07:08", activity.mAdapter.data[0].`val`)
    }

    /** A block's holder bound first to a multi-point command, then to a single-point one, opens no multi-setting screen. */
    @Test
    fun reboundSingleBlockOpensNoMultiSetting() {
        val activity = screen(StoreSystemSystemSettingActivity::class.java)
        val page = { activity.supportFragmentManager.fragments.filterIsInstance<StoreSystemSystemSettingFragment>().firstOrNull() }
        // The page loads two commands: 202 has several points and 201 has one.
        waitFor { page()?.mAdapter?.data?.size == 2 }
        val adapter = page()!!.mAdapter
        val rv = page()!!.rvList!!
        val cmds = ArrayList(adapter.data)
        val title = { rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.cl_title)?.visibility }
        // Binds the holder at position 0 to the multi-point command, which shows its title block.
        adapter.setNewInstance(arrayListOf(cmds.first { it.cmd_id == 202 }))
        waitFor { adapter.data.size == 1 && title() == View.VISIBLE }
        // Rebinding the same position to the single-point command must hide the title and clear
        // the click action left over from the first binding.
        adapter.setNewInstance(arrayListOf(cmds.first { it.cmd_id == 201 }))
        waitFor { title() == View.GONE }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // No activity was started, so the click did not open the multi-setting screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** The full-screen chart opened on the year's bars and then swiped to the month's: the shown page's title is the bold one. */
    @Test
    fun fullScreenChartTitleFollowsThePage() {
        // Info type 2 opens the chart on page 2, the year's bars.
        val intent = Intent(context, StoreSystemPowerFullScreenActivity::class.java).putExtra("STORE_SYSTEM_INFO_TYPE", 2)
        val full = screen(StoreSystemPowerFullScreenActivity::class.java, intent)
        val titles = full.miBottom!!.navigator as CommonNavigator
        // Returns the indices, among the four pager titles, whose typeface is bold.
        val bold = { (0..3).filter { (titles.getPagerTitleView(it) as TextView).typeface?.style == Typeface.BOLD } }
        assertEquals(listOf(2), bold())
        // Moving to page 1 (the month) must move the bold style to that page's title.
        full.viewPager!!.currentItem = 1
        assertEquals(listOf(1), bold())
    }

    /** The full-screen chart shows its own full-screen pages, not the home page's chart pages. */
    @Test
    fun fullScreenChartShowsFullScreenPages() {
        val full = screen(StoreSystemPowerFullScreenActivity::class.java)
        val pages = { full.supportFragmentManager.fragments.count { it is StoreSystemInfoFullFragment } }
        // Four pages of `StoreSystemInfoFullFragment`, one for each chart tab.
        waitFor { pages() == 4 }
        assertEquals(4, pages())
    }
}
