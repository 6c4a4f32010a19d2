/*
 * Exercises the protocol layer with one small XML protocol: it is parsed into a
 * ProtocolContentBean and saved as the active protocol before each test. The tests then build read
 * frames with Instruct and pass device replies through AnalysisBlock or AnalysisAddress. The run
 * helper turns each analysis's asynchronous listener callback into a returned AnalysisResultBean
 * by polling, while the main looper is kept idle.
 */
package com.zallavia.local.util

import android.os.Looper
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.AnalysisAddress
import com.zallavia.local.util.analysis.bean.AnalysisBlock
import com.zallavia.local.util.analysis.bean.IAnalysis
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.XmlContentHandler
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import javax.xml.parsers.SAXParserFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 帧构造、设备应答解析回测点值（RTU / TCP）、CRC 与 Modbus 异常，协议 XML 读入点位模型 */
@RunWith(RobolectricTestRunner::class)
class ModbusFrameTest {

    /**
     * One BLOCK reads four registers from 100, which cover the three YC points at 100 to 102; a
     * lowercase block under YK holds a single point at 300.
     */
    private val xml = """<ROOT><device deviceType="00010001" version="V1"/>
        <BLOCK addr="100" funcode="4" regCount="4" module="1"/>
        <YC><GROUP key="run" name="run" sort="1"/>
        <point addr="100" funcode="4" regType="1" ratio="0.1" remark="U(V)" group="run" userType="3"/>
        <point addr="101" funcode="4" regType="2" ratio="1" remark="T" group="run" userType="3"/>
        <point addr="102" funcode="4" regType="3" ratio="1" remark="E" group="run" userType="3"/></YC>
        <YK><block addr="300" regCount="2" funcode="16" group="set" userType="3"><point addr="300" funcode="16" regType="1" ratio="1" remark="A" userType="3"/></block></YK>
        </ROOT>"""

    /**
     * Rebuilt in load before every test, so no test sees another's parsed model.
     */
    private lateinit var content: ProtocolContentBean

    @Before
    fun load() {
        content = ProtocolContentBean()
        SAXParserFactory.newInstance().newSAXParser().parse(xml.byteInputStream(), XmlContentHandler(content))
        // The parsed model becomes the active protocol, and inverterDevice is reset to comm_type
        // "0", so the TCP test's change to "1" lasts only for that test.
        ProtocolUtil.saveProtocolInfo(content)
        DeviceUtil.inverterDevice = LocalDeviceBean.LocalDeviceItem().apply { addr = "1"; comm_type = "0" }
    }

    /**
     * The result is taken from the listener, and the main looper is idled each turn so a result
     * posted there is delivered; after five seconds without a callback it returns null.
     */
    private fun run(analysis: (AnalysisListener) -> IAnalysis): AnalysisResultBean? {
        var result: AnalysisResultBean? = null
        var done = false
        analysis(object : AnalysisListener {
            override fun getResult(result1: AnalysisResultBean?) { result = result1; done = true }
        }).startAnalysis()
        val end = System.currentTimeMillis() + 5_000
        while (!done && System.currentTimeMillis() < end) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        return result
    }

    /**
     * Maps each point's address to its value; with duplicate addresses the last point wins.
     */
    private fun values(points: List<PointBean>?) = points?.associate { it.getAddress() to it.getValue() }

    @Test
    fun xmlIsReadIntoThePointModel() {
        assertEquals("00010001", content.deviceInfo?.deviceType)
        // Only the BLOCK element counts as a block point, and it contributes its start address and
        // register count.
        assertEquals(listOf(100 to 4), content.blockPoints?.map { it.addr to it.regCount })
        assertEquals(3, content.ycPoints?.size)
        assertEquals(listOf("run"), content.groupMap?.keys?.toList())
        // The YK block's points are its nested point elements, here the single address 300.
        assertEquals(listOf(300), content.ykBlocks?.flatMap { b -> b.pointList!!.map { it.getAddress() } })
    }

    @Test
    fun rtuReadIsParsedBackToPointValues() {
        val request = Instruct.newReadCmd(1, 4, 100, 4, false)
        assertEquals("010400640004B016", request)
        val block = content.blockPoints!![0]
        // In the RTU case the reply is wrapped in JSON under data, as the device's HTTP answer
        // arrives.
        val result = run { AnalysisBlock(block, request, """{"data":"01040804D2FFF600010002DBE8"}""", it) }
        @Suppress("UNCHECKED_CAST")
        assertEquals(mapOf(100 to "123.4", 101 to "-10", 102 to "65538"), values(result?.data as List<PointBean>))
    }

    @Test
    fun tcpReadIsParsedBackToPointValues() {
        // comm_type "1" on the device switches analysis to the TCP form for this test only.
        DeviceUtil.inverterDevice?.comm_type = "1"
        val request = Instruct(1, 4, 100, 4).setWorkIndex(7).toHexString(true)
        assertEquals("00070000000601040064" + "0004", request)
        // Unlike the RTU case, this reply is passed as a raw hex string, not wrapped in JSON.
        val result = run { AnalysisBlock(content.blockPoints!![0], request, "00070000000B01040804D2FFF600010002", it) }
        @Suppress("UNCHECKED_CAST")
        assertEquals("123.4", values(result?.data as List<PointBean>)?.get(100))
    }

    @Test
    fun badCrcAndModbusExceptionReachTheErrorPath() {
        val request = Instruct.newReadCmd(1, 4, 100, 4, false)
        // This reply is the RTU test's reply with only its last digit changed, so only the check
        // value fails.
        val badCrc = run { AnalysisAddress(request, "01040804D2FFF600010002DBE9", it) }
        // Both failures report success false, and failTip holds the localized string for the
        // specific cause.
        assertFalse(badCrc!!.success)
        assertEquals(StringUtils.getString(R.string.采集_CRC校验失败), badCrc.failTip)
        // A short exception reply is mapped to the 采集_非法数据地址 message rather than to a generic
        // failure.
        val exception = run { AnalysisAddress(request, "018402C2C1", it) }
        assertFalse(exception!!.success)
        assertEquals(StringUtils.getString(R.string.采集_非法数据地址), exception.failTip)
    }
}
