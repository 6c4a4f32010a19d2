/*
 * Reply handler for one DCDC cache reset write, carrying the retry count and the shared DCACUtil
 * into the result listener it creates.
 */
package com.zallavia.local.ui.deviceaddress.util

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.util.analysis.bean.AnalysisAddress

/**
 * 重置 DCDC 缓存写入的应答：解析后交给 ClearDcdcCacheResultListener，通讯失败提示通讯异常
 */
class ClearDcdcCacheCallback(
    private val errorCount: Int,
    private val util: DCACUtil,
    private val cmd: String
) : SimpleCallback<String> {

    override fun onSuccess(t: String?) {
        AnalysisAddress(cmd, t, ClearDcdcCacheResultListener(errorCount, util)).startAnalysis()
    }

    override fun onFail(error: String?, e: Exception?) {
        // A failed request reports through util.listener.saveBatteryInfo with false and the error
        // text, not through the result listener, so errorCount plays no part on this path.
        util.listener.saveBatteryInfo(false, StringUtils.getString(R.string.通信异常))
    }
}
