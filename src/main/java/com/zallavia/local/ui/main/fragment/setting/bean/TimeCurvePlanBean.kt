/*
 * Holds one time-curve plan entry. It stores start and end hour and minute values, with two-digit
 * text copies that their setters keep in step. It also has two optional YKPointBean references and
 * nullable power and no-power strings, each with a description.
 */
package com.zallavia.local.ui.main.fragment.setting.bean

import com.zallavia.local.util.protocol.analysis.bean.YKPointBean

class TimeCurvePlanBean {

    var startHour = 0
        set(value) {
            field = value
            startHourStr = "%02d".format(value)
        }
    /**
     * Stays empty until startHour is assigned, because the initial 0 bypasses the setter;
     * assigning 7 gives "07".
     */
    var startHourStr = ""
    var startMin = 0
        set(value) {
            field = value
            startMinStr = "%02d".format(value)
        }
    var startMinStr = ""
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

    var powerPoint: YKPointBean? = null
    var noPowerPoint: YKPointBean? = null

    var power: String? = ""
    var noPower: String? = ""
    var powerDesc: String? = ""
    var noPowerDesc: String? = ""
}
