package com.map.gaodemap.addstation.bean

/** One choice of a menu: the code sent to the server (type) and the text shown (name). */
class CurrencyCodeBean {
    var type: String? = null
    var name: String? = null
}
