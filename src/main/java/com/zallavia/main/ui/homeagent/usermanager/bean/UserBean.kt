/*
 * A customer of the agent as the customer list and detail answers carry it, plus two flags kept on
 * the client.
 */
package com.zallavia.main.ui.homeagent.usermanager.bean

/** A customer of the agent as the customer list and detail return it. */
class UserBean {
    var userId: String? = null
    var customerId: String? = null
    var customerName: String? = null
    var email: String? = null
    var mobile: String? = null
    var timeZone: String? = null
    var companyName: String? = null
    var companyId: String? = null
    var headPortraitUrl: String? = null
    var headerImgUrl: String? = null
    var sex: String? = null
    var birthday: String? = null
    var createTime: String? = null
    var currencyTypeDesc: String? = null
    var used: String? = null
    var wpermission: Boolean? = null
    /**
     * UsernameAdapter reads this flag to draw a customer chip blue; it starts false.
     */
    var isSelected = false
    var isMore = false
}
