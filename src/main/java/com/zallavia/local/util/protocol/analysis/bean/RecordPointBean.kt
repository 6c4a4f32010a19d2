/*
 * Builds one record point from SAX XML attributes and translates its texts for the current
 * language. When userDefined1 holds key=label pairs joined by ";", they become the ordered
 * selections map. If attributes is null, every field keeps its default.
 */
package com.zallavia.local.util.protocol.analysis.bean

import com.hjq.base.util.NumberUtil
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.main.util.LanUtils
import org.xml.sax.Attributes

/**
 * 功能介绍： 记录点位bean
 */
class RecordPointBean(attributes: Attributes?) {
    /**
     * 描述
     */
    var remark: String? = null

    /**
     * 下拉选框，枚举值
     */
    var selections: LinkedHashMap<String, String> = LinkedHashMap()

    /**
     * 单位
     */
    var unit: String? = null

    /**
     * userDefined1
     */
    var userDefined1: String? = null

    /**
     * userDefined2
     */
    var userDefined2: String? = null

    /**
     * 地址code
     */
    var code = 0

    /**
     * 区类型
     */
    var regType = 0

    /**
     * ratio
     */
    var ratio = 0.0

    /**
     * 是否支持国际语言
     */
    private var translate = false
    init {
        attributes?.apply {
            remark = getValue("remark")
            unit = getValue("unit")
            userDefined1 = getValue("userDefined1")
            userDefined2 = getValue("userDefined2")
            code = NumberUtil.parseInt(getValue("code"))
            regType = NumberUtil.parseInt(getValue("regType"))
            ratio = NumberUtil.parseDouble(getValue("ratio"))
            // str1 stays empty unless userDefined1 contains "=", so no selections are built
            // otherwise.
            var str1 = ""
            //处理userDefined
            if (!userDefined1.isNullOrEmpty() && userDefined1?.contains("=") == true) {
                str1 = userDefined1 ?: ""
                // If the whole string has its own translation entry, it is translated once and its
                // labels are used as they are. Otherwise each label is translated on its own
                // below.
                val supportMultiKey = TranslationUtil.hasTranslationkeyFromDb(userDefined1 ?: "")
                if (supportMultiKey) {
                    str1 = TranslationUtil.getTranslationkey(userDefined1 ?: "")
                }
                // For example, "0=Off;1=On" gives the keys "0" and "1". A part such as "2" or
                // "a=b=c" does not split into exactly two pieces and is skipped. Keys are trimmed
                // but labels are not, and a repeated key keeps the later label.
                val enums = str1.split(";")
                for (str in enums) {
                    val keyValue = str.split("=")
                    if (keyValue.size == 2) {
                        if (supportMultiKey) {
                            selections[keyValue[0].trim()] = keyValue[1]
                        } else {
                            selections[keyValue[0].trim()] = TranslationUtil.getTranslationkey(keyValue[1])
                            val translationkey = TranslationUtil.getTranslationkey(keyValue[1])
                            // Outside the Chinese locale, a label whose lookup comes back
                            // unchanged shows its key instead, so an untranslated "1=On" displays
                            // "1".
                            if (translationkey == keyValue[1] && (!LanUtils.isChina())) {
                                selections[keyValue[0].trim()] = keyValue[0].trim()
                            } else {
                                selections[keyValue[0].trim()] = translationkey
                            }
                        }
                    }
                }
            }
            // This lookup runs before remark is overwritten below.
            val translationkey = TranslationUtil.getTranslationkey(remark ?: "")
            if (LanUtils.isChina()) {
                translate = true
            } else {
                // Outside China, remark counts as translatable if the lookup changed it or if the
                // database has a key for it.
                translate = translationkey != getValue("remark")
                if (TranslationUtil.hasTranslationkeyFromDb(remark ?: "")) {
                    translate = true
                }
            }
            if (translate) {
                remark = translationkey
            } else {
                // A remark that cannot be translated is replaced by the numeric code, so code
                // 40001 shows "40001".
                remark = code.toString()
            }
            // This runs after selections is built, so selections is based on the untranslated
            // userDefined1. A null value is passed in as an empty string.
            userDefined1 = TranslationUtil.getTranslationkey(userDefined1 ?: "")
            userDefined2 = TranslationUtil.getTranslationkey(userDefined2 ?: "")
        }
    }
}
