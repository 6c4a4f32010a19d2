/*
 * Asks whether unread notifications exist; AgentMineVm.hasMessage sends it and reads a Boolean
 * answer.
 */
package com.zallavia.main.ui.homeagent.mine.api

import com.hjq.http.config.IRequestApi

//是否有未读消息
class ExistUnreadNotification : IRequestApi {
    override fun getApi(): String {
        return "/existUnreadNotification"
    }
}
