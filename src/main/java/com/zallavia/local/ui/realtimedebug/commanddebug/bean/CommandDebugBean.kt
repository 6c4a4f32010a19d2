/*
 * Holds one Modbus debug command as nullable string fields plus two enum selectors, and is
 * Serializable, so every field type added here must also be serializable.
 */
package com.zallavia.local.ui.realtimedebug.commanddebug.bean

import java.io.Serializable

class CommandDebugBean : Serializable {
    /**
     * Defaults to RTU; the same enum also lists field and format kinds, so the type itself accepts
     * non-title values here.
     */
    var titleType: CommandDebugType = CommandDebugType.TYPE_COMMAND_DEBUG_RTU

    var transactionId: String? = null//事务标识符

    var protocolIdentifier: String? = null//协议标识符

    var unitIdentifier: String? = null//单元标识符

    /**
     * Defaults to INT; the matching values are the TYPE_CONTENT_FORMAT_* entries, though any enum
     * value compiles.
     */
    var contentFormatType: CommandDebugType =
        CommandDebugType.TYPE_CONTENT_FORMAT_INT//类型(int/浮点型/string/自定定义）

    var slaveAddress: String? = null//从机地址

    var functionCode: String? = null //功能码


    var dataAddress: String? = null//数据地址

    var numberRead: String? = null//查询数据

    var numberRegister: String? = null//设置寄存器数量

    var settingContent: String? = null//设置内容

    var contentFormat: String? = null//类型(int/浮点型/string/自定定义）

    var modbusMessage: String? = null//Modbus报文


}
