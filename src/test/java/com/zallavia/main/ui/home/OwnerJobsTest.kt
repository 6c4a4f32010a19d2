/*
 * Robolectric tests of owner tasks on separate screens: the station price mode, following a
 * device, calling the installer, alarm-history filtering, turning an alarm detail into a repair
 * order, the offline-device warning, the quick-start guide, simple mode, and the owner's created
 * orders. A server is started for each test instance and stopped after each test, which also
 * clears the HomeGuide and SIMPLE_MODE preferences that some tests set. When a test leads to
 * another screen, it reads the intent the current activity recorded through started and builds the
 * next activity from that intent. Writes are checked by reading them back through a new view model
 * or a reopened screen, not the one that wrote them.
 */
package com.zallavia.main.ui.home

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.CloudTest.waitFor
import com.zallavia.main.rowWords
import com.zallavia.main.tapWord
import com.zallavia.main.ui.device.DeviceListActivity
import com.zallavia.main.ui.device.detail.DeviceDetailActivity
import com.zallavia.main.ui.home.alarm.AlarmDetailActivity
import com.zallavia.main.ui.home.alarm.AlarmFragment
import com.zallavia.main.ui.home.alarm.AlarmHistoryActivity
import com.zallavia.main.ui.home.alarm.RealTimeAlarmActivity
import com.zallavia.main.ui.home.priceconfig.ElectricityPriceConfigActivity
import com.zallavia.main.ui.home.priceconfig.ElectricityPriceConfigVm
import com.zallavia.main.ui.home.priceconfig.GetStationPriceApi
import com.zallavia.main.ui.homeagent.ordermanager.createorder.CreateOrderActivity
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.MyCreateOrderActivity
import com.zallavia.simple.SimpleMainActivity
import com.zallavia.simple.mine.SimpleMineFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The owner's station price, device follow, alarm, mine and order jobs from their screens against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class OwnerJobsTest {
    /**
     * Started as the instance is built; JUnit makes a new instance per test, so each test gets its
     * own server, which stop shuts down.
     */
    private val server = CloudTest.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server.stop()
        // Removes preferences that the mine and guide flows can leave set, so later tests do not
        // inherit them.
        listOf("HomeGuide", "SIMPLE_MODE").forEach { SPUtils.getInstance().remove(it) }
    }

    /**
     * Finds a view in the most recently shown dialog; tests call it right after the action that
     * raises that dialog.
     */
    private fun dialog(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /**
     * Waits using peek so the intent is not consumed, then takes it with nextStartedActivity,
     * which removes it from the shadow's queue.
     */
    private fun started(from: Activity): Intent {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun stationPriceSetToFollowTheAgentsIsSaved() {
        val intent = Intent(app, ElectricityPriceConfigActivity::class.java).putExtra("type", 2).putExtra("stationId", "1")
        val screen = Robolectric.buildActivity(ElectricityPriceConfigActivity::class.java, intent).setup().get()
        // The mode selector is tapped only once the step-config fragment is attached.
        waitFor { screen.priceConfigFragment?.electricityPriceConfigStepConfigFragment?.isAdded == true }
        screen.clElecSelectMode.performClick()
        // Picking the agent option in the mode dialog sets the note to the follow-agent price
        // string checked next.
        dialog(R.id.llAgent).performClick()
        assertEquals(app.getString(R.string.电价配置_跟随代理商电价), screen.tvElecModeNote.text.toString())
        tapWord(screen.window.decorView, screen.getString(R.string.公共_保存))
        // The screen finishing marks the save as done, after which the stored setting is read
        // through a new view model.
        waitFor { screen.isFinishing }
        val vm = ElectricityPriceConfigVm()
        val prices = CloudTest.record(vm.priceSettingBean)
        vm.getPriceConfig(ApplicationLifecycle.getInstance(), app, GetStationPriceApi().apply { stationId = "1" })
        // Takes the first price setting emitted; isUseCompanyConf must be true after the
        // follow-the-agent choice.
        assertEquals(true, CloudTest.next(prices) { true }?.isUseCompanyConf)
    }

    @Test
    fun aDeviceFollowedFromItsDetailIsFollowedWhenOpenedAgain() {
        // Each call opens a new detail screen for device 1 and waits for its data, so the second
        // call reads the follow flag back from the cloud.
        fun detail() = Robolectric.buildActivity(DeviceDetailActivity::class.java,
            Intent().putExtra("deviceId", "1").putExtra("deviceType", "1")).setup().get()
            .also { a -> waitFor { a.mCurrentData != null } }
        val screen = detail()
        assertEquals(0, screen.mCurrentData?.deviceRunningData?.followed)
        // The title bar's right view starts the follow, which takes effect only after the confirm
        // dialog is tapped.
        screen.tbTitle!!.rightView.performClick()
        dialog(R.id.tv_ui_confirm).performClick()
        // ACTION_COLLECT_DEVICE as the latest action marks the follow as answered.
        waitFor { screen.mDeviceVm?.action?.value?.action == "ACTION_COLLECT_DEVICE" }
        assertEquals(1, detail().mCurrentData?.deviceRunningData?.followed)
    }

    @Test
    fun callingTheInstallerDialsTheCompanysNumber() {
        val mine = CloudTest.mineTab()
        mine.rllContact.performClick()
        // the home may show a dialog of its own (announcement, update) after the contact one: find the contact dialog
        val contact = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing &&
            it.findViewById<TextView>(R.id.tv_message_message)?.text?.endsWith(":555-0100") == true } }
        waitFor { contact() != null }
        contact()!!.findViewById<View>(R.id.tv_ui_confirm).performClick()
        val dial = started(mine.requireActivity())
        // Comparing a pair reports both the action and the tel: data in one failure message.
        assertEquals(Intent.ACTION_DIAL to "tel:555-0100", dial.action to dial.dataString)
    }

    @Test
    fun historyIsFilteredBySnAndDateRangeAndOpensAReadOnlyDetail() {
        val screen = Robolectric.buildActivity(AlarmHistoryActivity::class.java).setup().get()
        // hasEmptyView marks the first, unfiltered load as done before the filter is opened.
        waitFor { screen.hasEmptyView }
        screen.ivFilter.performClick()
        (dialog(R.id.et_alarm_filter_sn) as EditText).setText("INV0000000003")
        dialog(R.id.tv_alarm_filter_confirm).performClick()
        waitFor { screen.alarmAdapter.data.isNotEmpty() }
        assertEquals(listOf("Isolation fault"), screen.alarmAdapter.data.map { it.eventName })
        // Calls the adapter's item-click listener directly for the first row, with a throwaway
        // view.
        screen.alarmAdapter.getOnItemClickListener()!!.onItemClick(screen.alarmAdapter, View(screen), 0)
        val detail = Robolectric.buildActivity(AlarmDetailActivity::class.java, started(screen)).setup().get()
        // The create-order button is gone on a history alarm's detail, which is what makes that
        // detail read-only.
        assertEquals(View.GONE, detail.btnCreateOrder.visibility)

        (dialog(R.id.tv_alarm_filter_start_date) as TextView).text = "2020-01-01"
        (dialog(R.id.tv_alarm_filter_end_date) as TextView).text = "2020-01-07"
        // The filter dialog from before is still the latest; its date texts are set directly and
        // confirmed again, and no alarms match that week.
        dialog(R.id.tv_alarm_filter_confirm).performClick()
        waitFor { screen.alarmAdapter.data.isEmpty() }
        assertTrue(screen.alarmAdapter.data.isEmpty())
        // The header shows the chosen range joined by " ~ ".
        assertEquals("2020-01-01 ~ 2020-01-07", screen.tvHeaderDate.text.toString())
    }

    @Test
    fun alarmDetailRaisesARepairOrderForItsDevice() {
        val list = Robolectric.buildActivity(RealTimeAlarmActivity::class.java).setup().get()
        val alarms = list.supportFragmentManager.fragments.filterIsInstance<AlarmFragment>().first()
        waitFor { alarms.alarmAdapter.data.isNotEmpty() }
        // each level's count and share read beside the level's word
        val level = { word: Int -> rowWords(list.window.decorView, app.getString(word)) }
        // Waiting on the last level's count, which sits at index 1, signals that the counts have
        // been filled in.
        waitFor { level(R.string.告警_提示)[1].isNotEmpty() }
        assertEquals(listOf(app.getString(R.string.告警_重要), "0", "0.0%"), level(R.string.告警_重要))
        // Two alarms in all: each level with one alarm shows 1 and 50.0%, and the level with none
        // shows 0 and 0.0%.
        assertEquals(listOf(app.getString(R.string.告警_次要), "1", "50.0%"), level(R.string.告警_次要))
        assertEquals(listOf(app.getString(R.string.告警_提示), "1", "50.0%"), level(R.string.告警_提示))
        // The row is found by serial so the test does not depend on list order.
        val row = alarms.alarmAdapter.data.indexOfFirst { it.sn == "INV0000000001" }
        // Calls the child-click listener as if the row's cl_alarm_item view had been tapped,
        // passing a view that carries that id.
        alarms.alarmAdapter.getOnItemChildClickListener()!!
            .onItemChildClick(alarms.alarmAdapter, View(list).apply { id = R.id.cl_alarm_item }, row)
        val detail = Robolectric.buildActivity(AlarmDetailActivity::class.java, started(list)).setup().get()
        waitFor { detail.adapter.data.isNotEmpty() }
        assertEquals(View.VISIBLE, detail.tvDealMethNote.visibility)
        assertEquals("Grid over-voltage", detail.tvAlarmName.text.toString())
        detail.btnCreateOrder.performClick()
        val order = Robolectric.buildActivity(CreateOrderActivity::class.java, started(detail)).setup().get()
        // The order screen comes filled with the alarm's inverter serial.
        assertEquals("INV0000000001", order.tvInverter?.text.toString())
        order.etDescription?.setText("Grid voltage too high")
        order.tvConfirm?.performClick()
        // Submitting asks for confirmation; the screen is then expected to finish with RESULT_OK.
        dialog(R.id.tv_ui_confirm).performClick()
        waitFor { order.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(order).resultCode)
    }

    /** The warning's link opens the station's devices with the station's write permission. */
    @Test
    fun stationAlarmsWarnOfOfflineDevices() {
        // Marks one inverter offline on the server so the station's alarm screen has an offline
        // device to warn about.
        server.setDeviceOffline("INV0000000001", true)
        val intent = Intent(app, RealTimeAlarmActivity::class.java).putExtra("stationId", 1L)
            .putExtra("fromStation", true).putExtra("fromStationAnd", true).putExtra("wPermission", false)
        val list = Robolectric.buildActivity(RealTimeAlarmActivity::class.java, intent).setup().get()
        val alarms = list.supportFragmentManager.fragments.filterIsInstance<AlarmFragment>().first()
        waitFor { alarms.tvOfflineNote.text.isNotEmpty() }
        assertEquals("有1台设备离线，点击查看设备运行情况", alarms.tvOfflineNote.text.toString())
        assertEquals(View.VISIBLE, alarms.clOfflineTitle.visibility)
        val note = alarms.tvOfflineNote.text as Spanned
        // The link is a ClickableSpan inside the note, and its onClick is called directly with the
        // note view.
        note.getSpans(0, note.length, ClickableSpan::class.java)[0].onClick(alarms.tvOfflineNote)
        val devices = Robolectric.buildActivity(DeviceListActivity::class.java, started(list)).setup().get()
        assertFalse(devices.wpermission)
    }

    @Test
    fun quickStartGuideOpensFromMine() {
        val mine = CloudTest.mineTab()
        val home = mine.requireActivity()
        mine.rllQuickstart.performClick()
        val guide = started(home)
        assertEquals(Intent.ACTION_VIEW, guide.action)
        // The guide opens as an ACTION_VIEW intent for the server's quick-start page; the message
        // argument prints the actual URL if the check fails.
        assertTrue(guide.dataString, guide.dataString!!.startsWith(server.url() + "/neqt/quickStart?isDownLoad=0"))
    }

    @Test
    fun simpleModeAndBackToTheHome() {
        val mine = CloudTest.mineTab()
        val home = mine.requireActivity()
        mine.rllElders.performClick()
        // Confirming starts the simple main screen and stores SIMPLE_MODE as true, both checked
        // next.
        dialog(R.id.tv_ui_confirm).performClick()
        assertEquals(SimpleMainActivity::class.java.name, started(home).component?.className)
        assertTrue(SPUtils.getInstance().getBoolean("SIMPLE_MODE"))
        val simple = Robolectric.buildActivity(SimpleMainActivity::class.java).setup().get()
        // Page 2 of the simple home's pager holds the mine fragment, which the next line waits
        // for.
        simple.viewPager?.currentItem = 2
        waitFor { simple.supportFragmentManager.fragments.any { it is SimpleMineFragment } }
        val simpleMine = simple.supportFragmentManager.fragments.filterIsInstance<SimpleMineFragment>().first()
        // Turning simple mode off there and confirming starts the normal HomeActivity and clears
        // the preference.
        simpleMine.requireView().findViewById<View>(R.id.sb_simple_mode).performClick()
        dialog(R.id.tv_ui_confirm).performClick()
        assertEquals(HomeActivity::class.java.name, started(simple).component?.className)
        assertFalse(SPUtils.getInstance().getBoolean("SIMPLE_MODE"))
    }

    @Test
    fun myOrdersListTheOrdersTheOwnerCreated() {
        val screen = Robolectric.buildActivity(MyCreateOrderActivity::class.java).setup().get()
        waitFor { screen.adapter.data.isNotEmpty() }
        // The list holds exactly one order, matched by its description.
        assertEquals(listOf("The inverter shows no data since yesterday."), screen.adapter.data.map { it.describe })
        assertEquals(app.getString(R.string.工单_我的工单), screen.title.toString())
    }
}
