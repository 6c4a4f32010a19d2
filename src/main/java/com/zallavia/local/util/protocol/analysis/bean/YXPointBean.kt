/*
 * Builds one point from the SAX attributes of an XML element and turns raw readings into display
 * text. The constructor copies the attributes and removes alarm entries from userDefined1. It then
 * builds the index-to-label map used by list points, derives the fractional address and the unit,
 * and resolves translations. Values written through the value setter get the offset, the ratio
 * scaling or the list lookup. needUpdate and hasRolePermission let callers poll for changes and
 * filter by role.
 */
package com.zallavia.local.util.protocol.analysis.bean

import android.text.TextUtils

import com.hjq.base.util.NumberUtil
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.main.util.LanUtils

import java.math.BigDecimal

import org.xml.sax.Attributes

import timber.log.Timber

class YXPointBean : PointBean {
    /**
     * Null attributes leave every field at its default, including sort at -1.
     */
    constructor(attributes: Attributes?) {
        sort = -1
        if (attributes != null) {
            funcode = attributes.getValue("funcode")
            addr = NumberUtil.parseDouble(attributes.getValue("addr"))
            regParam = attributes.getValue("regParam")
            property = attributes.getValue("property")
            remark = attributes.getValue("remark")
            userDefined1 = attributes.getValue("userDefined1")
            userDefined2 = attributes.getValue("userDefined2")
            defaultVal = attributes.getValue("defaultVal")
            group = attributes.getValue("group")
            unit = attributes.getValue("unit")
            // Alarm entries must be removed here, before the list is parsed, or their "key=[...]"
            // text would become list options.
            userDefined1 = dealAboutAlarm(userDefined1)
            var needTranslation = true
            if (!userDefined1.isNullOrEmpty() && userDefined1!!.contains("=")) {
                var contents: String
                // If the whole userDefined1 string has a stored translation, the translated text
                // is used and its labels are kept as they are. Otherwise each label is translated
                // one by one below.
                if (TranslationUtil.hasTranslationkeyFromDb(userDefined1!!)) {
                    contents = TranslationUtil.getTranslationkey(userDefined1 ?: "")
                    needTranslation = true
                } else {
                    contents = userDefined1!!
                    needTranslation = false
                }
                var isAllTranslation = true
                // Both ASCII and full-width semicolons separate entries, and only entries with
                // exactly one '=' are kept. For example "0=Off;1=On" gives {"0"→"Off","1"→"On"},
                // while "a=b=c" is dropped. Keys are trimmed but labels are not.
                for (item in contents.split(";", "；").toTypedArray()) {
                    val split = item.split("=").toTypedArray()
                    if (split.size == 2) {
                        if (needTranslation) {
                            listItem[split[0].trim()] = split[1]
                        } else {
                            val key = TranslationUtil.getTranslationkey(split[1])
                            // A lookup that returns its input unchanged counts as untranslated.
                            // Outside China the index is shown instead, so "2=xyz" maps "2"→"2".
                            if (key == split[1] && !LanUtils.isChina()) {
                                //内容没翻译，就用index填充
                                listItem[split[0].trim()] = split[0].trim()
                                isAllTranslation = false
                            } else {
                                listItem[split[0].trim()] = key
                            }
                        }
                    }
                }
                // needTranslation ends true only if every label was translated.
                if (isAllTranslation) {
                    needTranslation = true
                }
            }
            if (!TextUtils.isEmpty(userDefined1)) {
                // This runs after listItem is built; the list above was split on both ';' and
                // '；'.
                userDefined1 = userDefined1!!.replace("；".toRegex(), ";")
            }
            if (!TextUtils.isEmpty(userDefined2)) {
                userDefined2 = userDefined2!!.replace("；".toRegex(), ";")
            }
            regType = NumberUtil.parseInt(attributes.getValue("regType"))
            ratio = NumberUtil.parseDouble(attributes.getValue("ratio"))
            offset = NumberUtil.parseDouble(attributes.getValue("offset"))
            // An explicit sort of -1 is treated the same as a missing one: both become 999999.
            if (!TextUtils.isEmpty(attributes.getValue("sort"))) sort = NumberUtil.parseInt(attributes.getValue("sort"))
            userType = NumberUtil.parseInt(attributes.getValue("userType"))
            if (sort == -1) {
                sort = 999999
            }
            // Any '=' in the cleaned userDefined1 marks the point as a list, even if no entry was
            // parsed.
            if (userDefined1 != null && userDefined1!!.contains("=")) showType =
                PointUIType.UI_TYPE_LIST
            if (regParam != null) {
                // For bool and status registers, a two-part regParam "a,b" adds a/100 to the
                // address. For example addr 40 with "5,1" gives 40.05. getAddress truncates this
                // back to 40, while getRealAddress keeps 40.05.
                if (regParam!!.contains(",") && (regType == RegType.TYPE_BOOL || regType == RegType.TYPE_STATUS)) {
                    val split = regParam!!.split(",".toRegex()).toTypedArray()
                    if (split.size == 2) {
                        addr += NumberUtil.parseInt(split[0]) / 100.0
                    }
                }
            }
            if (remark != null) {
                // unitValue is the text from just after the first '(' up to the last character, so
                // "Voltage(V)" gives "V". A '(' at index 0 is ignored.
                if (remark!!.contains("(")) {
                    val start = remark!!.indexOf("(")
                    if (start > 0) {
                        unitValue = remark!!.substring(start + 1, remark!!.length - 1)
                    }
                }
            }
            // translate depends on the raw remark: in China it is always true. Elsewhere it is
            // true if the lookup changed the text or a stored key exists. An untranslated list
            // forces it to false.
            val key = TranslationUtil.getTranslationkey(remark ?: "")
            if (LanUtils.isChina()) {
                translate = true
            } else {
                translate = key != attributes.getValue("remark")
                if (TranslationUtil.hasTranslationkeyFromDb(remark ?: "")) {
                    translate = true
                }
            }
            if (!needTranslation && !LanUtils.isChina()) {
                translate = false
            }
            // Remark and both userDefined strings are replaced by their translations last, so
            // listItem above was built from the untranslated text.
            remark = key
            userDefined1 = TranslationUtil.getTranslationkey(userDefined1 ?: "")
            userDefined2 = TranslationUtil.getTranslationkey(userDefined2 ?: "")
        }
    }

