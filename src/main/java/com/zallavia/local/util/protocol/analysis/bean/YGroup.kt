/*
 * Reads one telemetry group from XML attributes and chooses its display name through translation.
 * A name that the lookup changes is shown translated. An unchanged name is shown as it is in
 * Chinese locale; elsewhere it is shown only when the database holds a key for it, and otherwise
 * the group key replaces it.
 */
package com.zallavia.local.util.protocol.analysis.bean

import com.hjq.base.util.NumberUtil
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.main.util.LanUtils
import org.xml.sax.Attributes

/**
 * 遥测组
 */
class YGroup(attributes: Attributes?) {
    var key: String? = null
    var name: String? = null
    var sort: Int = 0
    var translate: Boolean = false

    init {
        if (attributes != null) {
            key = attributes.getValue("key")
            name = attributes.getValue("name")
            sort = NumberUtil.parseInt(attributes.getValue("sort"))
            // A sort parsed as 0 becomes 999.
            if (sort == 0){
                sort = 999;
            }
            val translationkey = TranslationUtil.getTranslationkey(name ?: "")
            // Comparing the lookup with the raw attribute tells whether any translation was found.
            if (translationkey == attributes.getValue("name")){
                // 默认中文
                if (LanUtils.isChina()){
                    translate = true
                    name = translationkey
                }else {
                    // 是否有翻译
                    translate = TranslationUtil.hasTranslationkeyFromDb(name ?: "");
                    if (translate){
                        name = translationkey
                    }else{
                        // 没有翻译则显示key
                        name = key
                    }
                }
            }else{
                translate = true
                name = translationkey
            }


        }
    }
}
