/*
 * Models one remote-control point built from the SAX attributes of an XML element. The init block
 * reads the register metadata. It then builds the option map from userDefined1, picks a display
 * type from userDefined1, userDefined2 and regType, applies the address offset from regParam, and
 * swaps the texts for their translations. Each later setValue call converts a raw register string
 * into display text according to showType and regType. needUpdate and getSelectIndexValue read
 * that stored text back, and hasRolePermission gates the point by userType.
 */
package com.zallavia.local.util.protocol.analysis.bean

import android.text.TextUtils
import com.hjq.base.util.NumberUtil
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.main.util.LanUtils
import org.xml.sax.Attributes
import timber.log.Timber
import java.io.Serializable
import java.math.BigDecimal
import java.util.Locale

/**
 * Describe:遥控信息点
 */
class YKPointBean constructor(atts: Attributes?) : PointBean, Serializable {
    /**
     * Used as the title; init takes unitValue from the raw text before replacing it with its
     * translation.
     */
    private var remark: String? = null //remark (*)
    var userDefined1: String? = null //userDefined1 (*)
    var userDefined2: String? = null //userDefined2 (*)
    var defaultVal: String? = null //defaultVal
    var group: String? = null
    var property: String? = null //property
    /**
     * Each non-cover setValue call sets this to the unconverted input, while value holds the
     * converted text.
     */
    var originalValue: String? = null //保留原值来进行判断
    private var value: String? = null // 显示的值 (*)
    /**
     * Only needUpdate reads or writes this.
     */
    private var lastValue: String? = null //上个值
    private var regType = 0 //寄存器类型
    private var ratio = 0.0 //系数
    var offset = 0.0
    var userType = 0 //0 为屏蔽，1 为厂商，2 为工程员，3 为用户可见(*)
    var rangeData: String? = null //范围(*)
    var showType = 0 // 显示类型(*)
    var hidden = 0 //是否显示
    var translate = false //是否需要翻译
    /**
     * Keys are trimmed option codes and values are label text, kept in insertion order; a repeated
     * code overwrites the earlier label.
     */
    var listItem = LinkedHashMap<String, String>() //下拉列表 key index value text
    /**
     * When the sort attribute is absent, init turns -1 into 999999.
     */
    private var sort = -1 //排序(*)
    var blockParent = false
    private var unitValue = ""
    private var funcode: String? = null //功能码(*)
    /**
     * A Double because init can add a fraction from regParam; getAddress truncates it again.
     */
    var addr = 0.0 //地址 处理地址偏移的数据
    private var regParam: String? = null //寄存器参数

    /**
     * Reads the first part of a two-part regParam. For example "3,5" gives 3, while "3,5,7", a
     * value with no comma or any other regType gives 0.
     */
    fun getRegParamLength(): Int {
        // 仅寄存器类型 81 和 9 带长度参数
        if (regParam != null && regParam!!.contains(",") && (regType == RegType.TYPE_STATUS || regType == RegType.TYPE_STRING)) {
            val split = regParam!!.split(",")
            return if (split.size == 2) {
                NumberUtil.parseInt(split[0])
            } else 0
        }
        return 0
    }

    override fun getOriginalValue(): Any? = originalValue

    override fun getTitle(): String? {
        return remark
    }

    override fun getValue(): String? {
        return value
    }

    /**
     * With cover=true the string is stored as-is, with no conversion, and originalValue is left
     * unchanged.
     */
    fun setValue(value: String?, cover: Boolean = false) {
        if (cover) {
            this.value = value
        } else {
            setValue(value)
        }
    }

