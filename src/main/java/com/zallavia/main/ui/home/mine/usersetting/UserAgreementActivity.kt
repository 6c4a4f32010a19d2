/*
 * Lists the agreement entries on a settings screen and lets the user withdraw consent, which ends
 * in a forced logout. The privacy and user rows open the in-app browser with the configured URLs,
 * and the unbind row opens a confirmation dialog. initView wires the click handlers and initData
 * subscribes to the HomeVm action stream. Confirming the dialog calls userAgreementCancel. The
 * "cancel success" action then logs out and clears the task, and the "startWaiting" and
 * "stopWaiting" actions show and hide the progress dialog.
 */
package com.zallavia.main.ui.home.mine.usersetting

import android.content.Intent
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.activity.BrowserActivity
import com.hjq.widget.layout.SettingBar
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.home.main.HomeVm
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.util.ClickUtil

class UserAgreementActivity : AppVmActivity<HomeVm>() {

    val sbPrivacy by lazy { findViewById<SettingBar>(R.id.sb_privacy_agreement) }
    val sbUser by lazy { findViewById<SettingBar>(R.id.sb_user_agreement) }
    val sbUnbind by lazy { findViewById<SettingBar>(R.id.sb_unbind_agreement) }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_agreement;
    }

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(sbPrivacy) {
            BrowserActivity.start(
                context,
                CommonConfig.getPrivacyAgreementUrl()!!,
                mContext.resources.getString(R.string.关于我们_隐私保护协议),
                false
            )
        }
        ClickUtil.applySingleDebouncing(sbUser) {
            BrowserActivity.start(
                context,
                CommonConfig.getUserAgreementUrl()!!,
                mContext.resources.getString(R.string.关于我们_用户服务协议),
                false
            )
        }

        ClickUtil.applySingleDebouncing(sbUnbind) {
            // A new dialog is built on each click, so no view or listener state carries over
            // between openings.
            val builder =
                BaseDialog.Builder<BaseDialog.Builder<*>>(context)
                    .setContentView(R.layout.dialog_user_agreement)
                    .setAnimStyle(AnimAction.ANIM_SCALE)                // 设置动画样式
                    .setWidth((ScreenUtils.getScreenWidth() * 0.75f).toInt())     // 设置宽度占屏幕百分比
            val contentTv = builder.findViewById<AppCompatTextView>(R.id.tv_user_agreement_content)
            val agreeTv = builder.findViewById<AppCompatTextView>(R.id.tv_user_agreement_agree)
            val noAgreeTv = builder.findViewById<AppCompatTextView>(R.id.tv_user_agreement_disagree)

            // A float passed to textSize is read as sp, which overrides whatever size the dialog
            // layout declares.
            contentTv?.textSize = 16f
            contentTv?.text = getString(R.string.解除协议授权提示)
            noAgreeTv?.text = getString(R.string.解除协议)
            agreeTv?.text = getString(R.string.弹窗_取消)
            // The dialog is not dismissed here; it stays open while the request runs, and on
            // success the activity finishes.
            noAgreeTv?.setOnClickListener {
                // Hands this activity as the context, and the result comes back only through the
                // action stream observed in initObserver.
                mCurrentVM?.userAgreementCancel(lifecycleOwner, this)
            }

            agreeTv?.setOnClickListener {
                builder.dismiss()
            }
            builder
                .show()
        }
    }

    override fun initData() {
        initObserver()
    }

    private fun initObserver() {
        // Observing with this activity as owner delivers actions only while the screen is at least
        // started and drops the observer on destroy.
        mCurrentVM.action.observe(this) {
            when (it.action) {
                "action_user_agreement_cancel_success" -> {
                    // Local login state is cleared before any navigation, so the login screen
                    // never sees a stale user.
                    LocalUserManager.exitLogin(this)

                    // Closes every activity except the newest; starting login and then finishing
                    // this one leaves login as the only screen.
                    ActivityUtils.finishAllActivitiesExceptNewest(true)
                    startActivity(Intent(context, LoginActivity::class.java))
                    finish()

                }
                "stopWaiting" -> {
                    hideDialog()
                }
                "startWaiting" -> {
                    showDialog()
                }
            }
        }
    }
}
