/*
 * Loads the device list over HTTP, walks it one item at a time to request each device's type with
 * a pass-through read command, and publishes the result through devices. Opening a device runs
 * checkDeviceStatus, then checkProtocol, then jumpLocalMain. A device that is being updated stops
 * that chain with a toast. Otherwise the parsed protocol is stored globally and polling is queued
 * before navigation. UI effects are posted to mAction as SelectModeAction objects with a string
 * key for the view to act on.
 */
package com.zallavia.local.ui.changewifi.module

import com.blankj.utilcode.util.StringUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.demo.other.RouteMrg
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean.LocalDeviceItem
import com.zallavia.local.ui.devicelist.listener.DeviceTypeListener
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.analysis.CollectDataUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.password.SendPermissionPassword
import com.zallavia.local.util.protocol.ParseProtocolBean
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.CheckProtocolListener
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import com.zallavia.local.util.wifi.WifiDeviceUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import com.zallavia.local.util.wifi.listener.DeviceListener
import timber.log.Timber

open class DeviceListVm : BaseVM() {

    /**
     * Single channel for UI commands, which the view tells apart by the string key given to
     * SelectModeAction.
     */
    val mAction = BaseLiveData<SelectModeAction>()

    /**
     * Set to null when loading fails or the response has no inv list, so observers must handle
     * null as well as an empty list.
     */
    val devices = BaseLiveData<List<LocalDeviceItem>>()

    val wifiResult = BaseLiveData<Boolean>() //区分是否修改wifi

    /**
     * 获取设备列表
     */
    fun refreshDeviceList(showDialog: Boolean = false) {
        // This dialog is closed by onSuccess when there is no list, by onFail, or by dealDevice
        // once its index passes the end of the list.
        if (showDialog) {
            showDialog(StringUtils.getString(R.string.加载中))
        }
        ZallaviaHttp.ZallaviaBuild<LocalDeviceBean>()
            .setUrl(API.getInvinfo())
            .setCallback(object : SimpleCallback<LocalDeviceBean> {
                override fun onSuccess(t: LocalDeviceBean?) {
                    // A null response or a missing inv publishes null. Otherwise processing starts
                    // at index 0, and the dialog stays open until dealDevice finishes.
                    t?.inv?.let { deviceItems ->
                        dealDevice(deviceItems, 0)
                    } ?: kotlin.run {
                        devices.value = null
                        dismissDialog()
                    }
                }

                override fun onStart() {
                }

                override fun onfinish() {

                }

                override fun onFail(error: String?, e: Exception?) {
                    dismissDialog()
                    // On a TokenException the current list is left as it is instead of being
                    // cleared. The dialog has already been dismissed above.
                    if (e is TokenException) {
                        return
                    }
                    devices.value = null
                }

            }).excuse()

    }

    /**
     * 扫描到的设备操作
     */
    fun dealDevice(datas: List<LocalDeviceItem>, index: Int) {
        // The listener built here receives datas and index, so moving on to later items goes
        // through it, while an absent item skips straight to index + 1. When index reaches
        // datas.size, the list is published and the dialog closed; for an empty list this happens
        // on the first call.
        if (datas.size > index) {
            val deviceItem = datas[index]
            deviceItem?.let { item ->
                //获取设备类型
                requestDeviceType(
                    item,
                    dealDeviceListener(
                        item,
                        this,
                        datas,
                        index
                    ),
                    0
                )
            } ?: kotlin.run {
                dealDevice(datas, index + 1)
            }
        } else {
            devices.value = datas
            dismissDialog()
        }
    }

    /**
     * 请求设备类型
     */
    fun requestDeviceType(
        localDeviceItem: LocalDeviceItem,
        deviceTypeListener: DeviceTypeListener,
        errorCount: Int
    ) {
        // The address falls back to 0 when addr is null, and the last flag is true only when
        // comm_type parses to 1. errorCount is not used here and is only handed to the callback.
        val instruction = Instruct.newReadCmd(
            localDeviceItem.addr?.toInt() ?: 0,
            0x4,
            0x12F2,
            0x3,
            NumberUtil.parseInt(localDeviceItem.comm_type) == 1
        )
        HttpThroughUtil.requestData(
            instruction,
            callback = requestDeviceTypeCallback(
                instruction,
                localDeviceItem,
                deviceTypeListener,
                errorCount,
                this
            )
        )
    }

    private fun dismissDialog() {
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    private fun showDialog(message: String?) {
        mAction.value = SelectModeAction("showWaitingDialog", message)
    }

    private fun showToast(message: String?) {
        mAction.value = SelectModeAction("showToast", message)
    }

    private fun showProtocolTipDialog(message: Int?) {
        mAction.value = SelectModeAction("showProtocolTipDialog", message)
    }

    fun checkDeviceStatus(item: LocalDeviceItem) {
        showDialog(StringUtils.getString(R.string.本地登录_协议解析中))
        // A null bean, or one that is not updating, goes on to checkProtocol. The changeWifi and
        // sendDeviceOffline callbacks are ignored here.
        WifiDeviceUtil.requestDeviceUpdate(object : DeviceListener {
            override fun getDevice(bean: DeviceBean?) {
                Timber.tag("Test").d("设备信息: ${bean?.sn};;;状态：${bean?.isUpdate}")
                if (bean?.isUpdate == true) {
                    dismissDialog()
                    showToast(StringUtils.getString(R.string.本地登录_设备正在升级中))
                } else {
                    //未升级
                    checkProtocol(item)
                }
            }

            override fun changeWifi() {
            }

            override fun sendDeviceOffline(offlineBean: DeviceOfflineBean) {
            }

        })
    }

    open fun checkProtocol(item: LocalDeviceItem) {
        ParseProtocolBean().parseProtocol(item, itemListener = object : CheckProtocolListener {
            override fun onSuccess(contentBean: ProtocolContentBean) {
                // The current device and protocol are stored before polling starts and before
                // jumpLocalMain calls DeviceUtil.isKC541Device to choose the screen. Polling and
                // the permission password sender start only when the protocol yields at least one
                // block point.
                dismissDialog()
                //设置当前连接设备
                DeviceUtil.inverterDevice = item
                ProtocolUtil.saveProtocolInfo(contentBean)
                val allList = ProtocolUtil.getProtocolBlockPointAll()
                if (allList.isNotEmpty()) {
                    CollectDataUtil.addPollQueueData(allList.toMutableList())
                    SendPermissionPassword.startSendPermissionPassword();
                }
                SubDeviceUtil.mainProtocolContent = contentBean
                jumpLocalMain()
            }

            override fun onFail(errorcode: Int, error: String?, exception: Exception?) {
                dismissDialog()
                // The raw error code is what the tip dialog receives.
                showProtocolTipDialog(errorcode)
            }

        })
    }

    protected open fun jumpLocalMain() {
        // Open so subclasses can route elsewhere; the base version picks the KC541 main screen or
        // the general local main screen.
        if (DeviceUtil.isKC541Device()) {
            RouteMrg.toLocalMainKC541()
        } else {
            RouteMrg.toLocalMain()
        }
    }

}
