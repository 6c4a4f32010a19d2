package com.hjq.demo.ui.dialog

/**
 * One choice of an alarm filter list.
 */
class AlarmSelectBean {
    var id: Long = 0
    var name: String? = null
    var isSelected: Boolean = false
}
