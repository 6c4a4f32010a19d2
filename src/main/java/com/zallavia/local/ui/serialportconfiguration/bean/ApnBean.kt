package com.zallavia.local.ui.serialportconfiguration.bean

/**
 * 4G 模块 APN 参数：APN 名称、用户名、密码、认证方式（authEntication 为序号，authEnticationName 为显示名）
 */
class ApnBean {
    var apnName: String? = null
    var userName: String? = null
    var passWord: String? = null
    var authEntication: Int? = null
    var authEnticationName: String? = null
}
