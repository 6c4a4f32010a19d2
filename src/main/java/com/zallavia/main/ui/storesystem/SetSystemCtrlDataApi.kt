/*
 * Returns the system-control path through getApi and holds a list of setting entries in set_param,
 * null until set.
 */
package com.zallavia.main.ui.storesystem

import com.zallavia.local.util.ILoggerHeaderRequestApi
import java.util.ArrayList

class SetSystemCtrlDataApi : ILoggerHeaderRequestApi() {
    override fun getApi(): String {
        return "/app/setSystemCtrlData"
    }

    var set_param: ArrayList<StoreSystemSystemSettingSetParamBean>? = null

}
