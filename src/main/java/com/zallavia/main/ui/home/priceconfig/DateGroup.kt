package com.zallavia.main.ui.home.priceconfig

/**
 * A month of the step price menu: the step group (period start) it belongs to, -1 for none.
 */
class DateGroup {
    var month: String = ""
    var groupId: Int = -1
    var isComplete: Boolean = false
}
