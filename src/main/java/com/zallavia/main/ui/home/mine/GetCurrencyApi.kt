/*
 * Parameterless request for the currency list; SetUserInfoVm loads the reply into
 * currencyTypeList.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

/** 获取币种列表 */
class GetCurrencyApi : IRequestApi {
    override fun getApi(): String = "/bsDataDictionary/listCurrency"
}
