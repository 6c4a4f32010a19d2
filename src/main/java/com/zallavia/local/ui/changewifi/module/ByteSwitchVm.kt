/*
 * Turns one control point's value into a list of per-bit switches, and writes an edited bit list
 * back as a device command. refreshPointList parses the point's user-defined config into ByteInfo
 * items, publishes them through devices, and posts the point's block points on a temporary queue
 * via EventBus. saveData packs the bits back into a number. setValueData then picks a write
 * command by function code and register type, and sendSettingData posts it on the control queue
 * while action asks the UI for a waiting dialog. ykPointBean is stored only after a successful
 * parse, so saveData does nothing before then.
 */
package com.zallavia.local.ui.changewifi.module

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.byteswitch.bean.ByteInfo
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.RegType
import com.zallavia.local.util.protocol.analysis.bean.YKPointBean

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 *通讯控制按钮
 */
class ByteSwitchVm: BaseVM() {

    /**
     * The last point that parsed successfully. saveData writes to it and returns without writing
     * while it is null.
     */
    var ykPointBean: YKPointBean? = null
    /**
     * Carries the requests for the UI to show or dismiss the waiting dialog.
     */
    val action = BaseLiveData<SettingAction>()
    /**
     * Per-bit items for the current point. It is set to null after a config error.
     */
    val devices = BaseLiveData<MutableList<ByteInfo>>()

