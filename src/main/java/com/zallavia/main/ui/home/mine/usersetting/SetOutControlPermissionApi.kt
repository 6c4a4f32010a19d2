/*
 * Describes a request to the station authority-scope endpoint that carries an integer authScope
 * field.
 */
package com.zallavia.main.ui.home.mine.usersetting

import com.hjq.http.config.IRequestApi

/**
 * 电站权限
 *
 */
class SetOutControlPermissionApi : IRequestApi {

    //权限码
    var authScope = 0


    override fun getApi(): String {
        return  "/station/modifyStationAuthScope"
    }
}
