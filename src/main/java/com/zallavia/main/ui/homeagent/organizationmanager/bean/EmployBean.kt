package com.zallavia.main.ui.homeagent.organizationmanager.bean

/** An employee of the agent company (also the signed-in agent's own profile). */
class EmployBean {
    var employeeId: String? = null
    var userId: String? = null
    var companyId: String? = null
    var employeeName: String? = null
    var email: String? = null
    var telephone: String? = null
    var countryCode: String? = null
    var positionName: String? = null
    var headPortraitUrl: String? = null
    var sex: String? = null
    var birthday: String? = null
    var isAdmin: Boolean? = null
    var isMore = false
}
