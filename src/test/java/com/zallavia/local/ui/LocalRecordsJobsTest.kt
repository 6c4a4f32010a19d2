/*
 * Drives the record screens and the KC541 upgrade against the device the base class supplies. Each
 * test seeds that device's registers or records, opens a screen under Robolectric, then polls the
 * screen's view model or views until the device's answers show. session loads the point table in
 * xml and starts LocalService before any screen opens. end stops the service and puts back the
 * locale and protocol info captured when the instance was built. The helpers gather visible text
 * from view trees, open the screen started last and press the confirm button of the top dialog.
 */
package com.zallavia.local.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.service.LocalService
import com.zallavia.local.ui.electricinfo.ElectricInfoActivity
import com.zallavia.local.ui.faultrecord.FaultRecordActivity
import com.zallavia.local.ui.faultrecord.detail.FaultRecordDetailActivity
import com.zallavia.local.ui.localhistory.LocalHistoryActivity
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordType
import com.zallavia.local.ui.main.fragment.history.bean.ScreenType
import com.zallavia.local.ui.selfdischargecurve.SelfDischargeCurveActivity
import com.zallavia.local.ui.selfinspection.SelfInspectionActivity
import com.zallavia.local.ui.selfinspectiondetail.SelfInspectionDetailActivity
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.SelectUpgradeDeviceActivity
import com.zallavia.local.ui.upgradekc541.selectupgradefile.SelectUpgradeFileActivity
import com.zallavia.local.ui.upgradekc541.startupgrade.StartUpgradeKC541Activity
import com.zallavia.local.ui.upgradekc541.upgradetype.UpgradeTypeKC541Activity
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import com.zallavia.main.tapWord
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Device records and the KC541 upgrade from their screens: the point table's record blocks are loaded
 * by the app's own parser and laid out in the device stand-in, which answers them from its records.
 */
@RunWith(RobolectricTestRunner::class)
class LocalRecordsJobsTest : DeviceStandIn() {

    /**
     * The app's parser reads this table. Each BLOCK gives a start address, a function code (3 for
     * reads, 16 for writes), a register count and a module. Points under YC, SELF-CHECK and
     * GRIDLOGER carry ratio and unit, so a raw 2305 under the grid point's ratio 0.1 and unit V
     * shows as "230.5 V". Block 730 with 14 registers spans 730 to 743, which holds the 731 and
     * 734 the curve test writes.
     */
    private val xml = """<ROOT><device name="逆变器" deviceType="20010001" version="1"/>
        <BLOCK addr="600" funcode="3" regCount="1" module="22"/><BLOCK addr="601" funcode="16" regCount="2" module="23"/>
        <BLOCK addr="610" funcode="3" regCount="30" module="24"/><BLOCK addr="700" funcode="3" regCount="2" module="30"/>
        <BLOCK addr="640" funcode="16" regCount="6" module="25"/><BLOCK addr="646" funcode="3" regCount="1" module="26"/>
        <BLOCK addr="650" funcode="3" regCount="13" module="27"/><BLOCK addr="663" funcode="3" regCount="1" module="28"/>
        <BLOCK addr="670" funcode="3" regCount="18" module="29"/>
        <BLOCK addr="730" funcode="3" regCount="14" module="31"/><BLOCK addr="744" funcode="3" regCount="12" module="31"/>
        <BLOCK addr="800" funcode="3" regCount="1" module="6"/><BLOCK addr="801" funcode="16" regCount="3" module="12"/>
        <BLOCK addr="810" funcode="3" regCount="63" module="14"/><BLOCK addr="900" funcode="16" regCount="2" module="16"/>
        <BLOCK addr="902" funcode="3" regCount="33" module="17"/>
        <YC><GROUP key="run" name="运行数据" sort="1"/>
        <point remark="1日" addr="904" funcode="3" regType="1" ratio="0.1" unit="kWh" group="run" sort="2" userType="3"/>
        <point remark="2日" addr="905" funcode="3" regType="1" ratio="0.1" unit="kWh" group="run" sort="3" userType="3"/>
        <point remark="自检状态" addr="700" funcode="3" regType="1" userDefined2="YC_SELF_CHECK_STATE" group="run" sort="1" userType="3"/>
        <point remark="电池组数" addr="720" funcode="3" regType="1" userDefined1="BATTERY_GROUP_COUNT" group="run" sort="4" userType="3"/></YC>
        <SELF-CHECK><GROUP key="chk" name="自检项" sort="1"/>
        <point remark="绝缘阻抗" addr="701" funcode="3" regType="1" ratio="1" userDefined1="0=未通过;1=通过" group="chk" sort="1" userType="3"/></SELF-CHECK>
        <GRIDLOGER><point code="1" remark="电网电压" regType="1" ratio="0.1" unit="V"/></GRIDLOGER></ROOT>"""

