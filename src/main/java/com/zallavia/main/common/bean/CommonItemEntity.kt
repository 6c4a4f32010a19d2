package com.zallavia.main.common.bean

/**
 * A dictionary entry from the server (e.g. a currency): its display name and its value.
 */
class CommonItemEntity {
    var name: String = ""
    var `val`: String? = null
}
