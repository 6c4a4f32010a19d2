/*
 * Room entity for one row of local_log. An id of 0 lets Room assign the key on insert, and the DAO
 * sorts on time with newest first.
 */
package com.zallavia.local.ui.locallog.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 本地通讯日志：type 见 LocalType，mode 为 wifi/蓝牙，data 为内容
 */
@Entity(tableName = "local_log")
class LocalLogBean {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var time: Long = 0
    var type: Int = 0
    var mode: String? = null
    var data: String? = null
}
