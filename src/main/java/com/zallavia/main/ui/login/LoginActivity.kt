/*
 * Drives the login screen by wiring the account and password fields, the more-actions menu and the
 * agreement text, sending login attempts to the LoginVm view model, and reacting to the action and
 * failure events it posts back. initView sets up views and listeners, and initData requests
 * translations, the version check and the announcement, and registers the observers. Each login
 * path (button, sample station, captcha retry, domestic retry) calls mCurrentVM.login and then
 * startLoggingIn, which blocks touches and animates the button. Result events call cancleLoggingIn
 * to undo that. loginAnimation marks a login in flight, and goSimpleStation marks whether retries
 * must resend the demo credentials.
 */
package com.zallavia.main.ui.login

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ClickUtils.OnMultiClickListener
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseDialog
import com.hjq.base.util.TimeZoneUtil
import com.hjq.base.widget.AutoMarqueeTextView
import com.hjq.demo.R
import com.hjq.demo.app.AppApplication
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.other.AppConfig
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.activity.BrowserActivity
import com.hjq.demo.ui.dialog.AliyunCaptchaDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.PasswordInputDialog
import com.hjq.http.EasyConfig
import com.hjq.widget.view.ClearEditText
import com.igexin.sdk.PushManager
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.ui.forgetpwd.ForgetPasswordActivity
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.home.main.bean.HomePageAnnouncement
import com.zallavia.main.ui.home.mine.ResetPasswordActivity
import com.zallavia.main.ui.homeagent.HomeAgentActivity
import com.zallavia.main.ui.internaltest.InternalTestActivity
import com.zallavia.main.ui.language.LanguageSelectActivity
import com.zallavia.main.ui.register.RegisterActivity
import com.zallavia.main.ui.storesystem.StoreSystemActivity
import com.zallavia.main.ui.storesystem.TestSystemBatteryActivity
import com.zallavia.main.util.AppMarketUtils
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.Clickable
import com.zallavia.main.util.LanUtils
import com.zallavia.simple.SimpleMainActivity
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * Routed by ARouter under RouteMrg.MAIN_LOGIN. The view model instance is reached through
 * mCurrentVM from AppVmActivity.
 */
@Route(path = RouteMrg.MAIN_LOGIN)
class LoginActivity : AppVmActivity<LoginVm>() {


    val tvLoginWelcomeWord by lazy {
        findViewById<TextView>(R.id.tv_login_welcome_word)!!
    }
    val ivLogo by lazy {
        findViewById<ImageView>(R.id.iv_logo)!!
    }


    val etAccount by lazy {
        findViewById< ClearEditText>(R.id.et_account)!!
    }

    val etPwd by lazy {
        findViewById< ClearEditText>(R.id.et_password)!!
    }

    val tvRegister by lazy {
        findViewById<AppCompatTextView>(R.id.tv_register)!!
    }
    val tvForgetPwd by lazy {
        findViewById<AppCompatTextView>(R.id.tv_forgetpwd)!!
    }
    val btnLogin by lazy {
        findViewById<AppCompatButton>(R.id.btn_register)!!
    }
    val ivMoreAction by lazy {
        findViewById<AppCompatImageView>(R.id.iv_more_action)!!
    }

    val tvLanguage by lazy {
        findViewById<AppCompatTextView>(R.id.tv_login_language)!!
    }

    val ivEyeShow by lazy {
        findViewById<ImageView>(R.id.ivEyeShow)!!
    }

    val vPasswordUnderLine by lazy {
        findViewById<View>(R.id.view_login_underline)!!
    }

    val tvWealcome by lazy {
        findViewById<AppCompatTextView>(R.id.tv_login_app_name)!!
    }

    /**
     * Unlike most view fields, this one and the two after it are looked up without a non-null
     * assertion, so every use goes through safe calls.
     */
    val checkboxAgreement by lazy {
        findViewById<CheckBox>(R.id.checkbox_agreement)
    }

    val llAgreement by lazy {
        findViewById<LinearLayout>(R.id.view_agreement)
    }
    val tvAgreement by lazy {
        findViewById<TextView>(R.id.tv_agreement)
    }
    val tvAnnounce by lazy {
        findViewById<AutoMarqueeTextView>(R.id.tv_announce)!!
    }