    /**
     * The branches are tried in order and the first match wins. Switch and string points keep the
     * raw text.
     */
    override fun setValue(value: String?) {
        originalValue = value
        if (showType == PointUIType.UI_TYPE_SWITCH || RegType.TYPE_STRING == regType) {
            this.value = value
            return
        }
        // Hex display, for example "26" → "1a" → "001A" → "0x001A".
        if (ratio == 1.0 && PointUIType.YC_HEX == userDefined1) {
            this.value = "0x" + hexResult(hexString(value))
            return
        }
        // hexResult already pads to 4 digits, so the extra zeros only matter for 32-bit types.
        if (showType == PointUIType.UI_TYPE_BYTE_MORE) {
            this.value = hexResult(hexString(value))
            val sb = StringBuffer("0x")
            if (regType == RegType.TYPE_UNSIGN_16 || regType == RegType.TYPE_SIGNED_16) {
                if (this.value?.length ?: 0 < 4) {
                    val x1 = 3 - this.value!!.length
                    if (x1 >= 0) {
                        for (i in 0..x1) {
                            sb.append("0")
                        }
                    }
                }
            } else if (regType == RegType.TYPE_UNSIGN_32 || regType == RegType.TYPE_SIGNED_32) {
                // Example: "1A2B" has length 4, x1 = 3, so the loop adds four zeros and gives
                // "0x00001A2B".
                if (this.value?.length ?: 0 < 8) {
                    val x1 = 7 - this.value!!.length
                    if (x1 >= 0) {
                        for (i in 0..x1) {
                            sb.append("0")
                        }
                    }
                }
            }
            this.value = sb.append(this.value).toString()
            return
        }
        // Codes are compared as integers after trimming, so input " 1" matches key "1". The return
        // inside the inline forEach leaves setValue itself.
        if (showType == PointUIType.UI_TYPE_LIST) {
            //强制转了一下数据类型
            listItem.entries.forEach { (key, value1) ->
                if (NumberUtil.parseInt(key) == NumberUtil.parseInt(value?.trim())) {
                    this.value = value1
                    return
                }
            }
            // 未找到合适的值
            this.value = value
            return
        }
        // Any other showType gets ratio and offset scaling.
        this.value = mulutiRatioValue(value)
    }

    override fun getSort(): Int {
        return sort
    }

    /**
     * The number of decimals comes from an exact Double match on ratio, so a ratio such as 0.5
     * falls back to 2 places. Any exception, such as a non-integer string reaching toLong, returns
     * the input unchanged.
     */
    private fun mulutiRatioValue(value: String?): String? {
        try {
            if (!value.isNullOrEmpty()) {
                var decimalSize = when (ratio) {
                    1.0 -> 0
                    0.1 -> 1
                    0.01 -> 2
                    0.001 -> 3
                    0.0001 -> 4
                    0.00001 -> 5
                    0.000001 -> 6
                    else -> 2
                }
                var iOffset = 0.0
                if (offset != 0.0) {
                    // The offset applies only to these numeric register types; for the rest it is
                    // ignored.
                    if (regType == RegType.TYPE_UNSIGN_8 || regType == RegType.TYPE_SIGNED_8 || regType == RegType.TYPE_UNSIGN_16 || regType == RegType.TYPE_SIGNED_16 || regType == RegType.TYPE_UNSIGN_32 || regType == RegType.TYPE_SIGNED_32 || regType == RegType.TYPE_FLOAT_16 || regType == RegType.TYPE_FLOAT_32 || regType == RegType.TYPE_FLOAT) {
                        Timber.tag("Test").d("${getTitle()}：${getAddress()}:$value:偏移量:${offset}")
                        iOffset = offset
                    }
                }
                // Float registers are rounded to decimalSize places and are not multiplied by
                // ratio.
                if (RegType.TYPE_FLOAT == getRegType()) {
                    // 无偏移量时直接按小数位处理
                    if (iOffset == 0.0) return NumberUtil.parseDoubleScale(value, decimalSize)
                    return NumberUtil.parseDoubleScale((NumberUtil.parseDouble(value) + iOffset).toString(), decimalSize)
                }
                // Example: "1234" with ratio 0.1. BigDecimal(0.1) holds the binary expansion of
                // 0.1, and setScale(1, HALF_UP) turns the product into "123.4".
                val tempValue = BigDecimal(value.toLong()).multiply(BigDecimal(this.ratio))
                val outValue = tempValue.setScale(decimalSize, BigDecimal.ROUND_HALF_UP).toPlainString()
                // The offset is added as a Double after rounding, so "123.4" plus 0.5 becomes
                // "123.9" through Double.toString.
                return if (iOffset != 0.0) {
                    (NumberUtil.parseDouble(outValue) + iOffset).toString()
                } else outValue
            }
        } catch (e: Exception) {
        }
        return value
    }

    private fun hexResult(value: String?): String? {
        // Converts to upper case and left-pads to 4 characters. Longer strings are unchanged, and
        // null stays null.
        var result: String? = value?.uppercase(Locale.ROOT)
        when (result?.length) {
            1 -> result = "000$result"
            2 -> result = "00$result"
            3 -> result = "0$result"
        }
        return result
    }

    /**
     * Hex digits of a decimal integer string; negative values use two's complement of the register width.
     */
    private fun hexString(value: String?): String? {
        val v = value?.toLong() ?: return null
        if (v >= 0) return v.toString(16)
        // Example: -1 on a signed 16-bit register gives -1 and 0xFFFF = "ffff". Other register
        // types fall back to the full 64-bit form.
        val mask = when (regType) {
            RegType.TYPE_SIGNED_8 -> 0xFFL
            RegType.TYPE_SIGNED_16 -> 0xFFFFL
            RegType.TYPE_SIGNED_32 -> 0xFFFFFFFFL
            else -> return java.lang.Long.toHexString(v)
        }
        return (v and mask).toString(16)
    }

