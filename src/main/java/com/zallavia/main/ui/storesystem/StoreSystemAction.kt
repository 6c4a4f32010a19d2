/*
 * Defines the message that carries a result or event to the screen. It holds an action key string
 * and an optional payload msg, which defaults to an empty string. The companion holds the action
 * keys. Code that handles one compares action with these constants to decide what msg holds and
 * how to cast it.
 */
package com.zallavia.main.ui.storesystem

import com.hjq.demo.app.vm.base.BaseActionModel

/**
 * msg is typed Any and is a var, so its real type depends on the action and it can be replaced
 * after construction; a receiver must cast it to the type that matches the action it checked.
 */
class StoreSystemAction(val action: String, var msg: Any = "") : BaseActionModel() {


    /**
     * Every key is a const val whose value is its own name, so the compiler inlines it at use
     * sites, it can serve as a when branch, and two keys match only if their strings are equal.
     */
    companion object {


        /**
         * 开始/停止前台线程倒计时API
         */
        const val EVENT_STOP_TIMER: String = "EVENT_STOP_TIMER"
        /**
         * The EVENT_ prefix marks timer start and stop signals, which are kept apart from the
         * ACTION_ data keys below; both keys of the pair must stay distinct so a receiver can tell
         * start from stop.
         */
        const val EVENT_START_TIMER: String = "EVENT_START_TIMER"


        /**
         * 品牌配置
         */
        const val ACTION_GET_SYSTEM_INFO: String = "ACTION_GET_SYSTEM_INFO"


        /**
         * 获取SystemId信息
         */
        const val ACTION_GET_CABINET_INFO: String = "ACTION_GET_CABINET_INFO"

        /**
         * 主屏显示数据
         */
        const val ACTION_GET_HOME_PAGE_INFO: String = "ACTION_GET_HOME_PAGE_INFO"

        /**
         * 运行数据
         */
        const val ACTION_GET_SYSTEM_RUN_INFO: String = "ACTION_GET_SYSTEM_RUN_INFO"

        /**
         * 运行数据
         */
        const val ACTION_GET_SYSTEM_RUN_INFO_SINGLE: String = "ACTION_GET_SYSTEM_RUN_INFO_SINGLE"


        /**
         * 运行数据
         */
        const val ACTION_GET_DEVICE_RUN_DATA: String = "ACTION_GET_DEVICE_RUN_DATA"

        /**
         * 所有设备运行数据
         */
        const val ACTION_GET_DEVICE_BMS_RUN_DATA: String = "ACTION_GET_DEVICE_BMS_RUN_DATA"

        /**
         * 更多系统配置列表
         */
        const val ACTION_GET_MORE_SYSTEM_CONF_SET_LIST: String = "ACTION_GET_MORE_SYSTEM_CONF_SET_LIST"


        /**
         * 快捷设置列表
         */
        const val ACTION_GET_SHORT_SETTING_LIST: String = "ACTION_GET_SHORT_SETTING_LIST"

        /**
         * 系统控制列表
         */
        const val ACTION_GET_SYSTEM_CONTROL_LIST: String = "ACTION_GET_SYSTEM_CONTROL_LIST"

        /**
         * 命令的状态（成功或失败）
         */
        const val ACTION_GET_DEVICE_CMD_STATUS: String = "ACTION_GET_DEVICE_CMD_STATUS"
        /**
         * A failure travels as its own key next to the success key rather than as a flag inside
         * msg, so a receiver can branch on action alone; the same success and fail pairing repeats
         * for history alarms, alarm levels, device names, device types and the save actions.
         */
        const val ACTION_GET_DEVICE_CMD_STATUS_FAIL: String = "ACTION_GET_DEVICE_CMD_STATUS_FAIL"

        /**
         * 侧边栏菜单
         */
        const val ACTION_GET_BASE_MENU_LIST: String = "ACTION_GET_BASE_MENU_LIST"



        /**
         * 消息弹框
         */
        const val SHOW_MESSAGE_DIALOG: String = "SHOW_MESSAGE_DIALOG"


        /**
         * 实时告警
         */
        const val ACTION_GET_REAL_TIME_ALARM: String = "ACTION_GET_REAL_TIME_ALARM"
        /**
         * The _MORE key is separate from ACTION_GET_REAL_TIME_ALARM, so a receiver can treat the
         * two deliveries differently even when both payloads are alarm lists.
         */
        const val ACTION_GET_REAL_TIME_ALARM_MORE: String = "ACTION_GET_REAL_TIME_ALARM_MORE"

        /**
         * The alarm count key has no fail counterpart here.
         */
        const val ACTION_GET_ALARM_COUNT: String = "ACTION_GET_ALARM_COUNT"

        /**
         * 历史告警
         */
        const val ACTION_GET_HISTORY_ALARM_LIST_SUCCESS: String = "ACTION_GET_HISTORY_ALARM_LIST_SUCCESS"
        /**
         * Sits between the success and fail keys for history alarms, so a history alarm result is
         * one of three keys.
         */
        const val ACTION_GET_HISTORY_ALARM_LIST_SUCCESS_MORE: String = "ACTION_GET_HISTORY_ALARM_LIST_SUCCESS_MORE"
        const val ACTION_GET_HISTORY_ALARM_LIST_FAIL: String = "ACTION_GET_HISTORY_ALARM_LIST_FAIL"


        /**
         * 告警等级配置
         */
        const val ACTION_GET_ALARM_LEVEL_CONF_LIST_SUCCESS: String = "ACTION_GET_ALARM_LEVEL_CONF_LIST_SUCCESS"
        const val ACTION_GET_ALARM_LEVEL_CONF_LIST_FAIL: String = "ACTION_GET_ALARM_LEVEL_CONF_LIST_FAIL"



        /**
         * 设备名称
         */
        const val ACTION_GET_DEVICE_NAME_LIST_SUCCESS: String = "ACTION_GET_DEVICE_NAME_LIST_SUCCESS"
        const val ACTION_GET_DEVICE_NAME_LIST_FAIL: String = "ACTION_GET_DEVICE_NAME_LIST_FAIL"


        /**
         * 设备型号列表
         */
        const val ACTION_GET_DEVICE_TYPE_LIST_SUCCESS: String = "ACTION_GET_DEVICE_TYPE_LIST_SUCCESS"
        const val ACTION_GET_DEVICE_TYPE_LIST_FAIL: String = "ACTION_GET_DEVICE_TYPE_LIST_FAIL"

        /**
         * 自定义配对设备型号列表
         */
        const val ACTION_GET_DEVICE_MODULE_INFO: String = "ACTION_GET_DEVICE_MODULE_INFO"
        const val ACTION_GET_DEVICE_MODULE_INFO_FAIL: String = "ACTION_GET_DEVICE_MODULE_INFO_"

        /**
         * 设置配对设备
         */
        const val ACTION_SAVE_DEVICE_CONTROL_DATA: String = "ACTION_SAVE_DEVICE_CONTROL_DATA"
        /**
         * The two save actions below each pair a success key with a _FAIL key.
         */
        const val ACTION_SAVE_DEVICE_CONTROL_DATA_FAIL: String = "ACTION_SAVE_DEVICE_CONTROL_DATA_FAIL"

        /**
         * 获取配对设备
         */
        const val ACTION_GET_DEVICE_CONTROL_DATA: String = "ACTION_GET_DEVICE_CONTROL_DATA"


        /**
         * 设置系统控制
         */
        const val ACTION_SAVE_SYSTEM_CONTROL_DATA: String = "ACTION_SAVE_SYSTEM_CONTROL_DATA"
        /**
         * Failure key for saving system control, paired with ACTION_SAVE_SYSTEM_CONTROL_DATA
         * above.
         */
        const val ACTION_SAVE_SYSTEM_CONTROL_DATA_FAIL: String = "ACTION_SAVE_SYSTEM_CONTROL_DATA_FAIL"

        /**
         * 监控-充放电数据
         */
        const val ACTION_GET_CHARGE_AND_DISCHARGE_DATA : String = "ACTION_GET_CHARGE_AND_DISCHARGE_DATA"


        /**
         * 监控-单日电量曲线
         */
        const val ACTION_GET_DAILY_POWER_CURVE_DATA : String = "ACTION_GET_DAILY_POWER_CURVE_DATA"

    }


}
