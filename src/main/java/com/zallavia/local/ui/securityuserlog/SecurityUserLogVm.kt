/*
 * Pages through the user log ten records at a time, starting from startIndexData and moving
 * forward or backward. requestCount must run first, because requestRecordData publishes an empty
 * list until counts holds a positive total. Dialog and toast requests go to the view as named
 * actions on mAction.
 */
package com.zallavia.local.ui.securityuserlog

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.security.SecurityUserLogUtil
import com.zallavia.local.util.security.UserLogBean
import kotlin.math.min

class SecurityUserLogVm : BaseVM() {

    val mAction = BaseLiveData<SelectModeAction>()
    val counts = BaseLiveData<Int>()
    val records = BaseLiveData<List<UserLogBean>>()
    val page = BaseLiveData<Int>()
    val startIndexData = BaseLiveData<Int>()
    val isReverse = BaseLiveData<Boolean>()
    val pageSize = 10

    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(message: String) {
        mAction.value = SelectModeAction("showWaitingDialog", message)
    }

    fun showToast(message : String) {
        mAction.value = SelectModeAction("showToast", message)
    }

    fun requestCount() {
        // A new count always restarts paging from page 0.
        page.value = 0

        showDialog(StringUtils.getString(R.string.加载中))

        SecurityUserLogUtil.requestUserLogCount { count ->
            dismissDialog()
            counts.value = count
            // A count of zero or less publishes an empty list and sends no record query.
            if (count > 0) {
                requestRecordData(0)
            } else {
                records.value = mutableListOf()
            }
        }
    }

    fun requestRecordData(pageIndex: Int) {
        val totalCount = counts.value ?: 0
        if (totalCount <= 0) {
            records.value = mutableListOf()
            return
        }
        val isReverse = this.isReverse.value ?: false
        val startIndex = this.startIndexData.value ?: 0
        // For example, with reverse on, startIndex 24 and pageIndex 1, currentIndex is 24 - 10 =
        // 14.
        val currentIndex = (if (isReverse) {
            startIndex - pageIndex * pageSize
        } else {
            startIndex + pageIndex * pageSize
        })

        // An index outside 0 until totalCount means there is no page there, and an empty list is
        // published.
        if (currentIndex < 0 || currentIndex >= totalCount) {
            records.value = mutableListOf()
            return
        }

        // Reversed pages are capped by the records left down to index 0. Forward pages are capped
        // by the records left up to totalCount, so currentIndex 20 of 25 gives 5.
        val limitCount = if (isReverse) {
            min(pageSize, currentIndex + 1)
        } else {
            min(pageSize, totalCount - currentIndex)
        }

        if (limitCount <= 0) {
            records.value = mutableListOf()
            return
        }

        showDialog(StringUtils.getString(R.string.加载中))

        // A reversed page asks for the range ending at currentIndex, so 14 with limit 10 starts at
        // 5. The result is reversed so rows run 14 down to 5, matching the adapter's descending
        // numbers.
        SecurityUserLogUtil.requestUserLogRecords(if (isReverse) currentIndex - limitCount + 1 else currentIndex, limitCount) {
            dismissDialog()
            records.value = if (isReverse && it.isNotEmpty()) {
                it.reversed().toMutableList()
            } else {
                it.toMutableList()
            }

        }
    }

    fun refresh() {
        // Refresh keeps the current count and direction and reloads only the first page.
        page.value = 0
        requestRecordData(0)
    }

    fun loadMore() {
        // The page is advanced before the request, so the first loadMore after a refresh fetches
        // page 1.
        val page = (this.page.value ?: 0) + 1
        this.page.value = page
        requestRecordData(page)
    }
}