    val llAnnounce by lazy {
        findViewById<View>(R.id.ll_announce)!!
    }

    /**
     * True only after dealSampleStation. The captcha and domestic-retry paths read it so they
     * resend the demo account instead of the typed fields. The login button resets it to false.
     */
    var goSimpleStation = false

    /**
     * Filled from LocalUserManager.getAccount() in initView so the account field opens with the
     * last stored account.
     */
    var userLoginName = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }


    /**
     * Configures networking first (two retries, overseas server if flagged), then the status bar,
     * listeners, branding, stored account, password visibility toggle, hidden test entry and
     * agreement text.
     */
    override fun initView() {
        EasyConfig.getInstance().setRetryCount(2)
        initOverseaVersion()
        PushManager.getInstance().unBindAlias(getContext(), "", false)

        // Sizes the v_statue placeholder view to the status bar height so content is not drawn
        // under it.
        ImmersionBar.setStatusBarView(this, *arrayOf(findViewById<View>(R.id.v_statue)))
        initListener()

        // The default welcome text is replaced below when AppConfig.isZhongXingApp() is true. When
        // isSiriuspv() is true, the text views are hidden in favour of the logo image.
        tvWealcome.text = getString(R.string.登录_欢迎) + "  " + getString(R.string.app_name)
        if (AppConfig.isZhongXingApp()){
            tvWealcome.text = getString(R.string.登录_欢迎) + "  " + getString(R.string.app_name_zhongxing)

        }
        if (AppConfig.isSiriuspv()){
            tvLoginWelcomeWord.visibility = View.GONE
            tvWealcome.visibility = View.GONE
            ivLogo.visibility = View.VISIBLE
            ivLogo.setImageResource(R.drawable.img_qdy_logo_a)
        }
        KeyboardUtils.hideSoftInput(window)
        userLoginName = LocalUserManager.getAccount()
        etAccount.setText(userLoginName)

        // Visibility state is kept in the icon's tag. A null tag counts as hidden, so the first
        // tap switches to visible text, the next back to password dots, and so on.
        ivEyeShow.setOnClickListener {
            val isShow = it.tag as? Boolean ?: false
            val tempIsShow = !isShow
            if (tempIsShow) {
                etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                ivEyeShow.setImageResource(R.drawable.icon_eye_show)
            } else {
                etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                ivEyeShow.setImageResource(R.drawable.icon_eye_hide)
            }
            it.tag = tempIsShow
            // Changing inputType resets the cursor, so it is moved back to the end of the current
            // text, or to 0 when the field is empty.
            etPwd.setSelection(etPwd.text?.length ?: 0)
        }
        // textWatch only toggles the eye icon. The login button state is handled separately by
        // inputWatcher, which is added in initListener.
        etPwd.addTextChangedListener(textWatch)
        etPwd.onFocusChangeListener =
            OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                vPasswordUnderLine.isSelected = hasFocus
            }

        // OnMultiClickListener(15) fires onTriggerClick only after 15 quick taps. The welcome text
        // and the logo below both open the same password prompt.
        tvWealcome.setOnClickListener(object : OnMultiClickListener(15) {
            override fun onBeforeTriggerClick(v: View?, triggerClickCount: Int) {

            }

            override fun onTriggerClick(v: View?) {
                showInternalTestPasswordDialog()
            }
        })
        ivLogo.setOnClickListener(object : OnMultiClickListener(15) {
            override fun onBeforeTriggerClick(v: View?, triggerClickCount: Int) {

            }

            override fun onTriggerClick(v: View?) {
                showInternalTestPasswordDialog()
            }
        })
        initAgreement()
    }

    /**
     * The dialog stays open on wrong input because auto-dismiss is off. It closes only on a
     * matching password, which opens InternalTestActivity, or on cancel.
     */
    private fun showInternalTestPasswordDialog(){

        PasswordInputDialog.Builder(mContext)
            .setTitle(getString(R.string.密码))
            .setHint(R.string.网络配置_请输入密码)
            .setAutoDismiss(false)
            .setMaxLength(30)
            .setCanceledOnTouchOutside(false)
            .setGravity(Gravity.CENTER_VERTICAL)
            .setListener(object : PasswordInputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    if (content.isEmpty()) {
                        toast(R.string.网络配置_请输入密码)
                        return
                    }
                    // Input is compared against a fixed string. Any other non-empty input shows an
                    // error toast and keeps the dialog open.
                    if ("<internal-test-password>" != content) {
                        toast(R.string.本地登录_密码错误)
                        return
                    }
                    dialog?.dismiss()
                    startActivity(InternalTestActivity::class.java)


                }

                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)

                    dialog?.dismiss()

                }
            }).show()
    }

    /**
     * Does nothing when the announcement or its content is null or empty. Otherwise the dialog
     * shows the title and the body with its time values rendered and highlighted.
     */
    private fun showAnnouncementDialog(announcement: HomePageAnnouncement?) {
        val announcementContent = announcement?.getAnnouncementContent().orEmpty()
        if (announcementContent.isEmpty()) {
            return
        }
        LoginAnnouncementDialog.Builder(mContext)
            .setTitle(announcement?.getAnnouncementTitle())
            .setMessage(
                renderAnnouncementContent(
                    announcementContent = announcementContent,
                    timeZoneValueList = announcement?.getTimeZoneValueList(),
                    highlightTimeZoneValue = true
                )
            )
            .setListener(object : LoginAnnouncementDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {

                }
            })
            .show()
    }

    /**
     * Returns the plain text when there is no time zone list. Otherwise each item's key
     * placeholder is swapped for its value, converted to local time when a timezone is given.
     */
    private fun renderAnnouncementContent(
        announcementContent: String?,
        timeZoneValueList: List<TimeZoneUtil.TimeZoneValueBean>?,
        highlightTimeZoneValue: Boolean
    ): CharSequence {
        val content = announcementContent.orEmpty()
        if (timeZoneValueList.isNullOrEmpty()) {
            return content
        }

        val spannableString = SpannableStringBuilder(content)
        // Items are applied in order to the same builder, so later searches see text already
        // changed by earlier items. Only the first occurrence of each key is replaced.
        timeZoneValueList.forEach { item ->
            if (item.key.isNullOrEmpty()) {
                return@forEach
            }
            val start = spannableString.indexOf(item.key)
            if (start < 0) {
                return@forEach
            }
            val localValue = if (item.timezone.isNullOrEmpty()) {
                item.value
            } else {
                TimeZoneUtil.getTimeZoneValueToLocalTime(item.timezone, item.value)
            }
            // Example: with content "Start {t1} end" and key "{t1}" found at 6, the range 6..10 is
            // replaced by "09:00", and the highlight span then covers 6..11 using the value's
            // length.
            spannableString.replace(start, start + item.key.length, localValue)
            if (highlightTimeZoneValue) {
                spannableString.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            mContext,
                            R.color.kh_primary_color_blue_40a4d6
                        )
                    ),
                    start,
                    start + localValue.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannableString
    }

    /**
     * Builds one string from the lead-in, the user agreement link, a connector and the privacy
     * link. Span ranges are derived from the lengths of the cumulative pieces.
     */
    private fun initAgreement() {

        // When the agreement row is hidden here, the login button treats the agreement as
        // accepted, because it checks for View.GONE.
        if (!AppConfig.isSiriuspv()&&AppConfig.isZhongXingApp()){
            llAgreement?.visibility = View.GONE
            return
        }
        // The [xx1] token is stripped from the resource text before the link texts are appended
        // after it.
        var tempPreAgree = getString(R.string.立即注册_同意协议).replace("[xx1]", "") + " "
        var tempAgreed1 = getString(R.string.关于我们_用户服务协议)
        var tempAgreed2 = " " + getString(R.string.关于我们_和) + " "
        var tempAgreed3 = getString(R.string.关于我们_隐私保护协议)

        // Outside China an extra leading space is added to each piece. The connector already has
        // one, so it ends up with two.
        if (!LanUtils.isChina()) {
            tempAgreed1 = " $tempAgreed1"
            tempAgreed2 = " $tempAgreed2"
            tempAgreed3 = " $tempAgreed3"
        }

        val style = tempPreAgree + tempAgreed1 + tempAgreed2 + tempAgreed3
        val spannableString = SpannableString(style)
        // Example: with a lead-in of length 10 and a first link of length 14, the color and click
        // spans both cover 10..24. The second pair starts after the connector, at the summed
        // length of the first three pieces.
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.kh_primary_color_blue_40a4d6)),
            tempPreAgree.length,
            (tempPreAgree + tempAgreed1).length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            Clickable {
                val url: String = CommonConfig.getUserAgreementUrl()
                BrowserActivity.start(
                    context,
                    url,
                    mContext.resources.getString(R.string.关于我们_用户服务协议),
                    false
                )
            },
            tempPreAgree.length,
            (tempPreAgree + tempAgreed1).length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.kh_primary_color_blue_40a4d6
                )
            ),
            (tempPreAgree + tempAgreed1 + tempAgreed2).length,
            (tempPreAgree + tempAgreed1 + tempAgreed2 + tempAgreed3).length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            Clickable {
                val url: String = CommonConfig.getPrivacyAgreementUrl()
                BrowserActivity.start(
                    context,
                    url,
                    mContext.resources.getString(R.string.关于我们_隐私保护协议),
                    false
                )
            },
            (tempPreAgree + tempAgreed1 + tempAgreed2).length,
            (tempPreAgree + tempAgreed1 + tempAgreed2 + tempAgreed3).length,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // LinkMovementMethod lets the click spans respond to taps, and the transparent highlight
        // color keeps the tapped text from showing a selection background.
        tvAgreement?.text = spannableString
        tvAgreement?.highlightColor = ContextCompat.getColor(context, R.color.transparent)
        tvAgreement?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Only when the app is flagged as overseas does it point the HTTP config and the application
     * server at AppConfig.overSeaUrl. It runs again before every button login so the server
     * follows the current flag.
     */
    private fun initOverseaVersion(){
        if (AppConfig.isOverSeaApp()) {

            val overSeaUrl = AppConfig.overSeaUrl
            HttpApiConfig.getInstance().useCusromModel(overSeaUrl)
            AppApplication.resetAppServer(getApplication(), overSeaUrl)
        }
    }

    private fun test(){
        findViewById<Button?>(R.id.btn_test_gogo)?.setOnClickListener {
            startActivity(Intent(activity, TestSystemBatteryActivity::class.java))
        }

        findViewById<Button?>(R.id.btn_test_gogo2)?.setOnClickListener {
            startActivity(Intent(activity, StoreSystemActivity::class.java))
        }
    }


    /**
     * Handles the view model's events by string key, then listens to the two login failure
     * streams. Each branch that ends a login attempt calls cancleLoggingIn first.
     */
    private fun initObserver() {
        mCurrentVM.action.observe(this) {
            when (it.action) {
                "action_find_show_on_login_page_announcement" -> {
                    // An empty announcement hides the banner. Otherwise the banner scrolls plain,
                    // unhighlighted text, and tapping it opens the full dialog.
                    val announcement = it.msg as? HomePageAnnouncement
                    val announcementContent = announcement?.getAnnouncementContent().orEmpty()
                    if (announcementContent.isEmpty()) {
                        llAnnounce.visibility = View.GONE
                        return@observe
                    }
                    tvAnnounce.text = renderAnnouncementContent(
                        announcementContent = announcementContent,
                        timeZoneValueList = announcement?.getTimeZoneValueList(),
                        highlightTimeZoneValue = false
                    )
                    // Selecting the marquee view is what starts its scrolling.
                    tvAnnounce.isSelected = true
                    llAnnounce.visibility = View.VISIBLE
                    ClickUtils.applySingleDebouncing(llAnnounce) {
                        showAnnouncementDialog(announcement)
                    }
                }
                "action_check_server_statue_success" -> {

                    // The version check runs only after the server reports a normal status, and it
                    // is skipped for the ZhongXing build.
                    if (!AppConfig.isZhongXingApp()) {
                        mCurrentVM.checkVersion(this, mContext)
                    }

                }
                "action_check_server_statue_faile" -> {
                    // The maintenance dialog cannot be cancelled, and both of its buttons exit the
                    // app, so the user cannot continue while the server is down.
                    MessageDialog.Builder(this)
                            .setTitle(
                                 getString(R.string.登录_维护公告)
                            )
                            .setMessage(it.msg as? String)
                            .setConfirm(getString(R.string.弹窗_确定))
                            .setCancel("")
                            .setCancelable(false)
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {
                                    AppUtils.exitApp()
                                }

                                override fun onCancel(dialog: BaseDialog?) {
                                    AppUtils.exitApp()
                                }
                            })
                            .show()
                }
                "showToast" -> {

                    ToastUtils.showShort(it.msg as String)
                }

                "startWaiting" -> {
                    showDialog( getString(R.string.登录_登录))
                }

                "stopWaiting" -> {
                    hideDialog()
                }
                "action_check_update_no_new_version" -> {

                    ToastUtils.showShort( getString(R.string.无新版本提醒))
                }

                "action_check_update_success" -> {
                    val updateVersion = it.msg as? UpdateVersion
                    // A missing result and a result that needs no update both show the same
                    // no-new-version toast.
                    if (updateVersion != null&&updateVersion.isNeedUpdate()) {
                        mCurrentVM.showUpdateDialog(mContext, updateVersion)
                    } else {
                        ToastUtils.showShort( getString(R.string.无新版本提醒))
                    }
                }

                "login_as_customer" -> {
                    cancleLoggingIn()
                    // The SIMPLE_MODE preference chooses the home screen. The login screen is
                    // finished either way.
                    if (SPUtils.getInstance()
                            .getBoolean("SIMPLE_MODE",false))
                    {
                        startActivity(Intent(activity,SimpleMainActivity::class.java))
                    }else {
                        startActivity(HomeActivity::class.java)
                    }

                    finish()
                }
                "action_login_with_default_password" -> {
                    // A login with the default password opens the reset screen with is0000 set.
                    // This screen is not finished, so the user can come back to it.
                    cancleLoggingIn()
                    val intent = Intent(activity, ResetPasswordActivity::class.java)

                    intent.putExtra("is0000", true)
                    startActivity(intent)
                }

                "login_as_agent" -> {
                    cancleLoggingIn()
                    startActivity(HomeAgentActivity::class.java)
                    finish()
                }

                "action_need_verify_code" -> {
                    cancleLoggingIn()
                    // The event carries the overseas flag as a Boolean. It is reused for the
                    // retried login after the captcha succeeds.
                    val isOverSea = it.msg as Boolean
                    var prefix = (Random().nextInt(899999) + 100000).toString()

                    AliyunCaptchaDialog.Builder(mContext)
                        .setOnShowLoading {
                            showDialog()
                        }
                        .setOnHideLoading {
                            hideDialog()
                        }
                        .setListener(object :AliyunCaptchaDialog.OnListener{
                            override fun onSuccess(captchaVerifyParam: String) {
                                // Only a non-empty verify parameter triggers a new login. That
                                // retry sends the captcha scene id and parameter and passes true
                                // for the agreement argument.
                                if (captchaVerifyParam.isEmpty()) {
                                    toast(R.string.验证码不能为空)
                                    return
                                }
                                var account = etAccount.text.toString()
                                var password = etPwd.text.toString()
                                if (goSimpleStation) {
                                    account = "demo@sample.example"
                                    password = "<sample-station-password>"
                                }
                                mCurrentVM.login(
                                    this@LoginActivity,
                                    mContext,
                                    account,
                                    password,
                                    isOverSea,
                                    true,
                                    AppConfig.CAPTCHA_SCENE_ID,
                                    captchaVerifyParam
                                )
                                startLoggingIn()

                            }
                        })
                        .show()
                }
            }
        }

        // A true payload switches the app off the overseas version and retries the same
        // credentials with isOverSea false. A false payload ends the attempt with an error toast.
        mCurrentVM.loginFail.observe(this) {
            val isZhongXin = it.msg as Boolean
            if(isZhongXin)
            {
                AppConfig.switchOverSeaVersion(getApplication(), false)
                var account = etAccount.text.toString()
                var password = etPwd.text.toString()
                if (goSimpleStation) {
                    account = "demo@sample.example"
                    password = "<sample-station-password>"
                }

                mCurrentVM.login(
                    this,
                    mContext,
                    account,
                    password,
                    false,
                    true)
                startLoggingIn()
            }else
            {

                cancleLoggingIn()
                ToastUtils.showShort(getString(R.string.登录_用户信息异常))

                // If the app is still flagged overseas after a failure, the overseas version is
                // switched on again.
                if (AppConfig.isOverSeaApp()) {
                    AppConfig.switchOverSeaVersion(getApplication(), true)
                }
            }

        }

        // The second failure stream only logs the message and restores the button. It shows
        // nothing to the user.
        mCurrentVM.loginFail2.observe(this) {

            Log.i("LoginActivity","loginFail2: ${it.msg}")
            cancleLoggingIn()
        }
    }

    /**
     * Sets up the menu, navigation links, login button and language picker, and makes both input
     * fields drive detectInput.
     */
    private fun initListener() {
        ClickUtils.applySingleDebouncing(ivMoreAction) {
            // titles and types are filled in step, so the tapped position indexes types to find
            // the action. The ZhongXing build gets only the connect-device entry.
            val titles = ArrayList<String>()
            val types = ArrayList<Int>()
            titles.add(getString(R.string.更多_连接到设备))
            types.add(TYPE_CONNECT_DEVICE)
            if (!AppConfig.isZhongXingApp()) {
                titles.add(getString(R.string.更多_检查更新))
                types.add(TYPE_CHECK_UPDATE)

                titles.add(getString(R.string.更多_快速指南))
                types.add(TYPE_QUICK_START)


                titles.add(getString(R.string.示例电站))
                types.add(TYPE_SAMPLE_STATION)
            }



           BottomMenuDialog.Builder(this@LoginActivity)
                .setList(titles)
                .setListener(object : BottomMenuDialog.OnListener<String> {

                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        val type = types[position]
                        when (type) {
                            TYPE_CONNECT_DEVICE -> RouteMrg.toSelectMode()
                            TYPE_CHECK_UPDATE ->{
                                if(!AppConfig.isZhongXingApp()) {
                                    // The ignored version is set to "0.0.0" before this manual
                                    // check, which also passes true as a third argument, unlike
                                    // the startup check.
                                    AppMarketUtils.setIgnoreVersion("0.0.0")
                                    mCurrentVM.checkVersion(
                                        this@LoginActivity.getLifecycleOwner(),
                                        this@LoginActivity.mContext,
                                        true
                                    )
                                }

                            }

                            // Opens the quick guide URL with a plain VIEW intent, so any app that
                            // can handle it may open it.
                            TYPE_QUICK_START -> {
                                val intent = Intent()
                                intent.setAction("android.intent.action.VIEW")
                                val content_url: String = CommonConfig.quickGuideUrl(false)
                                intent.data = Uri.parse(content_url)
                                startActivity(intent)
                            }

                            TYPE_SAMPLE_STATION->
                            {
                                dealSampleStation()
                            }
                        }

                        dialog?.dismiss()


                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .show()
        }
        ClickUtils.applyGlobalDebouncing(tvRegister) {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        ClickUtils.applyGlobalDebouncing(tvForgetPwd) {
            startActivity(ForgetPasswordActivity::class.java)
        }

        // Reapplies the overseas server setting, clears the sample-station mode and sends the
        // typed credentials. The agreement counts as accepted if the box is checked or the
        // agreement row is gone.
        ClickUtil.applySingleDebouncing(btnLogin) {
            initOverseaVersion()
            goSimpleStation = false
            var account = etAccount.text.toString()
            var password = etPwd.text.toString()
            var isAgreeUserPro = false
            if (checkboxAgreement?.isChecked == true || llAgreement?.visibility == View.GONE) {
                isAgreeUserPro = true

            }
            mCurrentVM.login(
                this, mContext,
                account, password, AppConfig.isOverSeaApp(), isAgreeUserPro
            )
            KeyboardUtils.hideSoftInput(this)
            // The waiting state starts only when the agreement is accepted. Otherwise the view
            // model is still called, but the button stays usable.
            if (isAgreeUserPro) {
                startLoggingIn()

            }

        }

        ClickUtils.applySingleDebouncing(tvLanguage) {
            val intent = Intent(this, LanguageSelectActivity::class.java)
            intent.putExtra("fromLogin", true)
            startActivity(intent)
        }

        etAccount.addTextChangedListener(inputWatcher)
        etPwd.addTextChangedListener(inputWatcher)
    }

    // Logs in with the demo account of the sample station
    internal fun dealSampleStation() {
        // Setting this flag makes a later captcha or domestic retry resend the demo credentials
        // rather than the text fields. The login always passes true for the agreement argument.
        goSimpleStation = true
        val account = "demo@sample.example"
        val password = "<sample-station-password>"
        mCurrentVM.login(
            getLifecycleOwner(), this.mContext,
            account, password, AppConfig.isOverSeaApp(), true
        )
        KeyboardUtils.hideSoftInput(activity)
        startLoggingIn()
    }
    /**
     * Shared by both input fields, so any edit to either one rechecks the login button state.
     */
    var inputWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {

            detectInput()
        }

    }

    /**
     * The login button is enabled only when both the account and password fields contain text.
     */
    private fun detectInput() {
        if (TextUtils.isEmpty(etAccount.text) || TextUtils.isEmpty(etPwd.text.toString())) {
            btnLogin.isEnabled = false
        } else {
            btnLogin.isEnabled = true
        }
    }

    /**
     * Requests translations and the version check, registers the observers, and then asks for the
     * login-page announcement.
     */
    override fun initData() {
        mCurrentVM.updateTranslationInfo()

        if (!AppConfig.isZhongXingApp()) {
            mCurrentVM.checkVersion(this, mContext)
        }

        initObserver()
        mCurrentVM.findShowOnLoginPageAnnouncement(this)
    }

    /**
     * Non-null while a login is in flight. startLoggingIn uses it as a guard, and cancleLoggingIn
     * cancels and clears it.
     */
    private var loginAnimation: ThreadUtils.SimpleTask<String>? = null



    /**
     * Shows the eye icon only while the password field has text.
     */
    private val textWatch: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            if (TextUtils.isEmpty(etPwd.text)) {
                ivEyeShow.visibility = View.GONE
            } else {
                ivEyeShow.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns at once if an animation is already running, so repeated login calls do not stack
     * timers.
     */
    internal fun startLoggingIn() {
        if (loginAnimation != null) {
            return
        }
        // The task reruns every 300 ms. doInBackground picks the text from dotCount % 4, and
        // onSuccess applies it and advances the count, wrapping after 3. This gives the base text
        // followed by one, two and three dots, then repeats.
        loginAnimation = object : ThreadUtils.SimpleTask<String>() {
            @Volatile
            var isCancelled = false
            var dotCount = 0

            @Throws(Throwable::class)
            override fun doInBackground(): String {
                if (this.isCancelled) {
                    return ""
                }
                return when (dotCount % 4) {
                    1 -> getString(R.string.登录中) + "."
                    2 -> getString(R.string.登录中) + ".."
                    3 -> getString(R.string.登录中) + "..."
                    else -> getString(R.string.登录中)
                }
            }

            override fun onSuccess(result: String?) {
                if (!isCancelled) {
                    if (!TextUtils.isEmpty(result)) {
                        if (++dotCount > 3) {
                            dotCount = 0
                        }
                        btnLogin.text = result
                    }
                }
            }

            override fun onCancel() {
                isCancelled = true
            }
        }
        // The touch-blocking window flag set below stays in place until cancleLoggingIn clears it,
        // so the whole screen ignores input during the attempt.
        ThreadUtils.executeByCachedAtFixRate(loginAnimation!!, 300, TimeUnit.MILLISECONDS)
        btnLogin.isEnabled = false
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    /**
     * Posts the UI restore to the button's message queue, then cancels and drops the animation
     * task so a later startLoggingIn can start a fresh one.
     */
    private fun cancleLoggingIn() {
        try {

            btnLogin.post(Runnable {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                btnLogin.setEnabled(true)
                btnLogin.setText(getString(R.string.登录_登录))

                // After the text is reset, the enabled state is recomputed to match detectInput.
                // An empty password, or an empty account, leaves the button disabled.
                if (TextUtils.isEmpty(etPwd.text)) {
                    btnLogin.setEnabled(false)

                } else {
                    if (TextUtils.isEmpty(etAccount.text) || TextUtils.isEmpty(etPwd.text.toString())) {
                        btnLogin.setEnabled(false)
                    } else {
                        btnLogin.setEnabled(true)
                    }
                }

            })
            if (loginAnimation != null) {
                loginAnimation?.cancel()
            }
            loginAnimation = null
        } catch (e: Exception) {
        }
    }



}
