/*
 * Supplies the endpoint path the request library calls to read the alarm push configuration.
 */
package com.zallavia.main.ui.home.mine.usersetting

import com.hjq.http.config.IRequestApi

/**
 * 获取告警推送设置
 */
class GetUserPushSettingApi : IRequestApi {
    override fun getApi(): String {
        return "/app/customer/alarm/getAlarmPushConfig"
    }
}
