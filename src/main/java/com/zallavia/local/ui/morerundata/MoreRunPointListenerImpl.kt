/*
 * Reloads the run-data tab groups in the activity's view model when a tab reports that it has no
 * points.
 */
package com.zallavia.local.ui.morerundata

import com.zallavia.local.ui.morerundata.listener.MoreRunPointListener

/**
 * 某页签的点已为空（主控点变化）时，重新生成运行数据页签
 */
class MoreRunPointListenerImpl(private val activity: MoreRunDataActivity) : MoreRunPointListener {
    override fun notifyEmptyPoint() {
        activity.mCurrentVM.requestMoreRunData()
    }
}
