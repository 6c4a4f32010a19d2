package com.zallavia.local.util.wifi.bean

/** /upgrade.cgi 中各逆变器的升级状态 */
class InvBean {
    var addr: Int = 0
    var sn: String? = null
    var status: Int = 0
    var upprogress: Int = 0
    var dnprogress: Int = 0
}