    /**
     * Splits on ASCII ';' only and stores any linkPoint or alarmRemark entries in the alarm
     * fields. The other non-empty entries are rejoined. For example "0=A;linkPoint=[3,4];1=B"
     * returns "0=A;1=B" and sets alarmLinkPoint to the translations of "3" and "4".
     */
    private fun dealAboutAlarm(userDefined1: String?): String? {
        if (userDefined1 != null && (userDefined1.contains("linkPoint") || userDefined1.contains("alarmRemark"))) {
            val split = userDefined1.split(";".toRegex()).toTypedArray()
            val len = split.size
            var result = ""
            for (i in 0 until len) {
                val item = split[i]
                if (!TextUtils.isEmpty(item)) {
                    if (item.contains("linkPoint")) {
                        alarmLinkPoint = getAboutAlarm(item)
                    } else if (item.contains("alarmRemark")) {
                        alarmRemark = getAboutAlarm(item)
                    } else {
                        result = result + item + ";"
                    }
                }
            }
            if (result.endsWith(";")) result = result.substring(0, result.length - 1)
            return result
        }
        return userDefined1
    }

    /**
     * Needs '=', '[' and ']' and exactly two parts around '='. Brackets are stripped, and if
     * nothing remains the result is null. Each comma-separated name is translated, and empty names
     * are skipped.
     */
    private fun getAboutAlarm(item: String): List<String?>? {
        if (item.contains("=") && item.contains("[") && item.contains("]")) {
            val split = item.split("=").toTypedArray()
            if (split.size == 2) {
                val result = split[1].replace("[", "").replace("]", "")
                if (TextUtils.isEmpty(result)) return null
                if (item.contains(",")) {
                    val split1 = result.split(",").toTypedArray()
                    val list: MutableList<String?> = ArrayList()
                    for (s in split1) {
                        if (!TextUtils.isEmpty(s)) {
                            list.add(TranslationUtil.getTranslationkey(s))
                        }
                    }
                    return list
                } else {
                    return listOf(TranslationUtil.getTranslationkey(result))
                }
            }
        }
        return null
    }

