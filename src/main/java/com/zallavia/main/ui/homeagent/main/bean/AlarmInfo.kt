package com.zallavia.main.ui.homeagent.main.bean

/** Alarm counts for the agent: total, how many are new, and the count of each level. */
class AlarmInfo {
    var total: Int? = null
    var increased: Int? = null
    var levels: List<Level>? = null

    class Level {
        var code: Int? = null
        var count: Int? = null
    }
}
