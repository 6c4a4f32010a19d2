/*
 * Groups two ServerBean entries, A and B, with one DNSBean, all nullable.
 */
package com.zallavia.local.ui.serverparameter.bean

class ServerParameterBean {
    var remoteServerA:ServerBean? = null
    var remoteServerB:ServerBean? = null
    var DNSServer:DNSBean? = null
}
