/*
 * Loads audit log records one page of pageSize entries at a time and publishes them, sending
 * dialogs and toasts to the screen as SelectModeAction commands on mAction. requestCount must run
 * first: it fetches the total into counts and then loads page 0. Later calls to refresh and
 * loadMore page through that stored count. Pages are offset from startIndexData and walk upward,
 * or downward when isReverse is true.
 */
package com.zallavia.local.ui.auditlog

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.security.AuditLogBean
import com.zallavia.local.util.security.SecurityAuditLogUtil
import kotlin.math.min

class AuditLogVm : BaseVM() {
    val mAction: BaseLiveData<SelectModeAction> = BaseLiveData()
    val counts = BaseLiveData<Int>()
    val records = BaseLiveData<List<AuditLogBean>>()
    val page = BaseLiveData<Int>()
    val pageSize = 10

    val startIndexData = BaseLiveData<Int>()
    val isReverse = BaseLiveData<Boolean>()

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
        SecurityAuditLogUtil.requestAuditLogCount {
            dismissDialog()
            counts.value = it
            if (it > 0) {
                requestRecordData(0)
            } else {
                records.value = mutableListOf()
            }
        }
    }

    /**
     * Computes the page's first index and clamps its size to the records left in the walk
     * direction. It publishes an empty list when there is no count or when the index falls outside
     * 0 until count. Example: count 25, start 24, reverse mode and page 1 give pos 14 and size 10,
     * which requests indices 5 to 14; going forward from 0, page 2 gives pos 20 and size 5.
     */
    fun requestRecordData(pageIndex: Int) {
        val count = counts.value ?: 0
        if (count <= 0) {
            records.value = mutableListOf()
            return
        }
        val rev = isReverse.value ?: false

        val start = startIndexData.value ?: 0

        // In reverse mode pages walk backwards from the start index
        val pos = if (rev) start - pageIndex * pageSize else start + pageIndex * pageSize
        if (pos < 0 || pos >= count) {
            records.value = mutableListOf()
            return
        }

        val size = if(rev) min(pageSize, pos + 1) else min(pageSize, count - pos)
        if (size <= 0) {
            records.value = mutableListOf()
            return
        }

        showDialog(StringUtils.getString(R.string.加载中))
        SecurityAuditLogUtil.requestAuditLogRecords(if (rev) pos - size + 1 else pos, size) {
            dismissDialog()
            // In reverse mode the returned list is flipped before it is published, while an empty
            // result is copied as is.
            val list = if (rev && it.isNotEmpty()) it.asReversed().toMutableList()
            else it.toMutableList()
            records.value = list
        }
    }

    fun refresh() {
        page.value = 0
        requestRecordData(0)
    }

    /**
     * The page counter advances before the request and is not rolled back when that page comes
     * back empty.
     */
    fun loadMore() {
        val p = (page.value ?: 0) + 1
        page.value = p
        requestRecordData(p)
    }

}
