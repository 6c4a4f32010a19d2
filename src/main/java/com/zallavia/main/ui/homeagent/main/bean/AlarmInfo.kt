package com.zallavia.main.ui.homeagent.main.bean

/** Alarm counts for the agent: total, how many are new (today, this month, last month), and the count of each level. */
class AlarmInfo {
    var total: Int? = null
    var increased: Increased? = null
    var levels: List<Level>? = null

    class Increased {
        var today: Int? = null
        var that: Int? = null
        var last: Int? = null
    }

    class Level {
        var code: Int? = null
        var count: Int? = null
    }
}
