/*
 * Holds two DNS server strings; ServerParameterBean nests it, both start null.
 */
package com.zallavia.local.ui.serverparameter.bean

class DNSBean {
    var DNS1: String? = null
    var DNS2: String? = null
}
