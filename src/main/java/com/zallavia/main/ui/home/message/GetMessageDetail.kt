/*
 * Request description for a single notification, selected by notificationId, which defaults to
 * zero.
 */
package com.zallavia.main.ui.home.message

import com.hjq.http.config.IRequestApi

class GetMessageDetail : IRequestApi {
    override fun getApi(): String {
        return "/getNotification"
    }

    var notificationId: Long = 0
}
