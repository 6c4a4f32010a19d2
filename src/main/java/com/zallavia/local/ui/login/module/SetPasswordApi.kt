package com.zallavia.local.ui.login.module

/**
 * 设置/修改采集器业主密码（各值为小写 MD5）。Host, JSON body and client come from IEncryptRequestApi.
 */
class SetPasswordApi : IEncryptRequestApi {
    var phoneid: String? = null
    var password: String = ""
    var newpassword: String = ""

    override fun getApi(): String {
        return "/setpassword.cgi"
    }
}
