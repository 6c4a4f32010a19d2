/*
 * Reads the CONTROL/ITEM rules from a protocol file or an asset into YKControlPointBean entries.
 * getControlPoints and getMainControlPoints flatten those entries into address sets. parse
 * collects one entry per CONTROL and appends each ITEM's reference value and controlled addresses
 * to the most recent entry.
 */
package com.zallavia.local.util.protocol.analysis

import android.util.SparseIntArray
import com.blankj.utilcode.util.ActivityUtils
import com.hjq.base.util.NumberUtil
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.util.protocol.analysis.bean.YKControlItemBean
import com.zallavia.local.util.protocol.analysis.bean.YKControlItemPointBean
import com.zallavia.local.util.protocol.analysis.bean.YKControlPointBean
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler
import java.io.FileInputStream
import java.io.InputStream
import javax.xml.parsers.SAXParserFactory

/**
 * 主控/受控规则：协议中 CONTROL refAddr 为主控测点，其下 ITEM 在主控值为 refValue 时显示 ctrlAddr（逗号分隔）各测点
 */
object ProtocolControlAnalysisUtil {

    /**
     * A null savePath returns null without opening any file.
     */
    fun analysisControlAnalyProtocol(localProtocol: LocalProtocol): List<YKControlPointBean>? =
        localProtocol.savePath?.let { parse(FileInputStream(it)) }

    /**
     * The asset is opened through the top activity's AssetManager.
     */
    fun analysisControlAnalyProtocolAssets(assetsFileName: String): List<YKControlPointBean>? =
        parse(ActivityUtils.getTopActivity().assets.open(assetsFileName))

    fun parse(input: InputStream): List<YKControlPointBean>? {
        val list = ArrayList<YKControlPointBean>()
        // use closes the stream whether parsing finishes or throws.
        input.use {
            SAXParserFactory.newInstance().newSAXParser().parse(it, object : DefaultHandler() {
                override fun startElement(uri: String?, localName: String?, qName: String?, atts: Attributes) {
                    // An ITEM attaches to the last CONTROL seen, whatever the nesting, and an ITEM
                    // before any CONTROL is dropped. A refAddr that is not an integer becomes
                    // null.
                    when (qName) {
                        "CONTROL" -> list.add(YKControlPointBean(atts.getValue("refAddr")?.toIntOrNull(), ArrayList()))
                        "ITEM" -> list.lastOrNull()?.ctrlConfigList?.add(YKControlItemBean(atts.getValue("refValue"),
                            atts.getValue("ctrlAddr")?.split(",")?.map { a -> YKControlItemPointBean(NumberUtil.parseInt(a.trim())) }?.toMutableList()))
                    }
                }
            })
        }
        // No CONTROL entries give null rather than an empty list.
        return list.ifEmpty { null }
    }

    /** 受控地址（键值相同） */
    fun getControlPoints(points: List<YKControlPointBean>?): SparseIntArray = SparseIntArray().apply {
        // Works as a set, so repeats collapse: ctrlAddr "100, 101" on two ITEMs still gives just
        // keys 100 and 101.
        points?.forEach { c -> c.ctrlConfigList?.forEach { i -> i.ctrlPointList?.forEach { p -> p.ctrlAddr?.let { put(it, it) } } } }
    }

    /** 主控地址（键值相同） */
    fun getMainControlPoints(points: List<YKControlPointBean>?): SparseIntArray = SparseIntArray().apply {
        // Entries whose refAddr is null are skipped.
        points?.forEach { c -> c.refAddr?.let { put(it, it) } }
    }
}
