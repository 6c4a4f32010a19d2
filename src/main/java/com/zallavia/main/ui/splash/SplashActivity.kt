/*
 * Drives the splash screen: it asks SplashVm for version and trial checks, shows a first-launch
 * agreement dialog or starts the push SDK, and routes to login or a home screen from the actions
 * the view model posts back. The observer registered in initAction turns each action string into a
 * dialog or a navigation step. The firstIn flag, read from the APP_FIRST_IN preference in
 * initData, is shared by the trial handler and the agreement dialog. While it is true, trial
 * results do not navigate, and only tapping Agree moves on. Both navigation actions finish this
 * activity.
 */
package com.zallavia.main.ui.splash

import android.app.Application
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.BaseDialog
import com.hjq.base.MapInitService
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.AppApplication
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.other.AppConfig
import com.hjq.demo.other.AppConfig.isGaodeApp
import com.hjq.demo.other.AppConfig.isSiriuspv
import com.hjq.demo.other.AppConfig.isZhongXingApp
import com.hjq.demo.ui.activity.BrowserActivity
import com.igexin.sdk.PushManager
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.VersionManager
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.homeagent.HomeAgentActivity
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.simple.SimpleMainActivity

class SplashActivity : AppVmActivity<SplashVm>() {

    /**
     * Exposed as a plain Java field; initData calls mapInit on it only when something has assigned
     * it, otherwise map setup is skipped.
     */
    @JvmField
    var initService: MapInitService? = null

    /**
     * Looked up once on first access; the nullable type lets callers use safe calls if the layout
     * lacks the view.
     */
    val ivSplash: ImageView? by lazy { findViewById<ImageView>(R.id.iv_splash) }

    val ivSalpshName: ImageView? by lazy { findViewById<ImageView>(R.id.iv_salpsh_name) }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView() {
        //提前创建并销毁一个WebView
        val webView = WebView(this)
        webView.destroy()
        initAction()
        initListener()
        // Siriuspv builds swap both logo images; ZhongXing builds hide the name image with
        // INVISIBLE, which still keeps its space in the layout; other builds keep the layout
        // defaults.
        if (isSiriuspv()){
            ivSplash?.setImageResource(R.drawable.img_qdy_logo_a)
            ivSalpshName?.setImageResource(R.drawable.siriusmyhome)
        }else if (isZhongXingApp()){
            ivSalpshName?.visibility = View.INVISIBLE
        }
    }


    private fun initAction(){
        // Dispatches on the action string; strings not listed below are ignored.
        mCurrentVM.mAction.observe(this, DataObserver<SplashAction> {
            when (it.action) {
                "check_trial_success" -> {
                    //判断是试用版本/正式版本
                    val appIsTrial = it.msg as? Boolean
                    // The as? cast makes a null or non-Boolean msg count as a non-trial result,
                    // taking the else branch.
                    if (appIsTrial != null && appIsTrial) {
                        // Trial apps are pointed at the test host before continuing; the !! throws
                        // if no test host is configured.
                        AppApplication.resetAppServer(application, CommonConfig.getTestHost()!!)
                        // On first launch navigation is left to the agreement dialog's Agree
                        // button, which calls goNext(true).
                        if (!firstIn){
                            mCurrentVM?.toLogin()
                        }

                    }else{
                        if (!firstIn){
                            mCurrentVM.goNext(false)
                        }
                    }

                }
                "check_trial_fail" ->{
                    // A failed trial check is handled like a non-trial result.
                    if (!firstIn){
                        mCurrentVM.goNext(false)
                    }

                }
                "check_update_success" -> {
                    val info = it.msg as? UpdateVersion
                    // The == true comparison also covers a null info from the failed cast.
                    if (info?.isNeedUpdate == true) {
                        showUpdateDialog(info)
                    }
                }
                "gologin" -> {
                    startActivity(LoginActivity::class.java)
                    finish()

                }
                "gomain" -> {
                    // User-role accounts go to the simple or full home depending on the
                    // SIMPLE_MODE preference (default false); every other role goes to the agent
                    // home.
                    if (LocalUserManager.isUserRole()) {
                        if (SPUtils.getInstance().getBoolean("SIMPLE_MODE", false)) {
                            startActivity(SimpleMainActivity::class.java)
                        } else {
                            startActivity(HomeActivity::class.java)
                        }
                    } else {
                        startActivity(HomeAgentActivity::class.java)
                    }
                    finish()
                }
            }
        })
        TranslationUtil.dealAssetsTranslationInfo()
    }


    private fun showAnnouncementDialog() {
        val dialog = BaseDialog.Builder<BaseDialog.Builder<*>>(this)
            .setContentView(R.layout.dialog_user_agreement)
            .setAnimStyle(AnimAction.ANIM_SCALE)
            .setWidth((ScreenUtils.getScreenWidth() * 0.85f).toInt())
        val tvUserAgreementContent: AppCompatTextView? =
            dialog.findViewById(R.id.tv_user_agreement_content)
        val tvUserAgreementAgree: AppCompatTextView? =
            dialog.findViewById(R.id.tv_user_agreement_agree)
        val tvUserAgreementDisagree: AppCompatTextView? =
            dialog.findViewById(R.id.tv_user_agreement_disagree)
        val userAgreementSpannableStringBuilder = SpannableStringBuilder()
        // Intro text choice: ZhongXing gets the OEM text, other non-Gaode builds the overseas
        // text, and Gaode builds keep the default; the same rule picks usageDescription below.
        var usage = getString(R.string.用户协议开头)
        if (isZhongXingApp()){
            usage = getString(R.string.用户协议开头_OEM)
        }else if (!isGaodeApp()){
            usage = getString(R.string.用户协议开头_海外)
        }
        // The leading newline belongs to the linked segment, so the clickable range begins at the
        // line break.
        val protocol = "\n" + getString(R.string.关于我们_用户服务协议)
        val protect = "\n" + getString(R.string.关于我们_隐私保护协议)
        var usageDescription =getString(R.string.用户协议描述)
        if (isZhongXingApp()){
            usageDescription = getString(R.string.用户协议描述_OEM)
        }else if (!isGaodeApp()){
            usageDescription = getString(R.string.用户协议描述_海外)
        }
        val protectDescription = getString(R.string.隐私保护描述)
        // The segments are joined in a fixed order, and the span offsets below are computed from
        // their lengths in exactly this order.
        userAgreementSpannableStringBuilder.append("${usage}${protocol}${usageDescription}${protect}${protectDescription}")
        val userProtocolClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                BrowserActivity.start(
                    context,
                    CommonConfig.getUserAgreementUrl()!!,
                    mContext.resources.getString(R.string.关于我们_用户服务协议),
                    false
                )
            }

