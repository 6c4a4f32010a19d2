package com.zallavia.local.ui.byteswitch.bean

/**
 * 字节开关的一位：标题与取值（"1" 开，"0" 关）
 */
class ByteInfo(var title: String?, var value: String?)
