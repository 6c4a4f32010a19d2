package com.zallavia.main.ui.home.message

/**
 * The owner's own time zone.
 */
class UserTimeZoneBean {
    var timeZone: String? = null
}
