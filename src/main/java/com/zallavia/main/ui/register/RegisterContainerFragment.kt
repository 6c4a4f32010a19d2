/*
 * Drives a two-mode account registration screen, by phone or by e-mail, where the SN field is
 * required in both modes. Every input field shares one watcher that forwards the SN text to the
 * listener and re-evaluates whether the register button is enabled. Tapping the code button
 * validates the current mode's fields. The overseas build then asks RegisterVm for a pre-check
 * whose result arrives as an action, while the other builds go straight to the captcha dialog. A
 * passed captcha calls sendVerCode, and the VM's "ver_code_send" action starts the countdown; the
 * same mRandom value goes with both that call and the later register call.
 */
package com.zallavia.main.ui.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.RelativeGuide
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.other.AppConfig
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.activity.BrowserActivity
import com.hjq.demo.ui.dialog.AliyunCaptchaDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.widget.view.ClearEditText
import com.hjq.widget.view.CountdownView
import com.hjq.widget.view.PasswordEditText
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.ui.login.LoginVm
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.Clickable
import com.zallavia.main.util.DeviceInfoUtils
import com.zallavia.main.util.LanUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Fragment hosting one registration tab, whose mode is fixed at creation from the "type" argument.
 */
class RegisterContainerFragment : AppVmFragment<RegisterVm>() {
    companion object {
        const val TYPE_PHONE = 0
        const val TYPE_EMAIL = 1

        /**
         * Stores the mode under the "type" key, which initView reads back and defaults to
         * TYPE_PHONE when the arguments are missing.
         */
        fun newInstance(type: Int): RegisterContainerFragment {
            val fragment = RegisterContainerFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These lookups throw if read before the view is inflated.
     */
    val etArea: AppCompatEditText get() = mView?.findViewById<AppCompatEditText>(R.id.et_area)!!

    // 用户名
    val etPhone: ClearEditText get() = mView?.findViewById<ClearEditText>(R.id.et_phone)!!

    // 邮箱
    val etEmail: ClearEditText get() = mView?.findViewById<ClearEditText>(R.id.et_email)!!

    // 验证码
    val etVercode: AppCompatEditText get() = mView?.findViewById<AppCompatEditText>(R.id.et_vercode)!!

    // 获取验证码
    val rtvLoadCode: CountdownView get() = mView?.findViewById<CountdownView>(R.id.rtv_load_code)!!

    // 密码
    val etPassword: PasswordEditText get() = mView?.findViewById<PasswordEditText>(R.id.et_password)!!

    // 协议
    val viewAgreement: View get() = mView?.findViewById<View>(R.id.view_agreement)!!

    // 协议
    val checkboxAgreement: CheckBox get() = mView?.findViewById<CheckBox>(R.id.checkbox_agreement)!!

    // 注册按钮
    val btnRegister: AppCompatTextView get() = mView?.findViewById<AppCompatTextView>(R.id.btn_register)!!

    val clRegisterEmail: ConstraintLayout get() = mView?.findViewById<ConstraintLayout>(R.id.cl_register_email)!!

    val clRegisterPhone: ConstraintLayout get() = mView?.findViewById<ConstraintLayout>(R.id.cl_register_phone)!!

    val ivScan: ImageView get() = mView?.findViewById<ImageView>(R.id.iv_scan)!!

    val tvAgreement: AppCompatTextView get() = mView?.findViewById<AppCompatTextView>(R.id.tv_agreement)!!

    /**
     * Decides which container is visible, which fields detectInput checks, and which branch the
     * code and register calls take.
     */
    var mRegisterMode = TYPE_PHONE

    /**
     * Gets a value in initView, so its observer in initData is attached only when initData runs
     * after initView.
     */
    var loginVm: LoginVm? = null
    /**
     * Found by id in initView rather than through a getter, so it stays null until then, and every
     * use goes through a safe call.
     */
    var etPnNumber: ClearEditText? = null
    /**
     * Holds an SN set before the view exists, so initView can put it into the field once the view
     * is ready.
     */
    var pnNumberResult: String? = null
    /**
     * Receives the current SN text on every keystroke in any watched field, not only in the SN
     * field.
     */
    var registerListener: RegisterInfoListener? = null
    /**
     * A six-digit number chosen once per fragment instance: (r*9+1)*100000 lies in [100000,
     * 1000000), so r = 0.5 gives 550000. The same value is sent with the code request and with
     * registration.
     */
    var mRandom: String = ((Math.random() * 9 + 1) * 100000).toInt().toString()


    var inputWatcher: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        // Runs for changes in any of the six watched fields, so the listener receives the SN even
        // when another field changed.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            registerListener?.getPnNumber((etPnNumber?.text ?: "").toString())
        }

        // Recomputes the button state after every edit, so the button tracks the fields without a
        // separate submit check.
        override fun afterTextChanged(s: Editable?) {
            detectInput()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_register_container
    }

    /**
     * The order matters: the mode is set before any watcher can call detectInput, and
     * initAgreement may tick the checkbox before initListener adds its listener, so that default
     * tick does not run detectInput.
     */
    override fun initView() {
        registerMode(arguments?.getInt("type") ?: TYPE_PHONE)
        initAgreement()
        initListener()
        // Scoped to this tab: the phone and e-mail tabs each observe their own LoginVm.
        this.loginVm = ViewModelProvider(this).get(LoginVm::class.java)

        etPnNumber = mView?.findViewById<ClearEditText>(R.id.et_pn)
        // The stored SN is written before the watcher is attached, so restoring it does not notify
        // the listener.
        if (!TextUtils.isEmpty(pnNumberResult)) {
            etPnNumber?.setText(pnNumberResult)
        }
        etPnNumber?.addTextChangedListener(inputWatcher)
        etArea.addTextChangedListener(inputWatcher)
        etPhone.addTextChangedListener(inputWatcher)
        etEmail.addTextChangedListener(inputWatcher)

        etVercode.addTextChangedListener(inputWatcher)

        etPassword.addTextChangedListener(inputWatcher)

        // Runs after etPnNumber has been looked up, because the guide highlights that view.
        initGuide()

        // Posted to the view's queue so the keyboard is hidden after the current layout pass, once
        // focus handling has settled.
        etPnNumber?.post { KeyboardUtils.hideSoftInput(activity) }
    }

    /**
     * Builds a one-page guide that highlights the SN field. It is limited to one display for the
     * label "etPnNumber" and can only be closed with its own button, because tapping elsewhere is
     * turned off.
     */
    private fun initGuide() {
        // The controller lives in a Ref holder so the coroutine below can read the built instance.
        val controller = Ref.ObjectRef<Controller>()
        controller.element = NewbieGuide.with(this@RegisterContainerFragment)
            .setLabel("etPnNumber")
            .setShowCounts(1)
            .addGuidePage(GuidePage.newInstance()
                .addHighLight(
                    etPnNumber,
                    HighLight.Shape.ROUND_RECTANGLE,
                    32,
                    12,
                    object : RelativeGuide(R.layout.view_register_guide, Gravity.BOTTOM) {}
                )
                .setLayoutRes(R.layout.view_guide_complete)
                .setOnLayoutInflatedListener { view, controller ->
                    view.findViewById<AppCompatTextView>(R.id.tv_register_sn_guide_know).setOnClickListener {
                        // Uses the controller passed in by the inflate callback, which shadows the
                        // outer holder.
                        controller.remove()
                    }
                }
                .setEverywhereCancelable(false)
            )
            .build()
        // 展示新手引导
        lifecycleScope.launch {
            // Shown from a coroutine on the fragment's lifecycle scope instead of directly inside
            // the builder chain.
            controller.element.show()
        }
    }

    /**
     * Phone mode requires a non-empty SN and area code, a phone number of at least 6 characters, a
     * code of exactly 4 characters, a password of at least PASSWORD_LENGTH_MIN and the box ticked.
     * For example, a 5-digit phone number keeps the button disabled.
     */
    private fun detectInput() {
        if (mRegisterMode == TYPE_PHONE) {
            btnRegister.isEnabled = ((etPnNumber?.text.toString().length) > 0)
           &&  (etArea.text.toString().length > 0)
                    && (etPhone.text!!.length >= 6)
                    && (etVercode.text!!.length == 4)
                    && (etPassword.text!!.length >= CommonConfig.PASSWORD_LENGTH_MIN)
                    && checkboxAgreement.isChecked
        } else {
                // E-mail mode only checks that the e-mail is non-empty here; its format is checked
                // when a code is requested.
                btnRegister.isEnabled = ((etPnNumber?.text.toString().length) > 0)
                && (etEmail.text.toString().length > 0)
                && (etVercode.text!!.length == 4)
                && (etPassword.text!!.length >= CommonConfig.PASSWORD_LENGTH_MIN)
                && checkboxAgreement.isChecked

        }
    }

    private fun initListener() {
        // Applies DeviceInfoUtils' input rule to the password field before any text is entered.
        DeviceInfoUtils.setPwdInputRule(etPassword)
        ClickUtil.applySingleDebouncing(ivScan) {
            toScan()
        }
        // The 5000 ms debounce stops repeated taps from sending several code requests while the
        // first one is still pending.
        ClickUtil.applySingleDebouncing(rtvLoadCode, 5000) {
            if (mRegisterMode == TYPE_PHONE) {
                if (etPnNumber?.text.toString().isEmpty()) {
                    ToastUtils.showShort(R.string.SN不能为空)
                    return@applySingleDebouncing
                }
                if (etArea.text.toString().isEmpty()) {
                    ToastUtils.showShort(R.string.立即注册_国家码不能为空)
                    return@applySingleDebouncing
                }
                if (etPhone.text.toString().isEmpty()) {
                    ToastUtils.showShort(R.string.账号_手机号不能为空)
                    return@applySingleDebouncing
                }
            } else {
                if (etPnNumber?.text.toString().isEmpty()) {
                    ToastUtils.showShort(R.string.SN不能为空)
                    return@applySingleDebouncing
                }
                if (etEmail.text.toString().isEmpty()) {
                    ToastUtils.showShort(R.string.邮箱不能为空)
                    return@applySingleDebouncing
                }
                if (!AppUtils.isEmailValid(etEmail.text.toString())) {
                    ToastUtils.showShort(R.string.邮箱格式错误)
                    return@applySingleDebouncing
                }
            }

            // 海外版先做发送前校验，否则直接弹出阿里验证码
            if (AppConfig.isOverSeaApp()) {
                // Switches the overseas flag on before the pre-check. If the check fails, initData
                // switches it off and falls back to the captcha.
                application?.let {
                    AppConfig.switchOverSeaVersion(it, true)
                    val email: String = etEmail.text.toString()
                    val account: String = etPhone.text.toString()
                    val code = etArea.text.toString()
                    // Sends both the e-mail and the phone fields whatever the mode; mRegisterMode
                    // tells the VM which one to use. The reply comes back as an
                    // action_before_check_* action.
                    mCurrentVM.verifyBeforeSendCode(
                        lifecycleOwner,
                        mContext,
                        email,
                        account,
                        1,
                        mRegisterMode,
                        code,
                        etPnNumber?.text.toString()
                    )
                }
            } else {
                // Builds without the overseas flag skip the pre-check and open the captcha
                // directly.
                showVerCodeDialog()
            }
        }

        // Relies on detectInput having enabled the button, because this handler does no field
        // checks of its own. Fields from both modes are passed, and the mode selects between them.
        ClickUtil.applySingleDebouncing(btnRegister) {
            mCurrentVM.register(
                lifecycleOwner,
                mContext,
                mRegisterMode,
                etPnNumber?.text.toString(),
                etEmail.text.toString(),
                etArea.text.toString(),
                etPhone.text.toString(),
                etVercode.text.toString(),
                etPassword.text.toString(),
                checkboxAgreement.isChecked,
                mRandom
            )
        }

        // Ticking or clearing the box changes the button state, just as a text edit does.
        checkboxAgreement.setOnCheckedChangeListener { _, _ -> detectInput() }
    }

    /**
     * Builds the consent text as one string and marks two ranges on it, each colored and tappable.
     * The ranges are found from the lengths of the parts joined before them.
     */
    private fun initAgreement() {
        // 中兴版本隐藏协议并默认勾选
        if (!AppConfig.isSiriuspv()) {
            // Only applies when the isSiriuspv check is false; otherwise the agreement row stays
            // visible and unticked.
            if (AppConfig.isZhongXingApp()) {
                viewAgreement.visibility = View.GONE
                checkboxAgreement.isChecked = true
            }
        }

        // Removes the "[xx1]" placeholder from the template and adds a trailing space to separate
        // it from the first link.
        val agreed = getString(R.string.立即注册_同意协议).replace("[xx1]", "") + " "
        var userAgreement = getString(R.string.关于我们_用户服务协议)
        var and = " " + getString(R.string.关于我们_和) + " "
        var privacyAgreement = getString(R.string.关于我们_隐私保护协议)
        // Outside China each part gets an extra leading space. That space falls inside the span
        // ranges, so it is colored and tappable too.
        if (!LanUtils.isChina()) {
            userAgreement = " $userAgreement"
            and = " $and"
            privacyAgreement = " $privacyAgreement"
        }
        val agreement = "$agreed$userAgreement$and$privacyAgreement"
        val spannableString = SpannableString(agreement)
        // The range runs from the end of the lead-in text to the end of the user agreement text.
        // For example, a lead-in of 8 characters and an agreement text of 5 characters give 8 to
        // 13.
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    mContext, R.color.kh_primary_color_blue_40a4d6
                )
            ),
            agreed.length,
            agreed.plus(userAgreement).length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // Opens the user agreement in BrowserActivity; the URL is force-unwrapped when the link is
        // tapped.
        spannableString.setSpan(
            Clickable {
                val userAgreementUrl =
                    CommonConfig.getUserAgreementUrl()
                BrowserActivity.start(
                    mContext,
                    userAgreementUrl!!,
                    mContext.resources.getString(R.string.关于我们_用户服务协议),
                    false
                )
            }, agreed.length,
            agreed.plus(userAgreement).length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // The privacy range starts after the lead-in, the user agreement and the joining word, so
        // it never overlaps the first range.
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    mContext, R.color.kh_primary_color_blue_40a4d6
                )
            ),
            agreed.plus(userAgreement).plus(and).length,
            agreed.plus(userAgreement).plus(and).plus(privacyAgreement).length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        spannableString.setSpan(
            Clickable {
                val privacyAgreementUrl = CommonConfig.getPrivacyAgreementUrl()
                BrowserActivity.start(
                    mContext,
                    privacyAgreementUrl!!,
                    mContext.resources.getString(R.string.关于我们_隐私保护协议),
                    false
                )
            }, agreed.plus(userAgreement).plus(and).length,
            agreed.plus(userAgreement).plus(and).plus(privacyAgreement).length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Setting a transparent highlight color stops a tap from leaving a colored background
        // behind.
        tvAgreement.setText(spannableString)
        tvAgreement.highlightColor = ContextCompat.getColor(mContext, R.color.transparent)
        // Without LinkMovementMethod, a TextView does not send taps to the click spans.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Turns the VM's action strings into UI changes: waiting dialogs, toasts, the countdown,
     * leaving the screen, and the captcha fallback.
     */
    override fun initData() {
        mCurrentVM.action.observe(lifecycleOwner, DataObserver {
            when (it.action) {
                "stopWaiting" -> hideDialog()
                "ver_code_send" -> {
                    // Sent by the VM only after sendVerCode succeeds, so the countdown starts only
                    // after a real send.
                    startCountDownButton()
                    hideKeyboard(view)
                }
                "startWaiting" -> showDialog(
                    it.msg as? String
                        ?: "", false
                )
                // The message is cast to String without a fallback, so this action needs a String
                // msg.
                RegisterAction.REGISTER_FAIL -> {
                    ToastUtils.showShort(it.msg as String)
                    hideDialog()
                }
                RegisterAction.REGISTER_SUCCESS -> {
                    hideDialog()
                    ToastUtils.showShort(
                        mContext.resources.getString(R.string.注册成功)
                    )
                    // Closes the screen once registration succeeds.
                    finish()

                }
                "ver_code_send_fail" -> {
                    ToastUtils.showShort(
                        it.msg as String
                    )
                }
                "showToast" -> {
                    ToastUtils.showShort(
                        it.msg as String
                    )
                }
                "action_before_check_fail" -> {
                    application?.let { app ->
                        // 校验未通过时关闭海外版本，改用阿里验证码
                        AppConfig.switchOverSeaVersion(app, false)
                        // The captcha still opens, so a user can get a code even when the
                        // pre-check fails.
                        showVerCodeDialog()
                    }
                }
                "action_before_check_success" -> showVerCodeDialog()
            }
        })

        // Only toasts; LoginVm's other actions are ignored on this screen.
        loginVm?.action?.observe(lifecycleOwner, DataObserver {
            when (it.action) {
                "showToast" -> ToastUtils.showShort(it.msg as String)
            }
        })
    }

    /**
     * Shows exactly one of the two containers. Any type other than TYPE_PHONE is treated as
     * e-mail.
     */
    private fun registerMode(type: Int) {
        mRegisterMode = type
        if (type == TYPE_PHONE) {
            clRegisterEmail.visibility = View.GONE
            clRegisterPhone.visibility = View.VISIBLE
        } else {
            clRegisterEmail.visibility = View.VISIBLE
            clRegisterPhone.visibility = View.GONE
        }
    }

    /**
     * If both permissions are already granted, the request is made directly; otherwise an
     * explanation dialog appears first.
     */
    private fun toScan() {
        if (XXPermissions.isGranted(mContext, Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA)) {
            applyPermission()
        } else
            showCameraPermissionTipDialog()
    }

    /**
     * Only the confirm button starts the request; cancel just closes the dialog.
     */
    private fun showCameraPermissionTipDialog() {
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.存储权限使用说明))
            .setMessage(getString(R.string.用于选择头像选择文件等场景))
            // 确定按钮文本
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {

                override fun onConfirm(dialog: BaseDialog?) {
                    applyPermission()
                }

            })
            .show()
    }

    private fun applyPermission() {
        XXPermissions.with(mContext)
            .permission(
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA
            )
            .request(object : PermissionCallback() {
                override fun onGranted(
                    permissions: MutableList<String>,
                    all: Boolean
                ) {
                    // The scanner opens only when every requested permission was granted; a
                    // partial grant does nothing.
                    if (all) {
                        val intent = Intent(activity, ScannerActivity::class.java)
                        intent.putExtra("textOnly", true)
                        // The "textOnly" extra goes to ScannerActivity, and the result comes back
                        // through the callback instead of onActivityResult.
                        startActivityForResult(
                            intent,
                            object : BaseActivity.OnActivityCallback {
                                override fun onActivityResult(resultCode: Int, data: Intent?) {
                                    // 扫描结果填入 SN
                                    if (resultCode == CommonConfig.RESULT_CODE_FOR_SCAN) {
                                        // setPnNumber updates the field, which triggers the
                                        // watcher, so the listener and the button state update
                                        // too.
                                        data?.getStringExtra("result")?.let { setPnNumber(it) }
                                    }
                                }
                            }
                        )
                    }
                }

            })
    }

    /**
     * Called only from the "ver_code_send" action, so the toast and countdown follow a confirmed
     * send.
     */
    private fun startCountDownButton() {
        ToastUtils.showShort(
            mContext.resources.getString(R.string.验证码发送成功)
        )
        rtvLoadCode.start()
    }

    /**
     * Can be called before the view exists; the watcher reads the listener only when text changes.
     */
    fun setRegisterInfoListener(registerListener: RegisterInfoListener) {
        this.registerListener = registerListener
    }

    /**
     * Stores the value as well as writing it to the field, so a call made before initView still
     * fills the field later.
     */
    fun setPnNumber(pnNumber: String) {
        pnNumberResult = pnNumber
        etPnNumber?.setText(pnNumber)
    }

    /**
     * The captcha dialog's loading callbacks reuse this fragment's waiting dialog. On success, the
     * returned verification parameter goes to sendVerCode along with the fields of both modes, the
     * scene id and mRandom.
     */
    fun showVerCodeDialog() {
        AliyunCaptchaDialog.Builder(mContext)
            .setOnShowLoading { showDialog() }
            .setOnHideLoading { hideDialog() }
            .setListener(object : AliyunCaptchaDialog.OnListener {
                override fun onSuccess(captchaVerifyParam: String) {
                    // An empty parameter stops here with a toast, and no code request is sent.
                    if (TextUtils.isEmpty(captchaVerifyParam)) {
                        toast(R.string.验证码不能为空)
                        return
                    }
                    Log.i("TAG-TAG", captchaVerifyParam)
                    // 发送验证码
                    mCurrentVM.sendVerCode(
                        lifecycleOwner, mContext, etArea.text.toString(),
                        etPnNumber?.text.toString(),
                        etPhone.text.toString(),
                        etEmail.text.toString(),
                        mRegisterMode, 1,
                        AppConfig.CAPTCHA_SCENE_ID,
                        captchaVerifyParam, mRandom
                    )
                }
            })
            .show()
    }
}
