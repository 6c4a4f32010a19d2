/*
 * A settings-screen ViewModel that loads the points of one tab, decides how the list should
 * refresh when point updates arrive, checks typed values against register type, range and
 * precision, and turns set requests into write commands. requestMoreRunDataFragment stores
 * pointType and pointKey and publishes points, and dealPointInfo depends on all three being set.
 * setValueData, setTimeData and dealSwitchInfo all end in sendSettingData, which posts the command
 * as a control_queue event over EventBus and pushes a waiting-dialog action. checkInput only
 * returns an error message or null and sends nothing.
 */
package com.zallavia.local.ui.main.fragment.setting.module

import android.text.TextUtils

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.toast.ToastUtils
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.main.fragment.setting.listener.OnTabChangeListener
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
import com.zallavia.main.util.DeepCopyUtil

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class SettingDataVm : BaseVM() {
    //展示dialog,dismiss dialog
    val action = BaseLiveData<SettingAction>()

    //当前页面的点
    val points = BaseLiveData<List<PointBean>>()

    //最近一次下发的点地址
    var currentAddress = 0
    /**
     * pointType and pointKey hold the last requested tab, and dealPointInfo reads them again to
     * compare point counts, so they only mean something after requestMoreRunDataFragment has run.
     */
    var pointType = ""
    var pointKey: String? = null

    //需要切换页面
    var tabChangeListener: OnTabChangeListener? = null

    /**
     * When the protocol has no points for this type and key, control passes to tabChangeListener
     * and points keeps its old value. Otherwise the list is published, and any points of the two
     * block UI types are posted as a temporary_queue event inside a model event.
     */
    fun requestMoreRunDataFragment(type: String, key: String?, fromRefresh: Boolean = false) {
        pointType = type
        pointKey = key
        val pointList = ProtocolUtil.getProtocolPoints(type, key)
        if (pointList.isEmpty()) {
            tabChangeListener?.tabChange(type, key)
        } else {
            points.value = pointList
            // A fresh mutable copy of the list is passed, so pointList as published in points is
            // not the list handed to getProtocolBlockPoints.
            val blockPoints = ProtocolUtil.getProtocolBlockPoints(
                PointUIType.TEMPORARY_QUEUE_MONITOR,
                PointUIType.MODULE_YK, pointList.toMutableList()
            )
            if (blockPoints.isNotEmpty()) {
                ServiceEventBean("temporary_queue").apply {
                    data = blockPoints
                    // isStart is true for a first request and false when called from a refresh.
                    keyEvent = arrayOf(ServiceEventBean("temporary_queue", isStart = !fromRefresh))
                }.let {
                    EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), arrayOf(it)))
                }
            }
        }
    }

    fun dealPointInfo(updatePoints: List<PointBean>?) {
        // Nothing is compared until a page of points has been published.
        points.value ?: return

        //改变UI
        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<String>() {
            override fun doInBackground(): String {
                var action = ""
                // Each displayed point is matched to updates by address. A matching main-control
                // point returns NOTIFY_DATA at once, but only if the tab's point count has
                // changed, for example 5 shown against 6 now defined. A matching ordinary point
                // sets NOTIFY_ADAPTER and the scan goes on. With no match at all the result stays
                // an empty string.
                points.value?.forEachIndexed { index, bean ->
                    updatePoints?.forEach {
                        if (bean.address == it.address) {
                            if (ProtocolUtil.isMainControlPoint(it.address)) {
                                //是主控机的点,并且个数有变化 才需要刷新
                                val tabPoints = ProtocolUtil.getProtocolPoints(pointType, pointKey)
                                if (points.value == null || points.value!!.size != tabPoints.size) {
                                    Timber.tag("Test").d("更新列表：${it.title}_$index")
                                    // The forEach lambdas are inline, so this return leaves
                                    // doInBackground itself and ends the scan early.
                                    return SettingAction.NOTIFY_DATA
                                }
                            } else {
                                //只是普通的点
                                Timber.tag("Test").d("准备更新：${it.title}_$index")
                                action = SettingAction.NOTIFY_ADAPTER
                            }
                        }
                    }
                }
                return action
            }

            // An empty result matches neither branch, so no action is emitted.
            override fun onSuccess(result: String) {
                if (result == SettingAction.NOTIFY_ADAPTER) {
                    action.value = SettingAction(SettingAction.NOTIFY_ADAPTER, result)
                } else if (result == SettingAction.NOTIFY_DATA) {
                    action.value = SettingAction(SettingAction.NOTIFY_DATA, result)
                }
            }
        })
    }

    /**
     * 设置系统时间
     */
    fun setTimeData(
        item: YKBlockBean,
        year: Int,
        month: Int,
        day: Int, hour: Int,
        minute: Int,
        second: Int
    ) {
        // Only a block of exactly six points is handled, and they are filled in order: year,
        // month, day, hour, minute, second.
        if (item.pointList.isNullOrEmpty() || item.pointList!!.size != 6) {
            return
        }
        // The values are written into a deep copy, so the caller's block is left unchanged. If the
        // copy is null, nothing is sent.
        val deepCopy = DeepCopyUtil.deepCopy<YKBlockBean>(item) ?: return
        deepCopy.pointList?.let {
            for ((i, v) in it.withIndex()) {
                when (i) {
                    0 -> {
                        // A point whose range is "0-99" takes a two-digit year, so 2000 is
                        // subtracted from the year before it is sent.
                        if ("0-99" == v.rangeData) {
                            v.value = (year - 2000).toString()
                        } else {
                            v.value = year.toString()
                        }
                    }
                    1 -> {
                        v.value = month.toString()
                    }
                    2 -> {
                        v.value = day.toString()
                    }
                    3 -> {
                        v.value = hour.toString()
                    }
                    4 -> {
                        v.value = minute.toString()
                    }
                    5 -> {
                        v.value = second.toString()
                    }
                }
            }
            //提示用户下发中
            dealBlockPointInfo(deepCopy)
        }
    }


    fun setValueData(ykPointBean: YKPointBean, value: String) {
        // A point flagged by isNoShowControlPoint is not sent. Instead the user is told to retry
        // and a full list reload is requested.
        if (ProtocolUtil.isNoShowControlPoint(ykPointBean.address)) {
            ToastUtils.show(R.string.可设置项已改变请重试)
            action.value = SettingAction(SettingAction.NOTIFY_DATA)
            return
        }

        //真正的下发
        currentAddress = ykPointBean.address
        var result = value
        val regType = ykPointBean.regType
        // For integer register types, the display value is divided by ratio and rounded half-up to
        // a whole number. With ratio 0.1, "12.34" becomes 123.4 and is sent as "123". String and
        // float values are passed on as typed.
        if (regType != RegType.TYPE_STRING && regType != RegType.TYPE_FLOAT) {
            result = BigDecimal(value).multiply(BigDecimal(1 / ykPointBean.ratio))
                .setScale(0, BigDecimal.ROUND_HALF_UP).toString()
        }
        // funCode picks the command form. 5 is a coil write, 16 a write spanning a register range,
        // and 6 a range write for strings and floats but a single-register write for other types.
        // Any other code leaves cmd null.
        val cmd = when (ykPointBean.funCode) {
            5 -> {
                // The coil state is read from the raw value, not the scaled result, so only "1"
                // switches it on.
                val isCoilOn = ("1" == value)
                Instruct.newWriteCmd(DeviceUtil.getAddress(), ykPointBean.address, isCoilOn)
            }
            16 -> {
                var inst: String? = null
                when (ykPointBean.regType) {
                    RegType.TYPE_STRING -> {
                        // A string takes half its parameter length in registers. A length of 8
                        // gives 4 registers, address to address+3. A count of 0 leaves inst null.
                        val regCount = ykPointBean.getRegParamLength() / 2
                        if (regCount > 0) {
                            inst =
                                Instruct.newWriteCmd(
                                    DeviceUtil.getAddress(),
                                    ykPointBean.address,
                                    ykPointBean.address + regCount - 1,
                                    result.trim()
                                )
                        }
                    }
                    // A float always spans two registers, address and address+1, with its text
                    // passed as typed.
                    RegType.TYPE_FLOAT -> {
                        inst =
                            Instruct.newWriteCmd(
                                DeviceUtil.getAddress(),
                                ykPointBean.address,
                                ykPointBean.address + 1,
                                result.trim()
                            )

                    }
                    RegType.TYPE_UNSIGN_32, RegType.TYPE_SIGNED_32 -> {
                        val regCount = 2
                        // 32-bit values span two registers. The Int overload is tried first. A
                        // value too large for Int, such as 3000000000 for an unsigned point, fails
                        // to parse and is retried through the Long overload.
                        try {
                            inst =
                                Instruct.newWriteCmd(
                                    DeviceUtil.getAddress(),
                                    ykPointBean.address,
                                    ykPointBean.address + regCount - 1,
                                    result.trim().toInt()
                                )
                        } catch (e:Exception){
                            Timber.tag("Test").d(e,"数据Int异常：")
                            inst =
                                Instruct.newWriteCmd(
                                    DeviceUtil.getAddress(),
                                    ykPointBean.address,
                                    ykPointBean.address + regCount - 1,
                                    NumberUtil.parseLong(result.trim())
                                )
                        }

                    }
                    // 8- and 16-bit types take the single register at address.
                    RegType.TYPE_UNSIGN_8, RegType.TYPE_SIGNED_8, RegType.TYPE_UNSIGN_16, RegType.TYPE_SIGNED_16 -> {
                        inst =
                            Instruct.newWriteCmd(
                                DeviceUtil.getAddress(),
                                ykPointBean.address,
                                ykPointBean.address,
                                NumberUtil.parseInt(result.trim())
                            )
                    }
                }
                inst
            }
            6 -> {
                when (ykPointBean.regType) {
                    RegType.TYPE_STRING -> {
                        // Same register-count rule as for function code 16: half the parameter
                        // length, and no command when that is 0.
                        val regParamLength = ykPointBean.getRegParamLength()
                        val regCount = regParamLength / 2
                        if (regCount > 0)
                            Instruct.newWriteCmd(
                                DeviceUtil.getAddress(),
                                ykPointBean.address,
                                ykPointBean.address + regCount - 1,
                                result.trim()
                            )
                        else null
                    }
                    RegType.TYPE_FLOAT -> {
                        Instruct.newWriteCmd(
                            DeviceUtil.getAddress(),
                            ykPointBean.address,
                            ykPointBean.address + 1,
                            result.trim()
                        )
                    }
                    else -> {
                        // Other types use the overload without an end address, writing the single
                        // register at address.
                        Instruct.newWriteCmd(
                            DeviceUtil.getAddress(),
                            ykPointBean.address,
                            NumberUtil.parseInt(result.trim())
                        )
                    }
                }
            }
            else -> null
        }

        sendSettingData(cmd)
    }

    private fun sendSettingData(cmd: String?) {
        // The command is nested as a control_queue event inside a model event, and the waiting
        // dialog is shown right after posting.
        val serviceEvent = arrayOf(ServiceEventBean("control_queue").apply { data = cmd })
        EventBus.getDefault()
            .post(ServiceEventBean(ModelUtil.getModel(), serviceEvent))
        //提示用户下发中
        showDialog(StringUtils.getString(R.string.设置_下发中))
    }

    private fun dismissDialog() {
        action.value = SettingAction(SettingAction.ACTION_DISMISS_WAITING)
    }

    private fun showDialog(message: String) {
        action.value = SettingAction(SettingAction.ACTION_SHOW_WAITING, message)
    }

    /**
     * Returns null when the input passes, otherwise the message to show. Empty input fails for
     * every type. Strings are checked only for length against getRegParamLength. Each integer type
     * goes to checkFormat with its maximum integer-part length; a leading minus counts as a
     * character, which is why each signed type allows one more. Float and any other type pass
     * without checks.
     */
    fun checkInput(ykPointBean: YKPointBean, content: String): String? {
        val text = StringBuilder()
        //基本信息检查 所有的都需要
        if (TextUtils.isEmpty(content)) {
            text.append(StringUtils.getString(R.string.设置_值不能为空))
            return text.toString()
        } else if (RegType.TYPE_STRING == ykPointBean.regType) {
            if (ykPointBean.getRegParamLength() < content.length) {
                text.append(StringUtils.getString(R.string.设置_字符串最大长度))
                    .append(":").append(ykPointBean.getRegParamLength())
                return "$text"
            }
            return null
        }


        //检查值
        if (ykPointBean.regType == RegType.TYPE_UNSIGN_8) {
            //检查数字
            return checkFormat(ykPointBean, content, 3)
        } else if (ykPointBean.regType == RegType.TYPE_SIGNED_8) {
            return checkFormat(ykPointBean, content, 4)
        } else if (ykPointBean.regType == RegType.TYPE_UNSIGN_16) {
            return checkFormat(ykPointBean, content, 5)
        } else if (ykPointBean.regType == RegType.TYPE_SIGNED_16) {
            return checkFormat(ykPointBean, content, 6)
        } else if (ykPointBean.regType == RegType.TYPE_UNSIGN_32) {
            return checkFormat(ykPointBean, content, 10)
        } else if (ykPointBean.regType == RegType.TYPE_SIGNED_32) {
            return checkFormat(ykPointBean, content, 11)
        }
        return null
    }

    private fun checkFormat(item: YKPointBean, content: String, matchCount: Int): String? {
        val text = StringBuilder()
        // Accepts an optional minus sign followed by an integer, a decimal, or a plain "0".
        // Anything else, including empty text or letters, gets the numbers-only message.
        val pattern =
            "^([-]?+(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*)|([0-9]+\\.[0-9]*))|[0])\$"
        val matcher = content.matches(pattern.toRegex())
        if (!matcher) {
            text.append(StringUtils.getString(R.string.设置_只能输入数字))
            return text.toString()
        } else {
            // The range check runs before the precision and length checks, and its message wins
            // when both would fail.
            val checkFormatRangeData = checkFormatRangeData(content, item.rangeData)
            if (!TextUtils.isEmpty(checkFormatRangeData)) {
                return checkFormatRangeData
            }
            val ratio = item.ratio
            //传过来的精度是1 ctrlPrecision是0
            //传过来的值是0.1 ctrlPrecision为1
            //传过来的值是0.01 ctrlPrecision为2
            //传过来的值是0.001 ctrlPrecision为3
            val ctrlPrecision = when (ratio) {
                1.0 -> 0
                0.1 -> 1
                0.01 -> 2
                0.001 -> 3
                else -> -1
            }
            val valueCount = NumberUtil.parseDouble(content)
            var headPoint = 0
            var headCount = 0
            //不是0才需要处理头部0 支持0.xxx 不是小数点忽略处理
            if (valueCount != 0.0) {
                // Text starting with "0" is first reformatted through parseDoubleScale. Then
                // headCount takes the length of the integer part and headPoint the number of
                // decimal digits.
                val headValue = dealHeadZero(content)
                headCount = headValue.length
                if(headValue.contains(".")){
                    headCount = headValue.split(".")[0].length
                    headPoint = headValue.split(".")[1].length
                }
            }else{
                return null
            }
            //检查精度
            if (ctrlPrecision >= 0 && headPoint > ctrlPrecision) {
                text.append(StringUtils.getString(R.string.设置_值精度))
                    .append(":")
                    .append(NumberUtil.parseDoubleScale(item.ratio.toString(), 4, true))
                return text.toString()
            } else if (headCount > matchCount) {
                val replace =
                    StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "${item.rangeData}")
                text.append(replace)
                return text.toString()
            }
        }
        return null
    }

    /**
     * 检查输入值是否在范围内
     */
    private fun checkFormatRangeData(content: String, rangeData: String?): String? {
        // Full-width commas are treated as commas. A comma list such as "1-4,8-10" passes if any
        // one part accepts the value, so 9 passes. On failure the raw rangeData string itself is
        // returned as the message.
        val newRangeData = rangeData?.replace("，", ",")
        if (newRangeData?.contains(",") == true) {
            val ranges = newRangeData.split(",")
            var isLegal = false
            ranges.forEach {
                if (TextUtils.isEmpty(checkFormatRangeDataSimple(content, it)))
                    isLegal = true
            }
            return if (isLegal) {
                null
            } else rangeData
        }
        return checkFormatRangeDataSimple(content, newRangeData)
    }

    /**
     * Splitting on "-" covers three shapes. "1-4" gives 2 parts. "-2-1" gives ["", "2", "1"], so
     * min is -2 and max is 1. "-2--1" gives 4 parts, so min is -2 and max is -1. Other shapes, and
     * a range without "-", leave min and max at 0, and then no check is made.
     */
    private fun checkFormatRangeDataSimple(content: String, rangeData: String?): String? {
        //rangeData=1-4 支持的范围
        if (!TextUtils.isEmpty(rangeData)) {
            if (rangeData!!.contains("-")) {
                var min = 0.0
                var max = 0.0
                val range: List<String> = rangeData.split("-")
                val value = content.let { NumberUtil.parseDouble(it) }
                when (range.size) {
                    2 -> {
                        min = range[0].let { NumberUtil.parseDouble(it) }
                        max = range[1].let { NumberUtil.parseDouble(it) }
                    }
                    3 -> {
                        //-2-1
                        if (range[0].isEmpty()) {
                            min = -NumberUtil.parseDouble(range[1])
                            max = range[2].let { NumberUtil.parseDouble(it) }
                        }
                    }
                    //-2--1
                    4 -> {
                        if (range[0].isEmpty() && range[2].isEmpty()) {
                            min = -NumberUtil.parseDouble(range[1])
                            max = -NumberUtil.parseDouble(range[3])
                        }
                    }
                }
                //范围未解析出来时不做检查
                if (min != 0.0 || max != 0.0) {
                    if (min > value || max < value) {
                        val replace =
                            StringUtils.getString(R.string.值范围xx1).replace("[xx1]", "$rangeData")
                        return replace
                    }
                }
            }
        }
        return null
    }

    private fun dealHeadZero(content: String): String {
        return if (content.startsWith("0")) {
            NumberUtil.parseDoubleScale(content, 10, true)
        } else {
            content
        }
    }

    private fun dealBlockPointInfo(item: YKBlockBean) {
        // Same guard as setValueData: a hidden control point is not sent, and a reload is
        // requested.
        if (ProtocolUtil.isNoShowControlPoint(item.address)) {
            ToastUtils.show(R.string.可设置项已改变请重试)
            action.value = SettingAction(SettingAction.NOTIFY_DATA)
            return
        } else if (item.pointList.isNullOrEmpty()) {
            return
        }

        //真正的下发
        currentAddress = item.address
        val regCount = item.regCount
        // One slot per register, a string point taking regParamLength / 2 of them (at least one).
        // Registers beyond regCount are ignored, and slots with no point stay 0.
        val codes = IntArray(regCount)
        var index = 0
        for (value in item.pointList!!) {
            if (index >= regCount) {
                break
            }
            if (value.regType == RegType.TYPE_STRING) {
                //字符串转成hex之后，每两位一组按16进制解析成整数
                val str = ByteUtils.str2HexStr(value.value)
                //需要的字节数
                val regParamLength = value.getRegParamLength() / 2
                val split = str.split(" ")
                // The hex string is split on spaces, and each two consecutive pieces are joined
                // and parsed base 16 into one register. Pieces "41" and "42" give 0x4142 = 16706.
                // Missing pieces give 0, and at least one register is always used, even when the
                // length halves to 0.
                for (ji in 0 until regParamLength.coerceAtLeast(1)) {
                    if (index >= regCount) {
                        break
                    }
                    if (split.size / 2 > ji) {
                        codes[index] = (split[2 * ji] + split[2 * ji + 1]).toInt(16)
                    } else {
                        codes[index] = 0
                    }
                    index++
                }
            } else {
                // A non-string point fills one register with its value parsed as an integer.
                codes[index++] = NumberUtil.parseInt(value.value)
            }
        }


        // All regCount registers are written in one command, from address to address+regCount-1.
        val cmd = Instruct.newWriteCmd(DeviceUtil.getAddress(), item.address, item.address + regCount - 1, codes)
        sendSettingData(cmd)
    }

    /**
     * A null point is ignored. Otherwise the point is marked as set locally with "1" or "0", and
     * that value goes through setValueData, including its scaling and function-code rules.
     */
    fun dealSwitchInfo(ykPointBean: YKPointBean?, result: Boolean) {
        ykPointBean?.let {
            val value = if (result) "1" else "0"
            //表示已经设置
            it.setValue(value, true)
            //下发数据
            setValueData(it, value)
        }
    }


}
