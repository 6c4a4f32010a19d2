/*
 * Returns the short-setting path through getApi and holds the list of setting entries to apply,
 * null until set.
 */
package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi
import java.util.ArrayList

class ShortSettingApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/shortSetting"
    }

    var settings_list: ArrayList<StoreSystemShortSettingBean.StoreSystemShortSettingData>? =
        null
}
