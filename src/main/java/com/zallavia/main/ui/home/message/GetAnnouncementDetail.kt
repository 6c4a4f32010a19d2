/*
 * Request description for the announcement endpoint, carrying announcementId as its only
 * parameter.
 */
package com.zallavia.main.ui.home.message

import com.hjq.http.config.IRequestApi

class GetAnnouncementDetail : IRequestApi {
    override fun getApi(): String {
        return "/getNotificationByAnnouncementId"
    }

    var announcementId: Long = 0
}
