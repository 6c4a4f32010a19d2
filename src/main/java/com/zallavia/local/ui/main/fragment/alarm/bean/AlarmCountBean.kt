/*
 * Alarm totals for the local alarm page; the counts start at 0 and charts starts empty until
 * filled.
 */
package com.zallavia.local.ui.main.fragment.alarm.bean

import com.zallavia.main.ui.home.alarm.PerData

/**
 * 本地告警统计：总数、重要告警数、一般告警数及饼图数据
 */
class AlarmCountBean {
    var totalCount: Int = 0
    var importantCount: Int = 0
    var commonCount: Int = 0
    var charts: List<PerData> = mutableListOf()
}
