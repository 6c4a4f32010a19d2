/*
 * Holds a parsed work order; every field is nullable, so readers must handle absent values. chat
 * and comment share the Comment type that OrderChatAdapter renders. An Advice's cause and advice
 * are joined into the closing note by RepairOrderDetailVm.requestSubmitScheme.
 */
package com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.bean

/** A work order with its device, alarm, attachments, conversation and suggested fixes. */
class OrderDetailBean {
    var id: String? = null
    var processInstanceId: String? = null
    var taskId: String? = null
    var type: Int? = null
    var status: String? = null
    var level: String? = null
    var describe: String? = null
    var mobile: String? = null
    var email: String? = null
    var stationName: String? = null
    var address: String? = null
    var sn: String? = null
    var deviceTypeName: String? = null
    var deviceModel: String? = null
    var eventName: String? = null
    var eventCreateTime: String? = null
    /**
     * createTime is a Long while eventCreateTime is text.
     */
    var createTime: Long? = null
    var creatorTimeZone: String? = null
    var stationTimeZone: String? = null
    var urls: List<String>? = null
    var chat: List<Comment>? = null
    var advices: List<Advice>? = null
    var comment: List<Comment>? = null

    class Advice {
        var cause: String? = null
        var advice: String? = null
    }

    /** One step of the order's history; message.message holds the step's JSON details. */
    class Comment {
        var message: Message? = null
        var date: Long? = null
    }

    class Message {
        var type: String? = null
        var userName: String? = null
        var message: String? = null
    }
}
