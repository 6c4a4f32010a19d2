package com.zallavia.local.util.protocol.analysis.bean

import com.hjq.base.util.NumberUtil
import org.xml.sax.Attributes
import java.io.Serializable

/**
 * 数据分块（协议 BLOCK）：一次读取的寄存器区间
 */
class BlockPointBean(attributes: Attributes?) : Serializable {
    var addr = 0
    var funcode = 3
    var regCount = 0
    var module = 0
    var pointList: MutableList<PointBean>? = null

    init {
        if (attributes != null) {
            addr = NumberUtil.parseInt(attributes.getValue("addr"))
            funcode = NumberUtil.parseInt(attributes.getValue("funcode"))
            regCount = NumberUtil.parseInt(attributes.getValue("regCount"))
            module = NumberUtil.parseInt(attributes.getValue("module"))
        }
    }
}
