/*
 * Names the checkphoneid.cgi endpoint and carries a phoneid field on the shared local client.
 */
package com.zallavia.local.ui.login.module

class CheckphoneidApi : IEncryptRequestApi {
    var phoneid: String = ""

    override fun getApi(): String {
        return "/checkphoneid.cgi"
    }
}
