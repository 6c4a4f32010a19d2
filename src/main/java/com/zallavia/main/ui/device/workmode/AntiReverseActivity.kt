/*
 * Shows and edits a device's anti-reverse setting and its related power value. Loading is chained
 * through the view model's action stream: the point list is fetched first, its success triggers a
 * read of the anti-reverse value, and a non-"0" value triggers a read of the power value. The top
 * row opens a menu that saves the chosen mode's code. The bottom row opens a numeric input that is
 * checked against the power point's range string and formatted before it is saved. Both rows share
 * mDeviceId and the last received power info.
 */
package com.zallavia.main.ui.device.workmode

import android.text.InputType
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.hjq.bar.TitleBar
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.workmode.bean.DeviceYkSettingInfo
import com.zallavia.main.util.ClickUtil
import java.util.Locale

class AntiReverseActivity : AppVmActivity<WorkModeVm>() {

    private val tbTitle by lazy { findViewById<TitleBar>(R.id.tb_anti_reverse) }
    private val clContainer by lazy { findViewById<ConstraintLayout>(R.id.cl_anti_reverse_container) }
    private val clTop by lazy { findViewById<ConstraintLayout>(R.id.cl_anti_reverse_top) }
    private val tvTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_anti_reverse_title) }
    private val tvValue by lazy { findViewById<AppCompatTextView>(R.id.tv_anti_reverse_value) }
    private val clBottom by lazy { findViewById<ConstraintLayout>(R.id.cl_anti_reverse_bottom) }
    private val tvPowerTitle by lazy { findViewById<AppCompatTextView>(R.id.tv_anti_reverse_power_title) }
    private val tvPowerValue by lazy { findViewById<AppCompatTextView>(R.id.tv_anti_reverse_power_value) }

    /**
     * Falls back to 0 when the launching intent has no "deviceId" extra; it is sent to the view
     * model as a string on every request.
     */
    private val mDeviceId by lazy { intent.getLongExtra("deviceId", 0) }

    private val mTypeName by lazy { intent.getStringExtra("titleName") }

    /**
     * Latest power point received from the view model, or null if none has arrived yet;
     * showPowerDialog does nothing while it is null and reads its unit and range from it.
     */
    private var antiReversePower : DeviceYkSettingInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_anti_reverse
    }

    override fun initView() {
        tbTitle?.title = mTypeName
        // The power row stays hidden until a power value with a remark arrives or a non-first mode
        // is chosen.
        clBottom?.visibility = View.GONE
        initListener()
    }

    private fun initListener(){
        // Both rows are blocked for users for whom LocalUserManager.isSimpleUser() is true; they
        // get a toast and no dialog opens.
        ClickUtil.applySingleDebouncing(clTop) {
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            showAntiReverseDialog()
        }
        ClickUtil.applySingleDebouncing(clBottom) {
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            showPowerDialog()
        }
    }

    override fun initData() {
        // Starts the load chain; the observer below reacts to the resulting actions, so every
        // later read depends on this first request.
        mCurrentVM.getPointList(this,this,"$mDeviceId","antiReverse")
        initObserver()
    }

    private fun initObserver(){
        (mCurrentVM as WorkModeVm).action.observe(this){
            // Actions are matched by exact string, so any other action string is ignored here.
            when(it.action){
                "action_get_anti_reverse_point_success"->{
                    mCurrentVM.getPointValue(this,this,"$mDeviceId","antiReverse")
                }
                "get_key_point_anti_reverse_value"->{
                    val info = it.msg as? DeviceYkSettingInfo
                    // A missing remark hides the whole block, so the remark decides whether the
                    // setting is shown at all.
                    if (info?.remark != null){
                        clContainer?.visibility = View.VISIBLE
                        tvTitle?.text = info?.remark
                        if (info?.name != null)
                            tvValue?.text = info?.name
                        // The row is clickable only when a value exists. The power value is
                        // requested only when that value is not "0", so an off state never reveals
                        // the power row.
                        if (info?.value != null){
                            clTop?.isEnabled = true
                            if (!TextUtils.equals(info?.value,"0"))
                                mCurrentVM.getPointValue(this,this,"$mDeviceId","antiReversePower")
                        }else
                            clTop?.isEnabled = false
                    }else
                        clContainer?.visibility = View.GONE
                }
                "get_key_point_anti_reverse_power_value" ->{
                    val info = it.msg as? DeviceYkSettingInfo
                    // Stored even when null, so a later empty response clears what the power
                    // dialog works from.
                    antiReversePower = info
                    if (info?.remark != null){
                        clBottom!!.visibility = View.VISIBLE
                        tvPowerTitle?.text = info.remark
                        if (info?.value != null)
                            tvPowerValue?.text = info?.value
                    }else
                        clBottom!!.visibility = View.GONE
                }
                "showToast"->{
                    toast(it.msg as String)
                }
            }
        }
    }

    private fun showAntiReverseDialog(){
        // Menu labels are the names from antiReverseList in their list order, so a menu position
        // matches the index in that list.
        val list : MutableList<String?> = arrayListOf()
        (mCurrentVM as WorkModeVm).antiReverseList.forEach {
            list.add(it.name)
        }
        MenuDialog.Builder(this)
            .setAutoDismiss(false)
            .setList(list)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, item: String) {
                    // Position 0 is saved at once. Any other position first needs the user to
                    // confirm in a message dialog, and only then is it saved.
                    if (position == 0){
                        tvValue!!.text = item
                        // The entry is found by its name and the first match wins when names
                        // repeat. If nothing matches, the method returns without saving, although
                        // the label was already changed.
                        val bean = (mCurrentVM as WorkModeVm).antiReverseList.firstOrNull{
                            item == it.name
                        }?:return
                        (mCurrentVM as WorkModeVm).savePointValue(this@AntiReverseActivity,this@AntiReverseActivity,"$mDeviceId","antiReverse","${bean.code}")
                        if (position == 0){
                            clBottom!!.visibility = View.GONE
                        }else{
                            clBottom!!.visibility = View.VISIBLE
                            (mCurrentVM as WorkModeVm).getPointValue(this@AntiReverseActivity,this@AntiReverseActivity,"$mDeviceId","antiReversePower")
                        }
                        // The menu was built with auto-dismiss off, so it stays open until this
                        // explicit dismiss.
                        dialog?.dismiss()
                    }else{
                        MessageDialog.Builder(this@AntiReverseActivity)
                            .setTitle(getString(R.string.公共_温馨提示))
                            .setMessage(getString(R.string.防逆流开启提示))
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(baseDialog: BaseDialog?) {
                                    tvValue!!.text = item
                                    val bean = (mCurrentVM as WorkModeVm).antiReverseList.firstOrNull{
                                        item == it.name
                                    }?:return
                                    (mCurrentVM as WorkModeVm).savePointValue(this@AntiReverseActivity,this@AntiReverseActivity,"$mDeviceId","antiReverse","${bean.code}")
                                    if (position == 0){
                                        clBottom!!.visibility = View.GONE
                                    }else{
                                        clBottom!!.visibility = View.VISIBLE
                                        (mCurrentVM as WorkModeVm).getPointValue(this@AntiReverseActivity,this@AntiReverseActivity,"$mDeviceId","antiReversePower")
                                    }
                                    // This dismisses the menu dialog captured from onSelected, not
                                    // the message dialog.
                                    dialog?.dismiss()
                                }

                                override fun onCancel(baseDialog: BaseDialog?) {
                                    super.onCancel(baseDialog)
                                    baseDialog?.dismiss()
                                }
                            }).show()
                    }
                }
                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            }).show()
    }

    private fun showPowerDialog(){
        antiReversePower?: return
        // When a unit exists it is appended to the dialog title in parentheses, e.g. unit "W"
        // gives "Title(W)".
        var typeStr = ""
        if (antiReversePower?.unit != null){
            typeStr = "(${antiReversePower?.unit})"
        }

        var hintStr = ""
        if (antiReversePower?.range != null){
            hintStr += antiReversePower?.range
        }

        // A null range becomes the string "null", which has no dot, so the allowed decimals come
        // out as 0.
        val list = antiReversePower?.range.toString().split("-")
        //允许的最大小数位数
        val decimal = if (list.last().contains(".")){
            // Counts the digits after the dot in the range's upper bound, e.g. "0-100.5" gives 5 -
            // 3 - 1 = 1 decimal.
            list.last().length - list.last().indexOf(".") - 1
        } else
            0

        InputWithNoteDialog.Builder(this)
            .setTitle(tvPowerTitle!!.text.toString() + typeStr)
            .setContent(tvPowerValue!!.text)
            .setMaxDecimal(decimal)
            .setNoteText(hintStr)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
            .setAutoDismiss(false)
            .setListener(object : InputWithNoteDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    var value = content
                    //设置值格式化
                    if (TextUtils.isEmpty(value)){
                        ToastUtils.showShort(getString(R.string.公共_不可空))
                        return
                    }

                    // Range checks and formatting apply only when the point has a range; otherwise
                    // the raw text is saved with commas turned into dots.
                    if (antiReversePower!!.range != null){
                        val rangeNum = antiReversePower?.range?.split("-")
                        // Input that cannot be parsed as a number shows a format toast and leaves
                        // the dialog open.
                        val selectValue : Float = try {
                            value.toFloat()
                        }catch (e: Exception){
                            ToastUtils.showShort(getString(R.string.公共_格式错误))
                            return
                        }
                        rangeNum?.let {
                            // Splitting on "-" also splits minus signs, so the number of parts
                            // shows where the negative bounds are.
                            when(it.size){
                                2 ->{
                                    // Both bounds are positive: "0-100" gives [0, 100].
                                    if (selectValue < it[0].toFloat() || selectValue > it[1].toFloat()){
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }
                                }
                                3 ->{
                                    // A leading "-" means the lower bound is negative: "-10-20"
                                    // splits to ["", "10", "20"], giving [-10, 20]. Otherwise the
                                    // upper bound is negative: "0--5" splits to ["0", "", "5"],
                                    // giving [0, -5].
                                    if (antiReversePower?.range!!.startsWith("-")){
                                        if (selectValue < -1 * it[1].toFloat() || selectValue > it[2].toFloat()){
                                            ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    }else{
                                        if (selectValue < it[0].toFloat() || selectValue > -1 * it[2].toFloat()){
                                            ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    }
                                }
                                4 ->{
                                    // Both bounds are negative: "-10--5" splits to ["", "10", "",
                                    // "5"], giving [-10, -5].
                                    if (selectValue < -1 * it[1].toFloat() || selectValue > -1 * it[3].toFloat()){
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }
                                }
                            }
                        }
                        // Uses the same rule as the decimal limit above, so the saved value has
                        // exactly as many decimals as the upper bound, e.g. "0-10.00" gives 2.
                        val decimals = if (rangeNum?.last()?.contains(".") == true){
                            rangeNum.last().length - rangeNum.last().indexOf(".") - 1
                        }else
                            0
                        // Values such as "5." or ".5" still parse as floats, so they are rejected
                        // here by their text.
                        if (value.startsWith(".") || value.endsWith("."))   {
                            ToastUtils.showShort(getString(R.string.公共_格式错误))
                            return
                        }
                        // Locale.ENGLISH makes the output use a dot as the decimal separator, e.g.
                        // input 3.456 with 2 decimals becomes "3.46".
                        value = String.format(Locale.ENGLISH, "%." + decimals + "f", selectValue)
                    }
                    value = value.replace(",", ".")
                    // The label is updated at once, before the save result comes back through the
                    // view model.
                    tvPowerValue!!.text = value
                    (mCurrentVM as WorkModeVm).savePointValue(this@AntiReverseActivity,this@AntiReverseActivity,"$mDeviceId","antiReversePower",value)
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .show()
    }

}
