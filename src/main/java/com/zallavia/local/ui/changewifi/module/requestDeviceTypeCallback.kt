/*
 * Each attempt builds a new callback through vm.requestDeviceType carrying errorCount + 1, so the
 * count travels with the request rather than living in the VM. A transport failure and an empty
 * parsed type take the same retry path.
 */
package com.zallavia.local.ui.changewifi.module

import android.text.TextUtils
import com.hjq.base.util.NumberUtil
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean.LocalDeviceItem
import com.zallavia.local.ui.devicelist.listener.DeviceTypeListener
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.AnalysisDeviceType

/**
 * 设备类型（寄存器 4850 起 3 个）的应答：解析出类型交给 listener；读不到时重试，最多 4 次后报失败
 */
class requestDeviceTypeCallback(
    private val instruction: String,
    private val item: LocalDeviceItem,
    private val listener: DeviceTypeListener,
    private val errorCount: Int,
    private val vm: DeviceListVm,
) : SimpleCallback<String> {

    override fun onStart() {}

    override fun onfinish() {}

    override fun onSuccess(t: String?) {
        // The parser's last flag is true when the item's comm_type parses to 1.
        AnalysisDeviceType(instruction, t, object : AnalysisListener {
            override fun getResult(result: AnalysisResultBean?) {
                // A result that is not a String counts as empty and leads to a retry.
                val type = result?.data as? String
                if (!TextUtils.isEmpty(type)) {
                    listener.onDeviceSuccess(type!!)
                } else {
                    retry(result?.failTip, null)
                }
            }
        }, NumberUtil.parseInt(item.comm_type) == 1).startAnalysis()
    }

    override fun onFail(error: String?, e: Exception?) {
        retry(error, e)
    }

    private fun retry(error: String?, e: Exception?) {
        // With errorCount n, a retry happens while n < 3. A first call with 0 gives requests at 0,
        // 1, 2 and 3, then onFail with the last error.
        if (errorCount < MAX_RETRY) {
            vm.requestDeviceType(item, listener, errorCount + 1)
        } else {
            // For an empty type, the error is the parser's failTip and the exception is null.
            listener.onFail(error, e)
        }
    }

    companion object {
        private const val MAX_RETRY = 3
    }
}
