/*
 * Finds the privilege-password point of the first online device whose computed type is "00650001".
 * It fetches the device list over HTTP and keeps the online entries. It then works out each
 * device's type one at a time, with each callback starting the next index. Finally it scans for
 * the matching type and parses that device's protocol for the YK_PRIVILEGE_PASSWORD point. Results
 * go to pointListener: onSuccess with the point and device, onFail when there is no list or no
 * match, and onAnalysisProtocolFail when the parse fails or the point is absent. Every stage
 * except requestDeviceType checks cancleTask when it starts, so a cancel is reported only at the
 * next such check.
 */
package com.zallavia.local.ui.upgradekc541.upgradetype.bean

import com.blankj.utilcode.util.StringUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.zallavia.base.http.API
import com.zallavia.base.http.ZallaviaHttp
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean.LocalDeviceItem
import com.zallavia.local.ui.devicelist.listener.DeviceTypeListener
import com.zallavia.local.util.HttpThroughUtil
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.CheckProtocolListener
import com.zallavia.local.util.protocol.analysis.bean.DeviceType
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean

import timber.log.Timber

class SilencePermissionPasswordPointTask {
    /**
     * Set by getPermissionPasswordPoint, and every stage reports through it.
     */
    var pointListener: PermissionPasswordPointListener? = null
    /**
     * Read at the start of each stage, which then calls onCancle and stops.
     */
    var cancleTask = false

    fun getPermissionPasswordPoint(listener: PermissionPasswordPointListener) {
        // The listener must be stored before the chain starts, because every later callback reads
        // pointListener.
        pointListener = listener
        getDeviceLists()
    }

    /**
     * 获取设备列表
     */
    private fun getDeviceLists() {
        if (cancleTask) {
            pointListener?.onCancle()
            return
        }
        Timber.tag("DATA").d("开始获取 设备类型: ")

        ZallaviaHttp.ZallaviaBuild<LocalDeviceBean>()
            .setUrl(API.getInvinfo())
            .setCallback(object : SimpleCallback<LocalDeviceBean> {
                override fun onStart() {}
                override fun onfinish() {}
                // A request failure ends the task with a generic failure message.
                override fun onFail(error: String?, e: java.lang.Exception?) {
                    pointListener?.onFail(StringUtils.getString(R.string.信息获取失败))
                }

                override fun onSuccess(t: LocalDeviceBean?) {
                    if (t?.inv != null) {
                        // Keeps only online entries, then starts the type walk at index 0. If
                        // every device is offline, the walk receives an empty list and reports
                        // onFail.
                        t.inv = getLegalDevice(t.inv!!)
                        analysisDeviceList(t.inv!!, 0)
                    } else {
                        pointListener?.onFail(StringUtils.getString(R.string.暂无设备))
                    }
                }
            }).excuse()
    }


    /**
     * Walks datas recursively. Each device-type callback, whether it succeeds or fails, calls this
     * method with index + 1, so the requests run one after another. With three devices, indexes 0,
     * 1 and 2 are requested in turn, and index 3 passes to filterParallelBox.
     */
    fun analysisDeviceList(datas: List<LocalDeviceItem>, index: Int) {
        if (cancleTask) {
            pointListener?.onCancle()
            return
        }

        if (datas.isEmpty()) {
            pointListener?.onFail(StringUtils.getString(R.string.暂无设备))
            return
        }
        //获取设备类型
        Timber.tag("DATA").d("开始 解析设备类型: ")

        if (datas.size > index) {
            datas[index]?.let { localDeviceBean ->
                requestDeviceType(localDeviceBean,
                    object : DeviceTypeListener {
                        override fun onDeviceSuccess(deviceType: String) {
                            // Stores the type on the item itself, which is where filterParallelBox
                            // reads it.
                            localDeviceBean.deviceType = deviceType
                            analysisDeviceList(datas, index + 1)
                        }

                        override fun onFail(error: String?, e: Exception?) {
                            // A device whose type request fails keeps its previous deviceType, and
                            // the walk continues.
                            analysisDeviceList(datas, index + 1)
                        }
                    }, 0)
            }
                ?: kotlin.run {
                    // Null entries are skipped without any request.
                    analysisDeviceList(datas, index + 1)
                }
        } else {
            //全部分析完成后，筛选出帷幄并机
            filterParallelBox(datas)
        }

    }

    /**
     * 过滤并机
     */
    private fun filterParallelBox(datas: List<LocalDeviceItem>) {
        if (cancleTask) {
            pointListener?.onCancle()
            return
        }
        Timber.tag("DATA").d("开始 筛选出 并集合 的设备: ")
        // The first matching device in list order wins, and the return ensures only one protocol
        // parse is started.
        datas.forEach {
            if ("00650001" == it?.deviceType) {
                analysisProtocol(it)
                return
            }
        }
        // Reached only when no item has the matching type.
        pointListener?.onFail(StringUtils.getString(R.string.暂无设备))
    }

