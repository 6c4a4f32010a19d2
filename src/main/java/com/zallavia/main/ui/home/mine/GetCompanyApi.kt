/*
 * Parameterless request for the company the account belongs to.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

/** 获取所属企业（安装商）信息 */
class GetCompanyApi : IRequestApi {
    override fun getApi(): String = "/app/company/getCompany"
}
