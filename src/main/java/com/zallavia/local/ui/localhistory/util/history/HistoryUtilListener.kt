/*
 * Forwards each history result over EventBus, so pages receive it without holding a reference to
 * the reader.
 */
package com.zallavia.local.ui.localhistory.util.history

import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.localhistory.util.history.bean.RecordInfoBean
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus

/**
 * 把历史记录结果作为本地事件发给页面
 */
class HistoryUtilListener : HistoryListener {

    override fun recordCount(count: Int) = post("history_record_count", count)

    override fun recordData(info: RecordInfoBean?) = post("history_record", info)

    private fun post(type: String, data: Any?) {
        // The inner event carries the type string and the data, and the outer event wraps it
        // together with ModelUtil.getModel().
        EventBus.getDefault().post(LocalEventBean(ModelUtil.getModel(), LocalEventBean(type, null, data)))
    }
}