            // Draws the link in the brand blue without an underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = context.resources.getColor(R.color.kh_primary_color_blue_40a4d6)
                ds.isUnderlineText = false
            }
        }
        val privacyClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                BrowserActivity.start(
                    context,
                    CommonConfig.getPrivacyAgreementUrl()!!,
                    mContext.resources.getString(R.string.关于我们_隐私保护协议),
                    false
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = context.resources.getColor(R.color.kh_primary_color_blue_40a4d6)
                ds.isUnderlineText = false
            }
        }
        // Example: usage of 10 chars and protocol of 7 covers [10, 17); exclusive flags keep text
        // inserted at either edge out of the link.
        userAgreementSpannableStringBuilder.setSpan(
            userProtocolClickableSpan,
            usage.length,
            usage.length + protocol.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Example: with usageDescription of 20 chars the privacy link starts at 10 + 7 + 20 = 37
        // and ends at 37 + protect.length.
        userAgreementSpannableStringBuilder.setSpan(
            privacyClickableSpan,
            usage.length + protocol.length + usageDescription.length,
            usage.length + protocol.length + usageDescription.length + protect.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvUserAgreementContent?.text = userAgreementSpannableStringBuilder
        // Without LinkMovementMethod the TextView would not forward taps to the ClickableSpans.
        tvUserAgreementContent?.movementMethod = LinkMovementMethod.getInstance()
        tvUserAgreementAgree?.setOnClickListener(View.OnClickListener {
            // Persisting false skips this dialog on later launches; the push SDK is started here
            // because initData only starts it when firstIn is false.
            SPUtils.getInstance().put("APP_FIRST_IN", false)
            mCurrentVM.goNext(true)
            initGtSdk(application)

            dialog.dismiss()
        })
        tvUserAgreementDisagree?.setOnClickListener {
            // Declining closes the app without touching the preference, so the dialog appears
            // again next launch.
            finish()
        }
        // Back and outside taps are blocked so the user must pick Agree or Disagree.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    fun showUpdateDialog(updateInfo: UpdateVersion?) {
        // Without update details there is nothing to show, so the flow continues at once.
        if (updateInfo == null || updateInfo.updateDetail == null) {
            mCurrentVM.goNext(true)
            return
        }
        val mDialog = BaseDialog.Builder<BaseDialog.Builder<*>>(this)
            .setContentView(R.layout.dialog_update_app)
            .setAnimStyle(AnimAction.ANIM_SCALE)
            .setWidth((ScreenUtils.getScreenWidth() * 0.85f).toInt())
        val tvUpdate: AppCompatTextView? = mDialog.findViewById(R.id.tv_update)
        val tvUpdateContent: AppCompatTextView? = mDialog.findViewById(R.id.tv_update_content)
        // A forced update gets no dismiss listener, so goNext is never called and the splash stays
        // behind the dialog; an optional one continues on any dismissal.
        if (updateInfo.isForceUpdate()) {
            mDialog.setCanceledOnTouchOutside(false)
        } else {
            mDialog.setCanceledOnTouchOutside(true)
            mDialog.addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) {
                    mCurrentVM.goNext(true)
                }
            })
        }
        tvUpdateContent?.text = updateInfo.updateDetail
        // The button opens the store and leaves the dialog open.
        tvUpdate?.setOnClickListener { VersionManager.toAppStoreN(this@SplashActivity) }
        mDialog.show()
    }

    /**
     * 配置sdk
     * @param application
     */
    fun initGtSdk(application: Application) {
        // Initialization comes first, then a debug logger writes SDK messages under the GT-PUSH
        // tag.
        PushManager.getInstance().initialize(application)
        PushManager.getInstance().setDebugLogger(application) { msg ->
            Log.d("GT-PUSH", msg.toString())
        }
    }

    /**
     * Defaults to true until initData reads the stored preference.
     */
    var firstIn = true

    private fun initListener() {


    }

    override fun initData() {
        // Starts the version check; its results come back as actions handled in initAction.
        mCurrentVM.getVersionMatch(this)

        // ZhongXing builds that are not Siriuspv mark the first launch as done, so they never see
        // the agreement dialog.
        if (!AppConfig.isSiriuspv() && isZhongXingApp()){
            SPUtils.getInstance().put("APP_FIRST_IN", false)
        }
        firstIn = SPUtils.getInstance().getBoolean("APP_FIRST_IN", true)
        if (firstIn) {
            // The dialog is posted to the UI thread with a 100 ms delay instead of being shown
            // directly.
            ThreadUtils.runOnUiThreadDelayed({ showAnnouncementDialog() }, 100)
        } else {
            initGtSdk(application)
        }
        initService?.mapInit()
    }
}
