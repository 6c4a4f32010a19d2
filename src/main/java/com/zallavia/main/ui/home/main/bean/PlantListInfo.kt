package com.zallavia.main.ui.home.main.bean

/**
 * A page of the station list.
 */
class PlantListInfo {
    var result: MutableList<ListPlant> = ArrayList()
    var total: Int = 0
}
