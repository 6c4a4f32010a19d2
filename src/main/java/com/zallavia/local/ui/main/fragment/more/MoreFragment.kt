/*
 * Shows a list of maintenance entries from MoreVm and sends each tapped entry to a RouteMrg screen
 * or to a dialog flow run here. initData builds the adapter, wires its click handling, observes
 * the view model's infos and then calls initData on the view model. Factory reset runs in stages:
 * it fetches a serial behind a loading dialog, asks for a reset code, asks for a second
 * confirmation, and then sends the reset request. Password change checks its input before it sends
 * any request. Each kind of dialog is held in its own field, so a new request either closes the
 * earlier dialog or is skipped.
 */
package com.zallavia.local.ui.main.fragment.more

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.ModifyUserPasswordDialog
import com.hjq.demo.ui.dialog.ResetPasswordDialog
import com.hjq.demo.ui.dialog.WaitDialog
import com.hjq.toast.ToastUtils
import com.zallavia.local.base.LocalVmFragment
import com.zallavia.local.ui.main.fragment.more.adapter.MoreAdapter
import com.zallavia.local.ui.main.fragment.more.bean.MoreType
import com.zallavia.local.ui.main.fragment.more.module.MoreVm
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityFactoryResetUtil
import com.zallavia.local.util.security.SecuritySessionUtil
import com.zallavia.local.util.security.SecurityUserInfoUtil
import timber.log.Timber

class MoreFragment : LocalVmFragment<MoreVm>() {
    /**
     * Each view is looked up once, on first access. If mView is still null at that moment, the
     * lazy value stays null for the fragment's lifetime.
     */
    val tvTitle: TextView? by lazy { mView?.findViewById(R.id.tvTitle) }
    val recyclerView: RecyclerView? by lazy { mView?.findViewById(R.id.recyclerView) }
    /**
     * Stays null until initData creates it.
     */
    var adapter: MoreAdapter? = null
    /** 安全复位二次确认弹窗 */
    private var confirmDialog: BaseDialog? = null
    /** 安全复位-重置验证码输入弹窗 */
    private var factoryResetDialog: BaseDialog? = null
    /** 修改密码弹窗 */
    private var changePasswordDialog: BaseDialog? = null
    /** 加载弹窗 */
    private var loadingDialog: BaseDialog? = null

    companion object {
        fun newInstance(): MoreFragment {
            return MoreFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_local_more
    }

    override fun initView() {
    }

    /**
     * 安全复位：先获取序列号，再输入重置验证码并二次确认
     */
    private fun doFactoryReset() {
        // When the fragment is detached, the call returns and does nothing. The activity captured
        // here is used again later to build the code dialog inside the async callback.
        val activity = activity ?: return
        // The address and transport are captured once, so the serial request and the later reset
        // request go to the same device.
        val address = DeviceUtil.getAddress()
        val isTcp = DeviceUtil.isTCP()
        showLoading()
        SecurityFactoryResetUtil.requestSerial(address, isTcp) { serial ->
            dismissLoading()
            // The callback can arrive after the fragment has been removed. getString and the
            // dialog builders need an attached fragment, so the callback stops here, after the
            // loading dialog has been closed.
            if (!isAdded) return@requestSerial
            // A null or empty serial is reported as a network error, and no code dialog appears.
            if (serial.isNullOrEmpty()) {
                ToastUtils.show(getString(R.string.网络异常))
                return@requestSerial
            }

            // Any earlier code dialog is closed first, so repeated taps leave only one on screen.
            dismissFactoryResetDialog()
            // Auto-dismiss is off, so a bad code keeps this dialog open for another try. The
            // dialog closes only on cancel or on a successful reset.
            factoryResetDialog = ResetPasswordDialog.Builder(activity)
                    .setTitle(getString(R.string.安全复位))
                    .setSerial(serial)
                    .setHint(R.string.请输入重置验证码)
                    .setAutoDismiss(false)
                    .setListener(object : ResetPasswordDialog.OnListener {
                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }

                        override fun onConfirm(dialog: BaseDialog?, codeInput: String) {
                            // An empty code shows the hint again as a toast and leaves the dialog
                            // open.
                            if (codeInput.isEmpty()) {
                                ToastUtils.show(getString(R.string.请输入重置验证码))
                                return
                            }
                            // The reset request is sent only after the second confirmation. If
                            // that confirmation is cancelled, the code dialog stays open.
                            showConfirmDialog {
                                showLoading()
                                // Only the success flag is used here. The second callback value is
                                // ignored.
                                SecurityFactoryResetUtil.requestFactoryReset(mContext, address, isTcp, codeInput) { success, _ ->
                                    dismissLoading()
                                    if (success) {
                                        ToastUtils.show(getString(R.string.安全复位_成功))
                                        factoryResetDialog?.dismiss()
                                        SecuritySessionUtil.exitForFactoryReset()
                                    } else {
                                        ToastUtils.show(getString(R.string.安全复位_失败))
                                    }
                                }
                            }
                        }
                    })
                    .create()
            factoryResetDialog?.show()
        }
    }

    private fun showLoading() {
        val activity = activity ?: return
        // If a loading dialog is already showing, the call is skipped, and the first
        // dismissLoading closes that dialog.
        if (loadingDialog?.isShowing == true) return
        loadingDialog = WaitDialog.Builder(activity)
                .setMessage(R.string.加载中)
                .create()
        loadingDialog?.show()
    }

