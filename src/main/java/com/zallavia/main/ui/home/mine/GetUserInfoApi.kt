/*
 * Parameterless request for the owner's profile, which MineVm stores as the local user.
 */
package com.zallavia.main.ui.home.mine

import com.hjq.http.config.IRequestApi

/** 获取业主个人信息 */
class GetUserInfoApi : IRequestApi {
    override fun getApi(): String = "/app/customer/getCustomerInfo"
}
