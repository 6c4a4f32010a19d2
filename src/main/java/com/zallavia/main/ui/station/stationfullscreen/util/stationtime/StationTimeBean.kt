/*
 * Holds a weekday label with start and end times as strings, empty by default.
 */
package com.zallavia.main.ui.station.stationfullscreen.util.stationtime

class StationTimeBean(var weekDate: String= "",
                      var startTime: String= "",
                      var endTime: String= "") {
}
