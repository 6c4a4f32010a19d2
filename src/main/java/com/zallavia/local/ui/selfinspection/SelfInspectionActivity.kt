/*
 * Shows the device's serial number, model and optional image, and tracks the self-inspection state
 * that SelfInspectionVm publishes through its status LiveData. Each status value picks an icon, a
 * label, a colour and a start-button caption, and status 1 adds an endless rotation on the status
 * icon. Tapping the start button either opens the detail route or asks for confirmation before
 * calling startSelfInspection. onStart and onStop pair initTimeStatusInfo with
 * cancleTimeStatusInfo. Leaving the screen calls stopSelfInspection, and onDestroy stops the
 * animation, dismisses the dialog and releases the view model.
 */
package com.zallavia.local.ui.selfinspection

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.widget.anim.RotaionAnimator
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.selfinspection.module.SelfInspectionVm
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.main.util.ClickUtil

/**
 *    自助检查页面
 */
@Route(path = RouteMrg.SELF_INSPECTION)
class SelfInspectionActivity : LocalVmActivity<SelfInspectionVm>() {

    val tvSn: TextView? by lazy { findViewById(R.id.tvSn) } // 序列号
    val tvModel: TextView? by lazy { findViewById(R.id.tvModel) } // 机型
    val ivDevice: ImageView? by lazy { findViewById(R.id.ivDevice) } // 设备
    val ivStatus: ImageView? by lazy { findViewById(R.id.ivStatus) } // 状态
    val tvStatus: TextView? by lazy { findViewById(R.id.tvStatus) } // 自检信息
    val tvStart: TextView? by lazy { findViewById(R.id.tvStart) } // 开始自检

    var currentRefreshAnim: YoYo.YoYoString? = null // 当前执行的动画

    override fun dealLocalInfo(event: LocalEventBean) {
        super.dealLocalInfo(event)
        // Events are not passed to the view model while tvModel resolves to null.
        if (tvModel == null)return
        mCurrentVM.dealLocalInfo(event)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_local_self_inspection
    }

    override fun initView() {
        tvSn?.text = ProtocolUtil.getSn()
        tvModel?.text = "${ProtocolUtil.getModel()}"
        ivDevice?.setImageResource(ProtocolUtil.getDeviceIconResuource())
        // Whether the image is shown depends only on ProtocolUtil.showDeviceImg(); the icon is set
        // either way.
        if (ProtocolUtil.showDeviceImg()) ivDevice?.visibility = View.VISIBLE else ivDevice?.visibility = View.GONE

        ClickUtil.applySingleDebouncing(tvStart) {
            // A null status counts as 0, so before any status arrives a tap opens the confirmation
            // dialog.
            when (mCurrentVM.status.value ?: 0) {

                // 自检中、成功、不支持自检
                1, 2, 5 -> RouteMrg.toSelfInspectionDetail()

                // 其他状态
                else -> showSelfInspectionDialog()

            }

        }
    }