    /**
     * Only built here: session creates it after the table is in place, and end destroys it.
     */
    private val service = Robolectric.buildService(LocalService::class.java)
    /**
     * Read when the instance is built, before session changes it, so end can restore it.
     */
    private val locale = Locale.getDefault()
    /**
     * Saved before the test's table replaces it; end writes it back, or an empty
     * ProtocolContentBean when none was stored.
     */
    private val protocol = ProtocolUtil.getProtocolInfo()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun session() {
        Locale.setDefault(Locale.CHINA)
        // Runs before service.create, so the service starts with this table in place.
        wifiPointTable(xml)
        service.create()
    }

    @After
    fun end() {
        service.destroy()
        Locale.setDefault(locale)
        ProtocolUtil.saveProtocolInfo(protocol ?: ProtocolContentBean())
    }

    /**
     * Polls done through the inherited waitFor with a 25_000 limit and returns whether it came
     * true.
     */
    private fun until(done: () -> Boolean) = waitFor(25_000, done)

    /**
     * Pre-order walk: the view itself, then each child's subtree in child order.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Only TextViews that are shown count, so text in hidden views never satisfies a wait.
     */
    private fun texts(v: View) = views(v).mapNotNull { (it as? TextView)?.takeIf { it.isShown }?.text?.toString() }

    private fun Activity.shows(text: String) = until { texts(window.decorView).any { it.contains(text) } }

    /** Opens the screen [from] started last. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // The activity's own record of started screens is tried first, and the application's is
        // the fallback; each read takes the start off its list.
        val intent = shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return screen(cls, intent)
    }

    /**
     * Takes the last dialog still showing and clicks its first visible confirm view, so a hidden
     * confirm in the same tree is skipped.
     */
    private fun confirm() = views(ShadowDialog.getShownDialogs().last { it.isShowing }.window!!.decorView)
        .first { it.id == R.id.tv_ui_confirm && it.isShown }.performClick()

    /** The month's energy: the month is written to the device, its days read back. */
    @Test
    fun monthEnergyComesFromTheDevice() {
        val now = LocalDate.now()
        // Day 2 gets the raw 125; under the energy points' ratio 0.1 it is expected as "12.5" at
        // list index 1, the second day.
        device.registers().records.addEnergy(now.year, now.monthValue, 2, 125)
        val screen = screen(ElectricInfoActivity::class.java)
        assertTrue(until { screen.mCurrentVM.records.value?.getOrNull(1)?.value == "12.5" })
    }

    /** A month's energy export picks its date by year and month. */
    @Test
    fun monthExportPicksTheMonth() {
        val screen = screen(ElectricInfoActivity::class.java)
        // A throwaway View is enough to fire the title bar's right action, which opens the export
        // dialog fetched next.
        screen.onRightClick(View(screen))
        val export = ShadowDialog.getShownDialogs().last { it.isShowing }
        export.findViewById<View>(R.id.ll_date).performClick()
        val picker = ShadowDialog.getShownDialogs().last { it.isShowing }
        assertTrue(picker.findViewById<View>(R.id.np_date_month).isShown)
    }

    /** The grid records page comes from the device: count, page set (type, index, size), page read. */
    @Test
    fun gridHistoryShowsTheDevicesRecords() {
        // The date and time arguments come back formatted as "2026-12-01 08:30:00", and 2305 under
        // the grid point's ratio and unit as "230.5 V".
        device.registers().records.addHistory(1, 1, 2305, 2026, 12, 1, 8, 30, 0)
        val intent = Intent(app, LocalHistoryActivity::class.java).putExtra("record", LocalRecordBean(LocalRecordType.GRIDTYPE, ScreenType.NOSCREENTYPE))
        val screen = screen(LocalHistoryActivity::class.java, intent)
        assertTrue(until { screen.mCurrentVM.records.value?.firstOrNull()?.content == "230.5 V" })
        assertEquals("2026-12-01 08:30:00", screen.mCurrentVM.records.value!![0].time)
    }

