/*
 * Lets the user pick a bluetooth or wifi connection mode: the choice is stored through ModelUtil,
 * a ServiceEventBean naming that mode is posted on EventBus, and RouteMrg opens the next screen.
 * While ProtocolDownloadUtil.startUpdate is set, both choices show a notice dialog instead. The
 * activity registers its listener with ProtocolDownloadUtil in initData and removes it in
 * onDestroy. The listener's callbacks show or hide the progress row, refresh its percentage and
 * close the loading dialog. Leaving the screen reopens the login screen when no user is logged in
 * and none is already in the stack.
 */
package com.zallavia.local.ui.selectmode

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.widget.anim.RotaionAnimator
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.ui.selectmode.module.SelectModeVm
import com.zallavia.local.util.LoginUtil
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.protocol.ProtocolDownloadUtil
import com.zallavia.local.util.protocol.listener.UpdateProtocolListener
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.util.ClickUtil
import okhttp3.Call
import org.greenrobot.eventbus.EventBus

/**
 * Registered under RouteMrg.LOCAL_SELECTMODE, so RouteMrg can open it by path through ARouter.
 */
@Route(path = RouteMrg.LOCAL_SELECTMODE)
class SelectModelActivity : LocalVmActivity<SelectModeVm>() {

    /**
     * Each lazy view is looked up once, on first access, and that result is cached, including a
     * null one if it is read before the layout exists.
     */
    private val llWifi by lazy { findViewById<LinearLayout>(R.id.llWifi) }
    private val llBluetooth by lazy { findViewById<LinearLayout>(R.id.llBluetooth) }
    private val llUpdateProgress by lazy { findViewById<LinearLayout>(R.id.llUpdateProgress) }
    private val ivUpdateRefresh by lazy { findViewById<ImageView>(R.id.ivUpdateRefresh) }
    private val tvUpdateRefresh by lazy { findViewById<TextView>(R.id.tvUpdateRefresh) }

