/*
 * Prepares a local device's parsed protocol for the caller, and reports it through a
 * CheckProtocolListener. parseProtocol takes a device item, while parseProtocolKC541 fetches one
 * through KC541SystemDetail. Both then call requestIsUpdate, which stops with onFail if the device
 * reports it is upgrading. Otherwise dealParseProtocol sends the flow through preParseProtocol,
 * which analyses the protocol by device type and prw. For devices that are not external equipment,
 * the device-model point is then read from the device and stored on the result before onSuccess is
 * called. deviceBean, deviceType and listener are shared by all steps. Error codes are 0 for
 * upgrade and system-detail errors, 1024 for a failed read, 1025 for an empty value, and
 * ProtocolUtil's own code otherwise.
 */
package com.zallavia.local.util.protocol

import com.blankj.utilcode.util.StringUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.device.DeviceType
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.analysis.CheckProtocolListener
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import com.zallavia.local.util.protocol.kc541systemdetail.KC541DeviceInfoListener
import com.zallavia.local.util.protocol.kc541systemdetail.KC541SystemDetail
import com.zallavia.local.util.wifi.WifiDeviceUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import com.zallavia.local.util.wifi.listener.DeviceListener

import timber.log.Timber

class ParseProtocolBean {

    /**
     * Changed only when a non-null listener is passed in, so a later call without one reuses the
     * earlier listener.
     */
    var listener: CheckProtocolListener? = null
    /**
     * Set by parseProtocol, or by the KC541 detail response. preParseProtocol and
     * requestDeviceModel read the type, prw, address and TCP flag from it.
     */
    var deviceBean: LocalDeviceBean.LocalDeviceItem? = null

    var deviceType = DeviceType.INVERTER_DEVICE

    fun parseProtocol(
        bean: LocalDeviceBean.LocalDeviceItem,
        deviceType: DeviceType = DeviceType.INVERTER_DEVICE,
        itemListener: CheckProtocolListener? = null
    ) {
        this.deviceBean = bean
        this.deviceType = deviceType
        if (itemListener != null) {
            this.listener = itemListener
        }
        requestIsUpdate()
    }

    /**
     * deviceBean is not set here. Until the system detail arrives, it keeps any item left by an
     * earlier call.
     */
    fun parseProtocolKC541(
        deviceType: DeviceType = DeviceType.KC541_DEVICE,
        itemListener: CheckProtocolListener? = null
    ) {
        this.deviceType = deviceType
        if (itemListener != null) {
            this.listener = itemListener
        }
        requestIsUpdate()
    }

    /**
     * If the device or its isUpdate flag is null, the device is treated as not upgrading, and
     * parsing goes ahead.
     */
    private fun requestIsUpdate() {
        WifiDeviceUtil.requestDeviceUpdate(object : DeviceListener {
            override fun changeWifi() {

            }

            override fun getDevice(device: DeviceBean?) {
                val updating = device?.isUpdate ?: false
                if (updating) {
                    listener?.onFail(
                        0,
                        StringUtils.getString(R.string.本地登录_设备正在升级中),
                        null
                    )
                } else {
                    dealParseProtocol()
                }
            }

            override fun sendDeviceOffline(offlineBean: DeviceOfflineBean) {

            }
        })
    }

    private fun dealParseProtocol() {
        // The KC541 device first needs its item fetched. The other three types listed go straight
        // to parsing with the stored deviceBean.
        when (deviceType) {
            DeviceType.KC541_SUB_DEVICE, DeviceType.INVERTER_DEVICE, DeviceType.GROUP_CONTROL_DEVICE -> {
                preParseProtocol()
            }
            DeviceType.KC541_DEVICE -> {
                requestKC541DeviceInfo()
            }
        }
    }

