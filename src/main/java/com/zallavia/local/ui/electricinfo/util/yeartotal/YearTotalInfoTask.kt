/*
 * Collects per-year electricity totals from a device over HTTP passthrough and hands a year-sorted
 * list to a YearTotalElectricListener. excuse() works out a round count from the query point's
 * register count and picks the single-round or multi-round path. Each round writes a start year
 * and a length of 10 to the set point's registers, waits 3000 ms on the UI thread, then reads the
 * query point and parses the reply with AnalysisElectricYearTotalType. A reply is accepted only
 * when its start year and length match the request. In the multi-round path, accepted rounds
 * accumulate in yearTotalInfoBean, with indexRound advancing after each one, and leading zero
 * years are dropped before delivery.
 */
package com.zallavia.local.ui.electricinfo.util.yeartotal

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.TimeUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.electricinfo.bean.YearTotalInfoBean
import com.zallavia.local.ui.electricinfo.bean.YearTotalItemBean
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.AnalysisListener
import com.zallavia.local.util.analysis.bean.AnalysisElectricYearTotalType
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.analysis.AnalysisResultBean
import timber.log.Timber

/**
 * Every outcome is reported only through listener, so with a null listener the requests still run
 * but nothing is reported.
 */
class YearTotalInfoTask(val listener: YearTotalElectricListener? = null) {

    private val TAG = "YearTotalInfo"

    /**
     * Upper bound on the number of items dealSuccessInfo passes on. It stays 25 on the multi-round
     * path and is replaced by (regCount - 2) / 2 of the query point when the single-round path
     * runs.
     */
    private var totalLength = 25

    /**
     * Set once excuse starts; while it is true, further excuse calls only log and return.
     */
    private var isStartTask = false

    /**
     * Accumulator for the multi-round path: the first accepted round's bean becomes this object,
     * and later rounds append their items to its electrics list.
     */
    private var yearTotalInfoBean: YearTotalInfoBean? = null

    /** 需要的轮次 */
    private var rounds = 3

    /** 当前轮次 */
    private var indexRound = 0

