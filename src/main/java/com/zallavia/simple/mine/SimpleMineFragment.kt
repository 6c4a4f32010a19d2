/*
 * Shows the simple-mode profile page: it asks MineVm to load the person info and, when the
 * matching action arrives, fills in the avatar and user name. Three click targets drive the rest:
 * changing the password (refused with a toast for the simple user), logging out after a
 * confirmation dialog, and leaving simple mode after another confirmation. Leaving simple mode
 * clears the stored flag and restarts at HomeActivity when a logged-in user with a customer id
 * exists; otherwise it restarts at the login screen.
 */
package com.zallavia.simple.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.http.glide.GlideApp
import com.hjq.demo.manager.ActivityManager
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.widget.layout.SettingBar
import com.igexin.sdk.PushManager
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.User
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.home.mine.MineAction
import com.zallavia.main.ui.home.mine.MineVm
import com.zallavia.main.ui.home.mine.ResetPasswordActivity
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.util.ClickUtil

class SimpleMineFragment : AppVmFragment<MineVm>() {

    companion object {
        /**
         * Creates the fragment with an empty argument bundle attached.
         */
        fun newInstance() = SimpleMineFragment().apply {
            arguments = Bundle()
        }
    }


    /** 简易模式 */
    private val sbSimpleMode: SettingBar? by lazy { mView?.findViewById(R.id.sb_simple_mode) }

    /** 修改密码 */
    private val sbModifyPassword: SettingBar? by lazy { mView?.findViewById(R.id.sb_modify_password) }

    /** 退出登录 */
    private val tvQuitLogin: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_quit_login) }

    /** 用户名 */
    private val tvUserName: AppCompatTextView? by lazy { mView?.findViewById(R.id.tv_user_name) }

    /** 头像 */
    private val ivUserHead: AppCompatImageView? by lazy { mView?.findViewById(R.id.iv_user_head) }

    /**
     * Last loaded user; it starts as an empty User and is replaced each time the load-success
     * action arrives.
     */
    var mUser: User = User()

    override fun getLayoutId(): Int {
        return R.layout.fragment_simple_mine
    }

    /**
     * Only wires the click handlers; loading the user and observing results happen in initData.
     */
    override fun initView() {
        initListener()
    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(sbModifyPassword) {
            // The simple user gets a toast instead of the password reset screen.
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            }else{
                startActivity(Intent(context, ResetPasswordActivity::class.java))
            }
        }
        ClickUtil.applySingleDebouncing(tvQuitLogin) {
            MessageDialog.Builder(mContext)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.个人中心_退出登录提示))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // Logout order: clear the stored login, finish every activity except the
                        // newest, open the login screen, then call finish.
                        LocalUserManager.exitLogin(this@SimpleMineFragment)
                        ActivityUtils.finishAllActivitiesExceptNewest(true)
                        Intent(attachActivity, LoginActivity::class.java)
                            .also { startActivity(it) }
                        finish()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        return
                    }
                })
                .show()

        }

        ClickUtil.applySingleDebouncing(sbSimpleMode) {
            showToNormalModeDialog()
        }
    }

    override fun initData() {
        // Starts the load; its result comes back through the handler registered in initObserver.
        mCurrentVM.loadPersonInfo(lifecycleOwner)

        initObserver()
    }


    private fun initObserver() {
        // Only the toast and load-success tags are handled and any other MineAction is ignored;
        // the tag fixes the payload type, a String for the toast and a User for the load success.
        mCurrentVM.action.observe(this, DataObserver { action: MineAction? ->
            if (action?.action == "showToast") {
                ToastUtils.showShort(action.msg as String)
            } else if (action?.action == MineAction.ACTION_LOAD_USER_INFO_SUCCESS) {
                mUser = action.msg as User
                loadUserInterface(mUser)
            }
        })
    }


    private fun loadUserInterface(user: User) {
        // 加载头像
        user.headerImgUrl?.let {
            // The avatar is loaded only when the URL is non-null, with the same placeholder shown
            // while loading and on error, and corners rounded with radius 45.
            GlideApp.with(this@SimpleMineFragment).load(mUser.headerImgUrl)
                .placeholder(R.drawable.img_syq_zhanweilan)
                .error(R.drawable.img_syq_zhanweilan)
                .transform(MultiTransformation(RoundedCorners(45)))
                .into(ivUserHead!!)
        }
        //用户名
        tvUserName?.run {
            // A null or empty user name is shown as a single dash.
            text = if (TextUtils.isEmpty(user.userName)) "-" else user.userName
        }
    }

    private fun showToNormalModeDialog() {
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.个人中心_退出简易模式描述))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // With a logged-in user that has a customer id, the push alias is bound as the
                    // prefix plus that id, e.g. customer id 17 gives customer_alarm_17.
                    if (LocalUserManager.getLoginUser() != null && LocalUserManager.getLoginUser().customerId != null) {
                        // 绑定推送别名
                        PushManager.getInstance()
                            .bindAlias(context, "customer_alarm_" + LocalUserManager.getLoginUser().customerId)
                        // Clears the stored simple-mode flag before finishing all activities and
                        // opening HomeActivity.
                        SPUtils.getInstance().put("SIMPLE_MODE", false)
                        ActivityUtils.finishAllActivities()
                        Intent(context, HomeActivity::class.java)
                            .also { startActivity(it) }
                    } else {
                        // Without a usable login user, the stack is cleared through
                        // ActivityManager and the login screen is opened instead.
                        ActivityManager.getInstance().finishAllActivities()
                        startActivity(LoginActivity::class.java)
                    }
                }

                // Cancel runs no code of its own in this listener.
                override fun onCancel(dialog: BaseDialog?) {
                    return
                }
            })
            .show()
    }
}
