/*
 * Holds a start and end time with two-digit text copies that each setter refreshes, a free-text
 * description for each end, and a selectIndex integer starting at 0.
 */
package com.zallavia.local.ui.main.fragment.setting.bean

class TimeFrameBean {

    var startHour = 0
        set(value) {
            field = value
            startHourStr = "%02d".format(value)
        }
    /**
     * Empty until startHour is set; 5 becomes "05", while values above 99 keep all their digits.
     */
    var startHourStr = ""
    var startMin = 0
        set(value) {
            field = value
            startMinStr = "%02d".format(value)
        }
    var startMinStr = ""
    var startDesc = ""
    var endHour = 0
        set(value) {
            field = value
            endHourStr = "%02d".format(value)
        }
    var endHourStr = ""
    var endMin = 0
        set(value) {
            field = value
            endMinStr = "%02d".format(value)
        }
    var endMinStr = ""
    var endDesc = ""

    var selectIndex = 0
}
