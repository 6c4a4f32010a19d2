/*
 * Builds the user-management menu from the login state and role in SecurityAccountState, and sends
 * each tap to a routed screen or to a password dialog. initData subscribes to the VM's mAction so
 * that waiting-dialog and toast requests raised in UserManagementVm appear on this screen, and
 * then renders the menu. Each dialog's confirm handler checks the input locally, calls a VM
 * request method and reacts to its (success, errorMsg) callback. A successful security switch
 * returns to SelectModelActivity, while a successful password change only closes its dialog. Each
 * of the two dialog fields holds at most one dialog; it is cleared before a new one opens and
 * again in onDestroy.
 */
package com.zallavia.local.ui.usermanagement

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.roundview.RoundLinearLayout
import com.hjq.bar.OnTitleBarListener
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.ModifyUserPasswordDialog
import com.hjq.demo.ui.dialog.PasswordInputDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.main.fragment.more.bean.UserManagementType
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.local.util.security.SecurityAccountState

import timber.log.Timber

/**
 *  用户管理菜单页。按当前角色展示动态菜单，修改密码复用 ModifyUserPasswordDialog 弹窗。
 *
 *  尚未接入的子菜单点击后只打日志。
 */
@Route(path = RouteMrg.LOCAL_USER_MANAGEMENT)
class UserManagementActivity : LocalVmActivity<UserManagementVm>() {

    /**
     * Both views are found lazily and the result is cached, so a first read before the layout is
     * inflated would keep null for the rest of this activity's life.
     */
    val tbTitle by lazy { findViewById<MyTitleBar>(R.id.tb_title) }
    val llMenuContainer by lazy { findViewById<RoundLinearLayout>(R.id.ll_menu_container) }

    override fun getLayoutId(): Int = R.layout.activity_user_management