    /**
     * The order matters. listItem must be filled before showType is chosen, and unitValue is taken
     * from remark before remark is translated.
     */
    init {
        sort = -1
        showType = PointUIType.UI_TYPE_NORMAL
        unitValue = ""
        if (atts != null) {
            funcode = atts.getValue("funcode")
            addr = (NumberUtil.parseDouble(atts.getValue("addr")))
            regParam = atts.getValue("regParam")
            property = atts.getValue("property")
            remark = atts.getValue("remark")
            userDefined1 = atts.getValue("userDefined1")
            userDefined2 = atts.getValue("userDefined2")
            defaultVal = atts.getValue("defaultVal")
            group = atts.getValue("group")
            userDefined1 = atts.getValue("userDefined1")
            // A full-width semicolon becomes ";" so the split below separates the options.
            userDefined1 = userDefined1?.replace("；", ";")
            userDefined2 = atts.getValue("userDefined2")

            // If the whole userDefined1 string has a translation in the database, it is translated
            // at once. Otherwise each label is translated on its own.
            var hasTranslate = true
            if (!userDefined1.isNullOrEmpty() && ((userDefined1?.contains("=") == true))) {
                hasTranslate = if (TranslationUtil.hasTranslationkeyFromDb(userDefined1!!)) {
                    true
                } else {
                    false
                }
                var tempUserDefined1 = userDefined1!!
                var hadTranslateAll = true
                if (hasTranslate) {
                    tempUserDefined1 = TranslationUtil.getTranslationkey(userDefined1!!)
                }
                // Entries without exactly one "=" are skipped. For example "0=Off;1=On" gives
                // {"0":"Off","1":"On"}; only the keys are trimmed.
                tempUserDefined1.split(";").forEach {
                    val tempValue = it.split("=")
                    if (tempValue.size == 2) {
                        if (hasTranslate) {
                            listItem[tempValue[0].trim()] = tempValue[1]
                        } else {
                            val tempUserDefined2 = TranslationUtil.getTranslationkey(tempValue[1])
                            // Outside the Chinese locale, a label with no translation is shown as
                            // its code.
                            if (tempUserDefined2 == tempValue[1] && !LanUtils.isChina()) {
                                // 当前语言下未找到对应的翻译
                                listItem[tempValue[0].trim()] = tempValue[0].trim()
                                hadTranslateAll = false
                            } else {
                                listItem[tempValue[0].trim()] = tempUserDefined2
                            }
                        }
                    }
                }
                // If every label was translated one by one, the list counts as translated, so
                // translate is not forced false below.
                if (hadTranslateAll) {
                    hasTranslate = true
                }
            }
            regType = (NumberUtil.parseInt(atts.getValue("regType")))
            ratio = (NumberUtil.parseDouble(atts.getValue("ratio")))
            offset = (NumberUtil.parseDouble(atts.getValue("offset")))
            if (!TextUtils.isEmpty(atts.getValue("sort"))) {
                sort = NumberUtil.parseInt(atts.getValue("sort"))
            }
            userType = (NumberUtil.parseInt(atts.getValue("userType")))
            rangeData = atts.getValue("rangeData")
            hidden = (NumberUtil.parseInt(atts.getValue("hidden")))
            if (sort == -1) {
                sort = 999999
            }
            when {
                // The first matching branch wins. Marker values in userDefined2 come before the
                // "=" list check. Editable register types get an edit field, and anything else
                // stays UI_TYPE_NORMAL.
                PointUIType.YK_SWITCH_KEY == userDefined2 -> {
                    showType = PointUIType.UI_TYPE_SWITCH
                }
                PointUIType.YK_BYTE_SWITCH == userDefined2 -> {
                    showType = PointUIType.UI_TYPE_BYTE_MORE
                }
                PointUIType.YK_IP_VALUE == userDefined2 || PointUIType.YK_IP_VALUE == userDefined1 -> {
                    showType = PointUIType.UI_TYPE_IP
                }
                PointUIType.YK_NO_VALUE == userDefined2 -> {
                    // Zero or one option counts as having no choices.
                    showType = if (listItem.size <= 1) {
                        //只有一个条目的话，认为没有选项
                        PointUIType.UI_TYPE_NO_VALUE
                    } else {
                        PointUIType.UI_TYPE_LIST
                    }
                }
                // Compared without regard to case.
                PointUIType.YK_WRITE_ONLY.lowercase() == userDefined2?.lowercase() -> {
                    showType = PointUIType.UI_TYPE_NO_VALUE_WRITE
                }
                userDefined1?.contains("=") == true -> {
                    showType = PointUIType.UI_TYPE_LIST
                }
                RegType.TYPE_UNSIGN_8 == regType || RegType.TYPE_SIGNED_8 == regType || RegType.TYPE_UNSIGN_16 == regType || RegType.TYPE_SIGNED_16 == regType || RegType.TYPE_UNSIGN_32 == regType || RegType.TYPE_SIGNED_32 == regType || RegType.TYPE_FLOAT_16 == regType || RegType.TYPE_FLOAT_32 == regType || RegType.TYPE_STRING == regType || RegType.TYPE_FLOAT == regType -> {
                    showType = PointUIType.UI_TYPE_EDIT
                }
            }
            // 处理地址偏移
            if (regParam != null) {
                // For example regParam "250,4" on a status register adds 2.5 to addr, so
                // getAddress still returns the integer part.
                if (regParam!!.contains(",") && regType == RegType.TYPE_STATUS) {
                    val split = regParam!!.split(",")
                    if (split.size == 2) {
                        //地址偏移
                        addr += (NumberUtil.parseInt(split[0]).toDouble() / 100)
                    }
                }
            }
            // Takes the text from after the first "(" up to, but not including, the last
            // character, so "Voltage(V)" gives "V". A "(" at index 0 is skipped.
            if (remark != null && remark!!.contains("(") && (remark?.indexOf("(") ?: 0) > 0) {
                unitValue = remark!!.substring(remark!!.indexOf("(") + 1, remark!!.length - 1)
            }
            //处理本地翻译
            val translationkey = TranslationUtil.getTranslationkey(remark ?: "")
            // Always true in the Chinese locale. Otherwise it is true if the translation differs
            // from the raw remark or the database holds the key.
            translate = if (LanUtils.isChina()) {
                true
            } else {
                if (translationkey == atts.getValue("remark")) {
                    // 未找到对应的翻译值
                    if (TranslationUtil.hasTranslationkeyFromDb(remark ?: "")) {
                        true
                    } else {
                        false
                    }
                } else {
                    true
                }
            }
            // Untranslated list labels mark the whole point as untranslated outside the Chinese
            // locale.
            if (!hasTranslate && !LanUtils.isChina()) {
                translate = false
            }
            // The texts are overwritten only after all parsing that needs their raw values is
            // done.
            remark = translationkey
            userDefined1 = TranslationUtil.getTranslationkey(userDefined1 ?: "")
            userDefined2 = TranslationUtil.getTranslationkey(userDefined2 ?: "")
        }
    }

