package com.zallavia.main.ui.home.main.bean

/**
 * The account's settings from the server.
 */
class UserConfigBean {
    var businessScope: String? = null
}
