package com.zallavia.local.util.protocol.analysis.bean

import com.hjq.base.util.NumberUtil
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import org.xml.sax.Attributes

/**
 * 遥控分块（协议 block）：一次写入 addr 起 regCount 个寄存器，pointList 为块内遥控点
 */
class YKBlockBean(atts: Attributes?) : PointBean {
    var addr = 0
    var regCount = 0
    var funcode: String? = null
    var remark: String? = null
    var group: String? = null
    var property: String? = null
    var userDefined1: String? = null
    var userDefined2: String? = null
    var userType = 0
    var hidden = 0
    private var sort = 999999
    private var value: String? = null
    private var lastValue: String? = null
    var pointList: MutableList<YKPointBean>? = ArrayList()

    init {
        if (atts != null) {
            addr = NumberUtil.parseInt(atts.getValue("addr"))
            regCount = NumberUtil.parseInt(atts.getValue("regCount"))
            funcode = atts.getValue("funcode")
            remark = TranslationUtil.getTranslationkey(atts.getValue("remark") ?: "")
            group = atts.getValue("group")
            property = atts.getValue("property")
            userDefined1 = atts.getValue("userDefined1")
            userDefined2 = atts.getValue("userDefined2")
            userType = NumberUtil.parseInt(atts.getValue("userType"))
            hidden = NumberUtil.parseInt(atts.getValue("hidden"))
            atts.getValue("sort")?.let { if (it.isNotEmpty()) sort = NumberUtil.parseInt(it) }
        }
    }

    override fun getTitle(): String? = remark
    override fun getValue(): Any? = value
    override fun getOriginalValue(): Any? = value
    override fun setValue(value: String?) {
        this.value = value
    }

    override fun getRealAddress(): Double = addr.toDouble()
    override fun getAddress(): Int = addr
    override fun getType(): PointType = PointType.YkBlock
    override fun getUnitValue(): String? = null
    override fun getFunCode(): Int = NumberUtil.parseInt(funcode)
    override fun getRatio(): Double = 1.0
    override fun getRegParam(): String? = null
    override fun getRegType(): Int = 0
    override fun getSort(): Int = sort
    override fun getUIType(): Int = PointUIType.UI_TYPE_BLOCK

    override fun hasRolePermission(): Boolean = when (RoleUtil.role) {
        Role.MANUFACTURERROLE -> userType >= 1
        Role.ENGINEERROLE -> userType >= 2
        Role.USERROLE -> userType >= 3
    }

    /** 块内任一点的值变化即需刷新 */
    override fun needUpdate(): Boolean {
        val now = pointList?.joinToString(",") { it.getValue() ?: "" }
        if (now == lastValue) return false
        lastValue = now
        return true
    }
}
