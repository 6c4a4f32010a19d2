/*
 * Handles the reply to the month write command. On success it logs the payload and, after 3000 ms
 * on the UI thread, starts the month read through the util. On failure it reports null to the
 * util's listener. Unlike the query callbacks, it holds the util strongly.
 */
package com.zallavia.local.ui.electricinfo.util

import com.blankj.utilcode.util.ThreadUtils
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.electricinfo.bean.DateBean
import timber.log.Timber

internal class RequestMonthInfoCallback(private val dateBean: DateBean, private val util: ElectricInfoUtil) :
    SimpleCallback<String?> {
    override fun onSuccess(result: String?) {
        Timber.tag("Electric_Data").d(":电量类型:" + dateBean.currentElectricityIndex + ":"
                + dateBean.year + "-" + dateBean.month + "写月;收到数据:" + result)
        // The reply content itself is only logged; data comes from the later query.
        ThreadUtils.runOnUiThreadDelayed({ util.requestQueryMonthInfo() }, 3000L)
    }

    override fun onFail(errCode: String?, errMsg: Exception?) {
        Timber.tag("Electric_Data").d("写月;地址:异常：$errCode")
        util.listener.electricData(null) //错误
    }

    override fun onStart() {

    }

    override fun onfinish() {

    }
}
