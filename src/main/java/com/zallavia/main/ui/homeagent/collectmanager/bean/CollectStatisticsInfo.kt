package com.zallavia.main.ui.homeagent.collectmanager.bean

/** Collector counts: online/offline among the active ones, and active/not active. */
class CollectStatisticsInfo {
    var total = 0
    var onlineActive = 0
    var offlineActive = 0
    var activeNum = 0
    var notActiveNum = 0
}