    private var funcode: String? = null

    /**
     * Can hold a fractional part added from regParam in the constructor.
     */
    var addr = 0.0

    private var regParam: String? = null
    var property: String? = null
    private var remark: String? = null
    var userDefined1: String? = null
    var userDefined2: String? = null
    var defaultVal: String? = null
    var group: String? = null
    var unit: String? = null

    private var regType = 0

    private var ratio = 0.0
    var offset = 0.0
    private var sort = -1
    var userType = 0

    /**
     * LinkedHashMap keeps the options in the order they appear in userDefined1.
     */
    var listItem: LinkedHashMap<String, String?> = LinkedHashMap()
    var translate = false
    var showType = PointUIType.UI_TYPE_NORMAL

    //这里注意：当ratio为1的时候，不进行任何操作，只有ratio不为1的时候，才进行相乘
    @set:JvmName("updateValue")
    var value: String? = null
        get() = field
        set(value) {
            // 数值类型启用偏移量
            val rawValue = value
            // rawValue keeps the reading before the offset, because mulutiRatioValue adds the
            // offset itself. Adding it here too would apply it twice. originalValue stores the
            // offset-applied text.
            var value = value
            if (offset != 0.0) {
                if (regType == RegType.TYPE_UNSIGN_8 ||
                    regType == RegType.TYPE_SIGNED_8 ||
                    regType == RegType.TYPE_UNSIGN_16 ||
                    regType == RegType.TYPE_SIGNED_16 ||
                    regType == RegType.TYPE_UNSIGN_32 ||
                    regType == RegType.TYPE_SIGNED_32 ||
                    regType == RegType.TYPE_FLOAT_16 ||
                    regType == RegType.TYPE_FLOAT_32 ||
                    regType == RegType.TYPE_FLOAT
                ) {
                    Timber.tag("Test")
                        .d(getTitle() + "：" + getAddress() + ":" + value + ":偏移量:" + offset)
                    value = (NumberUtil.parseDouble(value) +
                            offset).toString()
                }
            }
            originalValue = value
            field = value
            // With ratio 1 only list points are changed: the first key whose parsed integer equals
            // the parsed value gives the label. If no key matches, the numeric text stays. For
            // example ratio 1 with {"1"→"On"} turns "1" into "On".
            if (ratio == 1.0) {
                if (showType == PointUIType.UI_TYPE_LIST) {
                    for ((key, value) in listItem) {
                        if (NumberUtil.parseInt(key) ==
                            NumberUtil.parseInt(field?.trim())
                        ) {
                            field = value
                            return
                        }
                    }
                }
            } else {
                // For example ratio 0.1, offset 2 and a raw "123" on a 16-bit register give 12.3 +
                // 2, shown as "14.3".
                field = mulutiRatioValue(rawValue)
            }
        }

    var originalValue: String? = null

    var alarmLinkPoint: List<String?>? = null

    var alarmRemark: List<String?>? = null
    private var lastValue: String? = null
    private var unitValue: String? = ""

    override fun getValue(): Any? = value

    override fun setValue(value: String?) {
        this.value = value
    }

    override fun getOriginalValue(): Any? = originalValue

    override fun getUnitValue(): String? = unitValue

    override fun getTitle(): String? {
        return remark
    }

    override fun getSort(): Int {
        return sort
    }

    override fun getFunCode(): Int {
        // funcode must be numeric when present, since toInt throws on other text.
        return if (funcode != null) funcode!!.toInt() else 0
    }

    override fun getAddress(): Int {
        return addr.toInt()
    }

