package com.zallavia.main.ui.home.mine.usersetting

/**
 * The alarm push settings: on (1) or off, quiet hours and the levels pushed.
 */
class UserPushBean {
    var used: Int = 0
    var pushSTime: String? = null
    var pushETime: String? = null
    var eventLevel: MutableList<String>? = ArrayList()
}
