package com.zallavia.local.ui

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.NetworkUtils
import com.flyco.roundview.RoundLinearLayout
import com.hjq.demo.R
import com.tencent.mmkv.MMKV
import com.zallavia.local.service.LocalService
import com.zallavia.local.ui.alarmdetail.AlarmDetailActivity
import com.zallavia.local.ui.devicelist.DeviceListActivity
import com.zallavia.local.ui.main.LocalMainActivity
import com.zallavia.local.ui.main.fragment.alarm.AlarmFragment
import com.zallavia.local.ui.main.fragment.setting.SettingFragment
import com.zallavia.local.ui.main.fragment.setting.fragment.SettingDataFragment
import com.zallavia.local.ui.morerundata.MoreRunDataActivity
import com.zallavia.local.ui.morerundata.fragment.MoreRunDataFragment
import com.zallavia.local.ui.protocolmanager.ProtocolUpdateActivity
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.ui.selectwifi.SelectWifiActivity
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.analysis.CollectDataUtil
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.ProtocolDownloadUtil
import com.zallavia.main.CloudTest
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import com.zallavia.stub.device.DeviceServer
import com.zallavia.stub.device.Registers
import com.zallavia.stub.cloud.CloudServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/**
 * The device's main screen on site: point table from the cloud stand-in (stubs/cloudserver/protocols), inverter
 * behind the device stand-in's collector, run data, alarms and settings read from and written to its registers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalMainJobsTest.Online::class])
class LocalMainJobsTest : DeviceStandIn() {

    /** The phone is online (the app probes the internet before it asks the cloud for protocols). */
    @Implements(NetworkUtils::class)
    class Online {
        companion object {
            @JvmStatic @Implementation fun isAvailable() = true
        }
    }

    private lateinit var cloud: CloudServer
    private val service = Robolectric.buildService(LocalService::class.java)
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startCloud() {
        cloud = CloudTest.start()
        device.registers().load(File("stubs/cloudserver/protocols/20010001_1.xml"))
    }

    @After
    fun stopCloud() {
        service.destroy()
        // a read still on its way when the test ends never calls back: the queue would wait for it in the next test
        CollectDataUtil.startCollectPointData = false
        CollectDataUtil.startSetPointData = false
        cloud.stop()
    }

    private fun record() = MMKV.defaultMMKV().decodeParcelable("Protocol_20010001_1", LocalProtocol::class.java)

    private fun download() {
        ProtocolDownloadUtil.updateAllProtocol(true)
        assertNotNull(until { record() })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /** Runs the main looper, its clock moving on, until [read] gives a value (8 s at the most). */
    private fun <T> until(read: () -> T?): T? {
        CloudTest.waitFor(8_000, 100) { read() != null }
        return read()
    }

    private fun texts(view: View): List<String> = when {
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lays a list out at a phone's size, as a screen shows it. */
    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun shows(view: View, text: String) = until { texts(view).firstOrNull { it.contains(text) } }

    /** Taps the inverter in the collector's device list. */
    private fun pickInverter() {
        ModelUtil.setModel("wifi_model")
        service.create()
        val list = screen(DeviceListActivity::class.java)
        val row = until { list.recycleView?.getChildAt(0) }!!
        assertNotNull(shows(row, DeviceServer.INVERTER_SN))
        row.performClick()
    }

    /** Protocol download, the inverter list behind the collector, entering the inverter: its main screen. */
    private fun enterDevice(): LocalMainActivity {
        download()
        pickInverter()
        // peek while waiting: nextStartedActivity takes the start off the list
        assertNotNull(until { shadowOf(app).peekNextStartedActivity() })
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LocalMainActivity::class.java.name, next.component?.className)
        return screen(LocalMainActivity::class.java, next)
    }

    /** Entering WiFi mode waits while protocols download, then opens the WiFi screen. */
    @Test
    fun selectModeWaitsForProtocolDownload() {
        val screen = screen(SelectModelActivity::class.java)
        val wifi = screen.getString(R.string.select_mode_wifi)
        ProtocolDownloadUtil.updateAllProtocol()
        assertNotNull(await { record() })
        tapWord(screen.window.decorView, wifi)
        assertNotNull(shows(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(R.string.协议更新中请稍候重试)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(1100)
        tapWord(screen.window.decorView, wifi)
        assertEquals("wifi_model", ModelUtil.getModel())
        assertEquals(SelectWifiActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    /** "update now" fetches the translations and the zipped point table the cloud holds; both rows then say updated. */
    @Test
    fun protocolUpdateDownloadsTheTemplate() {
        val screen = screen(ProtocolUpdateActivity::class.java)
        screen.findViewById<View>(R.id.btn_state).performClick()
        assertNotNull(until { record() })
        assertNotNull(shows(screen.window.decorView, screen.getString(R.string.上一次更新时间)))
        assertEquals(File("stubs/cloudserver/protocols/20010001_1.xml").readText(), File(record()!!.savePath!!).readText())
        assertEquals("Grid voltage(V)", TranslationUtil.getTranslationkey("电网电压(V)"))
        val updated = screen.getString(R.string.已更新)
        assertEquals(listOf(updated, updated), until { listOf(R.id.tv_config_update_status, R.id.tv_protocol_update_status)
            .map { screen.findViewById<TextView>(it).text.toString() }.takeIf { it.all(updated::equals) } })
    }

    /** The inverter is entered from the collector's list; its run data are read from its registers; more data's search lists the points and picks one, whose row blinks and ends unlit. */
    @Test
    @Config(qualifiers = "h780dp") // a phone's height: the run data's rows and "more" show at once
    fun monitorShowsRunData() {
        device.registers().set(0, 2305)
        val main = enterDevice()
        assertNotNull(shows(main.window.decorView, "230.5"))
        assertNotNull(shows(main.window.decorView, "Standby"))
        assertNotNull(shows(main.window.decorView, DeviceServer.INVERTER_SN))
        tapWord(main.window.decorView, main.getString(R.string.more_data))
        assertNotNull(until { shadowOf(app).peekNextStartedActivity() })
        val more = screen(MoreRunDataActivity::class.java, shadowOf(app).nextStartedActivity)
        tapWord(more.window.decorView, more.getString(R.string.search))
        val search = ShadowDialog.getLatestDialog().window!!.decorView
        assertNotNull(until { shownWord(search, "Grid frequency(Hz)") })
        search.findViewById<EditText>(R.id.etPointSearch).setText("temp")
        assertTrue(CloudTest.waitFor { shownWord(search, "Grid frequency(Hz)") == null })
        ShadowChoreographer.setPaused(true) // frames wait for the clock: the highlight's blink is seen as it runs
        tapWord(search, "Internal temperature(℃)")
        val page = more.fragments.single() as MoreRunDataFragment
        assertEquals("Internal temperature(℃)", until { page.selecctPoint?.title })
        // the highlight tints the row's llContent, tagged with the point it shows: it has a size and holds the point's word
        val address = page.adapter!!.data.single { it.title == "Internal temperature(℃)" }.address
        val lit = until { page.recyclerView!!.let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.llContent) }
            .firstOrNull { it.tag == address && it.height > 0 } } }!!
        assertNotNull(shownWord(lit, "Internal temperature(℃)"))
        // the blink (3 s) runs on the clock: the row showing the point stays tinted while the polls go on; after it no row is left blue
        val rows = { page.recyclerView!!.let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById<RoundLinearLayout>(R.id.llContent) } } }
        val tinted = { row: RoundLinearLayout -> row.tag == address && Color.alpha(row.delegate.backgroundColor) == 255 && row.delegate.backgroundColor != Color.WHITE }
        val step = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(2) }
        assertTrue(CloudTest.waitFor(8_000, 20) { rows().any(tinted) })
        val shown = (1..125).count { step(); rows().any(tinted) }
        assertTrue("tinted in $shown of 125", shown >= 100)
        repeat(100) { step() }
        assertEquals(emptyList<Any>(), rows().filter { it.delegate.backgroundColor == more.getColor(R.color.kh_primary_color_blue_40a4d6) }.map { it.tag })
    }

    /** An inverter whose point table the phone lacks is not entered; the app offers the protocol update. */
    @Test
    fun inverterWithoutProtocolOffersTheUpdate() {
        device.registers().set(Registers.TYPE, 2099)
        pickInverter()
        val header = app.getString(R.string.暂无可用协议提示_头部)
        val tip = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it.window!!.decorView).any { t -> t.contains(header) } } }!!
        tip.findViewById<TextView>(R.id.tv_ui_confirm).performClick()
        assertEquals(ProtocolUpdateActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    /** An alarm set in the device shows in the level pie and the alarm list; a row opens its detail. */
    @Test
    fun alarmsShowTheDevicesAlarm() {
        device.registers().set(11, 1)
        val main = enterDevice()
        val alarms = main.fragments.filterIsInstance<AlarmFragment>().single()
        main.rvBottom!!.getChildAt(main.fragments.indexOf(alarms)).performClick()
        assertEquals("1", until { alarms.tvTotalCount?.text?.toString()?.takeIf { it == "1" } })
        val row = until { laidOut(alarms.recyclerView!!).getChildAt(0) }!!
        assertNotNull(shows(row, "Grid overvoltage"))
        row.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(AlarmDetailActivity::class.java.name, opened.component?.className)
        val detail = screen(AlarmDetailActivity::class.java, opened)
        assertEquals("Grid overvoltage", detail.tvPointName?.text.toString())
    }

    /** A setting shows the device's value; a value in range is written to the register; engineer-only points stay hidden. */
    @Test
    fun settingIsReadAndWritten() {
        device.registers().set(200, 90)
        val main = enterDevice()
        val settings = main.fragments.filterIsInstance<SettingFragment>().single()
        main.rvBottom!!.getChildAt(main.fragments.indexOf(settings)).performClick()
        val page = until { settings.fragments.firstOrNull() as? SettingDataFragment }!!
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val row = until { laidOut(list).getChildAt(0)?.takeIf { texts(it).contains("90") } }!!
        assertTrue(texts(row).any { it.contains("Active power limit") })
        assertEquals(1, list.adapter!!.itemCount)
        row.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        for (value in listOf("150", "80")) {
            dialog.findViewById<EditText>(R.id.tv_input_message).setText(value)
            dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
            assertEquals(value == "150", dialog.isShowing) // outside the point's range 0-100: refused, the dialog stays
        }
        assertEquals(80, until { device.registers().get(200).takeIf { it != 90 } })
    }
}
