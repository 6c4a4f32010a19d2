/*
 * Shows device user accounts with their lock status and lets an administrator unlock a locked
 * account after confirming, or set a new password through a dialog. initData first subscribes to
 * AdminUnlockAccountVm's mAction LiveData for toasts and waiting dialogs. It then fetches users,
 * filters them by the current SecurityRole and rebuilds the rows. userList is the state every
 * redraw reads; a successful unlock edits its entry in place and redraws rather than fetching
 * again. The password dialog is kept in modifyDialog so that only one is open at a time, and it is
 * closed when the screen is destroyed.
 */
package com.zallavia.local.ui.usermanagement

import com.alibaba.android.arouter.facade.annotation.Route
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.roundview.RoundLinearLayout
import com.hjq.bar.OnTitleBarListener
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.AppActivity
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.ModifyUserPasswordDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityRole
import com.zallavia.local.util.security.SecurityUserInfo
import com.zallavia.main.util.ClickUtil
import timber.log.Timber

/**
 * Registered under RouteMrg.LOCAL_ADMIN_UNLOCK_ACCOUNT, so the screen is opened through ARouter.
 */
@Route(path = RouteMrg.LOCAL_ADMIN_UNLOCK_ACCOUNT)
class AdminUnlockAccountActivity : LocalVmActivity<AdminUnlockAccountVm>() {

    val tbTitle: MyTitleBar? by lazy { findViewById(R.id.tb_title) }
    val llUserContainer: RoundLinearLayout? by lazy { findViewById(R.id.ll_user_container) }
    private val tvLockConfig: AppCompatTextView? by lazy { findViewById(R.id.tv_lock_config) }

    /**
     * Holds the users already filtered by role; renderUserList draws only from this list, and
     * unlock success changes its entries in place.
     */
    private val userList = ArrayList<SecurityUserInfo>()
    /**
     * The single open password dialog, or null; it is replaced and dismissed only through
     * dismissModifyDialog.
     */
    private var modifyDialog: BaseDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_admin_unlock_account

    override fun initView() {
        tbTitle?.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View) {
                finish()
            }

            override fun onRightClick(v: View) {
            }