    /** 开始采集任务 */
    fun excuse() {
        if (isStartTask) {
            Timber.tag(TAG).d("任务正在进行中，不重复进行")
            return
        }
        isStartTask = true
        // Every path needs the query point, so its absence reports the mismatch failure at once.
        val queryPointBean = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_TOTAL_QUERY)
        if (queryPointBean != null) {
            // Worked values for the round count: regCount 22 gives (20 / 10) + 1 = 3, regCount 12
            // gives 2, regCount 2 gives 1, and a non-positive regCount gives 1.
            rounds = if (queryPointBean.regCount > 0) {
                ((queryPointBean.regCount - 2) / 10) + 1
            } else {
                1
            }

            // Reset so the multi-round path starts at round 0.
            indexRound = 0

            // A single round uses the fixed ten-year window ending at the current year, while more
            // rounds use the windows computed in requestMoreRoundData.
            if (rounds <= 1) {
                requestFirstRoundData()
            } else {
                requestMoreRoundData()
            }

        } else {
            listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
        }
    }

    /**
     * Called once per round and again after each accepted read. errorCount counts failed writes
     * for the current round only.
     */
    private fun requestMoreRoundData(errorCount: Int = 0) {
        // All rounds have been accepted, so the accumulated data is filtered and delivered.
        if (indexRound >= rounds) {
            dealSendSuccessInfo()
            return
        }
        val setPointBean = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_TOTAL_SET)
        val queryPointBean = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_TOTAL_QUERY)
        if (queryPointBean != null && setPointBean != null) {
            val now = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy")).toInt()
            // With current year N, round 0 starts at N-24, round 1 at N-14 and round 2 at N-4.
            // Each round spans 10 years, so three rounds cover N-24 through N+5.
            val startYear = now - 25 + indexRound * 10 + 1
            // Writes the start year and the length 10 across the set point's register range, from
            // addr to addr + regCount - 1. The following read is accepted only if it echoes these
            // two values.
            val address = Instruct.newWriteCmd(DeviceUtil.getAddress(), setPointBean.addr, setPointBean.addr + setPointBean.regCount - 1,
                intArrayOf(startYear, 10))
            Timber.tag(TAG).d("${indexRound}轮；年总类型:$startYear:10;写年总;数据:$address")
            HttpThroughUtil.requestData(address, callback = object : SimpleCallback<String> {

                override fun onSuccess(t: String?) {
                    Timber.tag(TAG).d("${indexRound}轮；年总类型:$startYear:10;收到写年总数据:$t")
                    // The read for this window is scheduled 3000 ms later on the UI thread and
                    // starts with an error count of 0.
                    ThreadUtils.runOnUiThreadDelayed({
                        requestMoreQueryTotalInfo(startYear, 10)
                    }, 3000)
                }

                override fun onfinish() {
                }

                override fun onFail(error: String?, e: Exception?) {
                    Timber.tag(TAG).d("${indexRound}轮；写年总类型:异常：$error")
                    // errorCount starts at 0 and the method gives up at 3, so a round's write is
                    // tried at most four times. Giving up delivers earlier rounds' data if any was
                    // collected and otherwise reports failure.
                    if (errorCount >= 3) {
                        if (yearTotalInfoBean?.electrics.isNullOrEmpty()) {
                            listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
                        } else {
                            dealSendSuccessInfo()
                        }
                    } else {
                        // The retry repeats the write for the same window, because indexRound has
                        // not changed.
                        requestMoreRoundData(errorCount + 1)
                    }
                }

                override fun onStart() {
                }
            })
        } else {
            listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
        }
    }

    /**
     * Sorts all accumulated items by year and drops the years before the first positive value,
     * then passes the rest to dealSuccessInfo for capping.
     */
    private fun dealSendSuccessInfo() {
        yearTotalInfoBean?.electrics?.apply {
            if (size > 1) {
                sortBy { it.year }
            }
            val electricYears = ArrayList<YearTotalItemBean>()
            // Once the first year with a value above 0.0 is seen, noZero stays true, so later zero
            // years are kept.
            var noZero = false
            val nowYear = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy")).toInt()
            forEach {
                if (NumberUtil.parseDouble(it.electric) > 0.0) {
                    noZero = true
                }
                if (noZero) {
                    electricYears.add(it)
                }
                // Keeps the current year when no earlier year was positive. Sorted values [N-2: 0,
                // N-1: 0, N: 0, N+1: 0] yield only [N], while [N-2: 0, N-1: 5, N: 0] yield [N-1,
                // N]. A positive current year is added by the branch above, and the isEmpty check
                // stops it from being added twice.
                if (it.year == nowYear && electricYears.isEmpty()) {
                    electricYears.add(it)
                }
            }
            dealSuccessInfo(electricYears)
        }
    }

    /**
     * Reads the query point for the window starting at startYear. A retry re-reads without
     * repeating the write, and errorCount counts failed or rejected reads for this window only.
     */
    private fun requestMoreQueryTotalInfo(startYear: Int, length: Int, errorCount: Int = 0) {
        val pointBean = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_TOTAL_QUERY) ?: run {
            listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
            return
        }
        val address = Instruct.newReadCmd(DeviceUtil.getAddress(), pointBean.funcode, pointBean.addr, pointBean.regCount)
        Timber.tag(TAG).d("请求年总;请求数据:$address")

        HttpThroughUtil.requestData(address, callback = object : SimpleCallback<String> {
            override fun onSuccess(t: String?) {
                Timber.tag(TAG).d("请求年总;收到数据:$t")
                // Parses the raw reply against the query point layout; the parsed result comes
                // back through getResult.
                AnalysisElectricYearTotalType(pointBean, null, t, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        if (result?.data == null) {
                            if (errorCount >= 3) {
                                if (yearTotalInfoBean?.electrics.isNullOrEmpty()) {
                                    listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
                                } else {
                                    dealSendSuccessInfo()
                                }
                            } else {
                                requestMoreQueryTotalInfo(startYear, length, errorCount + 1)
                            }
                            return
                        }
                        // Data of another type is ignored
                        val electricBean = (result?.data as? YearTotalInfoBean) ?: return
                        // Accepts only a reply that echoes the requested start year and length and
                        // holds at least one item. Any other reply is retried like a failed read.
                        if (startYear != electricBean.startYear || length != electricBean.length || electricBean.electrics.isNullOrEmpty()) {
                            if (errorCount >= 3) {
                                if (yearTotalInfoBean?.electrics.isNullOrEmpty()) {
                                    listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
                                } else {
                                    dealSendSuccessInfo()
                                }
                            } else {
                                requestMoreQueryTotalInfo(startYear, length, errorCount + 1)
                            }
                            return
                        } else {
                            electricBean.electrics?.apply {
                                if (size > 1) {
                                    sortBy { it.year }
                                }
                            }
                            // The first accepted round adopts the parsed bean as the accumulator.
                            // Later rounds overwrite electricityType, startYear and length with
                            // the latest window and append their items, and dealSendSuccessInfo
                            // sorts the merged list again.
                            if (yearTotalInfoBean == null) {
                                yearTotalInfoBean = electricBean
                            } else {
                                yearTotalInfoBean?.electricityType = electricBean.electricityType
                                yearTotalInfoBean?.startYear = startYear
                                yearTotalInfoBean?.length = length
                                electricBean.electrics?.apply {
                                    if (yearTotalInfoBean?.electrics == null) {
                                        yearTotalInfoBean?.electrics = this
                                    } else {
                                        yearTotalInfoBean?.electrics?.addAll(this)
                                    }
                                }
                            }
                            // indexRound advances only after an accepted reply, so a window whose
                            // reads keep failing is never skipped over.
                            indexRound += 1
                            requestMoreRoundData()
                        }

                    }
                }).startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(TAG).d("请求年总;地址:异常：$error")
                if (errorCount >= 3) {
                    if (yearTotalInfoBean?.electrics.isNullOrEmpty()) {
                        listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
                    } else {
                        dealSendSuccessInfo()
                    }
                } else {
                    requestMoreQueryTotalInfo(startYear, length, errorCount + 1)
                }
            }

            override fun onfinish() {
            }

            override fun onStart() {
            }

        })
    }

    /**
     * Single-round path: it requests one window, and errorCount counts failed writes of that
     * window.
     */
    private fun requestFirstRoundData(errorCount: Int = 0) {
        val setPointBean = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_TOTAL_SET)
        val queryPointBean = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_TOTAL_QUERY)
        if (setPointBean != null && queryPointBean != null) {
            // For example, regCount 22 caps the delivered list at (22 - 2) / 2 = 10 items.
            this.totalLength = (queryPointBean.regCount - 2) / 2
            val now = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy")).toInt()
            // A start of now - 9 with length 10 covers now-9 through now.
            val startYear = now - 9
            val address = Instruct.newWriteCmd(DeviceUtil.getAddress(), setPointBean.addr, setPointBean.addr + setPointBean.regCount - 1,
                intArrayOf(startYear, 10))
            Timber.tag(TAG).d("年总类型:$startYear:10;写年总;数据:$address")
            HttpThroughUtil.requestData(address, callback = object : SimpleCallback<String> {

                override fun onSuccess(t: String?) {
                    Timber.tag(TAG).d("年总类型:$startYear:10;收到写年总数据:$t")
                    ThreadUtils.runOnUiThreadDelayed({
                        requestFirstQueryTotalInfo(startYear, 10)
                    }, 3000)
                }

                override fun onfinish() {
                }

                override fun onFail(error: String?, e: Exception?) {
                    Timber.tag(TAG).d("写月;地址:异常：$error")
                    if (errorCount >= 3) {
                        if (yearTotalInfoBean?.electrics.isNullOrEmpty()) {
                            listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
                        } else {
                            dealSendSuccessInfo()
                        }
                    } else {
                        requestFirstRoundData(errorCount + 1)
                    }
                }

                override fun onStart() {
                }
            })
        } else {
            listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
        }
    }

    /**
     * Unlike requestMoreQueryTotalInfo, an accepted reply goes straight to dealSuccessInfo, so
     * leading zero years are kept on this path. A reply that cannot be parsed or does not match
     * also reports failure directly once errorCount reaches 3.
     */
    private fun requestFirstQueryTotalInfo(startYear: Int, length: Int, errorCount: Int = 0) {
        val pointBean = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_TOTAL_QUERY) ?: run {
            listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
            return
        }
        val address = Instruct.newReadCmd(DeviceUtil.getAddress(), pointBean.funcode, pointBean.addr, pointBean.regCount)
        Timber.tag(TAG).d("请求年总;请求数据:$address")

        HttpThroughUtil.requestData(address, callback = object : SimpleCallback<String> {
            override fun onSuccess(t: String?) {
                Timber.tag(TAG).d("请求年总;收到数据:$t")
                AnalysisElectricYearTotalType(pointBean, null, t, object : AnalysisListener {
                    override fun getResult(result: AnalysisResultBean?) {
                        if (result?.data == null) {
                            if (errorCount >= 3) {
                                listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
                            } else {
                                requestFirstQueryTotalInfo(startYear, length, errorCount + 1)
                            }
                            return
                        }
                        val electricBean = result?.data as? YearTotalInfoBean ?: return
                        if (startYear != electricBean.startYear || length != electricBean.length || electricBean.electrics.isNullOrEmpty()) {
                            if (errorCount >= 3) {
                                listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
                            } else {
                                requestFirstQueryTotalInfo(startYear, length, errorCount + 1)
                            }
                            return
                        } else {
                            electricBean.electrics?.apply {
                                if (size > 1) {
                                    sortBy { it.year }
                                }
                                dealSuccessInfo(this)
                            }
                        }
                    }
                }).startAnalysis()
            }

            override fun onFail(error: String?, e: Exception?) {
                Timber.tag(TAG).d("请求年总;地址:异常：$error")
                if (errorCount >= 3) {
                    if (yearTotalInfoBean?.electrics.isNullOrEmpty()) {
                        listener?.onFail(StringUtils.getString(R.string.采集_数据与查询条件不匹配))
                    } else {
                        dealSendSuccessInfo()
                    }
                } else {
                    requestFirstQueryTotalInfo(startYear, length, errorCount + 1)
                }
            }

            override fun onfinish() {
            }

            override fun onStart() {
            }

        })
    }

    /**
     * Passes on the first totalLength items, which are the earliest years because callers sort
     * ascending. For example, 30 items with totalLength 25 yield the 25 earliest. The listener
     * always receives a list built by toMutableList.
     */
    private fun dealSuccessInfo(electricYears: List<YearTotalItemBean>) {
        if (totalLength < electricYears.size) {
            listener?.onSuccess(electricYears.subList(0, totalLength).toMutableList())
        } else {
            listener?.onSuccess(electricYears.toMutableList())
        }
    }
}