    override fun initView() {
        // Only the left title-bar button does anything; it closes this screen.
        tbTitle?.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: View?) { finish() }
            override fun onTitleClick(titleBar: View?) {}
            override fun onRightClick(titleBar: View?) {}
        })
    }

    override fun initData() {
        // The action strings here must match the ones the VM posts exactly; an unknown action is
        // ignored, and a message that is not a String becomes null for the waiting dialog or
        // suppresses the toast.
        mCurrentVM.mAction.observe(this) { action ->
            when (action.action) {
                "showWaitingDialog" -> showDialog(action.message as? String)
                "dismissWaitingDialog" -> hideDialog()
                "showToast" -> (action.message as? String)?.let { ToastUtils.showShort(it) }
            }
        }
        renderMenus()
    }

    // region 动态菜单渲染

    /** 根据当前角色渲染菜单内容：未登录只显示「开启网络安全认证」；登录后按角色筛选可见菜单。 */
    private fun renderMenus() {
        // The container is cleared first so that another call to renderMenus replaces the rows
        // instead of stacking duplicates.
        llMenuContainer?.removeAllViews()
        if (SecurityAccountState.isLogin()) {
            // Rows appear in the order of the returned list, and each click handler captures the
            // enum value of its own row.
            val menus = UserManagementType.visibleMenus(SecurityAccountState.role)
            menus.forEach { type ->
                val view = LayoutInflater.from(this)
                    .inflate(R.layout.item_user_management, llMenuContainer, false)
                view.findViewById<TextView>(R.id.tv_menu).text = getString(type.titleRes)
                view.setOnClickListener {
                    when (type) {
                        UserManagementType.CHANGE_USER_PASSWORD -> RouteMrg.toLocalAdminUserPassword()
                        UserManagementType.CHANGE_PASSWORD -> showChangePasswordDialog()
                        UserManagementType.UNLOCK_ACCOUNT -> RouteMrg.toLocalAdminUnlockAccount()
                        UserManagementType.LOCK_CONFIG -> RouteMrg.toLocalAdminLockConfig()
                        UserManagementType.AUTH_SWITCH -> showDisableSecurityDialog()
                        else -> Timber.tag("UserManagement").d("点击用户管理子菜单：${type.name}（功能待开发）")
                    }
                }
                llMenuContainer?.addView(view)
            }
        } else {
            // 未登录：只显示「开启网络安全认证」（不在枚举里，单独处理）
            addMenuItem(getString(R.string.开启网络安全认证)) { showEnableSecurityDialog() }
        }
    }

    /**
     * Adds one row with a free-form title for an entry that has no UserManagementType value, such
     * as the logged-out entry.
     */
    private fun addMenuItem(title: String, onClick: () -> Unit) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.item_user_management, llMenuContainer, false)
        view.findViewById<TextView>(R.id.tv_menu).text = title
        view.setOnClickListener { onClick() }
        llMenuContainer?.addView(view)
    }

    // endregion

    // region 开启/关闭网络安全认证

    private var securityPasswordDialog: BaseDialog? = null

    /**
     *  开启网络安全认证：输入最多 6 位的纯数字密码。
     */
    private fun showEnableSecurityDialog() {
        // Closing any earlier dialog first keeps at most one password dialog open and referenced,
        // even if the user taps twice quickly.
        dismissSecurityPasswordDialog()
        // Max length 6 and the digit-only input regex limit typing; auto-dismiss is off so that
        // confirm can reject bad input while the dialog stays open.
        securityPasswordDialog = PasswordInputDialog.Builder(this)
            .setTitle(getString(R.string.开启网络安全认证))
            .setHint(getString(R.string.本地登录_厂家密码))
            .setMaxLength(6)
            .setInputRegex("[0-9]*")
            .setGravity(Gravity.CENTER)
            .setAutoDismiss(false)
            .setCanceledOnTouchOutside(false)
            .setListener(object : PasswordInputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    // Input is checked again on confirm: "" shows the empty-password toast, "12a"
                    // shows the hint toast, and "123456" goes on to the request.
                    when {
                        content.isEmpty() -> { ToastUtils.showShort(R.string.密码不能为空); return }
                        !content.matches(Regex("[0-9]+")) -> { ToastUtils.showShort(R.string.本地登录_厂家密码); return }
                    }
                    // The dialog closes before the request starts, so after a failure the user has
                    // to reopen it from the menu.
                    dialog?.dismiss()
                    mCurrentVM.requestEnableSecurity(content) { success, errorMsg ->
                        if (success) {
                            ToastUtils.showShort(R.string.操作成功)
                            backToSelectModel()
                        } else {
                            Timber.tag("UserManagement").w("开启信息安全失败：$errorMsg")
                            ToastUtils.showShort(getString(R.string.开启网络安全认证失败) + (errorMsg ?: ""))
                        }
                    }
                }
                // Because auto-dismiss is off, cancel has to close the dialog explicitly.
                override fun onCancel(dialog: BaseDialog?) { super.onCancel(dialog); dialog?.dismiss() }
            })
            .create()
        securityPasswordDialog?.show()
    }

    /**
     *  关闭网络安全认证：输入超级管理员的当前密码。
     */
    private fun showDisableSecurityDialog() {
        dismissSecurityPasswordDialog()
        // Up to 30 characters with no input regex, so any characters are accepted; only an empty
        // entry is rejected on confirm.
        securityPasswordDialog = PasswordInputDialog.Builder(this)
            .setTitle(getString(R.string.关闭网络安全认证))
            .setHint(getString(R.string.本地登录_厂家密码))
            .setMaxLength(30)
            .setGravity(Gravity.CENTER)
            .setAutoDismiss(false)
            .setCanceledOnTouchOutside(false)
            .setListener(object : PasswordInputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    if (content.isEmpty()) { ToastUtils.showShort(R.string.密码不能为空); return }
                    dialog?.dismiss()
                    // The VM pairs this password with the super-admin username, whoever is logged
                    // in.
                    mCurrentVM.requestDisableSecurity(content) { success, errorMsg ->
                        if (success) {
                            ToastUtils.showShort(R.string.操作成功)
                            backToSelectModel()
                        } else {
                            Timber.tag("UserManagement").w("关闭信息安全失败：$errorMsg")
                            ToastUtils.showShort(getString(R.string.关闭网络安全认证失败) + (errorMsg ?: ""))
                        }
                    }
                }
                override fun onCancel(dialog: BaseDialog?) { super.onCancel(dialog); dialog?.dismiss() }
            })
            .create()
        securityPasswordDialog?.show()
    }

    /** 信息安全开启/关闭成功后回到选择模式页。 */
    private fun backToSelectModel() {
        // With false, the activities above SelectModelActivity are finished but
        // SelectModelActivity itself stays, so the user lands on it.
        ActivityUtils.finishToActivity(SelectModelActivity::class.java, false)
    }

    // endregion

    // region 修改密码弹窗

    private var changeDialog: BaseDialog? = null

    private fun showChangePasswordDialog() {
        dismissChangeDialog()
        // Unlike the security dialogs, this dialog stays open while the request runs and closes
        // only on success, so after a failure the user can retry.
        changeDialog = ModifyUserPasswordDialog.Builder(this)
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
                    // Both fields must be non-empty; otherwise a toast is shown and no request is
                    // made.
                    if (oldPassword.isEmpty() || newPassword.isEmpty()) {
                        ToastUtils.showShort(R.string.密码不能为空)
                        return
                    }
                    mCurrentVM.requestChangePassword(oldPassword, newPassword) { success, errorMsg ->
                        if (success) {
                            ToastUtils.showShort(R.string.公共_修改成功)
                            dialog?.dismiss()
                        } else {
                            // 失败时保持弹窗打开
                            Timber.tag("UserManagement").w("修改密码失败：$errorMsg")
                            ToastUtils.showShort(getString(R.string.修改密码失败) + (errorMsg ?: ""))
                        }
                    }
                }

                // Auto-dismiss is off here as well, so cancel closes the dialog itself.
                override fun onCancel(dialog: BaseDialog?) { dialog?.dismiss() }
            })
            .create()
        changeDialog?.show()
    }

    /** 优先取当前角色名，其次取登录用户名。 */
    private fun getCurrentUserName(): String {
        // For example, with no role and username "op1" the result is "op1"; when both are null it
        // is "".
        return SecurityAccountState.role?.roleName ?: SecurityAccountState.username ?: ""
    }

    private fun dismissChangeDialog() {
        // The field is set to null after dismissing so that the closed dialog is no longer
        // referenced.
        changeDialog?.dismiss()
        changeDialog = null
    }

    private fun dismissSecurityPasswordDialog() {
        securityPasswordDialog?.dismiss()
        securityPasswordDialog = null
    }

    // endregion

    override fun onDestroy() {
        // Open dialogs are dismissed before super.onDestroy so that no dialog window outlives this
        // activity.
        dismissChangeDialog()
        dismissSecurityPasswordDialog()
        super.onDestroy()
    }

    override fun dealLocalInfo(event: LocalEventBean) {}
}
