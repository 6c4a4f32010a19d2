/*
 * Password change request: getApi gives the endpoint path, and oldPassword and newPassword are its
 * parameters.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

class SetPasswordApi : IRequestApi {
    override fun getApi(): String {
        return "/bsChangePassword/changePasswordDao"
    }

    var oldPassword: String = ""
    var newPassword: String = ""

}
