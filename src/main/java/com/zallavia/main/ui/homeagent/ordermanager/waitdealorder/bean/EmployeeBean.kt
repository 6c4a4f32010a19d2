package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean

/** An employee a work order can be assigned to. */
class EmployeeBean {
    var employeeId: String? = null
    var employeeName: String? = null
}
