/*
 * Holds the result of parsing a protocol description: device info, point lists grouped by kind,
 * control-point address indexes, group maps and an error state. Every field is a public mutable
 * var. All of them start null except errorCode, which starts at -1 for no error, so readers must
 * null-check each collection before using it. The SparseIntArray fields turn an address into a
 * list index, so they stay correct only while their list keeps the same order.
 */
package com.zallavia.local.util.protocol.analysis.bean

import android.util.SparseIntArray

/**
 * 功能介绍： 协议内容
 */
class ProtocolContentBean {
    /**
     *错误代码：
     * -1 没错误
     */
    var errorCode = -1

    /**
     * 设备信息
     */
    var deviceInfo: DeviceInfo? = null

    /**
     * 遥信点返回
     */
    var yxPoints: MutableList<YXPointBean>? = null

    /**
     * 遥测点返回
     */
    var ycPoints: MutableList<YCPointBean>? = null

    /**
     * 遥控点返回
     */
    var yKControlPoints: List<YKControlPointBean>? = null

    /**
     * 遥控点地址对应的复制:遥控点设置 key:address(地址) value点的下标(yKControlPoints的索引)
     */
    var yKControlPointAddresss: SparseIntArray? = null

    /**
     * 主遥控点地址 key:address(地址) value点的下标
     */
    var yKMainControlPointAddresss: SparseIntArray? = null

    /**
     * 数据配置
     */
    var blockPoints: MutableList<BlockPointBean>? = null

    /**
     * 告警记录
     */
    var alarmPoints: MutableList<RecordPointBean>? = null

    /**
     * 告警记录界面
     */
    var alarmScreenPoints: MutableList<RecordPointBean>? = null


    /**
     * 数据记录
     */
    var gridPoints: MutableList<RecordPointBean>? = null

    /**
     * 数据记录界面
     */
    var gridScreenPoints: MutableList<RecordPointBean>? = null


    /**
     * 用户操作
     */
    var userLogers: MutableList<RecordPointBean>? = null

    /**
     * 用户操作界面
     */
    var userLogerScreens: MutableList<RecordPointBean>? = null


    /**
     * 电量记录
     */
    var powerPoints: MutableList<RecordPointBean>? = null

    /**
     * 电量记录
     */
    var powerScreenPoints: MutableList<RecordPointBean>? = null


    /**
     * 故障记录
     */
    var faultRecordingFaultPoints: MutableList<RecordPointBean>? = null

    /**
     * 分组集合
     */
    var groupMap: LinkedHashMap<String, YGroup>? = null

    /**
     * This message sits alongside errorCode, but nothing in this class sets or clears it when
     * errorCode changes. Code that writes one has to keep the other in step itself.
     */
    var errorTip: String? = null

    /**
     * 自检遥测点返回
     */
    var selfCheckPoints: MutableList<YCPointBean>? = null

    /**
     * This is the self-check counterpart of groupMap. LinkedHashMap keeps groups in insertion
     * order, and putting a duplicate key replaces that group but keeps its first position.
     */
    var selfCheckGroupMap: LinkedHashMap<String, YGroup>? = null


    /**
     * 遥控点
     */
    var ykPoints: MutableList<YKPointBean>? = null

    /**
     * 遥控分组
     */
    var ykBlocks: MutableList<YKBlockBean>? = null

    /** 设备上读到的型号 */
    var localDeviceModel: String? = null

}