    /**
     * Both error paths report the same network-error text with code 0. The details only go to the
     * log.
     */
    private fun requestKC541DeviceInfo() {
        val kC541SystemDetail = KC541SystemDetail()
        kC541SystemDetail.requestDeviceInfo(object : KC541DeviceInfoListener() {
            override fun onError(tip: String?) {
                Timber.tag("Protocol").d("系统详情异常：${tip}")
                this@ParseProtocolBean.listener?.onFail(
                    0,
                    StringUtils.getString(R.string.网络异常),
                    null
                )
            }

            override fun getDevice(deviceItem: LocalDeviceBean.LocalDeviceItem?) {
                if (deviceItem == null) {
                    Timber.tag("Protocol").d("系统详情异常：解析异常")
                    this@ParseProtocolBean.listener?.onFail(
                        0,
                        StringUtils.getString(R.string.网络异常),
                        null
                    )
                } else {
                    // This must be stored before preParseProtocol, which reads the device type and
                    // prw from deviceBean.
                    deviceBean = deviceItem
                    preParseProtocol()
                }
            }
        })
    }

    private fun preParseProtocol() {
        Timber.tag("Protocol")
            .d("开始解析协议：${deviceBean?.getDeviceType()};${deviceBean?.getPrw()}")
        ProtocolUtil.analysisProtocol(
            deviceBean?.getDeviceType(),
            deviceBean?.getPrw(),
            object : CheckProtocolListener {
                override fun onFail(errorcode: Int, error: String?, exception: Exception?) {
                    Timber.tag("Protocol").d(exception, "解析协议：失败$errorcode$error")
                    this@ParseProtocolBean.listener?.onFail(errorcode, error, exception)
                }

                // External equipment is reported as soon as analysis succeeds, without a
                // device-model read. Every other device needs requestDeviceModel to complete
                // first.
                override fun onSuccess(contentBean: ProtocolContentBean) {
                    if (DeviceUtil.isExternalEquipment(deviceBean?.getDeviceType())) {
                        this@ParseProtocolBean.listener?.onSuccess(contentBean)
                        Timber.tag("Protocol").d("子设备不参与解析")
                        Timber.tag("Protocol").d("解析协议：成功")
                    } else {
                        requestDeviceModel(contentBean)
                    }
                }
            })
    }


    private fun requestDeviceModel(contentBean: ProtocolContentBean) {
        // The device-model point is looked up among the user-defined points. If there is none, a
        // point is created so that the read can still go ahead.
        var pointC = ProtocolUtil.getProtocolPointsFromUserDefined1(PointUIType.getYC_DEVICE_MODEL())

        if (pointC == null) {
            Timber.tag("Protocol").d("没有 deviceModel  点位,准备新建")
            pointC = ProtocolUtil.createDeviceModelPoint()
        }
        // The address is parsed from deviceBean's addr string, and isTcp is false when deviceBean
        // is null. Both values are used to build the command and to send it.
        val addr = NumberUtil.parseInt(deviceBean?.getAddr())
        val isTcp = deviceBean?.isTCP ?: false
        val instruct = Instruct.newReadCmd(
            addr,
            pointC.getFunCode(),
            pointC.getAddress(),
            10,
            isTcp
        )
        HttpThroughUtil.requestData(instruct, addr, isTcp, object : SimpleCallback<String> {

            override fun onStart() {

            }

            override fun onfinish() {

            }

            // A non-null value is stored as localDeviceModel before onSuccess, so the listener
            // receives the completed bean. A null value fails with code 1025.
            override fun onSuccess(data: String?) {
                val value = HttpCallBackUtils.getResultValue(data)
                if (value != null) {
                    Timber.tag("Protocol").d("deviceModel  value =$value")
                    contentBean.localDeviceModel = value
                    listener?.onSuccess(contentBean)
                    Timber.tag("Protocol").d("解析协议：成功")
                } else {
                    Timber.tag("Protocol").d("deviceModel  value NUll")
                    listener?.onFail(1025, StringUtils.getString(R.string.数据异常), null)
                }

            }

            // A failed read is reported with code 1024, and the transport's error text and
            // exception are passed through.
            override fun onFail(error: String?, exception: Exception) {
                Timber.tag("Protocol").d("失败:${error}")
                listener?.onFail(1024, error, exception)
            }

        })
    }
}
