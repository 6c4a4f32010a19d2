/*
 * Reads and clears the local communication log through LocalLogDao, running each database call on
 * the ThreadUtils IO pool. Both reads go through query, which runs the given block in the
 * background and passes its list to the listener in onSuccess, using an empty list in place of
 * null.
 */
package com.zallavia.local.ui.locallog.util

import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.zallavia.local.ui.locallog.bean.LocalLogBean
import com.zallavia.local.ui.locallog.listener.LogListener
import com.zallavia.main.util.AppDatabase

/**
 * 本地通讯日志的查询与清除（数据库操作在后台线程，结果回到主线程）
 */
object SaveLogUtil {

    /**
     * The DAO is fetched from AppDatabase.getDatabase on each access rather than stored here.
     */
    private val dao get() = AppDatabase.getDatabase(Utils.getApp()).localLogDao()

    /**
     * 全部日志
     */
    fun getLocalLogs(listener: LogListener) {
        query(listener) { dao.getAll() }
    }

    /**
     * 按类型（小于等于 0 为不限）与内容筛选
     */
    fun getLocalLogs(type: Int, content: String, listener: LogListener) {
        query(listener) {
            // Filtering is done in memory after getAll, not with LocalLogDao.find. An empty
            // content matches every row, and null data is treated as empty, so a row with null
            // data matches only an empty content.
            dao.getAll().filter { (type <= 0 || it.type == type) && (it.data ?: "").contains(content) }
        }
    }

    fun clearLocalLog() {
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<Unit>() {
            override fun doInBackground() {
                dao.clear()
            }

            // Clearing reports nothing back, so a caller that wants the emptied list must query
            // again.
            override fun onSuccess(result: Unit?) {
            }
        })
    }

    private fun query(listener: LogListener, block: () -> List<LocalLogBean>) {
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<List<LocalLogBean>>() {
            override fun doInBackground(): List<LocalLogBean> = block()

            override fun onSuccess(result: List<LocalLogBean>?) {
                // The listener receives the list after the background work finishes, through the
                // task's onSuccess.
                listener.getLocalLogs(result ?: emptyList())
            }
        })
    }
}