            override fun onTitleClick(v: View) {
            }
        })
    }

    override fun initData() {
        // Subscribed before any request, so the waiting dialog the VM posts when a request starts
        // reaches this screen; unknown action names are ignored, and a message that is not a
        // String gives no toast.
        mCurrentVM.mAction.observe(this@AdminUnlockAccountActivity) { action ->
            when (action.action) {
                "showToast" -> (action.message as? String)?.let { ToastUtils.showShort(it) }
                "showWaitingDialog" -> showDialog(action.message as? String)
                "dismissWaitingDialog" -> hideDialog()
            }
        }

        setupLockConfigButton()
        loadUserList()
    }

    private fun setupLockConfigButton() {
        val role = SecurityAccountState.getRole()
        // Only SUPER_ADMIN and SYSTEM_ADMIN get the lock configuration entry; the debounced click
        // ignores rapid repeat taps.
        if (role == SecurityRole.SUPER_ADMIN || role == SecurityRole.SYSTEM_ADMIN) {
            tvLockConfig?.visibility = View.VISIBLE
            ClickUtil.applySingleDebouncing(tvLockConfig) {
                RouteMrg.toLocalAdminLockConfig()
            }
        } else {
            //其他角色不显示锁定配置入口
            tvLockConfig?.visibility = View.GONE
        }
    }

    private fun loadUserList() {
        mCurrentVM.requestAllUserInfo { users ->
            if (users.isNullOrEmpty()) {
                // A null or empty reply counts as a failure, and the existing list and rows are
                // left untouched.
                ToastUtils.showShort(R.string.公共_未知错误)
                return@requestAllUserInfo
            }

            // The role is read when the reply arrives, not when the request was sent.
            val currentRole = SecurityAccountState.getRole()
            // Cleared before addAll so that repeated loads do not duplicate entries.
            userList.clear()

            // 系统管理员只看管理员以外的用户，超级管理员只看管理员
            val filtered = when (currentRole) {
                // For example, with users 1, 2 and 5, SYSTEM_ADMIN sees 2 and 5, SUPER_ADMIN sees
                // only 1, and any other role sees all three.
                SecurityRole.SYSTEM_ADMIN -> {
                    users.filter { it.userId != 1 }
                }
                SecurityRole.SUPER_ADMIN -> {
                    users.filter { it.userId == 1 }
                }
                else -> {
                    users
                }
            }
            userList.addAll(filtered)
            renderUserList()
        }
    }

    private fun renderUserList() {
        // Removes all rows first, so each call redraws the whole list from userList.
        llUserContainer?.removeAllViews()
        for (user in userList) {
            // Passing the container with attach false gives the row its layout params without
            // adding it, so the addView below adds it exactly once.
            val itemView = LayoutInflater.from(this).inflate(
                R.layout.item_admin_user, llUserContainer, false
            )

            itemView.findViewById<TextView>(R.id.tv_user_name).text = getUserName(user.userId)
            // lockedStatus 1 means locked; any other value is shown as unlocked.
            itemView.findViewById<TextView>(R.id.tv_user_status).text =
                if (user.lockedStatus == 1) getString(R.string.锁定) else getString(R.string.未锁定)

            val tvUnlock = itemView.findViewById<TextView>(R.id.tv_unlock)
            // The unlock button is always visible; for an unlocked user it is dimmed to 0.4 alpha
            // and has no listener, so taps do nothing.
            if (user.lockedStatus == 1) {
                tvUnlock.visibility = View.VISIBLE
                tvUnlock.alpha = 1f
                tvUnlock.setOnClickListener {
                    unlockAccount(user)
                }
            } else {
                tvUnlock.visibility = View.VISIBLE
                tvUnlock.alpha = 0.4f
                tvUnlock.setOnClickListener(null)
            }

            // Password change is offered on every row, whatever its lock state.
            itemView.findViewById<TextView>(R.id.tv_modify_password).setOnClickListener {
                showModifyPasswordDialog(user)
            }

            llUserContainer?.addView(itemView)
        }
    }

    private fun unlockAccount(user: SecurityUserInfo) {
        // Only onConfirm leads to the request, so closing the dialog any other way sends nothing.
        MessageDialog.Builder(this)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(getString(R.string.确认解锁该用户) + "：" + getUserName(user.userId) + "?")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    doUnlockAccount(user)
                }
            })
            .show()
    }

    private fun doUnlockAccount(user: SecurityUserInfo) {
        // On success the local entry is set to 0 (unlocked) and the list is redrawn without
        // reloading from the device; on failure msg, if present, is appended to the toast.
        mCurrentVM.requestUnlockAccount(user.userId) { ret, msg ->
            if (ret) {
                ToastUtils.showShort(R.string.解锁成功)
                user.lockedStatus = 0
                renderUserList()
            } else {
                Timber.tag("SecurityUserInfo").w("账户解锁失败：$msg")
                ToastUtils.showShort(getString(R.string.解锁失败) + (msg ?: ""))
            }
        }
    }

    private fun showModifyPasswordDialog(user: SecurityUserInfo) {
        dismissModifyDialog()
        // Any previous dialog is closed first. With auto-dismiss off, the dialog stays open after
        // validation errors or a failed request and closes only on success or cancel. Its width is
        // the app screen width minus dp_48.
        modifyDialog = ModifyUserPasswordDialog.Builder(this)
            .setTitle(getString(R.string.修改用户密码))
            .setUserName(getUserName(user.userId))
            .setAutoDismiss(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : ModifyUserPasswordDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, adminPassword: String, newPassword: String) {
                    // Both fields must be non-empty before any request is sent; an empty field
                    // shows a toast and keeps the dialog open.
                    if (adminPassword.isEmpty()) {
                        ToastUtils.showShort(com.hjq.demo.R.string.密码不能为空)
                        return
                    }
                    if (newPassword.isEmpty()) {
                        ToastUtils.showShort(com.hjq.demo.R.string.密码不能为空)
                        return
                    }
                    mCurrentVM.requestModifyUserPassword(user.userId, adminPassword, newPassword) { ret, msg ->
                        if (ret) {
                            ToastUtils.showShort(com.hjq.demo.R.string.公共_修改成功)
                            dialog?.dismiss()
                        } else  {
                            Timber.tag("SecurityUserInfo").w("修改用户密码失败：$msg")
                            ToastUtils.showShort(getString(com.hjq.demo.R.string.修改密码失败) + (msg ?: ""))
                        }
                    }
                }
                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            }).create()
        modifyDialog?.show()
    }

    /**
     * Ids 1 to 3 map to fixed labels; any other id shows the generic user label followed by the
     * id, so 7 gives that label plus "(7)". Id 1 is also the id the role filter treats specially.
     */
    private fun getUserName(userId: Int): String {
        return when (userId) {
            1 -> getString(R.string.管理员)
            2 -> getString(R.string.运维)
            3 -> getString(R.string.客户)
            else -> getString(R.string.用户) + "(${userId})"
        }
    }

    private fun dismissModifyDialog() {
        modifyDialog?.dismiss()
        modifyDialog = null
    }

    /**
     * Closes the password dialog before teardown so that it does not outlive the activity.
     */
    override fun onDestroy() {
        dismissModifyDialog()
        super.onDestroy()
    }

    override fun dealLocalInfo(event: LocalEventBean) {
    }
}
