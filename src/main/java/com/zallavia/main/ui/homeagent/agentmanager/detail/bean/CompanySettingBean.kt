/*
 * Carries the company and admin fields that AgentDetailVm copies from a CompanyInfo before sending
 * them as JSON. Every value is a nullable string, including the company id and the average price.
 */
package com.zallavia.main.ui.homeagent.agentmanager.detail.bean

/** JSON body of /neCompany/updateBsCompany. */
class CompanySettingBean {
    var companyId: String? = null
    var companyName: String? = null
    var companyEmail: String? = null
    var companyTelephone: String? = null
    var companyAddress: String? = null
    var companyCountryCode: String? = null
    var timeZone: String? = null
    var adminName: String? = null
    var adminEmail: String? = null
    var adminTelephone: String? = null
    var currencyType: String? = null
    var avgPrice: String? = null
    var countryCode: String? = null
}
