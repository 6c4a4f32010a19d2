/*
 * Shows and edits two settings of one device, a grid-draw switch stored in point "gridExtraction"
 * and a numeric draw limit stored in point "maxGridDrawn". Reads run as a chain: initData asks the
 * view model for the point list, and each reply arrives as an action string on mCurrentVM.action,
 * which starts the next read (switch value, then limit value). The limit reply is cached in
 * mGridExternalMaxPowerValue, and the edit dialog depends on that cache. Flipping the switch or
 * confirming the dialog writes back through savePointValue, and demo-station users are blocked
 * from both.
 */
package com.zallavia.main.ui.device.workmode

import android.text.InputType
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.workmode.bean.DeviceYkSettingInfo
import com.zallavia.main.util.ClickUtil
import com.kyleduo.switchbutton.SwitchButton
import java.util.Locale

class WorkModeGridActivity : AppVmActivity<WorkModeVm>() {

    /**
     * Each view is looked up on first access and typed nullable, so every use goes through ?. and
     * a missing id makes that step do nothing.
     */
    val tbTitle: MyTitleBar? by lazy { findViewById(R.id.tb_device_grid_title) }
    val clDeviceGridMode: ConstraintLayout? by lazy { findViewById(R.id.cl_device_grid_mode) }
    val tvGridTitle: AppCompatTextView? by lazy { findViewById(R.id.tv_device_grid_title) }
    val sbGridMode: SwitchButton? by lazy { findViewById(R.id.sb_device_grid_mode) }
    val clGridContent: ConstraintLayout? by lazy { findViewById(R.id.cl_device_grid_content) }
    val tvGridContentTitle: AppCompatTextView? by lazy { findViewById(R.id.tv_device_grid_content_title) }
    val tvGridContentValue: AppCompatTextView? by lazy { findViewById(R.id.tv_device_grid_content_value) }
    val tvGridContentUnit: AppCompatTextView? by lazy { findViewById(R.id.tv_device_grid_content_unit) }
    val ivGridQuestion: AppCompatImageView? by lazy { findViewById(R.id.iv_device_grid_content_question) }

    /**
     * intent传递的参数
     */
    val mTitle: String? by lazy { intent.getStringExtra("title") }
    /**
     * Falls back to 0 when the extra is absent; it is passed as a string to every view-model call,
     * so that case sends "0".
     */
    val mDeviceId: Long by lazy { intent.getLongExtra("deviceId", 0) }

    /**
     * Limit point from the "get_key_point_grid_extraction_max_power_value" reply. It stays null
     * until that reply arrives, and while it is null tapping the limit row opens nothing.
     */
    private var mGridExternalMaxPowerValue:DeviceYkSettingInfo?=null

    override fun getLayoutId(): Int {

        return R.layout.activity_work_mode_grid
    }

    override fun initView() {
        tbTitle?.setTitle(getString(R.string.工作模式_电网取电))
        // Listeners are wired here, before initData starts any reads, so a tap can happen while
        // the cache above is still null.
        initListener()
    }

