/*
 * Supplies the endpoint path the request library calls for the station authorization scope.
 */
package com.zallavia.main.ui.home.mine.usersetting

import com.hjq.http.config.IRequestApi

/**
 * 获取电站外部控制权限码
 */
class GetOutControlPermissionApi : IRequestApi {
    override fun getApi(): String {
        return "/station/getStationAuthScope"
    }
}