    /**
     * 并机解析协议
     */
    private fun analysisProtocol(localDeviceItem: LocalDeviceItem) {
        if (cancleTask) {
            pointListener?.onCancle()
            return
        }
        Timber.tag("DATA").d("开始 解析并机协议: ")
        ProtocolUtil.analysisProtocol(localDeviceItem.deviceType,
            localDeviceItem.prw,
            object : CheckProtocolListener {
                override fun onSuccess(contentBean: ProtocolContentBean) {
                    //解析成功开始获取点位
                    var permissionPoint: PointBean? = null
                    // If no point is found, permissionPoint stays null and the else branch reports
                    // the point-not-configured message.
                    ProtocolUtil.getProtocolPointsFromProperty(contentBean,
                        PointUIType.YK_PRIVILEGE_PASSWORD)?.let {
                        permissionPoint = it
                    }

                    if (permissionPoint != null) {
                        Timber.tag("DATA").d("权限密码点位: 成功")
                        pointListener?.onSuccess(permissionPoint!!, localDeviceItem)
                    } else {
                        Timber.tag("DATA").d("没有权限密码点位: ")
                        pointListener?.onAnalysisProtocolFail(StringUtils.getString(R.string.本地登录_未配置权限密码点位))
                    }

                }

                override fun onFail(errorcode: Int, error: String?, exception: Exception?) {
                    Timber.tag("Protocol").d(exception, "解析协议：失败" + errorcode + error)
                    pointListener?.onAnalysisProtocolFail(error)
                }
            })
    }

    /**
     * 请求设备类型
     */
    fun requestDeviceType(deviceItem: LocalDeviceItem, deviceTypeListener: DeviceTypeListener, errorCount: Int) {
        // The type is read from the device over pass-through when it is neither a KC541 nor a
        // European storage device, or when ProtocolUtil says it needs pass-through. Otherwise the
        // type is built locally from dev_type and pro_type.
        if ((!DeviceUtil.isKC541Device() && !DeviceUtil.isEuropeanStorageDevice()) || ProtocolUtil.isNeedThroughDevice(
                deviceItem)
        ) {
            // addr is parsed as a decimal register address, and a null addr becomes 0.
            val regAddr = deviceItem.addr?.toInt() ?: 0
            val send: String = Instruct.newReadCmd(regAddr,
                4,
                4850,
                3,
                deviceItem.comm_type == "1")

            Timber.tag("分析数据").d("请求设备类型:$send")
            // When comm_type is "1", both the command and the request use the throughMinute mode.
            val throughMinute = NumberUtil.parseInt(deviceItem.comm_type) == 1
            HttpThroughUtil.requestData(send,
                deviceItem.addr?.toInt() ?: 0,
                throughMinute,
                object : SimpleCallback<String> {
                    override fun onStart() {}
                    override fun onfinish() {}
                    override fun onSuccess(string: String?) {
                        string?.let {
                            try {
                                // The reply is read as hex, and an unparsable reply counts as 1.
                                // For example, dev_type "12", pro_type "7" and reply "0A" give
                                // "12" + "0007" + "0010" = "1200070010".
                                val multihostNumber = runCatching { string.toInt(16) }.getOrDefault(1)
                                val deviceType = deviceItem.dev_type +
                                        String.format("%04d", NumberUtil.parseInt(deviceItem.pro_type)) + String.format("%04d",
                                    multihostNumber)
                                deviceTypeListener.onDeviceSuccess(deviceType)
                            } catch (ex: Exception) {
                                // The first exception retries once with errorCount 1. A second
                                // exception gives the shorter type without the reply segment, for
                                // example "12" + "0007".
                                if (errorCount >= 1) {
                                    deviceTypeListener.onDeviceSuccess(deviceItem.dev_type + String.format("%04d",
                                        NumberUtil.parseInt(deviceItem.pro_type)))
                                    return
                                } else {
                                    requestDeviceType(deviceItem, deviceTypeListener, errorCount + 1)
                                }
                            }
                        }
                    }

                    override fun onFail(error: String?, e: java.lang.Exception?) {
                        // The same rule applies to request failures, so each device gets at most
                        // two requests and then a type, either read from the device or built as
                        // the fallback.
                        if (errorCount >= 1) {
                            //请求设备类型失败后，设置默认值
                            deviceTypeListener.onDeviceSuccess(deviceItem.dev_type + String.format("%04d",
                                NumberUtil.parseInt(deviceItem.pro_type)))
                            return
                        } else {
                            requestDeviceType(deviceItem, deviceTypeListener, errorCount + 1)
                        }
                    }
                })
        } else {
            // The local path zero-pads pro_type to four digits, so "7" becomes "0007".
            val protoTypeFormat = String.format("%04d", NumberUtil.parseInt(deviceItem.pro_type))
            deviceTypeListener.onDeviceSuccess(deviceItem.dev_type + protoTypeFormat)
        }

    }

    /**
     * 获取正常在线的设备
     */
    private fun getLegalDevice(datas: List<LocalDeviceItem>): List<LocalDeviceItem> {
        val filterList: MutableList<LocalDeviceItem> = mutableListOf()
        datas.forEach {
            // Only entries whose state equals DEVICE_STATUS_ONLINE are kept, in their original
            // order.
            if (DeviceType.DEVICE_STATUS_ONLINE == it?.state) {
                filterList.add(it)
            }
        }
        return filterList
    }

    /**
     * Only sets the flag; steps already running finish, and the next stage check reports onCancle.
     */
    fun cancleTask() {
        cancleTask = true
    }

}
