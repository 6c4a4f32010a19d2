/*
 * Shows and edits a device's generator settings through WorkModeVm. The reads are chained: each
 * result the screen observes triggers the next request, going from the genFun option list to its
 * value, then the genMeter list and value, then the genMaxPower value. Option points are chosen
 * from a menu and saved by the chosen option's code. Maximum power is typed, checked against the
 * point's "min-max" range and saved as text. Every edit is refused for sample-station users.
 */
package com.zallavia.main.ui.device.detail

import android.text.InputType
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ToastUtils
import com.hjq.bar.TitleBar
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.workmode.WorkModeVm
import com.zallavia.main.ui.device.workmode.bean.DeviceYkSettingInfo
import com.zallavia.main.ui.device.workmode.bean.DeviceYkStatusItemBean
import com.zallavia.main.util.ClickUtil

/**
 * Generator settings of a device: generator function and meter (option points) and the maximum
 * generator power (a number within the point's range).
 */
class GeneratorActivity : AppVmActivity<WorkModeVm>() {

    private val tvFun by lazy { findViewById<AppCompatTextView>(R.id.tv_generator_fun_value) }
    private val tvMeter by lazy { findViewById<AppCompatTextView>(R.id.tv_generator_meter_value) }
    private val tvPower by lazy { findViewById<AppCompatTextView>(R.id.tv_generator_power_value) }
    /**
     * A missing extra gives "0", which is still sent as the device id.
     */
    private val mDeviceId by lazy { intent.getLongExtra("deviceId", 0).toString() }
    /**
     * Set only after the genMaxPower value arrives, and inputPower does nothing until then.
     */
    private var powerInfo: DeviceYkSettingInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_generator

    override fun initView() {
        findViewById<TitleBar>(R.id.tb_generator)?.title = intent.getStringExtra("titleName")
        // Option lists come from the VM and are empty or stale until their load completes.
        ClickUtil.applySingleDebouncing(tvFun) { if (canEdit()) pick(mCurrentVM.genList, "genFun", tvFun) }
        ClickUtil.applySingleDebouncing(tvMeter) { if (canEdit()) pick(mCurrentVM.genMeterList, "genMeter", tvMeter) }
        ClickUtil.applySingleDebouncing(tvPower) { if (canEdit()) inputPower() }
    }

    override fun initData() {
        mCurrentVM.action.observe(this) {
            when (it.action) {
                "action_get_gen_fun_point_success" -> mCurrentVM.getPointValue(this, this, mDeviceId, "genFun")
                "action_get_gen_meter_point_success" -> mCurrentVM.getPointValue(this, this, mDeviceId, "genMeter")
                "get_key_point_gen_fun_value" -> {
                    // The msg cast assumes the VM sends a DeviceYkSettingInfo for these actions;
                    // the next read starts only after this one is shown.
                    tvFun?.text = (it.msg as DeviceYkSettingInfo).name
                    mCurrentVM.getPointList(this, this, mDeviceId, "genMeter")
                }
                "get_key_point_gen_meter_value" -> {
                    tvMeter?.text = (it.msg as DeviceYkSettingInfo).name
                    mCurrentVM.getPointValue(this, this, mDeviceId, "genMaxPower")
                }
                "get_key_point_gen_max_power_value" -> {
                    powerInfo = it.msg as DeviceYkSettingInfo
                    tvPower?.text = powerInfo?.value
                }
                "showToast" -> ToastUtils.showShort(it.msg.toString())
            }
        }
        // One point at a time: the VM posts the option-list results with postValue, and two
        // posted together reach the screen as one.
        mCurrentVM.getPointList(this, this, mDeviceId, "genFun")
    }

    /**
     * Sample-station users get a toast and no dialog.
     */
    private fun canEdit(): Boolean {
        if (LocalUserManager.isSimpleUser()) {
            ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            return false
        }
        return true
    }

    private fun pick(options: List<DeviceYkStatusItemBean>, property: String, target: AppCompatTextView?) {
        MenuDialog.Builder(this)
            .setList(options.map { it.name })
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, item: String) {
                    target?.text = item
                    // Sends the code of the option at the tapped position, not its name; the label
                    // changes before the save result is known.
                    mCurrentVM.savePointValue(this@GeneratorActivity, this@GeneratorActivity, mDeviceId, property, "${options[position].code}")
                }
            }).show()
    }

    private fun inputPower() {
        val info = powerInfo ?: return
        InputWithNoteDialog.Builder(this)
            .setTitle(getString(R.string.发电机_最大功率) + (info.unit?.let { "($it)" } ?: ""))
            .setContent(tvPower?.text)
            .setNoteText(info.range ?: "")
            .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            .setListener(object : InputWithNoteDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    // Content that is not a number is rejected with a format toast.
                    val v = content.toDoubleOrNull()
                    // A range like "0-100" gives [0.0, 100.0]; parts that are not numbers are
                    // dropped.
                    val r = info.range?.split("-")?.mapNotNull { it.toDoubleOrNull() }
                    if (v == null) {
                        ToastUtils.showShort(getString(R.string.公共_格式错误))
                        return
                    }
                    // The range is enforced only when exactly two bounds were parsed. With
                    // "0-100", an input of 150 is refused, and with no range any number is
                    // accepted.
                    if (r != null && r.size == 2 && (v < r[0] || v > r[1])) {
                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                        return
                    }
                    // The shown value changes at once, before the save result arrives.
                    tvPower?.text = content
                    mCurrentVM.savePointValue(this@GeneratorActivity, this@GeneratorActivity, mDeviceId, "genMaxPower", content)
                }
            }).show()
    }
}
