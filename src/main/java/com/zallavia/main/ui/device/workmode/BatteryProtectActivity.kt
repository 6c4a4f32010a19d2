/*
 * Shows and edits two settings of one device, the points named chargingCutOffSOC and
 * dischargingCutOffSOC, which are read and written through the WorkModeVm. initData requests each
 * point, and initObserver turns each reply into a visible row with title, unit and value. Replies
 * are told apart by action name, and a row is hidden when its reply fails or has no remark. The
 * reply objects are kept in socChargeValue and socDischargeValue, and tapping a row opens an input
 * dialog only once the matching object is set. On confirm, the entered number is checked against
 * that reply's range text, rounded to the range's decimals, shown in the row and sent back with
 * savePointValue under the same point name.
 */
package com.zallavia.main.ui.device.workmode

import android.text.InputType
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.workmode.bean.DeviceYkSettingInfo
import com.zallavia.main.util.ClickUtil
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 电池保护
 */
class BatteryProtectActivity : AppVmActivity<WorkModeVm>() {

    /**
     * Read once on first use. A missing extra gives 0, so the requests then go out for device "0";
     * the value is never null despite the nullable type.
     */
    private val  mDeviceId: Long? by lazy { intent.getLongExtra("deviceId",0) }
    /**
     * Holds the last charge reply that had a non-null remark. It stays null until such a reply
     * arrives, and while it is null a tap on the charge row does nothing.
     */
    private var socChargeValue : DeviceYkSettingInfo? = null
    /**
     * The discharge counterpart of socChargeValue, filled only by a discharge reply with a
     * non-null remark.
     */
    private var socDischargeValue : DeviceYkSettingInfo? = null

