/*
 * Holds one announcement's fields as mutable nullable properties, so every read must handle null,
 * including announcementId and showOnHomepage despite their non-null defaults.
 */
package com.zallavia.main.ui.homeagent.main.bean

class AnnouncementInfo{
    var announcementContent: String? = null
    var announcementId:Int? = 0
    var createTime: String? = null
    var username:String? = null
    var announcementTitle:String? = null

    var showOnHomepage:Boolean? = false

    public var announcementTitleCode:String? = null
    public var announcementContentCode:String? = null

    public var action:String? = null


}
