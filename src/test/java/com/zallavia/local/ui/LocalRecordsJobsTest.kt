package com.zallavia.local.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.zallavia.local.service.LocalService
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.electricinfo.ElectricInfoActivity
import com.zallavia.local.ui.faultrecord.FaultRecordActivity
import com.zallavia.local.ui.faultrecord.detail.FaultRecordDetailActivity
import com.zallavia.local.ui.localhistory.LocalHistoryActivity
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordBean
import com.zallavia.local.ui.main.fragment.history.bean.LocalRecordType
import com.zallavia.local.ui.main.fragment.history.bean.ScreenType
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.XmlContentHandler
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import java.time.Duration
import java.time.LocalDate
import java.util.Locale
import javax.xml.parsers.SAXParserFactory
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

/**
 * Device records (L37, L39, L40) from their screens: the point table's record blocks are loaded by the app's own parser
 * and laid out in the device stand-in, which answers them from its records.
 */
@RunWith(RobolectricTestRunner::class)
class LocalRecordsJobsTest : DeviceStandIn() {

    private val xml = """<ROOT><device name="逆变器" deviceType="20010001" version="1"/>
        <BLOCK addr="600" funcode="3" regCount="1" module="22"/><BLOCK addr="601" funcode="16" regCount="2" module="23"/>
        <BLOCK addr="610" funcode="3" regCount="30" module="24"/>
        <BLOCK addr="800" funcode="3" regCount="1" module="6"/><BLOCK addr="801" funcode="16" regCount="3" module="12"/>
        <BLOCK addr="810" funcode="3" regCount="63" module="14"/><BLOCK addr="900" funcode="16" regCount="2" module="16"/>
        <BLOCK addr="902" funcode="3" regCount="33" module="17"/>
        <YC><GROUP key="run" name="运行数据" sort="1"/>
        <point remark="1日" addr="904" funcode="3" regType="1" ratio="0.1" unit="kWh" group="run" sort="2" userType="3"/>
        <point remark="2日" addr="905" funcode="3" regType="1" ratio="0.1" unit="kWh" group="run" sort="3" userType="3"/></YC>
        <GRIDLOGER><point code="1" remark="电网电压" regType="1" ratio="0.1" unit="V"/></GRIDLOGER></ROOT>"""

    private val service = Robolectric.buildService(LocalService::class.java)
    private val locale = Locale.getDefault()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun session() {
        Locale.setDefault(Locale.CHINA)
        device.registers().load(xml.byteInputStream())
        val content = ProtocolContentBean()
        SAXParserFactory.newInstance().newSAXParser().parse(xml.byteInputStream(), XmlContentHandler(content))
        ProtocolUtil.saveProtocolInfo(content)
        ModelUtil.setModel("wifi_model")
        DeviceUtil.inverterDevice = LocalDeviceBean.LocalDeviceItem().apply { addr = "1"; comm_type = "0" }
        service.create()
    }

    @After
    fun end() {
        service.destroy()
        Locale.setDefault(locale)
    }

    private fun until(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 25_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
        return done()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** Opens the screen [from] started last. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    /** L37: the month's energy: the month is written to the device, its days read back. */
    @Test
    fun monthEnergyComesFromTheDevice() {
        val now = LocalDate.now()
        device.registers().records.addEnergy(now.year, now.monthValue, 2, 125)
        val screen = open(ElectricInfoActivity::class.java)
        assertTrue(until { screen.mCurrentVM.records.value?.getOrNull(1)?.value == "12.5" })
    }

    /** L39: the grid records page comes from the device: count, page set (type, index, size), page read. */
    @Test
    fun gridHistoryShowsTheDevicesRecords() {
        device.registers().records.addHistory(1, 1, 2305, 2026, 12, 1, 8, 30, 0)
        val intent = Intent(app, LocalHistoryActivity::class.java).putExtra("record", LocalRecordBean(LocalRecordType.GRIDTYPE, ScreenType.NOSCREENTYPE))
        val screen = open(LocalHistoryActivity::class.java, intent)
        assertTrue(until { screen.mCurrentVM.records.value?.firstOrNull()?.content == "230.5 V" })
        assertEquals("2026-12-01 08:30:00", screen.mCurrentVM.records.value!![0].time)
    }
}
