package com.zallavia.local.ui.main.fragment.history.bean

/**
 * Each record kind carries a fixed number, exposed as type.
 */
enum class LocalRecordType(val type: Int) {
    GRIDTYPE(1),    //电网记录
    ALARMTYPE(2),   //告警记录
    USERLOGERTYPE(3),   //用户日志
    POWERTYPER(4),  //运行/控制记录
}
