/*
 * Holds one block of points for display and editing and turns the block's values into a
 * register-write command for a background service. initData seeds `points` and posts the points to
 * monitor over EventBus. dealPointInfo then fills in empty values from updates on a worker thread
 * and reports the changed rows through `mAction`. checkInput validates one entry against its
 * register type, range and ratio. saveConfig packs every point of the block, in list order, into
 * 16-bit words and hands the command to sendSettingData, which shows the waiting dialog before
 * posting. `mAction` is the single channel for UI actions, and `points` holds the beans that later
 * updates change in place.
 */
package com.zallavia.local.ui.morepoint.module

import android.text.TextUtils

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.util.ByteUtils
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.RegType
import com.zallavia.local.util.protocol.analysis.bean.YKBlockBean
import com.zallavia.local.util.protocol.analysis.bean.YKPointBean

import java.math.BigDecimal
import java.math.BigInteger
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class MorePointVm : BaseVM() {

    /**
     * UI actions for the screen: show waiting, dismiss waiting, or NOTIFY_ADAPTER with the list
     * positions to redraw.
     */
    val mAction = BaseLiveData<SettingAction>()
    /**
     * The beans in this list are the block's own beans, so dealPointInfo changes the block's point
     * values as well.
     */
    val points = BaseLiveData<List<PointBean>>()

    private fun dismissDialog() {
        val action = SettingAction(SettingAction.ACTION_DISMISS_WAITING)
        mAction.setValue(action)
    }

    private fun showDialog() {
        val action = SettingAction(SettingAction.ACTION_SHOW_WAITING)
        mAction.setValue(action)
    }

    // region 基本信息

    fun initData(blockPoint: YKBlockBean){
        // A new list holding the block's beans; a null pointList gives an empty list, which is
        // still published.
        val allData: MutableList<PointBean> = ArrayList()
        blockPoint.pointList?.let { allData.addAll(it) }
        points.setValue(allData)

        // 把需要监测的点位发送给服务
        val monitorPointList = ProtocolUtil.getProtocolBlockPoints(
            PointUIType.TEMPORARY_QUEUE_MONITOR,
            PointUIType.MODULE_YK,
            allData
        )
        // Nothing is posted when no point qualifies for monitoring; otherwise the
        // "temporary_queue" bean is wrapped in an event keyed by the current model.
        if (monitorPointList.isNotEmpty()) {
            val asbMonitorList = ServiceEventBean("temporary_queue")
            asbMonitorList.data = monitorPointList
            EventBus.getDefault()
                .post(ServiceEventBean(
                    ModelUtil.getModel(),
                    arrayOf<ServiceEventBean?>(asbMonitorList)
                ))

        }


    }

    // endregion

    // region 点位信息处理

    /**
     * 用更新的点位数据填充当前列表中值为空的点位
     * @param updatePoints 要更新的数据
     */
    fun dealPointInfo(updatePoints: List<PointBean>?) {
        // The merge runs on a cached background thread; only the collected positions come back
        // through onSuccess.
        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<List<Int>>() {
            override fun doInBackground(): List<Int> {
                val notifyPositionList: MutableList<Int> = ArrayList()
                val value = points.getValue()
                if (value!=null)
                    // Each current point is compared with every update, so the cost is the size of
                    // the list times the number of updates.
                    value.forEachIndexed { index, pointBean ->
                    updatePoints?.forEach { bean ->
                        if (TextUtils.isEmpty(pointBean.value as? String)) {
                            if (pointBean.address == bean.address) {
                                pointBean.setValue(bean.value as? String)
                                // If several updates share an address and the earlier ones carry
                                // empty values, the same index can be added more than once.
                                notifyPositionList.add(index)
                            }
                        }
                    }
                }
                return notifyPositionList
            }

            override fun onSuccess(result: List<Int>) {
                // The adapter is told which positions changed, not given a new list.
                val action = SettingAction(SettingAction.NOTIFY_ADAPTER, result)
                mAction.value = action
            }
        })
    }

    fun dealSwitchInfo(ykPointBean: YKPointBean?,result:Boolean) {
        // A null bean is ignored; otherwise the switch state is stored as the text "1" or "0".
        ykPointBean?.let {
            it.value = if (result) "1" else "0"
        }
    }

    // endregion


    // region 保存数据

    fun checkInput(ykPointBean: YKPointBean,content:String): String? {
        // Empty input is rejected before any type check.
        if (TextUtils.isEmpty(content)) {
            return StringUtils.getString(R.string.设置_值不能为空)
        }
        // Strings are checked only for length; register types not listed here, such as float, pass
        // with no check.
        if (ykPointBean.getRegType() == RegType.TYPE_STRING) {
            if (ykPointBean.getRegParamLength() < content.length) {
                return StringUtils.getString(R.string.设置_字符串最大长度) + ":" + ykPointBean.getRegParamLength()
            }
        } else if (ykPointBean.getRegType() == RegType.TYPE_UNSIGN_8) {
            // The last argument is the longest integer part allowed, counted in characters and
            // including a leading minus sign.
            return checkFormat(ykPointBean, content, 3)
        } else if (ykPointBean.getRegType() == RegType.TYPE_SIGNED_8) {
            return checkFormat(ykPointBean, content, 4)
        } else if (ykPointBean.getRegType() == RegType.TYPE_UNSIGN_16) {
            return checkFormat(ykPointBean, content, 5)
        } else if (ykPointBean.getRegType() == RegType.TYPE_SIGNED_16) {
            return checkFormat(ykPointBean, content, 6)
        } else if (ykPointBean.getRegType() == RegType.TYPE_UNSIGN_32) {
            return checkFormat(ykPointBean, content, 10)
        } else if (ykPointBean.getRegType() == RegType.TYPE_SIGNED_32) {
            return checkFormat(ykPointBean, content, 11)
        }
        return null
    }

    private fun checkFormat(ykPointBean: YKPointBean, content: String, length: Int): String? {
        // Accepts an optional minus followed by an integer or decimal, or a lone "0". For example,
        // "12", "-3.50" and "0.0" pass, while ".5", "00" and "-0" fail.
        val regex = "^([-]?+(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*)|([0-9]+\\.[0-9]*))|[0])\$"
        if (!Regex(regex).matches(content)) {
            return StringUtils.getString(R.string.设置_只能输入数字)
        }
        // Range is checked before precision and digit count, so an out-of-range value reports the
        // range first.
        val rangeErrorMsg = checkFormatRangeData(content, ykPointBean.rangeData)
        if (!TextUtils.isEmpty(rangeErrorMsg)) {
            return rangeErrorMsg
        }
        // Only these four exact ratios set a precision; any other ratio leaves -1, which turns the
        // decimal-places check off.
        var precisionIndex = -1 //系数中小数点位数
        if (ykPointBean.getRatio() == 1.0) {
            precisionIndex = 0
        } else if (ykPointBean.getRatio() == 0.1) {
            precisionIndex = 1
        } else if (ykPointBean.getRatio() == 0.01) {
            precisionIndex = 2
        } else if (ykPointBean.getRatio()  == 0.001) {
            precisionIndex = 3
        }
        // Any input equal to zero, such as "0.000", passes without the precision and length
        // checks.
        if (NumberUtil.parseDouble(content) == 0.0) {
            return null
        }
        // Input that starts with "0" is reformatted by NumberUtil.parseDoubleScale before the
        // parts are measured.
        val tempContent = dealHeadZero(content)
        var integerLength = tempContent.length
        // -1 means the input has no decimal point.
        var decimalLength = -1 //小数部分长度
        if (tempContent.contains(".")) {
            integerLength = tempContent.split(".").toTypedArray()[0].length //整数部分长度
            decimalLength = tempContent.split(".").toTypedArray()[1].length
        }
        // Example: ratio 0.1 gives precisionIndex 1, so "12.34", with decimalLength 2, fails and
        // the message shows the ratio.
        if (precisionIndex >= 0 && decimalLength > precisionIndex) {
            return StringUtils.getString(R.string.设置_值精度) + ":" + NumberUtil.parseDoubleScale(
                ykPointBean.getRatio().toString(),
                4,
                true
            )
        }
        // Example: an unsigned 8-bit point allows 3 characters, so "1234" gives integerLength 4
        // and the range message.
        if (integerLength > length) {
            return StringUtils.getString(R.string.值范围xx1).replace("[xx1]", ykPointBean.rangeData.toString()+"")
        }
        return null
    }

    fun saveConfig(blockPoint: YKBlockBean) {
        // One Int per 16-bit register, appended in pointList order; the whole list becomes the
        // data for the registers from blockPoint.address to address + regCount - 1.
        val settingValue = MutableList(0){0}.toMutableList()

            blockPoint.pointList?.let { pointList ->
                for (i in 0..<pointList.size) {
                    val bean = pointList[i]
                    var value = bean.value
                    // Only edit and write-without-value points are scaled here; list and other
                    // points keep their raw text.
                    if (bean.uiType == PointUIType.UI_TYPE_EDIT || (bean.uiType == PointUIType.UI_TYPE_NO_VALUE_WRITE)) {
                        if (bean.regType != RegType.TYPE_STRING && bean.regType != RegType.TYPE_FLOAT) {
                            //非字符串、浮点类型按系数换算
                            try {
                                // The register value is the input times 1/ratio, rounded half up
                                // to an integer. For example, ratio 0.1 and "12.35" give 123.5,
                                // which rounds to 124.
                                value = BigDecimal(value).multiply(BigDecimal(1 / bean.getRatio())).setScale(
                                    0,
                                    BigDecimal.ROUND_HALF_UP
                                )
                                    .toString()
                            } catch (e: Exception) {
                                // If the conversion throws, the error is logged and the unscaled
                                // text is used below.
                                Timber.tag("Test").d(e,";保存多个点位异常:")
                            }
                        }
                    }

                    if (bean.regType == RegType.TYPE_STRING) {
                        var hexValue: String = ByteUtils.str2HexStr(value ?: "")//字符串转16进制字符串，用空格连接
                        //可写入的寄存器数
                        var configLength = bean.getRegParamLength() / 2
                        var len = hexValue.split(" ").toTypedArray().size //待存储的字节数
                        // Input whose byte count exceeds the parameter length is encoded again
                        // with the strict variant before packing.
                        if (bean.getRegParamLength() < len) {//用户输入字符数量超出范围
                            hexValue = ByteUtils.str2HexStrStrict(value ?: "")
                            len = hexValue.split(" ").toTypedArray().size
                        }
                        // Two bytes go into each word, with the first byte in the high half.
                        // Example: tokens "41 42 43" give len 3 and count 2, so the words are
                        // 0x4142 and 0x4300, with an odd last byte padded by a low 00.
                        var count = len / 2
                        if (len % 2 != 0) {
                            count = (len / 2) + 1
                        }
                        run {
                            var i = 0
                            while (i < count) {
                                if (i == count - 1 && len % 2 != 0) {
                                    settingValue.add(
                                        (hexValue.split(" ").toTypedArray()[i * 2] + "00").toInt(
                                            16
                                        )
                                    )
                                } else {
                                    settingValue.add(
                                        (hexValue.split(" ").toTypedArray()[i * 2] + "" + hexValue.split(
                                            " "
                                        ).toTypedArray()[i * 2 + 1]).toInt(
                                            16
                                        )
                                    )
                                }
                                i++
                            }
                        }
                        // Unused registers up to capacity are filled with 0; when count reaches or
                        // exceeds capacity, this range is empty.
                        for (i in 0..<(configLength - count)) {
                            settingValue.add(0)
                        }
                    } else if (bean.regType == RegType.TYPE_FLOAT) {
                        // Float text is packed byte by byte like strings, but always takes at
                        // least two registers.
                        var hexValue: String = ByteUtils.str2HexStr(value ?: "")//字符串转16进制字符串，用空格连接
                        var len = hexValue.split(" ").toTypedArray().size
                        if (bean.getRegParamLength() < len) {//用户输入字符数量超出范围
                            hexValue = ByteUtils.str2HexStrStrict(value ?: "")
                            len = hexValue.split(" ").toTypedArray().size
                        }
                        var count = len / 2
                        if (len % 2 != 0) {
                            count = (len / 2) + 1
                        }
                        var i = 0
                        while (i < count) {
                            if (i == count - 1 && len % 2 != 0) {
                                settingValue.add(
                                    (hexValue.split(" ").toTypedArray()[i * 2] + "00").toInt(
                                        16
                                    )
                                )
                            } else {
                                settingValue.add(
                                    (hexValue.split(" ").toTypedArray()[i * 2] + "" + hexValue.split(
                                        " "
                                    ).toTypedArray()[i * 2 + 1]).toInt(
                                        16
                                    )
                                )
                            }
                            i++
                        }
                        // Pads the float to two registers; nothing is added when count is already
                        // 2 or more.
                        for (j in 0..<2 - count) {
                            settingValue.add(0)
                        }
                    } else if (bean.regType == RegType.TYPE_UNSIGN_16 ||
                        bean.regType == RegType.TYPE_SIGNED_16 ||
                        bean.regType == RegType.TYPE_UNSIGN_8 ||
                        bean.regType == RegType.TYPE_SIGNED_8
                    ) {
                        if (bean.showType == PointUIType.UI_TYPE_IP) {
                            // Only the low 16 bits of the IP's numeric value are kept, for example
                            // 0x0A0B0C0D becomes 0x0C0D; a null conversion becomes 0.
                            settingValue.add(BigInteger( ByteUtils.ip2LongString(value) ?: "0" )
                                .and(BigInteger("65535"))
                                .toInt()) //取IP地址数值的低16位
                        } else {
                            // List points send the key of the chosen entry; other 8- and 16-bit
                            // points send the value scaled above.
                            settingValue.add(NumberUtil.parseInt(if (bean.showType == PointUIType.UI_TYPE_LIST) bean.getSelectIndexValue() else value))
                        }
                    } else if (bean.regType == RegType.TYPE_UNSIGN_32 ||
                        bean.regType == RegType.TYPE_SIGNED_32
                    ) {
                        if (bean.showType == PointUIType.UI_TYPE_IP) {
                            value = ByteUtils.ip2LongString(value)
                        } else if (bean.showType == PointUIType.UI_TYPE_LIST) {
                            value = bean.getSelectIndexValue()
                        }
                        // A null value becomes 0; IP and list points have their text replaced
                        // above before this conversion.
                        var bigInteger = BigInteger(value ?: "0")
                        //IP类型读取的不是数值是字符串，先转BigInteger再进行下面的位运算
                        settingValue.add(bigInteger.shiftRight(16).and(BigInteger("65535"))
                            .toInt()) //高字
                        // High word first, then low word. For example, 70000 (0x11170) gives 1 and
                        // 4464; negative values shift arithmetically, so -1 gives 65535 and 65535.
                        settingValue.add(bigInteger.and(BigInteger("65535")).toInt()) //低字
                    }
                }
            }


        val address: Int
        // Internal-function blocks use the inner write command; both branches send the same device
        // address, register span and data.
        if (PointUIType.INNER_FUNC == blockPoint.userDefined2) {
            address = DeviceUtil.getAddress()
            val control = Instruct.newInnerWriteCmd(
                address, blockPoint.address,
                blockPoint.address + blockPoint.regCount - 1,
                settingValue.toIntArray()
            )
            Timber.tag("MorePoint").d("设置：$control")
            sendSettingData(control)
        } else {
            address = DeviceUtil.getAddress()
            val control = Instruct.newWriteCmd(
                address, blockPoint.address,
                blockPoint.address + blockPoint.regCount - 1,
                settingValue.toIntArray()
            )
            Timber.tag("MorePoint").d("设置：$control")
            sendSettingData(control)
        }
    }

    private fun sendSettingData(data: String?) {
        // The waiting dialog is shown before the command is posted on "control_queue".
        showDialog()
        val pollBean = ServiceEventBean("control_queue")
        pollBean.data = data
        EventBus.getDefault()
            .post(ServiceEventBean(
                ModelUtil.getModel(),
                arrayOf<ServiceEventBean?>(pollBean)
            ))
    }

    // endregion

    // region 工具方法

    private fun checkFormatRangeData(content: String, rangeData: String?): String? {
        var replacedRange = rangeData
        if (replacedRange != null) {
            // A full-width comma is treated the same as an ASCII comma.
            replacedRange = replacedRange.replace("，", ",")
        }
        if (replacedRange != null && replacedRange.contains(",")) {
            val separators = replacedRange.split(",").toTypedArray()
            // The input passes when any comma-separated range accepts it. Otherwise the raw range
            // text is returned rather than a formatted message.
            for (separator in separators) {
                val result = checkFormatRangeDataSimple(content, separator)
                if (TextUtils.isEmpty(result)) {
                    return null //表示成功
                }
            }
            return rangeData //返回整个范围
        } else {
            return checkFormatRangeDataSimple(content, replacedRange)
        }
    }

    /**
     * Accepts ranges of the form "a-b", "-a-b" or "-a--b". Example: "-10-50" splits into "", "10"
     * and "50", giving min -10 and max 50.
     */
    private fun checkFormatRangeDataSimple(content: String, rangeData: String?): String? {
        var minValue = 0.0
        var maxValue = 0.0
        if (rangeData == null || TextUtils.isEmpty(rangeData)) {
            return null
        }
        if (rangeData.contains("-")) {
            val tempArray = rangeData.split("-").toTypedArray()
            val inputValue = NumberUtil.parseDouble(content)
            // Any other split size, or a pattern whose empty parts do not line up, leaves both
            // bounds at 0.
            when (tempArray.size) {
                2 -> {//形如 a-b
                    minValue = NumberUtil.parseDouble(tempArray[0])
                    maxValue = NumberUtil.parseDouble(tempArray[1])
                }

                3 -> {    //形如 -a-b
                    if (tempArray[0].isEmpty()) {
                        minValue = -NumberUtil.parseDouble(tempArray[1])
                        maxValue = NumberUtil.parseDouble(tempArray[2])
                    }
                }

                4 -> {    //形如 -a--b
                    if (tempArray[0].isEmpty()) {
                        if (tempArray[2].isEmpty()) {
                            minValue = -NumberUtil.parseDouble(tempArray[1])
                            maxValue = -NumberUtil.parseDouble(tempArray[3])
                        }
                    }
                }
            }
            // Bounds of 0 and 0, whether unparsed or written as "0-0", skip the check; range text
            // without "-" also always passes.
            if (minValue != 0.0 || maxValue != 0.0) {
                if (minValue > inputValue || maxValue < inputValue) {
                    return StringUtils.getString(R.string.值范围xx1).replace("[xx1]", rangeData)
                }
            }
        }
        return null
    }

    private fun dealHeadZero(content: String): String {
        var tempContent = content
        if (tempContent.startsWith("0")) {
            // Only input that starts with "0" is changed; everything else is returned as it is.
            tempContent = NumberUtil.parseDoubleScale(content, 10, true)
        }
        return tempContent
    }

    // endregion
}
