/*
 * Keeps a single process-wide map from an integer date type to its StationTimeBean, which callers
 * fill, read and reset.
 */
package com.zallavia.main.ui.station.stationfullscreen.util.stationtime

import java.util.HashMap

object StationTimeUtil {

    private var dataTypeTimes= HashMap<Int, StationTimeBean>()

    /**
     * Replaces any bean already stored for that date type.
     */
    fun putTimeData(dateType: Int, bean: StationTimeBean) {
        if (dataTypeTimes.containsKey(dateType)) {
            dataTypeTimes.remove(dateType)
        }
        dataTypeTimes[dateType]= bean
    }

    fun getTimeData(dateType: Int): StationTimeBean? {
        if (dataTypeTimes.containsKey(dateType)) {
            return dataTypeTimes.getValue(dateType)
        }
        return null
    }

    fun hasDdateType(dateType: Int): Boolean {
        return dataTypeTimes.containsKey(dateType)
    }

    /**
     * Puts a new empty map in place of the old one instead of clearing it.
     */
    fun removeTimeData() {
        dataTypeTimes= HashMap()
    }

}
