/*
 * Drives an energy statistics screen by posting queries on the EventBus and filtering the replies.
 * initData pauses the polling queue and selects the month view. requestData records the date type,
 * date string and index, then posts a month or year query, or for the total view runs
 * YearTotalInfoTask directly. Replies arrive through dealLocalInfo, which accepts a result only
 * when it matches the date type, year, month and index last requested, so a late reply to an
 * earlier query is rejected. Data is published through records, and dialogs and toasts through
 * mAction.
 */
package com.zallavia.local.ui.changewifi.module

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.electricinfo.bean.DateBean
import com.zallavia.local.ui.electricinfo.bean.DateType
import com.zallavia.local.ui.electricinfo.bean.ElectricInfoBean
import com.zallavia.local.ui.electricinfo.bean.YearTotalItemBean
import com.zallavia.local.ui.electricinfo.util.yeartotal.YearTotalElectricListener
import com.zallavia.local.ui.electricinfo.util.yeartotal.YearTotalInfoTask
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.NormalPointBean
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.YCPointBean
import com.zallavia.local.util.protocol.analysis.bean.YKPointBean
import com.zallavia.local.util.protocol.analysis.bean.YXPointBean
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class ElectricInfoVm : BaseVM() {
    val mAction = BaseLiveData<SelectModeAction>()

    /**
     * Null signals no data or a failure. An empty list is possible too, when a total query
     * succeeds with no yearly items.
     */
    val records = BaseLiveData<List<PointBean>>()
    val dateType = BaseLiveData<DateType>()

    /**
     * Starts as the current time string. requestData replaces it, and dealLocalInfo compares
     * replies against its year and month parts.
     */
    private var nowDate: String = TimeUtils.getNowString() //默认或查询当前日期

    /**
     * Empty means a reply with any index is accepted.
     */
    var currentElectricityIndex = ""

    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(message: String?) {
        mAction.value = SelectModeAction("showWaitingDialog", message)
    }

    fun initData() {
        // The query runs with polling paused. The stop command is nested inside a ServiceEventBean
        // for the current model, the same wrapping that requestData uses.
        EventBus.getDefault().post(
            ServiceEventBean(
                ModelUtil.getModel(),
                arrayOf(ServiceEventBean("stop_queue"))//电量充放情况查看先关闭轮训队列
            )
        )
        dateType.value = DateType.MONTH
    }

    //请求数据
    fun requestData(type: DateType, nowDate: String, currentElectricityIndex: String) {
        // State is saved before posting so that dealLocalInfo can check the reply against it.
        // Month and year queries post a DateBean holding year, month and index, and leave the
        // dialog open until a reply comes. TOTAL does not use the date at all.
        dateType.value = type
        this.nowDate = nowDate
        this.currentElectricityIndex = currentElectricityIndex
        val year = getYear(nowDate)
        val month = getMonth(nowDate)
        val bean = DateBean(year, month)
        bean.currentElectricityIndex = currentElectricityIndex
        when (type) {
            DateType.MONTH -> {
                //月查询
                showDialog(null)
                EventBus.getDefault()
                    .post(
                        ServiceEventBean(
                            ModelUtil.getModel(),
                            arrayOf(ServiceEventBean("electric_info_month", data = bean))
                        )
                    )
            }
            DateType.YEAR -> {
                //年查询
                showDialog(null)
                EventBus.getDefault()
                    .post(
                        ServiceEventBean(
                            ModelUtil.getModel(),
                            arrayOf(ServiceEventBean("electric_info_year", data = bean))
                        )
                    )
            }
            DateType.TOTAL -> {
                //累计查询
                requestYearTotalInfo()
            }
        }
    }

    //请求年累计查询
    private fun requestYearTotalInfo() {
        showDialog(null)
        YearTotalInfoTask(object : YearTotalElectricListener {
            override fun onSuccess(electrics: MutableList<YearTotalItemBean>?) {
                dismissDialog()
                // Each yearly total becomes a NormalPointBean whose remark is the year followed by
                // a localized year suffix, whose value is the total and whose address is the year,
                // in list order. A null list gives an empty records list; only onFail sets null.
                records.value = mutableListOf<PointBean>().apply {
                    electrics?.forEachIndexed { index, yearTotalItemBean ->
                        val point = NormalPointBean()
                        point.remark = "${yearTotalItemBean.year}${StringUtils.getString(R.string.菜单_年)}"
                        point.setValue("${yearTotalItemBean.electric}")
                        point.address = yearTotalItemBean.year
                        this.add(point)
                    }
                }
            }

            override fun onFail(error: String?) {
                dismissDialog()
                mAction.value = SelectModeAction("showToast", error)
                records.value = null
            }

        }).excuse()
    }

    fun getYear(nowDate: String): String {
        // Takes the part before the first '-', or the whole string when there is none, so both a
        // full date and a bare year give the year.
        return if (nowDate.contains("-")) nowDate.split("-")[0] else nowDate
    }

    fun getMonth(nowDate: String): String {
        // Returns the second '-'-separated part; for a date string this is the month, possibly
        // with a leading zero that toInt later drops, as "05" becomes 5.
        return if (nowDate.contains("-")) {
            nowDate.split("-")[1]
        } else ""
    }

    //处理返回数据
    fun dealLocalInfo(event: LocalEventBean) {
        // Every key event of type electric_info closes the dialog, even one that is then rejected,
        // and other types are ignored. A payload that is not an ElectricInfoBean clears records
        // without a toast.
        event.keyEvent?.forEach { bean ->
            if (bean.type == "electric_info") {
                dismissDialog()
                if (bean.data is ElectricInfoBean) {
                    val electricInfo = bean.data
                    val year = getYear(nowDate)
                    val month = getMonth(nowDate)
                    // A month reply counts only if the view is still MONTH, the year and month
                    // equal the requested ones as integers, and either no index was requested or
                    // the indexes match. A reply with a null year never matches.
                    if (dateType.value == DateType.MONTH && year.toInt() == electricInfo.year?.toInt()
                        && electricInfo.month != null && month.toInt() == electricInfo.month?.toInt()
                        && (TextUtils.isEmpty(currentElectricityIndex) || currentElectricityIndex == electricInfo.currentElectricityIndex)
                    ) {
                        val maxDay = getMonthOfDay(year.toInt(), month.toInt())
                        Timber.tag("Electric_Data").d("最大天数：$maxDay")
                        val datas = mutableListOf<PointBean>().apply {
                            electricInfo.values?.forEachIndexed { index, pointBean ->
                                Timber.tag("Electric_Data").d("数据：${pointBean.title}:${pointBean.value}:")
                                // Values beyond the month's length are dropped. With maxDay 30,
                                // indices 0 to 29 are kept and a 31st value is discarded; in
                                // February of a non-leap year only 28 remain.
                                if (index < maxDay) {
                                    this.add(pointBean)
                                }
                            }
                        }
                        records.value = datas
                    } else if (dateType.value == DateType.YEAR && year.toInt() == electricInfo.year?.toInt()
                        && (TextUtils.isEmpty(currentElectricityIndex) || currentElectricityIndex == electricInfo.currentElectricityIndex)
                    ) {
                        electricInfo.values?.forEach { pointBean ->
                            Timber.tag("Electric_Data").d("数据：${pointBean.title}:${pointBean.value}:")
                        }
                        // Year replies skip the month check and are published as received,
                        // including a null values list.
                        records.value = electricInfo.values
                    } else {
                        // Anything that fails the checks, including a reply for a view that is no
                        // longer selected, shows a mismatch toast and clears records.
                        mAction.value = SelectModeAction("showToast", StringUtils.getString(R.string.采集_数据与查询条件不匹配))
                        records.value = null
                    }
                } else {
                    records.value = null
                }
            }
        }
    }

    //获取当前月份天数
    private fun getMonthOfDay(year: Int, month: Int): Int {
        // Month numbers outside 1 to 12 fall to the last branch, where a value above 12 gives 30
        // and 0 or a negative value gives 31. February gives 29 in a leap year and 28 otherwise.
        when (month) {
            1, 3, 5, 7, 8, 10, 12 ->
                return 31
            4, 6, 9, 11 ->
                return 30
            2 -> {
                return if (TimeUtils.isLeapYear(year)) {
                    29
                } else {
                    28
                }
            }
            else -> {
                return if (month > 12) 30 else 31
            }
        }
    }

    //获取电量类型
    fun getElectricityType(pointBean: PointBean): HashMap<String, String> {
        // Each branch copies the entries into a new map, so changing the result leaves the point's
        // listItem as it was. YX entries with null values map to an empty string, and any other
        // point type yields an empty map.
        return if (pointBean is YCPointBean) {
            HashMap<String, String>().apply { putAll(pointBean.listItem) }
        } else if (pointBean is YXPointBean) {
            HashMap<String, String>().apply { pointBean.listItem.forEach { (k, v) -> put(k, v ?: "") } }
        } else if (pointBean is YKPointBean) {
            HashMap<String, String>().apply { putAll(pointBean.listItem) }
        } else HashMap()
    }

    //是否拥有月查询模块
    fun hasMonthModule(): Boolean {
        // A module counts as present only when both its set point and its query point exist in the
        // stored protocol. The year and total checks below follow the same rule.
        val info = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_MONTH_SET)
        val info1 = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_MONTH_QUERY)
        return info != null && info1 != null
    }

    //是否拥有年查询模块
    fun hasYearModule(): Boolean {
        val info = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_YEAR_SET)
        val info1 = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_YEAR_QUERY)
        return info != null && info1 != null
    }

    //是否拥有累计查询模块
    fun hasTotalModule(): Boolean {
        // This check gates the TOTAL view, whose data comes from YearTotalInfoTask rather than
        // from an EventBus query.
        val info = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_TOTAL_SET)
        val info1 = ProtocolUtil.getProtocolHistoryPoint(PointUIType.MODULE_ELECTRIC_INFO_TOTAL_QUERY)
        return info != null && info1 != null
    }

}