    /** The month's date picker offers the month to choose. */
    @Test
    fun monthDatePickerShowsTheMonth() {
        val screen = screen(ElectricInfoActivity::class.java)
        screen.llDate!!.performClick()
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.np_date_month).visibility)
    }

    /** In reverse order from the last of 11 records, the first page shows ten and load-more brings the first record. */
    @Test
    fun gridHistoryInReverseReachesTheFirstRecord() {
        // Eleven records, one a minute from 08:00 to 08:10, with values 2300 to 2310.
        for (minute in 0..10) device.registers().records.addHistory(1, 1, 2300 + minute, 2026, 12, 1, 8, minute, 0)
        val intent = Intent(app, LocalHistoryActivity::class.java).putExtra("record", LocalRecordBean(LocalRecordType.GRIDTYPE, ScreenType.NOSCREENTYPE))
        val screen = screen(LocalHistoryActivity::class.java, intent)
        // A page holds ten, so one of the eleven is left for load-more.
        assertTrue(until { screen.adapter.count == 10 })
        screen.llSort!!.performClick()
        // Reversed, the newest record (08:10) heads the first page.
        assertTrue(until { screen.adapter.count == 10 && screen.adapter.getItem(0)?.time == "2026-12-01 08:10:00" })
        assertTrue(screen.refreshLayout!!.autoLoadMore()) // load-more is still on
        // The next page brings the one left over: 11 rows, the oldest (08:00) last at index 10.
        screen.mCurrentVM.requestRecordMore()
        assertTrue(until { screen.adapter.count == 11 })
        assertEquals("2026-12-01 08:00:00", screen.adapter.getItem(10)?.time)
    }

    /** Fault recordings are listed five a page, the next page on load-more; a record opens its channels and draws the first one's wave. */
    @Test
    fun faultRecordsPageAndOpenDetail() {
        // Seven recordings, one a day on days 1 to 7 at 09:00; at five a page the first page shows
        // days 1 to 5.
        for (day in 1..7) device.registers().records.addFault(2026, 12, day, 9, 0, 0)
        // Forty samples of 1000 + 500·sin(π·i/10), between 500 and 1500; sample 5 is 1000 + 500 =
        // 1500.
        val wave = IntArray(40) { 1000 + (500 * Math.sin(Math.PI * it / 10)).toInt() }
        device.registers().records.addFaultWave(0, 1, *wave)
        // Channel 2 is channel 1 negated, so its sample 5 is -1500, which the check after the
        // channel switch expects.
        device.registers().records.addFaultWave(0, 2, *IntArray(40) { -wave[it] })
        val screen = screen(FaultRecordActivity::class.java)
        assertTrue(until { screen.adapter?.count == 5 })
        screen.mCurrentVM.requestCountLoadMore()
        assertTrue(until { screen.adapter?.count == 7 })
        assertEquals("2026-12-07 09:00:00", screen.adapter!!.getItem(6).time)
        // Tapping day 1's row opens its detail, which draws channel 1 first.
        tapWord(screen.window.decorView, "2026-12-01 09:00:00")
        val detail = next(screen, FaultRecordDetailActivity::class.java)
        assertTrue(until { detail.chart.data?.entryCount == 40 })
        assertEquals(wave.toList(), (0 until 40).map { detail.chart.data.getDataSetByIndex(0).getEntryForIndex(it).y.toInt() })
        assertEquals(2, detail.mCurrentVM.counts.value!!.channelCount)
        val channel = detail.getString(R.string.故障录波_通道)
        tapWord(detail.window.decorView, "$channel 1/2")
        com.zallavia.main.CloudTest.pickMenu("$channel 2")
        // Waits until the chart holds 40 entries and entry 5 reads -1500, the sign showing channel
        // 2's wave has replaced channel 1's.
        assertTrue(until { detail.chart.data?.getDataSetByIndex(0)?.takeIf { it.entryCount == 40 }?.getEntryForIndex(5)?.y?.toInt() == -wave[5] })
        assertEquals("$channel 2/2", detail.titleBar.rightView.text.toString())
    }

    /** The first battery group is written to the curve block, its months read back; last year shows them all. */
    @Test
    fun selfDischargeCurveOfTheFirstGroup() {
        val year = LocalDate.now().year - 1
        // 720 is the BATTERY_GROUP_COUNT point; 731 and 734 get last year and 7, which the screen
        // is later expected to show.
        device.registers().apply { set(720, 2); set(731, year); set(734, 7) }
        val screen = screen(SelfDischargeCurveActivity::class.java)
        assertTrue(until { screen.mCurrentVM.records.value != null })
        // Once records arrive, 730 holds 1, the first group written to the curve block.
        assertEquals(1, device.registers().get(730))
        // The screen's year is stepped back once, to the year written to 731.
        screen.ivChevronLeft!!.performClick()
        assertTrue(screen.shows("$year.03"))
        assertTrue("7" in texts(screen.window.decorView))
    }

    /** Self-inspection starts on confirm (1 written to the state point), ends in success, the detail lists the checks. */
    @Test
    fun selfInspectionRunsAndShowsItsChecks() {
        EventBus.getDefault().post(ServiceEventBean("wifi_model", ServiceEventBean("start_queue")))
        val screen = screen(SelfInspectionActivity::class.java)
        assertTrue(screen.shows(screen.getString(R.string.自检_未自检)))
        screen.tvStart!!.performClick()
        confirm()
        assertTrue(screen.shows(screen.getString(R.string.自检_自检成功)))
        // The state point's register reads 2 once the success text shows.
        assertEquals(2, device.registers().get(700))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // the button takes one tap a second
        screen.tvStart!!.performClick()
        val detail = next(screen, SelfInspectionDetailActivity::class.java)
        assertTrue(detail.shows("绝缘阻抗"))
        // An exact match: the label mapped from 1 in userDefined1 is contained in the label mapped
        // from 0, so contains() on a single string could not tell them apart.
        assertTrue(until { "通过" in texts(detail.window.decorView) })
    }

    /** KC541 upgrade: the BMS type, its devices (a part's version shown), one chosen, a file; the file uploaded, the task added, the progress shown to its end, the chosen device's in percent. */
    @Test
    fun kc541UpgradeRunsToTheEnd() {
        loginKc541()
        EventBus.getDefault().post(ServiceEventBean("wifi_model", ServiceEventBean("device_info")))
        // The device_info request is posted first, and the type screen opens only once DeviceUtil
        // reports a KC541 device.
        assertTrue(until { DeviceUtil.isKC541Device() })
        val type = screen(UpgradeTypeKC541Activity::class.java)
        assertTrue(type.shows("PCS"))
        tapWord(type.window.decorView, type.getString(R.string.upgrade_type))
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, "BMS")
        tapWord(type.window.decorView, type.getString(R.string.next))
        val devices = next(type, SelectUpgradeDeviceActivity::class.java)
        val list = devices.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(until { list.findViewHolderForAdapterPosition(0) != null })
        // Exactly one device is listed for BMS.
        assertEquals(1, list.adapter!!.itemCount)
        tapWord(list.findViewHolderForAdapterPosition(0)!!.itemView, devices.getString(R.string.版本))
        assertTrue(until { devices.mCurrentVM.deviceVersions.value != null })
        // The version dialog lists one part, BMU at V2.00.00.
        assertEquals(listOf("BMU" to "V2.00.00"), devices.mCurrentVM.deviceVersions.value!!.map { it!!.name to it.version })
        ShadowDialog.getLatestDialog().dismiss()
        tapWord(list.findViewHolderForAdapterPosition(0)!!.itemView, "BMS0000000001")
        tapWord(devices.window.decorView, devices.getString(R.string.local_select_upgrade_device_next))
        val files = next(devices, SelectUpgradeFileActivity::class.java)
        tapWord(files.window.decorView, files.getString(R.string.select_file))
        // The file chooser started for a result; its intent is needed to route the answer back.
        val pick = shadowOf(files).nextStartedActivityForResult
        val firmware = File(app.cacheDir, "pcs.bin").apply { writeText("firmware") }
        // The chosen file holds "firmware", the text the final check expects the device to have
        // received, and its name is the upgrade task's file name.
        shadowOf(files).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(firmware)))
        // Drops starts already on the application's list so the peek below waits only for what
        // "next" starts.
        shadowOf(app).clearNextStartedActivities()
        tapWord(files.window.decorView, files.getString(R.string.next))
        assertTrue(until { shadowOf(app).peekNextStartedActivity() != null })
        val start = next(files, StartUpgradeKC541Activity::class.java)
        // Waits until the delivery progress ends in 100%.
        assertTrue(until { start.tvDeliveryProgress!!.text.endsWith("100%") })
        val rows = texts(start.recycleView!!)
        assertEquals("BMS0000000001", rows.single { "%" !in it })
        val row = rows.single { "%" in it }
        // The backreference requires the same nonzero percent on both sides of the slash, e.g.
        // "100%/100%", while "0%/0%" fails.
        assertTrue(row.toString(), Regex("([1-9][0-9]*)%/\\1%").matches(row))
        assertEquals("pcs.bin", device.setting("upgradeTask").get("upgrade_file_name").asString)
        assertTrue(device.uploaded().contains("firmware"))
    }
}
