/*
 * Fills the shared ProtocolContentBean as SAX events arrive. Recognised tags build beans directly.
 * Any other tag except ROOT becomes container, the section that decides where later point and
 * FAULT tags go, and its end tag clears it. ykBlock tracks the open YK block so its points join
 * both that block and the flat ykPoints list. Lists and group maps in contentBean are created on
 * first use.
 */
package com.zallavia.local.util.protocol.analysis

import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.DeviceInfo
import com.zallavia.local.util.protocol.analysis.bean.PointType
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import com.zallavia.local.util.protocol.analysis.bean.RecordPointBean
import com.zallavia.local.util.protocol.analysis.bean.YCPointBean
import com.zallavia.local.util.protocol.analysis.bean.YGroup
import com.zallavia.local.util.protocol.analysis.bean.YKBlockBean
import com.zallavia.local.util.protocol.analysis.bean.YKPointBean
import com.zallavia.local.util.protocol.analysis.bean.YXPointBean
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * 协议 XML（SAX）：节点名见 PointType。ROOT 下有 device、BLOCK（采集块），以及各分区：
 * YC、YX、YK、SELF-CHECK、各记录节点（GRIDLOGER、ALARMLOGER… 与其 _SCREEN）、FaultRecording。
 * 分区内的 point 为该分区的测点，GROUP 为分组；YK 内的 block（遥控块）再含 point；FaultRecording 内为 FAULT。
 */
class XmlContentHandler(private val contentBean: ProtocolContentBean) : DefaultHandler() {

    /**
     * This is one slot, not a stack. A nested unrecognised tag replaces the section name, and that
     * tag's end leaves container null.
     */
    private var container: String? = null
    private var ykBlock: YKBlockBean? = null

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
        val c = contentBean
        when (val name = qName ?: localName) {
            PointType.Device.type -> c.deviceInfo = DeviceInfo(attributes)
            // Groups inside SELF-CHECK go to selfCheckGroupMap and all others to groupMap. A
            // repeated key replaces the earlier group, and a null key is stored under an empty
            // key.
            PointType.Group.type -> YGroup(attributes).let { g ->
                val map = if (container == PointType.SelfCheck.type) c.selfCheckGroupMap ?: LinkedHashMap<String, YGroup>().also { c.selfCheckGroupMap = it }
                else c.groupMap ?: LinkedHashMap<String, YGroup>().also { c.groupMap = it }
                map[g.key ?: ""] = g
            }
            // BLOCK tags do not change container.
            PointType.Block.type -> add(c.blockPoints, BlockPointBean(attributes)) { c.blockPoints = it }
            // The block stays current until its end tag, so points inside it can join it.
            PointType.YkBlock.type -> YKBlockBean(attributes).let { b -> ykBlock = b; add(c.ykBlocks, b) { c.ykBlocks = it } }
            // point and FAULT are handled alike; the enclosing section picks the bean type and the
            // target list.
            PointType.Point.type, PointType.FaultRecordingFault.type -> when (container) {
                PointType.YC.type -> add(c.ycPoints, YCPointBean(attributes)) { c.ycPoints = it }
                PointType.SelfCheck.type -> add(c.selfCheckPoints, YCPointBean(attributes)) { c.selfCheckPoints = it }
                PointType.YX.type -> add(c.yxPoints, YXPointBean(attributes)) { c.yxPoints = it }
                PointType.YK.type -> YKPointBean(attributes).let { p ->
                    ykBlock?.let { p.blockParent = true; it.pointList?.add(p) }
                    add(c.ykPoints, p) { c.ykPoints = it }
                }
                else -> record(RecordPointBean(attributes))
            }
            // ROOT is ignored so it never becomes a section.
            PointType.ROOT.type -> Unit
            else -> container = name
        }
    }

    override fun endElement(uri: String?, localName: String?, qName: String?) {
        when (val name = qName ?: localName) {
            PointType.YkBlock.type -> ykBlock = null
            // Only the end tag matching the current section clears it; other end tags change
            // nothing.
            container -> container = null
            else -> Unit
        }
    }

    private fun record(point: RecordPointBean) {
        val c = contentBean
        // Sections not listed here drop the point silently.
        when (container) {
            PointType.AlarmLoger.type -> add(c.alarmPoints, point) { c.alarmPoints = it }
            PointType.AlarmLogerScreen.type -> add(c.alarmScreenPoints, point) { c.alarmScreenPoints = it }
            PointType.GridLoger.type -> add(c.gridPoints, point) { c.gridPoints = it }
            PointType.GridLogerScreen.type -> add(c.gridScreenPoints, point) { c.gridScreenPoints = it }
            PointType.UserLoger.type -> add(c.userLogers, point) { c.userLogers = it }
            PointType.UesrLogerScreen.type -> add(c.userLogerScreens, point) { c.userLogerScreens = it }
            PointType.PowerLoger.type -> add(c.powerPoints, point) { c.powerPoints = it }
            PointType.PowerLogerScreen.type -> add(c.powerScreenPoints, point) { c.powerScreenPoints = it }
            PointType.FaultRecording.type -> add(c.faultRecordingFaultPoints, point) { c.faultRecordingFaultPoints = it }
        }
    }

    /**
     * A missing list is created, handed to set so contentBean keeps it, and then appended to.
     */
    private inline fun <T> add(list: MutableList<T>?, item: T, set: (MutableList<T>) -> Unit) {
        (list ?: ArrayList<T>().also(set)).add(item)
    }
}
