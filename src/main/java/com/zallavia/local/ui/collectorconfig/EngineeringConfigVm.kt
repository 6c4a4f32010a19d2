/*
 * Sends the collector's engineering configuration requests: device types, a type's devices,
 * protocols, scenes, extended parameters, channel configs, and saving, deleting or batch adding
 * devices. Each method builds one request object and fills its fields. It then passes the request
 * to request with a Done callback named by an action string such as ACTION_DEVICE_CONFIG, and that
 * name marks which reply arrives on the action stream. Two helpers build local data without a
 * request: the communication type menu and translated scene names. The view model keeps no state
 * of its own between calls.
 */
package com.zallavia.local.ui.collectorconfig

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.hjq.demo.R
import com.zallavia.local.base.ActionRequestVm
import com.zallavia.local.ui.devicesearch.DeviceSearchAction
import com.zallavia.local.util.internation.TranslationUtil

/**
 * 采集器工程配置：设备类型与各类型下的设备列表、设备配置（协议、场景、扩展参数、通道）的读取、保存、删除与批量添加
 */
class EngineeringConfigVm : ActionRequestVm<DeviceSearchAction>(::DeviceSearchAction) {

    /**
     * Sends GetAllDevTypeApi, which has no parameters. The list of EngineerDeviceType arrives
     * under ACTION_ALL_DEVICE_TYPE.
     */
    fun getAllType(lifecycleOwner: LifecycleOwner, context: Context) =
        request(lifecycleOwner, GetAllDevTypeApi(), object : Done<ArrayList<EngineerDeviceType>>(context, "ACTION_ALL_DEVICE_TYPE") {})

    /** The list shows the type's devices; from the add button the page then hears whether it may add (true once loaded). */
    fun getDeviceList(lifecycleOwner: LifecycleOwner, context: Context, type: Int, fromAdd: Boolean = false) =
        request(lifecycleOwner, GetDevListApi().apply { dev_type = type },
            object : Done<EngineerConfigListBean>(context, "ACTION_DEVICE_LIST") {
                // Calls super first, so the normal ACTION_DEVICE_LIST reply is still handled
                // before the extra add-button action.
                override fun onSucceed(result: EngineerConfigListBean?) {
                    super.onSucceed(result)
                    // Posts true when a list was parsed and false when the body was null. For
                    // example, a null result posts ACTION_DEVICE_LIST_FROM_ADD with false.
                    if (fromAdd) action.value = DeviceSearchAction("ACTION_DEVICE_LIST_FROM_ADD", result != null)
                }
            })

    /**
     * Can send several entries at once, even of different types. The reply is one
     * DeviceResponseBean for the whole list.
     */
    fun deleteDevice(lifecycleOwner: LifecycleOwner, context: Context, list: ArrayList<DeleteDeviceBean>) =
        request(lifecycleOwner, DelDevApi().apply { dev_list = list }, object : Done<DeviceResponseBean>(context, "ACTION_DELETE_DEVICE") {})

    /**
     * Asks for the manufacturers and protocols of one device type. ProductorListener later reads
     * them through the fragment's mAllProtocolList.
     */
    fun getDevProtocalList(lifecycleOwner: LifecycleOwner, context: Context, type: Int) =
        request(lifecycleOwner, GetDevProtocolListApi().apply { dev_type = type },
            object : Done<EngineerProtocolListBean>(context, "ACTION_DEVICE_PROTOCOL_LIST") {})

    /**
     * Asks for the scene list. The page can pass the list to appSceneTrans before showing it.
     */
    fun getAppSceneList(lifecycleOwner: LifecycleOwner, context: Context) =
        request(lifecycleOwner, GetAppSceneListApi(), object : Done<ArrayList<EngineerAppSceneListBean>>(context, "ACTION_APP_SCENE_LIST") {})

    /**
     * Sends both the type and the index. The parsed config arrives as EngineerDeviceConfigInfoBean
     * under ACTION_DEVICE_CONFIG.
     */
    fun getDeviceConfig(lifecycleOwner: LifecycleOwner, context: Context, type: Int, index: Int) =
        request(lifecycleOwner, GetDevConfigApi().apply {
            dev_type = type
            dev_index = index
        }, object : Done<EngineerDeviceConfigInfoBean>(context, "ACTION_DEVICE_CONFIG") {})

