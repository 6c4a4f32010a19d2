package com.zallavia.main.ui.storesystem

/**
 * /app/getDeviceControlData: a sub-device's setting tables, then commands, then points. Gson fills
 * the fields by name. A command and its points carry the same fields as the system settings', so
 * they are those classes under this response's names.
 */
class GetDeviceDataControlBean {
    var table_list: ArrayList<GetDeviceDataControlTable>? = null

    class GetDeviceDataControlTable {
        var table_name: String? = null
        var table_list: ArrayList<GetDeviceDataControlCmd>? = null

        class GetDeviceDataControlCmd : StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd() {

            class GetDeviceDataControlPoint : StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd.StoreSystemSystemSettingPoint()
        }
    }
}
