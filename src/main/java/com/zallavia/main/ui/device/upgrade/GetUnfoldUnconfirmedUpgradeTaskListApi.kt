/*
 * Declares the server path the HTTP request library calls to fetch upgrade tasks that are still
 * unconfirmed.
 */
package com.zallavia.main.ui.device.upgrade

import com.hjq.http.config.IRequestApi

class GetUnfoldUnconfirmedUpgradeTaskListApi : IRequestApi {
    // 查询未确认的升级任务列表（未折叠的）
    override fun getApi(): String {
        return "/device/common/upgrade/app/getUnfoldUnconfirmedUpgradeTaskList"
    }
}
