/*
 * Builds one telemetry point either from an XML element's attributes or through initInfo, and
 * turns the register description into display state: list options parsed from userDefined1, a unit
 * taken from the remark's parentheses, a translated title and translation flags. setValue turns
 * each raw reading into display text by hex formatting, by ratio and offset scaling in
 * mulutiRatioValue, or by lookup in listItem, and keeps the raw reading in originalValue.
 * needUpdate compares the display value with the one it saw on its previous call, so a caller
 * polls it after setValue to learn whether the display changed. hasRolePermission compares
 * userType with the current role.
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
import java.math.BigDecimal
import java.util.Locale

class YCPointBean(attributes: Attributes?) : PointBean {
    /**
     * Stays -1 only during construction; a missing or -1 sort attribute is turned into 999999,
     * while initInfo stores its argument as given.
     */
    private var sort = -1
    /**
     * Maps option code to display text in insertion order; it is filled only by the constructor
     * and read by setValue when showType is list and ratio is 1.
     */
    var listItem = LinkedHashMap<String, String>()
    var showType = PointUIType.UI_TYPE_NORMAL
    private var unitValue: String? = ""
    private var value: String? = null
    /**
     * Display value recorded by the last needUpdate call that reported a change.
     */
    private var lastValue: String? = null
    private var funcode: String? = null
    var addr = 0.0
    private var regParam: String? = null
    var property: String? = null
    private var remark: String? = null
    var extraTitle: String? = null

    /**
     * Raw argument of the last setValue, before any scaling, hex formatting or list lookup.
     */
    var originalValue: String? = null
    var selfEnd = false
    /**
     * Whether the title counts as translated; only the constructor sets it.
     */
    var translate = false

    var userDefined1: String? = null
    var userDefined2: String? = null
    var defaultVal: String? = null
    var group: String? = null
    private var regType = 0
    private var ratio = 0.0
    var offset = 0.0
    var unit: String? = null
    var userType = 0

    init {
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
            userDefined1 = userDefined1?.replace("；", ";")
            userDefined2 = userDefined2?.replace("；", ";")
            regType = NumberUtil.parseInt(attributes.getValue("regType"))
            ratio = NumberUtil.parseDouble(attributes.getValue("ratio"))
            offset = NumberUtil.parseDouble(attributes.getValue("offset"))
            // A missing or empty sort attribute leaves -1 in place, and two lines down that
            // becomes 999999.
            if (!TextUtils.isEmpty(attributes.getValue("sort"))) sort = NumberUtil.parseInt(attributes.getValue("sort"))
            userType = NumberUtil.parseInt(attributes.getValue("userType"))
            if (sort == -1) sort = 999999
            // Any '=' in the XML userDefined1 makes this an enumerated point, e.g. "0=Off;1=On";
            // this is decided before the special addresses below can replace userDefined1.
            if (userDefined1 != null && userDefined1!!.contains("=")) {
                showType = PointUIType.UI_TYPE_LIST
            }

            // 寄存器参数为两段时，地址加上第一段 / 100
            if (regParam != null) {
                // For status registers the first part of a two-part regParam is added as
                // hundredths: regParam "3,1" on address 100 gives addr 100.03, while getAddress
                // still returns 100.
                if (regParam!!.contains(",") && regType == RegType.TYPE_STATUS) {
                    val params = regParam!!.split(",")
                    if (params.size == 2) {
                        addr += NumberUtil.parseInt(params[0]) / 100.0
                    }
                }
            }

            // 特殊寄存器地址：设备型号、设备串号
            if (4800 == addr.toInt() || ("设备型号" == remark)) {
                // This replaces the XML userDefined1 before list parsing and translation run, so
                // those steps see the marker instead.
                userDefined1 = PointUIType.YC_DEVICE_MODEL
            }

            if (4825 == addr.toInt() || ("设备串号" == remark)) {
                userDefined1 = PointUIType.YC_DEVICE_SN
            }

            // The unit is the text after the first '(' up to the final character, e.g. remark
            // "电压(V)" gives "V"; a '(' at index 0 yields no unit.
            if (remark != null && remark!!.contains("(")) {
                val begin = remark!!.indexOf("(")
                if (begin > 0) unitValue =
                    remark!!.substring(begin + 1, remark!!.length - 1)
            }
            // Set false here decides below that translate ends false outside Chinese locale.
            var isHasTranslationKey = true
            if (userDefined1 != null && userDefined1!!.isNotEmpty()) {
                // 列表类型
                if (userDefined1!!.contains("=")) {
                    // 判断数据库是否有自定义的翻译KEY
                    var listText = userDefined1!!
                    // If the database holds a key for the whole list text, the translated list is
                    // used and its option texts are stored as they are.
                    if (TranslationUtil.hasTranslationkeyFromDb(userDefined1!!)) {
                        listText = TranslationUtil.getTranslationkey(userDefined1 ?: "")
                        isHasTranslationKey = true
                    } else {
                        isHasTranslationKey = false
                    }

                    var hasTranslate = true
                    // 列表格式（例：1=1;2=2;3=3）
                    for (s in listText.split(";")) {
                        // Parts that don't split into exactly two by '=' are skipped; keys are
                        // trimmed and values are not, and a repeated key keeps its last value.
                        val st = s.split("=")
                        if (st.size == 2) {
                            if (isHasTranslationKey) {
                                listItem[st[0].trim()] = st[1]
                            } else {
                                listItem[st[0].trim()] = TranslationUtil.getTranslationkey(st[1])
                                val translate = TranslationUtil.getTranslationkey(st[1])
                                // Outside Chinese locale an option whose text comes back unchanged
                                // from the lookup shows its code instead, e.g. "2=abc" displays
                                // "2", and the whole point is marked untranslated.
                                if (translate == st[1] && !LanUtils.isChina()) {
                                    listItem[st[0].trim()] = st[0].trim()
                                    hasTranslate = false
                                    isHasTranslationKey = hasTranslate
                                } else {
                                    listItem[st[0].trim()] =
                                        translate
                                }
                            }
                        }
                    }
                    // The list ends up counted as translated when it had a database key, or when
                    // every option's lookup changed its text.
                    isHasTranslationKey = hasTranslate
                }
            }

            //获取翻译KEY
            val remarkKey = TranslationUtil.getTranslationkey(remark ?: "")
            // In Chinese locale the title always counts as translated; elsewhere it counts when
            // the lookup changed the remark or the database has a key for it.
            if (LanUtils.isChina()) {
                translate = true
            } else {
                // 检查是否翻译了
                translate = remarkKey != attributes.getValue("remark")
                if (TranslationUtil.hasTranslationkeyFromDb(remark ?: "")) {
                    translate = true
                }
            }
            // 没有翻译KEY就用中文显示
            if (!isHasTranslationKey && !LanUtils.isChina()) {
                translate = false
            }
            // The title and both userDefined fields are replaced by their lookups even when
            // translate ended false.
            remark = remarkKey
            userDefined1 = TranslationUtil.getTranslationkey(userDefined1 ?: "")
            userDefined2 = TranslationUtil.getTranslationkey(userDefined2 ?: "")
        }
    }

    /**
     * 初始化点位信息
     */
    fun initInfo(
        funcode: String?,
        addr: Double,
        regType: Int,
        regParam: String?,
        ratio: Double,
        offset: Double,
        property: String?,
        remark: String?,
        unit: String?,
        userDefined1: String?,
        userDefined2: String?,
        sort: Int,
        defaultVal: String?,
        userType: Int,
        group: String? = null
    ) {

        // Runs the same derivation as the constructor but skips list parsing and the translate
        // flags, so listItem, showType and translate keep whatever they already held.
        this.funcode = funcode
        this.addr = addr
        this.regParam = regParam
        this.property = property
        this.remark = remark
        this.userDefined1 = userDefined1
        this.userDefined2 = userDefined2
        this.defaultVal = defaultVal
        this.group = group
        this.unit = unit
        this.regType = regType
        this.ratio = ratio
        this.offset = offset
        this.sort = sort
        this.userType = userType
        if (regParam != null) {
            if (regParam.contains(",") && regType == RegType.TYPE_STATUS) {
                val params = regParam.split(",")
                if (params.size == 2) {
                    // Only this.addr gets the fraction; the checks below read the parameter addr,
                    // whose integer part is the same.
                    this.addr += NumberUtil.parseInt(params[0]) / 100.0
                }
            }
        }

        // 特殊寄存器地址：设备型号、设备串号
        if (4800 == addr.toInt() || "设备型号" == remark) {
            this.userDefined1 = PointUIType.YC_DEVICE_MODEL
        }
        if (4825 == addr.toInt() || "设备串号" == remark) {
            this.userDefined1 = PointUIType.YC_DEVICE_SN
        }
        if (remark != null && remark.contains("(")) {
            val begin = remark.indexOf("(")
            if (begin > 0) unitValue =
                remark.substring(begin + 1, remark.length - 1)
        }
        //获取翻译KEY
        this.remark = TranslationUtil.getTranslationkey(remark ?: "")
        // Looks up this.userDefined1 so a device marker set just above also goes through
        // translation; userDefined2 is looked up from the parameter.
        this.userDefined1 = TranslationUtil.getTranslationkey(this.userDefined1 ?: "")
        this.userDefined2 = TranslationUtil.getTranslationkey(userDefined2 ?: "")
    }

    /**
     * Returns the first part of a two-part regParam for status and string registers, e.g. "8,2"
     * gives 8; every other case, including a one-part regParam, gives 0.
     */
    fun getRegParamLength(): Int {
        if (regParam != null) {
            if (regParam!!.contains(",")) {
                if (regType == RegType.TYPE_STATUS || regType == RegType.TYPE_STRING) {
                    val split = regParam!!.split(",")
                    if (split.size == 2) {
                        return NumberUtil.parseInt(split[0])
                    }
                }
            }
        }
        return 0
    }

    /**
     * Replaces the translated title; translate is not changed.
     */
    fun setTitle(title: String) {
        remark = title
    }

    override fun getOriginalValue(): Any? = originalValue

    override fun getTitle(): String? {
        return remark
    }

    override fun getValue(): String? {
        return value
    }

    override fun setValue(value: String?) {
        if (ratio == 1.0 && PointUIType.YC_HEX == userDefined1) {
            // The raw value is shown as uppercase hex padded to four digits, e.g. 255 becomes
            // "0x00FF".
            // A negative reading of a signed point shows as two's complement of the register width.
            val mask = when (regType) { RegType.TYPE_SIGNED_8 -> 0xFFL; RegType.TYPE_SIGNED_16 -> 0xFFFFL; RegType.TYPE_SIGNED_32 -> 0xFFFFFFFFL; else -> -1L }
            // For types outside the three signed widths the mask -1 keeps all 64 bits, so a
            // reading of -1 becomes "0xFFFFFFFFFFFFFFFF", with no padding because it is already
            // longer than four digits.
            this.value = "0x" + hexResult(value?.toLong()?.let { if (it < 0) java.lang.Long.toHexString(it and mask) else it.toString(16) })
        } else {
            // String registers keep the text as it is; every other type goes through ratio and
            // offset scaling.
            if (getRegType() == RegType.TYPE_STRING) {
                this.value = value
            } else {
                this.value = mulutiRatioValue(value)
            }
        }
        // Records the raw argument even when the display value later comes from a list option.
        originalValue = value
        // 判断原值相同 + 该类型需要转换
        if (ratio == 1.0 && showType == PointUIType.UI_TYPE_LIST) {
            // Replaces the hex or scaled value set above on a match; keys and the trimmed reading
            // are compared as parsed integers, and the first match in listItem order wins.
            val iterator: Iterator<Map.Entry<String, String>> = listItem.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (NumberUtil.parseInt(entry.key) == NumberUtil.parseInt(value?.trim())) {
                    this.value = entry.value
                    return
                }
            }
            // 找不到相对应的，这种只能显示原值
            this.value = value
        }
    }

    override fun getSort(): Int {
        return sort
    }

    /**
     * Multiplies an integer reading by ratio, rounds half-up to a precision chosen from the ratio,
     * then adds offset; e.g. ratio 0.1 and reading "1234" give "123.4".
     */
    fun mulutiRatioValue(value: String?): String? {
        try {
            if (value == null || value.isEmpty()) return value
            val precision: Int
            // Only these exact decimal ratios map to 0 through 6 places; any other ratio, e.g.
            // 0.5, rounds to 2.
            precision = if (ratio == 1.0) {
                0
            } else if (ratio == 0.1) {
                1
            } else if (ratio == 0.01) {
                2
            } else if (ratio == 0.001) {
                3
            } else if (ratio == 0.0001) {
                4
            } else if (ratio == 0.00001) {
                5
            } else if (ratio == 0.000001) {
                6
            } else {
                2
            }
            var offsetVal = 0.0
            if (offset != 0.0) {
                // Offset applies only to these numeric register types; for any other type it is
                // ignored.
                if (regType == RegType.TYPE_UNSIGN_8 || regType == RegType.TYPE_SIGNED_8 || regType == RegType.TYPE_UNSIGN_16 || regType == RegType.TYPE_SIGNED_16 || regType == RegType.TYPE_UNSIGN_32 || regType == RegType.TYPE_SIGNED_32 || regType == RegType.TYPE_FLOAT_16 || regType == RegType.TYPE_FLOAT_32 || regType == RegType.TYPE_FLOAT
                ) {
                    Timber.tag("Test")
                        .d(getTitle() + "：" + getAddress() + ":" + value + ":偏移量:" + offset)
                    offsetVal = offset
                }
            }
            // float 类型直接按精度格式化
            if (RegType.TYPE_FLOAT == getRegType()) {
                // Float registers skip the ratio entirely: only precision and offset are applied.
                return if (offsetVal == 0.0) {
                    NumberUtil.parseDoubleScale(value, precision)
                } else {
                    NumberUtil.parseDoubleScale(
                        (NumberUtil.parseDouble(value) + offsetVal).toString(),
                        precision
                    )
                }
            }
            // toLong throws on a decimal or non-numeric string; the catch then falls through and
            // returns the reading unchanged.
            val myNumber = BigDecimal(
                value.toLong()
            ).multiply(BigDecimal(ratio))
            val plainString = myNumber.setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString()
            return if (offsetVal != 0.0) {
                NumberUtil.parseDoubleScale(
                    (NumberUtil.parseDouble(plainString) + offsetVal).toString(),
                    precision
                )
            } else {
                plainString
            }
        } catch (e: Exception) {
        }
        return value
    }

    /**
     * Left-pads to four digits; longer strings and null pass through unchanged.
     */
    private fun hexResult(value: String?): String? {
        var s = value?.uppercase(Locale.ROOT)
        when (s?.length) {
            1 -> s = "000$s"
            2 -> s = "00$s"
            3 -> s = "0$s"
        }
        return s
    }

    override fun getFunCode(): Int {
        // A null funcode gives 0; non-numeric text makes toInt throw.
        return funcode?.toInt() ?: 0
    }

    override fun getAddress(): Int {
        // Integer part only; the fraction added from regParam stays visible through
        // getRealAddress.
        return addr.toInt()
    }

    override fun getRealAddress(): Double {
        return addr
    }

    override fun getRegType(): Int {
        return regType
    }

    override fun getType(): PointType {
        return PointType.YC
    }

    override fun getRegParam(): String? {
        return regParam
    }

    override fun getUIType(): Int {
        return PointUIType.UI_TYPE_NORMAL
    }

    /**
     * Returns true once per change of the display value, so a second call with no setValue in
     * between returns false.
     */
    override fun needUpdate(): Boolean {
        val needUpdate = lastValue != value
        if (needUpdate) {
            lastValue = value
        }
        return needUpdate
    }

    override fun getUnitValue(): String? {
        return unitValue
    }

    override fun getRatio(): Double {
        return ratio
    }

    /**
     * 是否有该遥测点的权限
     */
    override fun hasRolePermission(): Boolean {
        // Higher userType reaches more roles: 3 is visible to all three roles, 1 only to the
        // manufacturer role, 0 to none.
        val role = RoleUtil.role
        return when (role) {
            Role.MANUFACTURERROLE -> userType >= 1
            Role.ENGINEERROLE -> userType >= 2
            Role.USERROLE -> userType >= 3
        }
    }

    override fun toString(): String {
        return "地址：" + addr + ";标题： " + getTitle() + ";值：" + getValue()
    }
}
