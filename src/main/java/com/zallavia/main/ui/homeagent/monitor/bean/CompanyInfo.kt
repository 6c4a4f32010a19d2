/*
 * One parsed agent company with its nested admin record; all server fields are nullable.
 */
package com.zallavia.main.ui.homeagent.monitor.bean

/** An agent company (own or sub-agent) with its administrator. */
class CompanyInfo {
    var companyId: Int? = null
    var companyName: String? = null
    var companyEmail: String? = null
    var companyTelephone: String? = null
    var companyAddress: String? = null
    var countryCode: String? = null
    var timeZone: String? = null
    var logo: String? = null
    var employeeName: String? = null
    var admin: CompanyAdmin? = null
    /**
     * Client-side flag, starting false, that AgentNameListAdapter reads to draw the chip as
     * selected.
     */
    var isSelected = false

    class CompanyAdmin {
        var userName: String? = null
        var email: String? = null
        var mobile: String? = null
        var countryCode: String? = null
        var currencyType: String? = null
        var currencyTypeDesc: String? = null
        var avgPrice: String? = null
    }
}