    /**
     * Holds the rotation on ivUpdateRefresh; it stays null until initView starts it.
     */
    var currentRefreshAnim: YoYo.YoYoString? = null
    /**
     * Built on the first right-toolbar click and reused on later clicks, so its item list is fixed
     * when it is created.
     */
    var moreDialog: BaseDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_select_mode
    }

    override fun initView() {
        ClickUtil.applySingleDebouncing(llBluetooth) {
            if (ProtocolDownloadUtil.startUpdate) {
                showDownloadingDialog()
            } else {
                // The mode must be stored first, because the event below reads it back through
                // ModelUtil.getModel().
                ModelUtil.setModel("bluetooth_model")
                // The outer ServiceEventBean carries the mode name and wraps one nested bean
                // holding the action, here bluetooth_init.
                EventBus.getDefault().post(
                    ServiceEventBean(
                        ModelUtil.getModel(),
                        arrayOf(
                            ServiceEventBean(
                                "bluetooth_init"
                            )
                        )
                    )
                )
                RouteMrg.toLocalBluetoothMain()
            }
        }
        ClickUtil.applySingleDebouncing(llWifi) {
            if (ProtocolDownloadUtil.startUpdate) {
                showDownloadingDialog()
            } else {
                // Same sequence as the bluetooth branch, with wifi_start_listening as the nested
                // action and the wifi selection screen as the destination.
                ModelUtil.setModel("wifi_model")
                EventBus.getDefault().post(
                    ServiceEventBean(
                        ModelUtil.getModel(),
                        arrayOf(ServiceEventBean("wifi_start_listening"))
                    )
                )

                RouteMrg.toSelectWifi()
            }
        }
        // Tapping the progress row opens the protocol update screen.
        ClickUtil.applySingleDebouncing(llUpdateProgress) {
            RouteMrg.toProtocolUpdate()
        }

        // repeat(YoYo.INFINITE) spins the icon indefinitely, even while llUpdateProgress is hidden. It is
        // only stopped in onDestroy.
        currentRefreshAnim = YoYo.with(RotaionAnimator(resources.getDimension(R.dimen.dp_20)))
            .duration(1000)
            .repeat(YoYo.INFINITE)
            .playOn(ivUpdateRefresh)
    }

    override fun onLeftClick(view: View) {
        // The stack check keeps a second LoginActivity from being started when one already lies
        // beneath this screen.
        if (!LocalUserManager.isLogin() && !ActivityUtils.isActivityExistsInStack(LoginActivity::class.java)) {
            ActivityUtils.startActivity(LoginActivity::class.java)
        }
        super.onLeftClick(view)
    }

    override fun onBackPressed() {
        // Same login fallback as onLeftClick, applied to the system back key.
        if (!LocalUserManager.isLogin() && !ActivityUtils.isActivityExistsInStack(LoginActivity::class.java)) {
            ActivityUtils.startActivity(LoginActivity::class.java)
        }
        super.onBackPressed()
    }

    /**
     * This overload takes an OkHttp Call, so it is a request-start hook rather than the lifecycle
     * onStart. Together with the logout, it resets the selected mode.
     */
    override fun onStart(call: Call) {
        super.onStart(call)
        //退出登录,清空账户
        LoginUtil.loginExit()
        ModelUtil.setModel("")
    }

    override fun onRightClick(view: View) {
        if (moreDialog == null) {
            var list = ArrayList<String>()

            list.add(context.getString(R.string.资源管理))
            // The menu is narrower than the app screen width by dp_48.
            moreDialog = MenuDialog.Builder(context)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setList(list)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        position: Int,
                        data: String
                    ) {
                        // Positions follow the order in which entries were added to list, so
                        // position 0 is the resource management entry.
                        when (position) {
                            0 -> {
                                RouteMrg.toProtocolUpdate()
                            }

                            1 -> {
                                showDialog()
                                ProtocolDownloadUtil.updateAllProtocol(true)
                            }
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {}
                }).create()
        }
        moreDialog?.show()
    }

    override fun initData() {
        // On devices without BLE support the bluetooth option is hidden, leaving only wifi.
        if (!BleManager.getInstance().isSupportBle) {
            llBluetooth?.visibility = View.GONE
        }
        // The same listener instance is later passed to removeProtocolListener, so removal matches
        // this registration.
        ProtocolDownloadUtil.addProtocolListener(listener)
        // Either button of the prompt clears the new-version flag, so the prompt does not return
        // until the flag is set again.
        if (ProtocolDownloadUtil.hasNewVersion()) {
            showNewVersionProtocolDialog()
        }

    }

    /**
     * Shown when a mode is picked during an update. It has only a confirm button, both callbacks
     * do nothing, and touches outside do not dismiss it.
     */
    private fun showDownloadingDialog() {
        MessageDialog.Builder(mContext)
            .setMessage(R.string.协议更新中请稍候重试)
            .setConfirm(R.string.我知道了)
            .setCancel(null)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }

    private fun showNewVersionProtocolDialog() {
        MessageDialog.Builder(mContext)
            .setMessage(getString(R.string.有新版协议可更新是否下载) + "?")
            .setConfirm(R.string.弹窗_确定)
            .setCancel(R.string.弹窗_取消)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // The loading dialog opened here is closed later by the listener's callbacks,
                    // which call hideDialog after a 200 ms delay.
                    showDialog()
                    ProtocolDownloadUtil.saveHasNewVersion(false)
                    ProtocolDownloadUtil.updateAllProtocol(true)

                }

                override fun onCancel(dialog: BaseDialog?) {
                    ProtocolDownloadUtil.saveHasNewVersion(false)
                }
            })
            .show()
    }

    /**
     * The callbacks fall into three groups. Translation callbacks close the loading dialog and
     * show the progress row. Per-item callbacks only refresh the percentage. Task-level callbacks
     * close the dialog and hide the row.
     */
    val listener: UpdateProtocolListener = object : UpdateProtocolListener {
        override fun updatingTranslation() {
            // hideDialog is posted to the UI thread with a 200 ms delay, while the view updates
            // below run directly in the callback.
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
            llUpdateProgress?.visibility = View.VISIBLE
            // With getProgress() returning 40, the text is the localized progress label followed
            // by ":40%".
            tvUpdateRefresh?.text =
                (getString(R.string.协议更新_更新进度) + ":" + ProtocolDownloadUtil.getProgress()).toString() + "%"
        }

        override fun updateTranslationSuccess() {
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
            llUpdateProgress?.visibility = View.VISIBLE
            tvUpdateRefresh?.text =
                (getString(R.string.协议更新_更新进度) + ":" + ProtocolDownloadUtil.getProgress()).toString() + "%"
        }

        override fun noNeedupdateTranslation() {
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
            llUpdateProgress?.visibility = View.VISIBLE
            tvUpdateRefresh?.setText(
                (getString(R.string.协议更新_更新进度) + ":" + ProtocolDownloadUtil.getProgress()).toString() + "%"
            )
        }

        // A failed translation step only closes the dialog and leaves the progress row as it is.
        override fun updateTranslationFail() {
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
        }

        // Overall protocol-info results change no UI here; only the per-item results below update
        // the text.
        override fun updateLocotolInfoSuccess() {
        }

        override fun noNeedUpdateLocotolInfo() {
        }

        override fun updateLocotolInfoFail() {
        }

        // Success and failure of a single item both just refresh the overall percentage.
        override fun updateItemLocotolInfoSuccess(localProtocol: LocalProtocol) {
            llUpdateProgress?.visibility = View.VISIBLE
            tvUpdateRefresh?.setText(
                (getString(R.string.协议更新_更新进度) + ":" + ProtocolDownloadUtil.getProgress()).toString() + "%"
            )
        }

        override fun updateItemLocotolInfoFail(localProtocol: LocalProtocol) {
            llUpdateProgress?.visibility = View.VISIBLE
            tvUpdateRefresh?.setText(
                (getString(R.string.协议更新_更新进度) + ":" + ProtocolDownloadUtil.getProgress()).toString() + "%"
            )
        }

        override fun updateLocotolTaskFail(noNetwork: Boolean) {
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
            llUpdateProgress?.visibility = View.GONE
            // showToast is reset right after a toast is shown, so one update shows at most one
            // result toast.
            if (ProtocolDownloadUtil.showToast) {
                // noNetwork selects the network-failure message; otherwise the generic update
                // failure is shown.
                if (noNetwork)
                    ToastUtils.showShort(R.string.联网失败)
                else
                    ToastUtils.showShort(R.string.更新失败)
                ProtocolDownloadUtil.showToast = false
            }
        }

        override fun updateLocotolTaskSuccess() {
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
            llUpdateProgress?.visibility = View.GONE
            if (ProtocolDownloadUtil.showToast) {
                ToastUtils.showShort(R.string.协议更新_更新成功)
                ProtocolDownloadUtil.showToast = false
            }
        }

        // A task with nothing to update shows the same success toast as one that completed.
        override fun noNeedUpdateLocotolTask() {
            ThreadUtils.runOnUiThreadDelayed({ hideDialog() }, 200)
            llUpdateProgress?.visibility = View.GONE
            if (ProtocolDownloadUtil.showToast) {
                ToastUtils.showShort(R.string.协议更新_更新成功)
                ProtocolDownloadUtil.showToast = false
            }
        }
    }

    override fun onDestroy() {
        // The listener is removed before teardown, so ProtocolDownloadUtil no longer calls into
        // this activity's views or dialog.
        ProtocolDownloadUtil.removeProtocolListener(listener)
        currentRefreshAnim?.stop()
        super.onDestroy()
    }

    override fun isIgnoreNetworkChange(): Boolean {
        return true
    }
}