    /**
     * Clearing the field lets the next showLoading build a fresh dialog.
     */
    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun dismissFactoryResetDialog() {
        factoryResetDialog?.dismiss()
        factoryResetDialog = null
    }

    private fun showConfirmDialog(onConfirm: () -> Unit) {
        val activity = activity ?: return
        // An earlier confirmation is closed before a new one is built, so only one is shown.
        confirmDialog?.dismiss()
        confirmDialog = MessageDialog.Builder(activity)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.安全复位_确认提示))
                .setListener(object : MessageDialog.OnListener {
                    // Confirm runs the caller's action. Cancel does nothing here.
                    override fun onConfirm(dialog: BaseDialog?) = onConfirm.invoke()
                    override fun onCancel(dialog: BaseDialog?) {}
                })
                .create()
        confirmDialog?.show()
    }

    override fun initData() {
        // Adds a top margin equal to the status bar height, so the title sits below the status
        // bar.
        tvTitle?.let { BarUtils.addMarginTopEqualStatusBarHeight(it) }
        adapter = MoreAdapter(mContext)
        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                // Every tap refreshes the security session before the entry is handled, including
                // taps that match no type.
                SecuritySessionUtil.refresh()
                // A null item or an unlisted type falls through to the else branch, which does
                // nothing.
                val moreBean = adapter?.getItem(position)
                when (moreBean?.type) {
                    MoreType.SELF_INSPECTION -> RouteMrg.toSelfInspection()
                    MoreType.DEVICE_UPGRADE -> {
                        // The upgrade screen depends on the device model: Bluetooth models get
                        // their own upgrade route.
                        if (ModelUtil.isBluetoothModel()) {
                            RouteMrg.toDeviceUpgradeBluetooth()
                        } else {
                            RouteMrg.toLocalUpgrade()
                        }
                    }
                    MoreType.FAULT_FILTERING -> RouteMrg.toFaultRecord()
                    MoreType.DEVIDE_DCDC -> RouteMrg.toLocalDCDC()
                    // For example, when a user is logged in this entry opens account unlocking,
                    // and otherwise it opens user management.
                    MoreType.USER_MANAGEMENT -> {
                        // 已登录时，用户管理入口改为解锁用户。
                        if (SecurityAccountState.isLogin()) {
                            RouteMrg.toLocalAdminUnlockAccount()
                        } else {
                            RouteMrg.toLocalUserManagement()
                        }
                    }
                    MoreType.CHANGE_PASSWORD -> showChangePasswordDialog()
                    MoreType.FACTORY_RESET -> doFactoryReset()
                    else -> {}
                }
            }
        })
        recyclerView?.adapter = adapter
        // Each emission replaces the adapter's whole list. The fragment is the lifecycle owner.
        mCurrentVM.infos.observe(this){
            adapter?.setData(it)
        }
        mCurrentVM.initData()
    }

    /**
     * 修改密码
     */
    private fun showChangePasswordDialog() {
        val activity = activity ?: return
        // Any earlier password dialog is closed first, so repeated taps leave only one open.
        dismissChangePasswordDialog()
        changePasswordDialog = ModifyUserPasswordDialog.Builder(activity)
                .setTitle(getString(R.string.修改密码))
                .setUserName(getCurrentUserName())
                .setAdminPasswordHint(R.string.原密码)
                .setNewPasswordHint(R.string.新密码)
                .setCheckNewNotSameAsOld(true)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : ModifyUserPasswordDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, oldPassword: String, newPassword: String) {
                        // Both fields are required. An empty field leaves the dialog open with a
                        // toast and sends no request.
                        if (oldPassword.isEmpty() || newPassword.isEmpty()) {
                            ToastUtils.show(getString(R.string.密码不能为空))
                            return
                        }
                        // The user id is resolved from the current role. If no id matches, the
                        // flow stops with the failure toast and no request is sent.
                        val userId = SecurityUserInfoUtil.userIdOfRole(SecurityAccountState.role)
                        if (userId == null) {
                            ToastUtils.show(getString(R.string.修改密码失败))
                            return
                        }
                        val address = DeviceUtil.getAddress()
                        val isTcp = DeviceUtil.isTCP()
                        showLoading()
                        SecurityUserInfoUtil.requestChangePassword(
                            deviceAddr = address,
                            isTcp = isTcp,
                            userId = userId!!,
                            oldPassword = oldPassword,
                            newPassword = newPassword
                        ) { success, errorMsg ->
                            dismissLoading()
                            if (success) {
                                ToastUtils.show(getString(R.string.公共_修改成功))
                                // The dialog closes only on success. On failure it stays open with
                                // its inputs so the user can try again.
                                dialog?.dismiss()
                            } else {
                                Timber.tag("MoreFragment").w("修改密码失败：$errorMsg")
                                // A null errorMsg adds nothing, so the toast shows only the
                                // generic failure text.
                                ToastUtils.show(getString(R.string.修改密码失败) + (errorMsg ?: ""))
                            }
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .create()
        changePasswordDialog?.show()
    }

    private fun getCurrentUserName() : String {
        // Uses the role name first, then the stored username, and an empty string when both are
        // missing.
        return SecurityAccountState.role?.roleName ?: SecurityAccountState.username.orEmpty()
    }

    private fun dismissChangePasswordDialog() {
        changePasswordDialog?.dismiss()
        changePasswordDialog = null
    }

    override fun onDestroy() {
        // Closes the password dialog before the fragment is destroyed, so it is not left on the
        // activity.
        dismissChangePasswordDialog()
        super.onDestroy()
    }
}
