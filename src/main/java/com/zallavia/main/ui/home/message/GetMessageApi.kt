/*
 * Request description for the paged notification list, whose fields are the filter, paging and
 * sort parameters.
 */
package com.zallavia.main.ui.home.message

import com.hjq.http.config.IRequestApi

class GetMessageApi : IRequestApi {
    override fun getApi(): String {
        return "/listNotification"
    }

    var notificationFlag: String = ""
    var notificationTitle: String = ""
    var pageNumber = 0
    var pageSize = 0
    var orderBy: String = ""
    var sort: String = ""
    var readingStatus: String = ""
}
