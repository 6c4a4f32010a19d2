package com.zallavia.local.ui.localhistory.util.history.bean

/**
 * 一条历史记录：代码、时间、标题、内容与原始值
 */
class RecordBean(val key: Int, val time: String?, val title: String, val content: String, val value: Int)
