package com.zallavia.local.ui.realtimedebug.commanddebug.bean

/**
 * Frame kinds, field keys and content formats share one enum, so a CommandDebugType field can hold
 * a constant from any group.
 */
enum class CommandDebugType {
    TYPE_COMMAND_DEBUG_RTU,//RTU
    TYPE_COMMAND_DEBUG_TCP,//TCP
    TYPE_COMMAND_DEBUG,//指令调试


    TYPE_TRANSACTION_ID,//事务标识符
    TYPE_PROTOCOL_IDENTIFIER,//协议标识符
    TYPE_UNIT_IDENTIFIER,//单元标识符
    TYPE_SLAVE_ADDRESS,//从机地址
    TYPE_FUNCTION_CODE ,//功能码
    TYPE_DATA_ADDRESS,//数据地址
    TYPE_NUMBER_READ,//查询数据
    TYPE_NUMBER_REGISTER,//设置寄存器数量
    TYPE_CONTENT_FORMAT,//内容格式
    TYPE_CONTENT_FORMAT_INT,//内容格式-int
    TYPE_CONTENT_FORMAT_FLOAT,//内容格式-浮点型
    TYPE_CONTENT_FORMAT_STRING,//内容格式-string
    TYPE_CONTENT_FORMAT_CUSTOM,//内容格式-自定义
    TYPE_SETTING_CONTENT,//设置内容
}