    override fun getRealAddress(): Double {
        return addr
    }

    override fun getType(): PointType {
        return PointType.YX
    }

    override fun getUIType(): Int {
        return PointUIType.UI_TYPE_NORMAL
    }

    /**
     * Reading the change also records it, so only the first call after a change returns true.
     * While value is still null it returns false.
     */
    override fun needUpdate(): Boolean {
        val changed = lastValue != value
        if (changed) {
            lastValue = value
        }
        return changed
    }

    /**
     * The number of decimal places comes from an exact match on a power-of-ten ratio, and any
     * other ratio keeps 2. For non-float types the text must parse as a Long. Otherwise, for
     * example "12.5" or "", the exception is swallowed and the input is returned unchanged.
     */
    private fun mulutiRatioValue(value: String?): String? {
        try {
            if (!value.isNullOrEmpty()) {
                var digit = 2
                if (ratio == 1.0) {
                    digit = 0
                } else if (ratio == 0.1) {
                    digit = 1
                } else if (ratio == 0.01) {
                    digit = 2
                } else if (ratio == 0.001) {
                    digit = 3
                } else if (ratio == 0.0001) {
                    digit = 4
                } else if (ratio == 0.00001) {
                    digit = 5
                } else if (ratio == 0.000001) {
                    digit = 6
                }
                var offsetSum = 0.0
                if (offset != 0.0) {
                    if (regType == RegType.TYPE_UNSIGN_8 ||
                        regType == RegType.TYPE_SIGNED_8 ||
                        regType == RegType.TYPE_UNSIGN_16 ||
                        regType == RegType.TYPE_SIGNED_16 ||
                        regType == RegType.TYPE_UNSIGN_32 ||
                        regType == RegType.TYPE_SIGNED_32 ||
                        regType == RegType.TYPE_FLOAT_16 ||
                        regType == RegType.TYPE_FLOAT_32 ||
                        regType == RegType.TYPE_FLOAT
                    ) {
                        offsetSum = offset
                        Timber.tag("Test")
                            .d(getTitle() + "：" + getAddress() + ":" + value + ":偏移量:" + offset)
                    }
                }
                // 单精度浮点类型特殊处理
                return if (RegType.TYPE_FLOAT == regType) {
                    if (offsetSum == 0.0) {
                        NumberUtil.parseDoubleScale(value, digit)
                    } else {
                        val afterOffsetValue = NumberUtil.parseDouble(value) + offsetSum
                        NumberUtil.parseDoubleScale(afterOffsetValue.toString(), digit)
                    }
                } else {
                    // BigDecimal(ratio) uses the exact binary value of the double, so 123 × 0.1 is
                    // slightly above 12.3. Rounding half-up to digit places brings it back to
                    // "12.3".
                    val realValue = BigDecimal(value.toLong()).multiply(BigDecimal(ratio))
                    val result = realValue.setScale(digit, BigDecimal.ROUND_HALF_UP).toPlainString()
                    if (offsetSum != 0.0) {
                        val afterOffsetValue = NumberUtil.parseDouble(result) + offsetSum
                        NumberUtil.parseDoubleScale(afterOffsetValue.toString(), digit)
                    } else result
                }
            }
        } catch (ignored: Exception) {
        }
        return value
    }

    override fun getRegType(): Int {
        return regType
    }

    override fun getRatio(): Double {
        return ratio
    }

    override fun getRegParam(): String? {
        return regParam
    }

    /**
     * Higher userType values open the point to more roles. Value 3 is visible to all three roles,
     * 2 to manufacturer and engineer, 1 to manufacturer only, and 0 to none.
     */
    override fun hasRolePermission(): Boolean {
        return when (RoleUtil.role) {
            Role.MANUFACTURERROLE -> userType >= 1
            Role.ENGINEERROLE -> userType >= 2
            Role.USERROLE -> userType >= 3
        }
    }

    override fun toString(): String {
        return "地址：$addr;标题： ${getTitle()};值：$value"
    }

}
