/*
 * Request for a validation code; codeRandom, null unless set, is its only parameter.
 */
package com.zallavia.main.ui.login.bean

import com.hjq.http.config.IRequestApi

class GetValidateCodeApi : IRequestApi {
    var codeRandom:String?=null
    override fun getApi(): String {
        return "/login/getValidateCode"
    }
}