    private fun initListener() {
        // A tap on the limit row shows a toast for demo users and otherwise opens the input dialog
        // built from the cached limit point.
        ClickUtil.applySingleDebouncing(clGridContent) {
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            showGridExternalMaxPowerDialog()
        }
        // The demo check sets the switch back to its previous state, so the visible state never
        // changes for those users and nothing is saved.
        sbGridMode?.setOnCheckedChangeListener { view, isChecked ->
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                sbGridMode?.isChecked = !isChecked
                return@setOnCheckedChangeListener
            }
            // The switch is written as the string "1" when on and "0" when off.
            var val_grid: String = "0"
            // Turning the switch on only asks first; the save and showing the limit row happen in
            // onConfirm.
            if (isChecked) {
                MessageDialog.Builder(this)
                    .setTitle(getString(R.string.公共_温馨提示))
                    .setMessage(getString(R.string.电网取电限制开启提示))
                    .setListener(object :MessageDialog.OnListener{
                        override fun onConfirm(dialog: BaseDialog?) {
                            //设置功率限制为1，并显示功率限制内容
                            val_grid = "1"
                            clGridContent?.visibility = View.VISIBLE
                            //保存勾选状态
                            mCurrentVM.savePointValue(
                                this@WorkModeGridActivity,
                                this@WorkModeGridActivity,
                                mDeviceId.toString(),
                                "gridExtraction",
                                val_grid
                            )
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            super.onCancel(dialog)
                            // Reverts without firing this listener again, so a cancelled
                            // confirmation neither saves nor opens a second dialog.
                            sbGridMode?.setCheckedNoEvent(!isChecked)
                        }

                    }).show()
            } else {
                // Turning the switch off needs no confirmation: the limit row hides and "0" is
                // saved at once.
                val_grid = "0"
                clGridContent?.visibility = View.GONE
                //保存勾选状态
                mCurrentVM.savePointValue(
                    this,
                    this,
                    mDeviceId.toString(),
                    "gridExtraction",
                    val_grid
                )
            }

        }
        // Info popup for the limit. setCancel(null) leaves only the confirm button, which just
        // closes it.
        ClickUtils.applySingleDebouncing(ivGridQuestion) {
            //弹窗提示
            MessageDialog.Builder(this)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.电网最大取电功率提示))
                .setCancel(null)
                .setListener(object :MessageDialog.OnListener{
                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)

                    }

                    override fun onConfirm(dialog: BaseDialog?) {
                        if(dialog!=null){
                            dialog.dismiss()
                        }
                    }

                }).show()
        }
    }

    override fun initData() {

        //1.获取点位，2.判断点位是否成功，3.调用获取点位值方法
        mCurrentVM.getPointList(this@WorkModeGridActivity, this, mDeviceId.toString(),"gridExtraction")


        // The observer is registered right after the first request. LiveData hands an observer the
        // latest value once it becomes active, so an early reply is still seen.
        initObserver()

    }



    private fun initObserver() {

        // Each action string names one step of the read chain, and msg carries its payload: a
        // toast text or a DeviceYkSettingInfo.
        mCurrentVM.action.observe(this, DataObserver { dealData ->
            when(dealData.action){
                "showToast"->{
                    ToastUtils.showShort(dealData.msg.toString())
                }

                "action_get_grid_extraction_point_success"->{
                    //获取电网功率开关过并显示
                    mCurrentVM.getPointValue(this, this, mDeviceId.toString(), "gridExtraction")

                }


                "get_key_point_grid_extraction_value"->{
                    // The payload is cast safely, so a missing or wrong-typed payload hides the
                    // whole switch section. A null remark hides it too. A null value hides it as
                    // well, yet the limit read below still goes out.
                    var mGridExternalMaxPowerIO =dealData.msg as? DeviceYkSettingInfo

                    if(mGridExternalMaxPowerIO==null){
                        clDeviceGridMode?.visibility = View.GONE
                    }else{
                        if(mGridExternalMaxPowerIO.remark!=null){
                            clDeviceGridMode?.visibility = View.VISIBLE
                            tvGridTitle?.text = mGridExternalMaxPowerIO.remark

                            if(mGridExternalMaxPowerIO.value!=null){

                                //获取电网功率开关过后再次判断是否启用最大功率，如果是启用，则显示内容
                                if(mGridExternalMaxPowerIO.value=="0"){
                                    //未启用
                                    clGridContent?.visibility = View.GONE
                                    // The no-event setters apply the stored state without calling
                                    // the checked listener, so loading never triggers a save or a
                                    // confirmation dialog. A value of exactly "0" means off, and
                                    // any other text means on.
                                    sbGridMode?.setCheckedImmediatelyNoEvent(false)

                                }else{
                                    //启用
                                    clGridContent?.visibility = View.VISIBLE
                                    sbGridMode?.setCheckedImmediatelyNoEvent(true)
                                }

                            }else{
                                clDeviceGridMode?.visibility = View.GONE
                            }

                            //获取电网功率参数内容
                            mCurrentVM.getPointValue(
                                this,
                                this,
                                mDeviceId.toString(),
                                "maxGridDrawn"
                            )
                        }else{
                            clDeviceGridMode?.visibility = View.GONE
                        }
                    }
                }

                "get_key_point_grid_extraction_max_power_value"->{
                    // The cache is replaced on every reply, including with null. A null value or
                    // unit leaves the text that was already shown.
                    mGridExternalMaxPowerValue =dealData.msg as? DeviceYkSettingInfo
                    //内容点位
                    if(mGridExternalMaxPowerValue==null){
                        clGridContent?.visibility = View.GONE
                    }else{
                        if(mGridExternalMaxPowerValue!!.remark!=null){
                            tvGridContentTitle?.text = mGridExternalMaxPowerValue!!.remark

                            if(mGridExternalMaxPowerValue!!.value!=null){
                                 tvGridContentValue?.text = mGridExternalMaxPowerValue!!.value
                            }

                            if(mGridExternalMaxPowerValue!!.unit!=null){
                                tvGridContentUnit?.text = mGridExternalMaxPowerValue!!.unit
                            }
                        }else{
                            clGridContent?.visibility = View.GONE
                        }
                    }

                }

            }

        })


    }



    /**
     * Builds the dialog only when the cached point has a remark. Example: unit "kW" gives the
     * title suffix "(kW)". Range "0-100.5" splits into ["0","100.5"], and the last part allows 1
     * decimal. A range without "." allows 0.
     */
    private fun showGridExternalMaxPowerDialog() {

        if(mGridExternalMaxPowerValue==null)return

        if(mGridExternalMaxPowerValue!!.remark!=null){


            val unit = if (mGridExternalMaxPowerValue!!.unit != null) "(" + mGridExternalMaxPowerValue!!.unit + ")" else ""
            var tip =  if (mGridExternalMaxPowerValue!!.range != null) mGridExternalMaxPowerValue!!.range else ""
            //计算小数位
            var pointsCount = 0
            if (mGridExternalMaxPowerValue!!.range != null) {
                var ss = mGridExternalMaxPowerValue!!.range.toString().split("-")
                val max = ss[ss.size-1]
                if(max.contains(".")){
                    pointsCount = max.length-max.indexOf(".")-1
                }
            }

            // Auto-dismiss is off, so the dialog stays open after a rejected input; onConfirm
            // dismisses it only after saving.
            InputWithNoteDialog.Builder(this)
                .setTitle(tvGridContentTitle?.text.toString()+unit)
                .setContent(tvGridContentValue?.text)
                .setMaxDecimal(pointsCount)//设置最多输入小数位
                .setNoteText(tip ?: "")
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
                .setAutoDismiss(false)
                .setListener(object : InputWithNoteDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        // The dialog is assumed to always pass non-null content.
                        var input = content
                        // Empty input is rejected with a toast and the dialog stays open.
                        if (TextUtils.isEmpty(input)) {
                            ToastUtils.showShort(getString(R.string.公共_不可空))
                            return
                        }

                        // Bounds and formatting apply only when the point has a range. Without
                        // one, the typed text is saved with only commas changed.
                        val str = mGridExternalMaxPowerValue!!.range
                        if (str != null) {
                            var inputDouble: Double
                            // Negative bounds are told apart by the piece count after splitting on
                            // "-". "0-100" gives 2 pieces; "-50-100" gives ["","50","100"] (3
                            // pieces, starts with "-"), so min is -50 and max is 100. "-100--10"
                            // gives ["","100","","10"] (4 pieces), so min is -100 and max is -10.
                            // Any other count skips the bounds check.
                            val ss = str.split("-")
                            try {
                                // Unparseable input shows a format-error toast and keeps the
                                // dialog open.
                                inputDouble = NumberUtil.parseDouble(input)
                            } catch (e: Exception) {
                                ToastUtils.showShort(getString(R.string.公共_格式错误))
                                return
                            }

                            when (ss.size) {
                                2 -> {
                                    //正数-正数
                                    val min = NumberUtil.parseDouble(ss[0])
                                    val max = NumberUtil.parseDouble(ss[1])
                                    if (inputDouble < min || inputDouble > max) {
                                        //超出范围
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }
                                }

                                3 -> {
                                    //负数-正数 或者 正数-负数
                                    if (str.startsWith("-")) {
                                        //负数-正数
                                        val min = -1 * NumberUtil.parseDouble(ss[1])
                                        val max = NumberUtil.parseDouble(ss[2])
                                        if (inputDouble < min || inputDouble > max) {
                                            //超出范围
                                            ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    } else {
                                        //正数-负数
                                        val min = NumberUtil.parseDouble(ss[0])
                                        val max = -1 * NumberUtil.parseDouble(ss[2])
                                        if (inputDouble < min || inputDouble > max) {
                                            //超出范围
                                            ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                            return
                                        }
                                    }
                                }

                                4 -> {
                                    //负数-负数
                                    val min = -1 * NumberUtil.parseDouble(ss[1])
                                    val max = -1 * NumberUtil.parseDouble(ss[3])
                                    if (inputDouble < min || inputDouble > max) {
                                        //超出范围
                                        ToastUtils.showShort(getString(R.string.公共_超出设置范围))
                                        return
                                    }
                                }
                            }

                            //获取最大值的小数位
                            var pointsCount = 0
                            // The decimal count is recomputed the same way as when the dialog was
                            // built and sets how the saved value is formatted.
                            val max = ss[ss.size - 1]

                            if (max.contains(".")) {
                                pointsCount = max.length - max.indexOf(".") - 1
                            }

                            //输入为.或者输入以.结尾
                            if (input.startsWith(".") || input.endsWith(".")) {
                                ToastUtils.showShort(getString(R.string.公共_格式错误))
                                return
                            }

                            //格式化小数位
                            input =
                                String.format(Locale.ENGLISH, "%." + pointsCount + "f", inputDouble)
                        }

                        //将","全部转为"."
                        input = input.replace(",", ".")
                        //刷新状态
                        tvGridContentValue?.text = input
                        //保存内容
                        mCurrentVM.savePointValue(
                            this@WorkModeGridActivity,
                            this@WorkModeGridActivity,
                            mDeviceId.toString(),
                            "maxGridDrawn",
                            input
                        )

                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)

                        if (dialog != null) {
                            // Auto-dismiss is off, so cancel has to close the dialog itself.
                            dialog?.dismiss()
                        }
                    }


                }).show()

        }

    }

}
