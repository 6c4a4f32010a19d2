package com.zallavia.main.ui.homeagent.main.bean

/** Customer counts for the agent: total, added this month and last month. */
class CustomInfo {
    var total: Int? = null
    var that: Int? = null
    var last: Int? = null
}
