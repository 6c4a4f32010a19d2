/*
 * Fetches electricity history from the device in two steps, each sent through HttpThroughUtil.
 * First a write command selects the period: an optional electricity index, the year and, for
 * months, the month. After the write is acknowledged, a 3000 ms UI-thread delay passes before a
 * read command fetches the matching history block. The reply is handed to a month or year analysis
 * class, and its parsed data goes to the shared `listener`. A null date, a missing protocol point
 * or a failed request instead delivers null to that same listener. For months the write
 * acknowledgement is handled by RequestMonthInfoCallback; for years it is handled by an inline
 * callback that calls the private year query.
 */
package com.zallavia.local.ui.electricinfo.util

import android.text.TextUtils
import com.blankj.utilcode.util.ThreadUtils
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.electricinfo.bean.DateBean
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.AnalysisResultBean
import com.zallavia.local.util.analysis.bean.AnalysisElectricMonthType
import com.zallavia.local.util.analysis.bean.AnalysisElectricYearType
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import timber.log.Timber
import java.lang.ref.WeakReference

object ElectricInfoUtil {

    /**
     * Single output for both the month and year flows; null means failure or a missing point,
     * otherwise the value is the parsed analysis data.
     */
    val listener: ElectricInfoListener = ElectricInfoUtilListener()

