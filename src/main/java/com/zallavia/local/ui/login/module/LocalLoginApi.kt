package com.zallavia.local.ui.login.module

/**
 * 采集器业主登录（各值为小写 MD5）。Host, JSON body and client come from IEncryptRequestApi.
 */
class LocalLoginApi : IEncryptRequestApi {
    var phoneid: String = ""
    var username: String = ""
    var password: String = ""

    override fun getApi(): String {
        return "/login.cgi"
    }
}
