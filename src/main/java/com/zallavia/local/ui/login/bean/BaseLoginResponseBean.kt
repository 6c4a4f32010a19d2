package com.zallavia.local.ui.login.bean

/**
 * 采集器密码接口的应答：err_code 0 成功，2 用户不存在，3 密码错误，7 密码与手机识别码都校验失败
 */
class BaseLoginResponseBean {
    var err_code: Int = -1
}
