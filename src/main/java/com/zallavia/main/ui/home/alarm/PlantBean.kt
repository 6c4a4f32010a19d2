package com.zallavia.main.ui.home.alarm

/**
 * A station of the alarm filter's station list.
 */
class PlantBean {
    var stationId: Long = 0
    var stationName: String? = null
}
