package com.zallavia.local.util.protocol.analysis.bean

/**
 * 点位类型
 */
enum class PointType(//枚举字符串
    var type: String) {
    /**
     * 根目录
     */
    ROOT("ROOT"),

    /**
     * 设备配置
     */
    Device("device"),

    /**
     * 数据配置
     */
    Block("BLOCK"),

    /**
     * 遥控配置
     */
    YkBlock("block"),

    /**
     * 遥信（开关量或者状态量）
     */
    YX("YX"),

    /**
     * 遥测（模拟量）
     */
    YC("YC"),

    /**
     * 遥控
     */
    YK("YK"),

    /**
     * 数据配置的分组（不是实际数据）
     */
    Group("GROUP"),

    /**
     * 数据配置的分组记录
     */
    GridLoger("GRIDLOGER"),

    /**
     * 数据配置的分组记录界面
     */
    GridLogerScreen("GRIDLOGER_SCREEN"),

    /**
     * 告警记录
     */
    AlarmLoger("ALARMLOGER"),

    /**
     * 告警记录界面
     */
    AlarmLogerScreen("ALARMLOGER_SCREEN"),

    /**
     * 用户操作
     */
    UserLoger("USERLOGER"),

    /**
     * 用户操作
     */
    UesrLogerScreen("USERLOGER_SCREEN"),

    /**
     * 电量记录
     */
    PowerLoger("POWERLOGER"),

    /**
     * 电量记录
     */
    PowerLogerScreen("POWERLOGER_SCREEN"),

    /**
     * 数据配置的点（不是分组的）
     */
    Point("point"),

    /**
     * 自检配置
     */
    SelfCheck("SELF-CHECK"),

    /**
     * 说明：该界面对应的点（例如：故障记录（允许多组））
     */
    PointList("POINTLIST"),

    /**
     * 故障记录
     */
    FaultRecording("FaultRecording"),

    /**
     * 故障记录的故障
     */
    FaultRecordingFault("FAULT")
}