    /**
     * Sends the type, the communication type and the protocol id together, because all three
     * choose which extra channel configs come back.
     */
    fun getExtraChanInfoApi(lifecycleOwner: LifecycleOwner, context: Context, type: Int, commType: Int, protocol: Int) =
        request(lifecycleOwner, GetExtraChanInfoApi().apply {
            dev_type = type
            comm_type = commType
            protocol_id = protocol
        }, object : Done<EngineerExtraConfigBean>(context, "ACTION_EXTRA_CHAN_INFO") {})

    /**
     * Asks for the extended parameters of one type and protocol. The reply fills ExternParamBean
     * with its four kinds of field.
     */
    fun getExternParam(lifecycleOwner: LifecycleOwner, context: Context, type: Int, protocol: Int) =
        request(lifecycleOwner, GetExternParamApi().apply {
            dev_type = type
            protocol_id = protocol
        }, object : Done<ExternParamBean>(context, "ACTION_EXTERN_PARAM") {})

    /**
     * Uses the same reply type as the extra channel request, but a separate action name tells the
     * two replies apart.
     */
    fun getSceneConfig(lifecycleOwner: LifecycleOwner, context: Context, sceneId: Int) =
        request(lifecycleOwner, GetSceneConfigApi().apply { app_scene = sceneId },
            object : Done<EngineerExtraConfigBean>(context, "ACTION_SCENE_CONFIG") {})

    /**
     * add chooses the endpoint inside SaveDevConfigApi. index, type and config are copied from the
     * bean for both endpoints.
     */
    fun saveDeviceConfig(lifecycleOwner: LifecycleOwner, context: Context, bean: AddDeviceConfigBean, add: Boolean) =
        request(lifecycleOwner, SaveDevConfigApi(add).apply {
            dev_index = bean.dev_index
            dev_type = bean.dev_type
            // The safe cast gives null for a plain AddDeviceConfigBean, so only a
            // SaveDeviceConfigBean sends a dev_id.
            dev_id = (bean as? SaveDeviceConfigBean)?.dev_id
            config = bean.config
        }, object : Done<DeviceResponseBean>(context, "ACTION_SAVE_DEVICE_CONFIG") {})

    /**
     * Sends all searched devices in one batch. The reply lists one DeviceBatchSaveResponseBean per
     * device under ACTION_DEVICE_SEARCH_ADD.
     */
    fun searchAddrAddDevice(lifecycleOwner: LifecycleOwner, context: Context, list: ArrayList<AddDeviceConfigBean>) =
        request(lifecycleOwner, BatchAddDevApi().apply { dev_list = list },
            object : Done<ArrayList<DeviceBatchSaveResponseBean>>(context, "ACTION_DEVICE_SEARCH_ADD") {})

    /**
     * 通信类型：可选串口与 TCP Modbus；所选协议只支持一种通信类型时只列 TCP Modbus
     */
    fun communicateTypeList(context: Context, isInitComType: Boolean): ArrayList<BaseKVBean> {
        // Keys stay fixed at 0 for serial and 1 for TCP Modbus, so callers must read key rather
        // than position. With isInitComType false, position 0 holds key 1.
        val list = ArrayList<BaseKVBean>()
        // Only when isInitComType is true does the list start with the serial entry. Otherwise it
        // holds only TCP Modbus.
        if (isInitComType) list.add(BaseKVBean().apply { key = 0; value = context.getString(R.string.串口) })
        list.add(BaseKVBean().apply { key = 1; value = context.getString(R.string.TCP_Modbus) })
        return list
    }

    /**
     * 场景名称换成当前语言
     */
    fun appSceneTrans(context: Context, list: ArrayList<EngineerAppSceneListBean>) {
        // Changes the list in place. A null name is looked up as an empty string, so every entry
        // gets a non-null translated name.
        list.forEach { it.name = TranslationUtil.getTranslationkey(it.name ?: "") }
    }
}
