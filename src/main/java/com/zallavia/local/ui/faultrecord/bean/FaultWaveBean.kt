/*
 * Room row caching one channel's wave samples under deviceSnAndTime; errorTip and its constructor
 * are ignored by Room, so the error text is not persisted.
 */
package com.zallavia.local.ui.faultrecord.bean

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * 一个录波通道的波形数据（缓存键：串号:记录时间:通道）；errorTip 为读取失败的提示
 */
@Entity(tableName = "fault_wave")
class FaultWaveBean() {
    @PrimaryKey
    @field:NonNull
    var deviceSnAndTime: String = ""
    var channel: Int = 0
    var package_number: Int = 0
    var packageData: MutableList<Int> = ArrayList()

    @Ignore
    var errorTip: String? = null

    @Ignore
    constructor(errorTip: String?) : this() {
        this.errorTip = errorTip
    }
}
