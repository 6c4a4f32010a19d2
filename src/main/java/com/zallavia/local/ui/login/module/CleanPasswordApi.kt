/*
 * Names the cleanpassword.cgi endpoint on the shared local HTTPS request settings.
 */
package com.zallavia.local.ui.login.module

class CleanPasswordApi : IEncryptRequestApi {
    override fun getApi(): String {
        return "/cleanpassword.cgi"
    }
}
