package com.zallavia.local.ui.loginkc541.bean

/**
 * KC541 /app/userLogin 应答：code 见 LoginCode，name 为提示，auth_index 为角色，auth_id 为改密用的账号编号
 */
class LoginKC541Bean {
    var code: Int = -1
    var name: String? = null
    var auth_id: Int? = null
    var auth_index: Int = -1
}