    /**
     * Row views are looked up lazily and the result is cached, so they must not be read before the
     * layout is set.
     */
    private val cl_battery_protect_charge: ConstraintLayout? by lazy{findViewById(R.id.cl_battery_protect_charge)}
    private val tv_battery_protect_charge: AppCompatTextView? by lazy{findViewById(R.id.tv_battery_protect_charge)}
    private val tv_battery_protect_charge_value: AppCompatTextView? by lazy{findViewById(R.id.tv_battery_protect_charge_value)}
    private val cl_battery_protect_discharge:ConstraintLayout? by lazy{findViewById(R.id.cl_battery_protect_discharge)}
    private val tv_battery_protect_discharge: AppCompatTextView? by lazy{findViewById(R.id.tv_battery_protect_discharge)}
    private val tv_battery_protect_discharge_value: AppCompatTextView? by lazy{findViewById(R.id.tv_battery_protect_discharge_value)}

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_protect
    }

    override fun initView() {

        initListener()
    }

    private fun initListener(){

        ClickUtil.applySingleDebouncing(cl_battery_protect_charge) {
            // When LocalUserManager.isSimpleUser() is true, the user only gets a toast and the
            // dialog never opens.
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            showSocChargeDialog()
        }
        ClickUtil.applySingleDebouncing(cl_battery_protect_discharge) {
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            showSocDisChargeDialog()
        }
    }

    override fun initData() {
        // Dispatchers.Main posts this block, so it starts after initData returns, by which time
        // initObserver below has subscribed to the replies.
        CoroutineScope(Dispatchers.Main).launch {
            mCurrentVM.getPointValue(this@BatteryProtectActivity,this@BatteryProtectActivity,mDeviceId.toString(),"chargingCutOffSOC")
            // The discharge request goes out 400 ms after the charge request. Both replies come
            // back through the same action stream and are told apart only by action name.
            delay(400L)
            mCurrentVM.getPointValue(this@BatteryProtectActivity,this@BatteryProtectActivity,mDeviceId.toString(),"dischargingCutOffSOC")
        }

        initObserver()
    }

    private fun initObserver(){
        // Each action carries a name and a msg, and any unknown name falls into the empty else
        // branch.
        mCurrentVM.action.observe(this) {
            when (it.action) {
                "showToast" -> ToastUtils.showShort(it.msg.toString())
                "get_key_point_charging_cut_off_soc_value" -> {
                    // The cast expects the view model to put a DeviceYkSettingInfo in msg for this
                    // action; any other type throws here.
                    val deviceYkSettingInfo = (it.msg as DeviceYkSettingInfo)
                    // A null remark is handled like a failure: the row is hidden and
                    // socChargeValue keeps its earlier value, which may still be null.
                    if(null == deviceYkSettingInfo.remark){
                        cl_battery_protect_charge?.visibility = View.GONE
                    }else{
                        socChargeValue = deviceYkSettingInfo
                        // The title is the remark with the unit in brackets, so remark "Limit" and
                        // unit "%" give "Limit(%)". This text later becomes the dialog title.
                        tv_battery_protect_charge?.text = "${deviceYkSettingInfo.remark}(${deviceYkSettingInfo.unit})"
                        // The value is shown as received, and the dialog later opens with this
                        // text as its starting content.
                        tv_battery_protect_charge_value?.text = deviceYkSettingInfo.value
                        cl_battery_protect_charge?.visibility = View.VISIBLE
                    }
                }
                "get_key_point_charging_cut_off_soc_value_fail" -> {
                    cl_battery_protect_charge?.visibility = View.GONE
                }
                //放电
                "get_key_point_discharging_cut_off_soc_value" -> {
                    val deviceYkSettingInfo = (it.msg as DeviceYkSettingInfo)
                    // Handled the same way as the charge reply, but this fills socDischargeValue
                    // and the discharge row.
                    if(null == deviceYkSettingInfo.remark){
                        cl_battery_protect_discharge?.visibility = View.GONE
                    }else{
                        socDischargeValue = deviceYkSettingInfo
                        tv_battery_protect_discharge?.text = "${deviceYkSettingInfo.remark}(${deviceYkSettingInfo.unit})"
                        tv_battery_protect_discharge_value?.text = deviceYkSettingInfo.value
                        cl_battery_protect_discharge?.visibility = View.VISIBLE
                    }
                }
                "get_key_point_discharging_cut_off_soc_value_fail" -> {
                    cl_battery_protect_discharge?.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }
    /**
     * 上限值
     */
    private fun showSocChargeDialog(){
        // Nothing opens until a charge reply with a remark has arrived.
        if (null == socChargeValue) return
        var mIntStr = ""
        // The raw range text, or an empty string when there is no range, becomes the note under
        // the input.
        mIntStr += if (null == socChargeValue?.range) "" else "${socChargeValue?.range}"
        // A null range becomes the text "null" here. That text has no ".", so it yields zero
        // decimals instead of failing.
        val item = socChargeValue?.range.toString().split("-").toTypedArray()
        val itemLast = item[item.size-1]
        var howDecimal = 0
        // Allowed decimals are the characters after the dot in the last range part. For range
        // "0-100.0" the parts are ["0","100.0"], "100" comes before the dot, so 5 - 1 - 3 = 1
        // decimal.
        howDecimal = if(itemLast.contains(".")){
            val digitsNounit = itemLast.substring(0,itemLast.indexOf("."))
            itemLast.length - 1 - digitsNounit.length
        }else 0
        // Auto dismiss is off, so each failed check below only shows a toast and returns, and the
        // dialog stays open for another try.
        InputWithNoteDialog.Builder(this)
                .setTitle(tv_battery_protect_charge!!.text.toString())
                .setContent(tv_battery_protect_charge_value!!.text)
                .setMaxDecimal(howDecimal)
                .setNoteText(mIntStr)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
                .setAutoDismiss(false)
                .setListener(object : InputWithNoteDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showShort(getString(R.string.公共_不可空))
                            return
                        }
                        var content = content
                        // When the stored reply has no range, every check and the rounding are
                        // skipped, and the text is saved as typed apart from the comma swap below.
                        var temp = socChargeValue!!.range
                        if (temp != null) {
                            // The range is split on every "-", so a minus sign becomes an empty
                            // part, and the part count shows which bounds are negative.
                            val item = temp.split("-").toTypedArray()
                            val valueToSet = try {
                                // If parsing fails, a toast is shown and the dialog stays open.
                                NumberUtil.parseDouble(content)
                            } catch (e: Exception) {
                                ToastUtils.showShort(getString(R.string.设置_只能输入数字))
                                return
                            }
                            // Cases by part count: with 2 parts neither bound is negated, with 3
                            // one bound is, and with 4 both are. Any other count skips the range
                            // check.
                            when (item.size) {
                                2 -> {
                                    // Despite the names, max holds the lower bound and min the
                                    // upper bound, so "10-90" accepts 10 through 90 inclusive.
                                    val max = NumberUtil.parseDouble(item[0])
                                    val min = NumberUtil.parseDouble(item[1])
                                    if (valueToSet < max || valueToSet > min) {
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }
                                }
                                3 -> {
                                    // For "-10-50" the parts are ["", "10", "50"], which gives
                                    // bounds -10 and 50.
                                    if (temp.startsWith("-")) {
                                        val max = (-1) * NumberUtil.parseDouble(item[1])
                                        val min = NumberUtil.parseDouble(item[2])
                                        if (valueToSet < max || valueToSet > min) {
                                            ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    } else {
                                        // Without a leading minus, the code reads the first part
                                        // as the lower bound and the negated third part as the
                                        // upper bound.
                                        val max = NumberUtil.parseDouble(item[0])
                                        val min = (-1) * NumberUtil.parseDouble(item[2])
                                        if (valueToSet < max || valueToSet > min) {
                                            ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    }
                                }
                                4 -> {
                                    // For "-50--10" the parts are ["", "50", "", "10"], which
                                    // gives bounds -50 and -10.
                                    val max = (-1) * NumberUtil.parseDouble(item[1])
                                    val min = (-1) * NumberUtil.parseDouble(item[3])
                                    if (valueToSet < max || valueToSet > min) {
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }
                                }
                                else -> {
                                }
                            }
                            //获取显示的小数位数
                            val digitsNounit = item[item.size - 1]
                            // The decimal count is worked out again from the same last part, so it
                            // matches the limit the dialog was opened with.
                            var packageCount = 0
                            packageCount = if (digitsNounit.contains(".")) {
                                val temp = digitsNounit.substring(0, digitsNounit.indexOf("."))
                                digitsNounit.length - 1 - temp.length
                            } else 0

                            // This runs after the range check, so input such as "5." is turned
                            // away here only if it parsed and fell inside the range.
                            if (content.startsWith(".") || content.endsWith(".")) {
                                ToastUtils.showShort(getString(R.string.公共_格式错误))
                                return
                            }

                            // Rounds to the range's decimals with a dot separator, whatever the
                            // device locale. For example, 55.56 with one decimal gives "55.6", and
                            // with zero decimals gives "56".
                            content = "%.${packageCount}f".format(Locale.ENGLISH, valueToSet)

                        }
                        // Formatted text has no comma by now, so only text saved without a range
                        // can still have its comma turned into a dot.
                        content = content.replace(",", ".")
                        // The row shows the new value right away, before savePointValue reports
                        // any result.
                        tv_battery_protect_charge_value!!.text = content
                        // Saved under the same point name that initData read first.
                        mCurrentVM?.savePointValue(this@BatteryProtectActivity,this@BatteryProtectActivity,mDeviceId.toString(),"chargingCutOffSOC",content)
                        // The dialog closes only here or on cancel, because auto dismiss is off.
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .show()
    }


    /**
     * 下限值
     */
    private fun showSocDisChargeDialog(){
        // Same gate as the charge dialog: nothing opens until a discharge reply with a remark has
        // arrived.
        if (null == socDischargeValue) return
        var mIntStr = ""
        mIntStr += if (null == socDischargeValue?.range) "" else "${socDischargeValue?.range}"
        val item = socDischargeValue?.range.toString().split("-").toTypedArray()
        val itemLast = item[item.size-1]
        var howDecimal = 0
        // For range "0-100" the last part "100" has no dot, so the input allows no decimals.
        howDecimal = if(itemLast.contains(".")){
            val digitsNounit = itemLast.substring(0,itemLast.indexOf("."))
            itemLast.length - 1 - digitsNounit.length
        }else 0
        InputWithNoteDialog.Builder(this)
                .setTitle(tv_battery_protect_discharge!!.text.toString())
                .setContent(tv_battery_protect_discharge_value!!.text)
                .setMaxDecimal(howDecimal)
                .setNoteText(mIntStr)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
                .setAutoDismiss(false)
                .setListener(object : InputWithNoteDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showShort(getString(R.string.公共_不可空))
                            return
                        }
                        var content = content
                        var temp = socDischargeValue!!.range
                        if (temp != null) {
                            val item = temp.split("-").toTypedArray()
                            val valueToSet = try {
                                NumberUtil.parseDouble(content)
                            } catch (e: Exception) {
                                // Unlike the charge dialog, a parse failure here shows the 公共_格式错误
                                // message.
                                ToastUtils.showShort(getString(R.string.公共_格式错误))
                                return
                            }
                            // The bounds follow the same part-count cases as the charge dialog.
                            // For example, "-5-5" splits into three parts and starts with "-", so
                            // any value from -5 to 5 passes.
                            when (item.size) {
                                2 -> {
                                    val max = NumberUtil.parseDouble(item[0])
                                    val min = NumberUtil.parseDouble(item[1])
                                    if (valueToSet < max || valueToSet > min) {
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }
                                }
                                3 -> {
                                    if (temp.startsWith("-")) {
                                        val max = (-1) * NumberUtil.parseDouble(item[1])
                                        val min = NumberUtil.parseDouble(item[2])
                                        if (valueToSet < max || valueToSet > min) {
                                            ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    } else {
                                        val max = NumberUtil.parseDouble(item[0])
                                        val min = (-1) * NumberUtil.parseDouble(item[2])
                                        if (valueToSet < max || valueToSet > min) {
                                            ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    }
                                }
                                // Two empty parts mean both bounds are negated.
                                4 -> {
                                    val max = (-1) * NumberUtil.parseDouble(item[1])
                                    val min = (-1) * NumberUtil.parseDouble(item[3])
                                    if (valueToSet < max || valueToSet > min) {
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }
                                }
                                else -> {
                                }
                            }
                            //获取显示的小数位数
                            val digitsNounit = item[item.size - 1]
                            var packageCount = 0
                            packageCount = if (digitsNounit.contains(".")) {
                                val temp = digitsNounit.substring(0, digitsNounit.indexOf("."))
                                digitsNounit.length - 1 - temp.length
                            } else 0

                            if (content.startsWith(".") || content.endsWith(".")) {
                                ToastUtils.showShort(getString(R.string.公共_格式错误))
                                return
                            }

                            // Input 20 with one allowed decimal is saved as "20.0".
                            content = "%.${packageCount}f".format(Locale.ENGLISH, valueToSet)

                        }
                        content = content.replace(",", ".")
                        tv_battery_protect_discharge_value!!.text = content
                        // Saved under dischargingCutOffSOC, the point that initData reads second.
                        mCurrentVM.savePointValue(this@BatteryProtectActivity,this@BatteryProtectActivity,mDeviceId.toString(),"dischargingCutOffSOC",content)
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .show()
    }


}