    var selfInspectionDialog: BaseDialog? = null
    /**
     * The dialog is built on the first call and reused after that. Only onConfirm is overridden,
     * so it is the only choice that starts a self-inspection.
     */
    private fun showSelfInspectionDialog() {
        if (selfInspectionDialog == null) {
            selfInspectionDialog = MessageDialog.Builder(this)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.自检_确认发起自检))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // 启动自检
                        mCurrentVM.startSelfInspection()
                    }
                })
                .create()
        }


        selfInspectionDialog?.show()
    }

    override fun initData() {
        // Only the two action strings below are handled, and any other action is ignored. A
        // message that is not a String reaches showDialog as null.
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "showWaitingDialog" -> showDialog(it.message as? String, true)
                "dismissWaitingDialog" -> hideDialog()
            }
        }

        // Every branch writes the icon, the status text and its colour, and every branch except 5
        // also sets the start-button caption. Together these leave the screen fully in the state
        // of the latest status.
        mCurrentVM.status.observe(this) {

            when (it) {
                0 -> {
                    currentRefreshAnim?.stop()
                    ivStatus?.clearAnimation()
                    // 未自检
                    ivStatus?.setImageResource(R.drawable.icon_bdq_weijianchu)
                    tvStatus?.text = getString(R.string.自检_未自检)
                    currentRefreshAnim?.stop()
                    ivStatus?.clearAnimation()
                    tvStatus?.setTextColor(ContextCompat.getColor(mContext, R.color.kh_neutral_color_black_909cbe))
                    tvStart?.text = getString(R.string.自检_开始自检)
                    tvStart?.visibility = View.VISIBLE
                }
                1 -> {
                    // Without this guard, repeated status 1 emissions would restart the rotation
                    // each time. The guard needs both a running animation and the in-progress text
                    // already shown.
                    if (currentRefreshAnim?.isRunning == true && getString(R.string.自检_自检中) == tvStatus?.text)return@observe
                    // 自检中
                    ivStatus?.clearAnimation()
                    ivStatus?.setImageResource(R.drawable.icon_bdq_jiazai)
                    tvStatus?.text = getString(R.string.自检_自检中)
                    tvStatus?.setTextColor(ContextCompat.getColor(mContext, R.color.self_inspection_1477b0))
                    // Each turn lasts 1000 ms and repeat(YoYo.INFINITE) keeps it looping until another status
                    // or onDestroy stops it.
                    currentRefreshAnim = YoYo.with(RotaionAnimator(resources.getDimension(R.dimen.dp_20)))
                        .duration(1000)
                        .repeat(YoYo.INFINITE)
                        .playOn(ivStatus)
                    // While the check runs, the button opens the progress view, matching the tap
                    // handler's mapping of status 1.
                    tvStart?.text = getString(R.string.自检_查看进度)
                    tvStart?.visibility = View.VISIBLE

                }
                2 -> {
                    currentRefreshAnim?.stop()
                    ivStatus?.clearAnimation()
                    // 自检成功
                    ivStatus?.setImageResource(R.drawable.icon_bdq_zhengchang)
                    tvStatus?.text = getString(R.string.自检_自检成功)
                    tvStatus?.setTextColor(ContextCompat.getColor(mContext, R.color.self_inspection_37dbb9))
                    tvStart?.text = getString(R.string.自检_查看报告)
                    tvStart?.visibility = View.VISIBLE
                }
                3 -> {
                    currentRefreshAnim?.stop()
                    ivStatus?.clearAnimation()
                    // 自检失败
                    ivStatus?.setImageResource(R.drawable.icon_bdq_yichang)
                    tvStatus?.text = getString(R.string.自检_自检失败)
                    tvStatus?.setTextColor(ContextCompat.getColor(mContext, R.color.self_inspection_f6625e))
                    tvStart?.text = getString(R.string.自检_重新自检)
                    tvStart?.visibility = View.VISIBLE
                }
                // Status 5 hides the start button, so the detail route that the tap handler maps
                // to 5 cannot be reached from this state.
                5 -> {
                    currentRefreshAnim?.stop()
                    ivStatus?.clearAnimation()
                    // 不支持自检
                    ivStatus?.setImageResource(R.drawable.icon_bdq_yichang)
                    tvStatus?.text = getString(R.string.自检_不支持自检)
                    tvStatus?.setTextColor(ContextCompat.getColor(mContext, R.color.self_inspection_f6625e))
                    tvStart?.visibility = View.GONE
                }
                else -> {
                    currentRefreshAnim?.stop()
                    ivStatus?.clearAnimation()
                    // 未知状态
                    ivStatus?.setImageResource(R.drawable.icon_bdq_yichang)
                    tvStatus?.text = getString(R.string.自检_未知状态) + " code: " + it
                    tvStatus?.setTextColor(ContextCompat.getColor(mContext, R.color.self_inspection_f6625e))
                    tvStart?.text = getString(R.string.自检_重新自检)
                    tvStart?.visibility = View.VISIBLE
                }
            }
        }

        // Runs after both observers are attached, so the statuses and actions it triggers reach
        // the UI code above.
        mCurrentVM.initData()
    }

    override fun onStart() {
        super.onStart()
        // Pairs with cancleTimeStatusInfo in onStop, so it runs only while the screen is started.
        mCurrentVM.initTimeStatusInfo()
    }

    override fun onStop() {
        super.onStop()
        mCurrentVM.cancleTimeStatusInfo()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back navigation and finish() both end with stopSelfInspection.
        mCurrentVM.stopSelfInspection()
    }

    override fun finish() {
        super.finish()
        mCurrentVM.stopSelfInspection()
    }

    override fun onDestroy() {
        // The looping animation and the dialog are released before super.onDestroy() tears down
        // the activity.
        currentRefreshAnim?.stop()
        ivStatus?.clearAnimation()
        selfInspectionDialog?.dismiss()
        mCurrentVM.onDestroy()
        super.onDestroy()
    }
}