    override fun getFunCode(): Int {
        // A missing funcode gives 0.
        return funcode?.toInt() ?: 0
    }

    override fun getAddress(): Int {
        // Truncates the address, so 12.5 gives 12.
        return addr.toInt()
    }

    override fun getRealAddress(): Double {
        return addr
    }

    override fun getRegType(): Int {
        return regType
    }

    override fun getType(): PointType {
        return PointType.YK
    }

    override fun getRegParam(): String? {
        return regParam
    }

    override fun getUIType(): Int {
        return showType
    }

    /** 界面以属性形式读取展示样式 */
    val uiType: Int get() = getUIType()

    /**
     * This call also records the current value. A second call with no change in between returns
     * false, so only one caller sees each change.
     */
    override fun needUpdate(): Boolean {
        //值发生变化时才更新
        if (lastValue == value) {
            return false
        }
        lastValue = value
        return true
    }

    override fun getUnitValue(): String {
        return unitValue
    }

    override fun getRatio(): Double {
        return ratio
    }

    /**
     * The list path of setValue stores the label, so this maps it back to its code. If nothing
     * matches, it returns value.
     */
    fun getSelectIndexValue(): String? {
        if (listItem.isNotEmpty()) {
            for (key in listItem) {
                if (key.key == value || key.value == value) {
                    return key.key
                }
            }
        }
        return value
    }

    /**
     * A higher userType opens the point to more roles. userType 0 is denied to all three roles,
     * and 3 is open to all of them.
     */
    override fun hasRolePermission(): Boolean {
        return when (RoleUtil.role) {
            Role.MANUFACTURERROLE -> {
                userType >= 1
            }
            Role.ENGINEERROLE -> {
                userType >= 2
            }
            Role.USERROLE -> {
                userType >= 3
            }
        }
    }

    override fun toString(): String {
        // Builds a debug text of the address, title and current value.
        return "地址：" + addr + ";标题： " + getTitle() + ";值：" + getValue()
    }

}