    fun refreshPointList(ykPointBean: YKPointBean) {
        dealPointData(ykPointBean)
        val pointList =
            ProtocolUtil.getProtocolBlockPoints(PointUIType.TEMPORARY_QUEUE_MONITOR, PointUIType.MODULE_YK, ykPointBean)
        // Nothing is posted when no block points come back. Otherwise the list goes out on the
        // temporary queue, inside an event tagged with the current model.
        if (pointList.isNotEmpty()) {
            val eventBean = ServiceEventBean("temporary_queue")
            eventBean.data = pointList
            EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), eventBean))
        }
    }

    private fun dealPointData(ykPointBean: YKPointBean) {
        Timber.tag("Test").d("ByteSwitchVm:${ykPointBean.value}")
        // The config is a semicolon-separated list such as title=Bit;start=1;length=8. A null
        // config, or one without a semicolon, leaves devices and ykPointBean unchanged.
        val userConfig = ykPointBean.userDefined1 ?: return // 英文;分隔
        if (userConfig.contains(";")) {
            val config = userConfig.split(";")
            var title = ""
            var startIndex = 0
            var length = 0
            for (item in config) {
                when {
                    // Keys are matched anywhere in an item, and the value is everything after its
                    // first equals sign. A key that never appears keeps its default of empty text
                    // or 0.
                    item.contains("title=") -> {
                        title = item.substring(item.indexOf("=") + 1)
                    }
                    item.contains("start=") -> {
                        startIndex = NumberUtil.parseInt(item.substring(item.indexOf("=") + 1))
                    }
                    item.contains("length=") -> {
                        length = NumberUtil.parseInt(item.substring(item.indexOf("=") + 1))
                    }
                }
            }

            // Only the case where both start and length are zero is rejected. For example,
            // start=0;length=8 passes, and start=5 with no length produces an empty list.
            if (startIndex == 0 && length == 0) {
                ToastUtils.showShort(R.string.协议_协议点位配置错误)
                devices.value = null
                return
            }

            val list = mutableListOf<ByteInfo>()
            var value = ykPointBean.value
            // The value is read as hexadecimal, with an optional 0x prefix removed.
            if (value?.startsWith("0x") == true) {
                value = value.substring(2)
            }
            // 二个进制转换
            val binaryValue = value?.toLong(16)?.toString()
            // Item index holds bit index of the value, counted from the least significant bit, and
            // is labelled with the title plus startIndex+index. For example, title=S, start=1,
            // length=3 and value 0x05 (binary 101) give S1=1, S2=0, S3=1.
            for (index in 0..(length - 1)) {
                val i = startIndex + index
                list.add(
                    ByteInfo(
                        "$title$i", (NumberUtil.parseLong(binaryValue) shr index and 1L).toString()
                    )
                )
            }
            this.ykPointBean = ykPointBean
            devices.value = list
        }
    }

    /**
     * 关闭等待框
     */
    private fun dismissDialog() {
        action.value = SettingAction("dismissWaitingDialog")
    }

    /**
     * 弹出等待框
     */
    private fun showDialog(str: String?) {
        this.action.value = SettingAction("showWaitingDialog", str)
    }

    fun saveData(data: MutableList<ByteInfo>) {
        if (data.isEmpty()) {
            ToastUtils.showShort(R.string.内容为空)
            return
        }
        // 二进制字节转十进制
        var result = 0L
        // Rebuilds the number with item 0 as the least significant bit, which reverses
        // dealPointData. For example, the values 1, 0, 1 give 1 + 0 + 4 = 5.
        for (index in 0..data.size - 1) {
            result += NumberUtil.parseInt(data[index].value) shl index
        }
        ykPointBean?.let {
            setValueData(it, result.toString())
        }
    }

    fun setValueData(ykPointBean: YKPointBean, value: String) {
        // Refuses points that ProtocolUtil reports as not shown, and tells the user that the
        // settable items have changed.
        if (ProtocolUtil.isNoShowControlPoint(ykPointBean.address)) {
            com.hjq.toast.ToastUtils.show(R.string.可设置项已改变请重试)
            return
        }
        // String registers keep the raw text. Other types are multiplied by 1/ratio and rounded
        // half up to an integer, so with ratio 1 the text "5" stays "5". Non-numeric text makes
        // the BigDecimal constructor throw NumberFormatException.
        val bigValue =
            if (ykPointBean.regType!!.toString() == RegType.TYPE_STRING.toString()) value else BigDecimal(value).multiply(
                BigDecimal(1 / ykPointBean.ratio)
            )
                .setScale(0, BigDecimal.ROUND_HALF_UP).toString()
        // Code 5 writes true only when the raw value is exactly "1", and it ignores bigValue.
        // Codes 6 and 16 use identical register-type branches. Any other code yields a null
        // command.
        val cmd = when (ykPointBean.funCode) {
            5 -> {
                Instruct.newWriteCmd(DeviceUtil.getAddress(), ykPointBean.address, "1" == value)
            }
            6 -> {
                when {
                    ykPointBean.regType!!.toString() == RegType.TYPE_STRING.toString() -> {
                        // A string spans getRegParamLength()/2 registers, so a length of 8 covers
                        // address through address+3. A count of zero yields a null command.
                        val count = ykPointBean.getRegParamLength() / 2
                        if (count > 0) {
                            Instruct.newWriteCmd(
                                DeviceUtil.getAddress(), ykPointBean.address,
                                ykPointBean.address + count - 1, bigValue.trim()
                            )
                        } else {
                            null
                        }
                    }
                    // 32-bit types occupy two consecutive registers, so the range ends at
                    // address+1.
                    ykPointBean.regType!!.toString() == RegType.TYPE_UNSIGN_32.toString() || ykPointBean.regType!!.toString() == RegType.TYPE_SIGNED_32.toString() -> {
                        Instruct.newWriteCmd(
                            DeviceUtil.getAddress(), ykPointBean.address,
                            ykPointBean.address + 1, NumberUtil.parseLong(bigValue.trim())
                        )
                    }
                    else -> {
                        // All remaining register types write one register, using the value parsed
                        // as an Int.
                        Instruct.newWriteCmd(
                            DeviceUtil.getAddress(), ykPointBean.address,
                            NumberUtil.parseInt(bigValue.trim())
                        )
                    }
                }
            }
            16 -> {
                when {
                    ykPointBean.regType!!.toString() == RegType.TYPE_STRING.toString() -> {
                        val count = ykPointBean.getRegParamLength() / 2
                        if (count > 0) {
                            Instruct.newWriteCmd(
                                DeviceUtil.getAddress(), ykPointBean.address,
                                ykPointBean.address + count - 1, bigValue.trim()
                            )
                        } else {
                            null
                        }
                    }
                    ykPointBean.regType!!.toString() == RegType.TYPE_UNSIGN_32.toString() || ykPointBean.regType!!.toString() == RegType.TYPE_SIGNED_32.toString() -> {
                        Instruct.newWriteCmd(
                            DeviceUtil.getAddress(), ykPointBean.address,
                            ykPointBean.address + 1, NumberUtil.parseLong(bigValue.trim())
                        )
                    }
                    else -> {
                        Instruct.newWriteCmd(
                            DeviceUtil.getAddress(), ykPointBean.address,
                            NumberUtil.parseInt(bigValue.trim())
                        )
                    }
                }
            }
            else -> null
        }
        // A null command is still passed on, posted and followed by the waiting dialog.
        sendSettingData(cmd)
    }

    private fun sendSettingData(data: String?) {
        val eventBean = ServiceEventBean("control_queue")
        eventBean.data = data
        // The command travels inside an event tagged with the device model. The waiting dialog is
        // then requested with no message.
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), eventBean))
        showDialog(null)
    }

}
