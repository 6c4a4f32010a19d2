/*
 * Drives paged loading of power schedule log records, publishing results as live data and
 * signalling waiting dialogs and toasts through mAction commands. requestCount fetches the total,
 * then loads page 0. refresh and loadMore reset or advance page and call requestRecordData. On
 * each call it reads counts, startIndexData and isReverse, treating missing values as 0 and false,
 * to pick a window of at most pageSize records.
 */
package com.zallavia.local.ui.powerschedulelog

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.security.PowerScheduleLogBean
import com.zallavia.local.util.security.SecurityPowerScheduleLogUtil
import kotlin.math.min

class PowerScheduleLogVm : BaseVM() {

    val mAction = BaseLiveData<SelectModeAction>()
    val counts = BaseLiveData<Int>()  // 电能调度记录总数
    val records = BaseLiveData<List<PowerScheduleLogBean>>() // 符合当前参数的电能调度设置记录
    val page = BaseLiveData<Int>() //当前页码，从0开始
    val startIndexData = BaseLiveData<Int>()
    val isReverse = BaseLiveData<Boolean>()
    val pageSize: Int = 10

    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(message: String) {
        mAction.value = SelectModeAction("showWaitingDialog", message)
    }

    fun showToast(message: String) {
        mAction.value = SelectModeAction("showToast", message)
    }

    fun requestCount() {
        page.value = 0
        showDialog(StringUtils.getString(R.string.加载中))
        SecurityPowerScheduleLogUtil.requestPowerScheduleLogCount {
            // Despite the name, the callback value is the total record count.
            val startIndex = it
            dismissDialog()
            counts.value = startIndex
            if (startIndex > 0) {
                requestRecordData(0)
            } else {
                records.value = ArrayList()
            }
        }
    }

    fun requestRecordData(page: Int) {
        val counts = counts.value ?: 0
        if (counts <= 0) {
            records.value = ArrayList()
            return
        }
        val isReverse = isReverse.value ?: false
        val startIndex = startIndexData.value ?: 0
        // The start moves one page per page index: reverse with startIndex 24 and page 2 gives 4,
        // while forward from 0 gives 20. A start outside 0 until counts yields an empty list.
        var start = if (isReverse) startIndex - (page * pageSize) else startIndex + (page * pageSize)
        if (start < 0 || start >= counts) {
            records.value = ArrayList()
            return
        }
        // Size is capped by the records left in the direction of travel: reverse start 4 gives
        // min(10, 5) = 5.
        val size = if (isReverse) min(pageSize.toDouble(), (start + 1).toDouble()).toInt() else min(pageSize.toDouble(), (counts - start).toDouble()).toInt()
        if (size <= 0) {
            records.value = ArrayList()
            return
        }
        showDialog(StringUtils.getString(R.string.加载中))
        SecurityPowerScheduleLogUtil.requestPowerScheduleLogRecords(
            if (isReverse) start - size + 1 else start,
            size
        ) {
            dismissDialog()
            // Reverse windows are fetched ascending from start - size + 1, for example 0 to 4,
            // then flipped so the highest index comes first.
            var tempList = when {
                isReverse && !it.isNullOrEmpty() -> {
                    it.reversed().toMutableList()
                }
                else -> {
                    it.toMutableList()
                }
            }
            records.value = tempList
        }
    }

    fun refresh(){
        page.value = 0
        requestRecordData(0)
    }

    fun loadMore(){
        // The page advances before the request, so an empty result past the end still leaves page
        // incremented.
        val page = (page.value ?: 0) + 1
        this.page.value = page
        requestRecordData(page)
    }

}
