/*
 * Shows the users an administrator can manage, leaving out the signed-in account, and lets the
 * administrator set a new password for one of them. initData first subscribes to the view model's
 * action stream and then starts loading users. The view model's callback fills userList, and
 * renderUserList turns that list into clickable rows. Clicking a row opens a password dialog whose
 * confirm handler checks the input and calls the view model's modify request. At most one such
 * dialog is kept in modifyDialog.
 */
package com.zallavia.local.ui.usermanagement

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.roundview.RoundLinearLayout
import com.hjq.bar.OnTitleBarListener
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.ModifyUserPasswordDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityUserInfo
import com.zallavia.local.util.security.SecurityUserInfoUtil

import timber.log.Timber

/**
 *    desc   : 管理员进入后的用户密码管理页面
 */
@Route(path = RouteMrg.LOCAL_ADMIN_USER_PASSWORD)
class AdminUserPasswordActivity : LocalVmActivity<AdminUserPasswordVm>() {

    val tbTitle: MyTitleBar? by lazy { findViewById(R.id.tb_title) }
    val llUserContainer: RoundLinearLayout? by lazy { findViewById(R.id.ll_user_container) }

    /**
     * Rows currently shown; each successful load clears it and refills it before rendering, so it
     * matches the container's views.
     */
    private val userList = mutableListOf<SecurityUserInfo>()
    /**
     * The open password dialog, if any; dismissModifyDialog closes and nulls it before a new one
     * is built and on destroy.
     */
    private var modifyDialog: BaseDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_admin_user_password
    }

    override fun initView() {
        tbTitle?.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(view: View?) {
                finish()
            }

            override fun onTitleClick(view: View?) {
            }

            override fun onRightClick(view: View?) {
            }
        })
    }

    override fun initData() {
        // Only these three action names are handled and any other is ignored; a toast message that
        // is not a String is dropped by the safe cast.
        mCurrentVM.mAction.observe(this) { action ->
            when (action.action) {
                "showToast" -> {
                    (action.message as? String)?.let { ToastUtils.showShort(it) }
                }
                "showWaitingDialog" -> showDialog(action.message as? String)
                "dismissWaitingDialog" -> hideDialog()
            }
        }
        
        // 加载用户列表
        loadUserList()
    }

    override fun dealLocalInfo(event: LocalEventBean) {
    }

    /**
     * 加载用户列表
     */
    private fun loadUserList() {
        mCurrentVM.requestAllUserInfo { allUsers ->
            if (allUsers.isNullOrEmpty()) {
                // A null result and an empty list both end here, leaving the previous userList and
                // rows unchanged.
                ToastUtils.showShort(R.string.公共_未知错误)
                return@requestAllUserInfo
            }

            // 获取当前登录用户的 ID，过滤掉自己
            val currentUserId = SecurityUserInfoUtil.userIdOfRole(SecurityAccountState.getRole())
            // If no id is found for the current role, every returned user is listed unfiltered.
            val filteredUsers = if (currentUserId != null) {
                allUsers.filter { it.userId != currentUserId }
            } else {
                allUsers
            }

            userList.clear()
            userList.addAll(filteredUsers)
            renderUserList()
        }
    }

    /**
     * 渲染用户列表
     */
    private fun renderUserList() {
        // Old rows are removed first so that rendering again does not duplicate them.
        llUserContainer?.removeAllViews()

        for (user in userList) {
            // attachToRoot is false, so the container only supplies layout params here and the row
            // is attached by addView below.
            val itemView = LayoutInflater.from(this).inflate(
                R.layout.item_admin_user,
                llUserContainer,
                false
            )

            val tvUserName = itemView.findViewById<TextView>(R.id.tv_user_name)
            val tvUserStatus = itemView.findViewById<TextView>(R.id.tv_user_status)

            // 设置用户名称
            tvUserName.text = getUserName(user.userId)

            // 隐藏用户状态
            tvUserStatus.visibility = android.view.View.GONE

            // 设置点击事件
            itemView.setOnClickListener {
                // Each listener captures its own user, so the dialog targets the clicked account.
                showModifyPasswordDialog(user)
            }

            llUserContainer?.addView(itemView)
        }
    }

    /**
     * 获取用户显示名称
     */
    private fun getUserName(userId: Int): String {
        // Ids 1 to 3 map to fixed labels; any other id gets the generic label with the id
        // appended, e.g. id 7 shows the 用户 string followed by (7).
        return when (userId) {
            1 -> getString(R.string.管理员)
            2 -> getString(R.string.运维)
            3 -> getString(R.string.客户)
            else -> "${getString(R.string.用户)}($userId)"
        }
    }

    /**
     * 显示修改密码基础弹窗
     */
    private fun showModifyPasswordDialog(user: SecurityUserInfo) {
        // Closes any earlier dialog first so at most one is open and referenced.
        dismissModifyDialog()

        // Auto-dismiss is off, so the listener decides when the dialog closes: cancel closes it,
        // and confirm closes it only after a successful change. Empty input or a failed request
        // leaves it open for another try. Width is the app screen width minus dp_48, e.g. 1080 px
        // minus 144 px gives 936 px.
        modifyDialog = ModifyUserPasswordDialog.Builder(this)
            .setTitle(getString(R.string.修改用户密码))
            .setUserName(getUserName(user.userId))
            .setAutoDismiss(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : ModifyUserPasswordDialog.OnListener {
                override fun onConfirm(
                    dialog: BaseDialog?,
                    adminPassword: String,
                    newPassword: String
                ) {
                    // 参数验证
                    if (adminPassword.isEmpty()) {
                        // Only zero-length input is rejected; either empty field gets the same
                        // toast and no request is sent.
                        ToastUtils.showShort(R.string.密码不能为空)
                        return
                    }
                    if (newPassword.isEmpty()) {
                        ToastUtils.showShort(R.string.密码不能为空)
                        return
                    }

                    // 调用修改密码接口
                    mCurrentVM.requestModifyUserPassword(
                        userId = user.userId,
                        adminPassword = adminPassword,
                        newPassword = newPassword
                    ) { success, errorMsg ->
                        if (success) {
                            ToastUtils.showShort(R.string.公共_修改成功)
                            dialog?.dismiss()
                        } else {
                            // A null errorMsg leaves only the base failure text in the toast; the
                            // raw message is also logged.
                            Timber.tag("SecurityUserInfo").w("修改用户密码失败：$errorMsg")
                            ToastUtils.showShort(
                                getString(R.string.修改密码失败) + (errorMsg ?: "")
                            )
                        }
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
            .create()
        modifyDialog?.show()
    }

    private fun dismissModifyDialog() {
        modifyDialog?.dismiss()
        modifyDialog = null
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left showing for an activity being
        // destroyed.
        dismissModifyDialog()
        super.onDestroy()
    }
}
