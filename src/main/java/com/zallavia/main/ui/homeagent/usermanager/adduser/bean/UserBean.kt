package com.zallavia.main.ui.homeagent.usermanager.adduser.bean

/** The customer account the agent has just registered. */
class UserBean {
    var userId: String? = null
    var userAccount: String? = null
}
