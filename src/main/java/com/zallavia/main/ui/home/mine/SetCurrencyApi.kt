/*
 * Request definition for the currency-type update path; neCurencyType is sent as its parameter.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

class SetCurrencyApi : IRequestApi {
    override fun getApi(): String {
        return "/neCustomer/updateNeCurencyType"
    }

    var neCurencyType: String = ""

}