    /**
     * 请求此月信息
     */
    fun requestMonthInfo(dateBean: DateBean?) {
        if (dateBean == null) {
            listener.electricData(null)
            return
        }
        val protocolHistoryPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_MONTH_SET)
        if (protocolHistoryPoint == null) {
            listener.electricData(null)
            return
        }
        // Register payload is [year, month], or [index, year, month] when an electricity index is
        // present. For example, year "2024" and month "5" give [2024, 5]. Each field must be a
        // numeric string, because toInt throws otherwise.
        var data = intArrayOf(dateBean.year.toInt(), dateBean.month.toInt())
        if (!TextUtils.isEmpty(dateBean.currentElectricityIndex)) {
            data = intArrayOf(dateBean.currentElectricityIndex.toInt(), dateBean.year.toInt(), dateBean.month.toInt())
        }
        // The write covers addr through addr + regCount - 1 inclusive, so addr 100 with regCount 3
        // targets 100..102.
        val cmd = Instruct.newWriteCmd(DeviceUtil.getAddress(), protocolHistoryPoint.addr, protocolHistoryPoint.addr + protocolHistoryPoint.regCount - 1, data)
        Timber.tag("Electric_Data").d(":电量类型:${dateBean.currentElectricityIndex}:${dateBean.year}-${dateBean.month}写月;数据:$cmd")
        // This success carries no data; the callback only schedules requestQueryMonthInfo.
        HttpThroughUtil.requestData(cmd, callback = RequestMonthInfoCallback(dateBean, this))
    }

    /**
     * The util is held weakly, so a success that arrives after it is gone is dropped. The reply is
     * parsed into an ElectricInfoBean (year, month, the day values).
     */
    internal class RequestQueryMonthInfoCallback(point: BlockPointBean, util: ElectricInfoUtil?) : SimpleCallback<String?> {
        private var util: WeakReference<ElectricInfoUtil?>? = null
        private val point: BlockPointBean
        override fun onSuccess(result: String?) {
            val util = util?.get() ?: return
            // The analysis gets the query point and the raw reply, and forwards its result's data,
            // or null, to the listener.
            AnalysisElectricMonthType(point, null, result, object : AnalysisListener {
                override fun getResult(result: AnalysisResultBean?) = util.listener.electricData(result?.data)
            }).startAnalysis()
        }

        override fun onFail(errCode: String?, errMsg: Exception?) {
            Timber.tag("Electric_Data").d("请求月;地址:异常：$errCode")
            util!!.get()!!.listener.electricData(null) //错误
        }

        override fun onStart() {}
        override fun onfinish() {}
        init {
            this.util = WeakReference(util)
            this.point = point
        }
    }

    /**
     * Usually reached 3000 ms after a month write succeeds; it reads regCount registers from addr
     * using the point's own function code.
     */
    fun requestQueryMonthInfo() {
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_MONTH_QUERY)
        if (point == null) {
            listener.electricData(null)
            return
        }
        val cmd = Instruct.newReadCmd(DeviceUtil.getAddress(), point.funcode, point.addr, point.regCount)
        Timber.tag("Electric_Data").d("请求月;请求数据:$cmd")
        HttpThroughUtil.requestData(cmd, callback = RequestQueryMonthInfoCallback(point, this))
    }

    /**
     * 请求此年信息
     */
    fun requestYearInfo(dateBean: DateBean?) {
        if (dateBean == null) {
            listener.electricData(null)
            return
        }
        val protocolHistoryPoint = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_YEAR_SET)
        if (protocolHistoryPoint == null) {
            listener.electricData(null)
            return
        }
        var cmd: String
        // With an index the payload [index, year] spans the point's full register range; without
        // one, only the year goes to addr through the single-value overload.
        if (!TextUtils.isEmpty(dateBean.currentElectricityIndex)) {
            cmd = Instruct.newWriteCmd(DeviceUtil.getAddress(),
                protocolHistoryPoint.addr,
                protocolHistoryPoint.addr + protocolHistoryPoint.regCount - 1,
                intArrayOf(dateBean.currentElectricityIndex.toInt(), dateBean.year.toInt())
            )
        } else {
            cmd = Instruct.newWriteCmd(DeviceUtil.getAddress(), protocolHistoryPoint.addr, dateBean.year.toInt())
        }
        Timber.tag("Electric_Data").d(":电量类型:${dateBean.currentElectricityIndex}:${dateBean.year}-${dateBean.month}写年;数据:$cmd")
        HttpThroughUtil.requestData(cmd, callback = object : SimpleCallback<String?> {
            override fun onSuccess(result: String?) {
                // Waits 3000 ms on the UI thread after the write is acknowledged, then reads the
                // year block back.
                ThreadUtils.runOnUiThreadDelayed({ requestQueryYearInfo() }, 3000L)
            }
            override fun onFail(errCode: String?, errMsg: Exception?) {
                Timber.tag("Electric_Data").d("写年;地址:异常：$errCode")
                listener.electricData(null)
            }

            override fun onStart() {

            }

            override fun onfinish() {

            }

        })
    }

    /**
     * Private: reached only from the year write's success path, so a year read always follows a
     * year write.
     */
    private fun requestQueryYearInfo() {
        val point = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_YEAR_QUERY)
        if (point == null) {
            listener.electricData(null)
            return
        }
        val cmd = Instruct.newReadCmd(DeviceUtil.getAddress(), point.funcode, point.addr, point.regCount)
        HttpThroughUtil.requestData(cmd, callback = RequestQueryYearInfoCallback(point, this))
    }

    /**
     * As the month query: the reply is parsed into an ElectricInfoBean (year, month values).
     */
    internal class RequestQueryYearInfoCallback(point: BlockPointBean, util: ElectricInfoUtil?) : SimpleCallback<String?> {
        private var util: WeakReference<ElectricInfoUtil?>? = null
        private val point: BlockPointBean
        override fun onSuccess(result: String?) {
            val util = util?.get() ?: return
            // Same flow as the month query, but parsed by the year analysis class.
            AnalysisElectricYearType(point, null, result, object : AnalysisListener {
                override fun getResult(result: AnalysisResultBean?) = util.listener.electricData(result?.data)
            }).startAnalysis()
        }

        override fun onFail(errCode: String?, errMsg: Exception?) {
            Timber.tag("Electric_Data").d("写年;地址:异常：$errCode")
            util!!.get()!!.listener.electricData(null) //错误
        }

        override fun onStart() {}
        override fun onfinish() {}
        init {
            this.util = WeakReference(util)
            this.point = point
        }
    }
}
