package com.zallavia.main.common.bean

/**
 * A page of notifications from the message centre.
 */
class MsgNotiItem {
    var result: ArrayList<MsgNotiSubItem>? = null

    /** One notification or announcement; readingStatus 1 is read. */
    class MsgNotiSubItem {
        var notificationId: Long = 0
        var notificationTitle: String? = null
        var notificationContent: String? = null
        var createTime: String? = null
        var action: String = ""
        var readingStatus: Int? = null

        /** 1: the announcement was withdrawn. */
        var notificationStatus: Int? = null
    }
}
