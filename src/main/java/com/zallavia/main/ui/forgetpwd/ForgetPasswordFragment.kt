/*
 * Runs a password-recovery screen that works by phone (country code plus number) or by email,
 * chosen once from the "type" argument. Tapping the get-code control checks the inputs, may run an
 * overseas pre-check, then shows a captcha dialog whose result calls RegisterVm.sendVerCode.
 * Replies arrive as actions observed in initData: a sent code starts the countdown and unlocks the
 * next button, and a successful validation opens SetNewPasswordActivity.
 */
package com.zallavia.main.ui.forgetpwd

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.other.AppConfig
import com.hjq.demo.ui.dialog.AliyunCaptchaDialog
import com.hjq.widget.view.CountdownView
import com.zallavia.main.ui.register.RegisterAction
import com.zallavia.main.ui.register.RegisterVm
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.ClickUtil
import java.security.SecureRandom

class ForgetPasswordFragment :AppVmFragment<ForgetPasswordVm>() {

    companion object{

        const val TYPE_PHONE  = 0 //手机找回
        const val TYPE_EMAIL  = 1 //邮箱找回

        /**
         * initView reads "type" back with a default of 0, so a fragment built without arguments
         * opens in phone mode.
         */
        fun newInstance(type: Int): ForgetPasswordFragment {
            val fragment = ForgetPasswordFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Each view is looked up on first access through mView!!, so touching one before the layout
     * exists throws a NullPointerException.
     */
    val clForgetPhone: ConstraintLayout by lazy { mView!!.findViewById<ConstraintLayout>(R.id.cl_forget_phone) }    //手机忘记密码
    val clForgetEmail: ConstraintLayout by lazy { mView!!.findViewById<ConstraintLayout>(R.id.cl_forget_email) }    //邮箱忘记密码
    val etArea: AppCompatEditText by lazy { mView!!.findViewById<AppCompatEditText>(R.id.et_area) }    //国家码
    val etMobile: AppCompatEditText by lazy { mView!!.findViewById<AppCompatEditText>(R.id.et_mobile) }    //手机号
    val etEmail: AppCompatEditText by lazy { mView!!.findViewById<AppCompatEditText>(R.id.et_email) }    //邮箱
    val etVerCode: AppCompatEditText by lazy { mView!!.findViewById<AppCompatEditText>(R.id.et_forget_vercode) }    //验证码
    val rtvLoadCode: CountdownView by lazy { mView!!.findViewById<CountdownView>(R.id.rtv_forget_load_code) }    //获取验证码

    val btnNext: AppCompatTextView by lazy { mView!!.findViewById<AppCompatTextView>(R.id.btn_forget_next) }    //下一步

    /**
     * Assigned in initView; initData observes its actions, so reading it before initView runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mRegisterVm: RegisterVm    //用于获取验证码VM

    var mForgetMode = TYPE_PHONE
    /**
     * nextInt(900000) yields 0..899999, so adding 100000 gives 100000..999999, always six digits;
     * e.g. 0 becomes "100000". The same value goes to sending, validating and the next screen.
     */
    var mRandom = (SecureRandom().nextInt(900000) + 100000).toString()  //生成六位随机数
    /**
     * Set only when RegisterVm reports "ver_code_send"; until then detectInput keeps the next
     * button disabled.
     */
    var hasSendVerCode = false //用于给验证码输完之后 生成下一步按钮是否可点击的条件，如果没掉过接口也不予生成按钮

    override fun getLayoutId(): Int {
        return R.layout.fragment_forget_password
    }

    override fun initView() {
        mRegisterVm = getVM(RegisterVm::class.java)
        // forgetPasswordMode treats every value other than 0 as email mode, not just TYPE_EMAIL.
        forgetPasswordMode(arguments?.getInt("type")?:0)
        initListener()

        // One shared watcher, so any edit re-evaluates the next button, even in fields hidden by
        // the current mode.
        etArea.addTextChangedListener(inputWatcher)
        etMobile.addTextChangedListener(inputWatcher)
        etEmail.addTextChangedListener(inputWatcher)
        etVerCode.addTextChangedListener(inputWatcher)

    }

    private fun initListener(){
        // Checks only the active mode's fields and stops at the first failure with a toast.
        ClickUtil.applySingleDebouncing(rtvLoadCode) {
            if (mForgetMode == TYPE_PHONE) {
                if (etArea.getText().toString().isEmpty()) {
                    ToastUtils.showShort(R.string.立即注册_国家码不能为空)
                    return@applySingleDebouncing
                }
                if (etMobile.getText().toString().isEmpty()) {
                    ToastUtils.showShort(R.string.账号_手机号不能为空)
                    return@applySingleDebouncing
                }
            } else {
                if (etEmail.getText().toString().isEmpty()) {
                    ToastUtils.showShort(R.string.邮箱不能为空)
                    return@applySingleDebouncing
                }
                if (!AppUtils.isEmailValid(etEmail.getText().toString())){
                    ToastUtils.showShort(R.string.邮箱格式错误)
                    return@applySingleDebouncing
                }
            }
            // Here the captcha is shown later, from the before-check action handled in initData;
            // when application is null nothing happens.
            if (AppConfig.isOverSeaApp()) { //国际版：先切换海外版本并预校验，再弹出验证码
                if (null != application) {
                    AppConfig.switchOverSeaVersion(application!!, true)
                    mRegisterVm.verifyBeforeSendCode(lifecycleOwner, mContext, etEmail.text.toString(),
                        etMobile.text.toString(), 2, mForgetMode,etArea.text.toString())
                }
            }else{
                showVerCodeDialog()
            }
        }

        // Sends every field plus mRandom; ForgetPasswordVm answers with VALIDATION_SUCCESS or
        // VALIDATION_FAIL.
        ClickUtil.applySingleDebouncing(btnNext) {
            mCurrentVM.validationCode(lifecycleOwner, mContext, mForgetMode, etVerCode.text.toString(), etArea.getText().toString(),etMobile.getText().toString(), etEmail.getText().toString(), 2, mRandom)
        }
    }

    var inputWatcher: TextWatcher = object :TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            detectInput()
        }
    }

    /**
     * Also called right after a code is sent, so the button can turn on without another keystroke.
     */
    private fun detectInput(){
        if (mForgetMode == TYPE_PHONE) {
            // Example: area "86", mobile "123456" and code "1234" enable it once a code was sent;
            // a five-digit mobile or a three-character code keeps it off.
            btnNext.isEnabled = (etArea.text!!.isNotEmpty() && etMobile.text!!.length >= 6 && etVerCode.text!!.length == 4 && hasSendVerCode == true)
        }else{
            // Email format is checked only when requesting the code, not here.
            btnNext.isEnabled = !( etEmail.text!!.isEmpty() || etVerCode.text!!.isEmpty() || etVerCode.text!!.isEmpty() || etVerCode.text!!.length !=4 || hasSendVerCode == false)
        }
    }

    override fun initData() {
        mRegisterVm.action.observe(this, DataObserver<RegisterAction> {
            when(it.action){
                "ver_code_send" -> {
                    startCountDownButton()
                    hideKeyboard(view)
                    hasSendVerCode = true
                    detectInput()
                }
                "ver_code_send_fail" -> { ToastUtils.showShort(it.msg as String) }
                "action_before_check_success" -> { showVerCodeDialog()}
                "action_before_check_fail" -> {
                    // A failed pre-check switches the overseas version off and still shows the
                    // captcha, so a code can be requested either way.
                    if (null != application) {
                        AppConfig.switchOverSeaVersion(application!!, false)
                        showVerCodeDialog()
                    }
                }
            }
        })

        mCurrentVM.action.observe(this, DataObserver<ForgetPasswordAction> {
            when(it.action){
                ForgetPasswordAction.VALIDATION_SUCCESS -> {
                    // Carries the entered contacts, the mode, the same mRandom and the success
                    // message under "valuidSign".
                    val intent = Intent(mContext, SetNewPasswordActivity::class.java).apply {
                        putExtra("email", etEmail.getText().toString())
                        putExtra("phone", etMobile.getText().toString())
                        putExtra("type", mForgetMode)
                        putExtra("randomNumber", mRandom)
                        putExtra("valuidSign", it.msg as String)
                    }
                    startActivity(intent)
                }
                ForgetPasswordAction.VALIDATION_FAIL -> {
                    ToastUtils.showShort(it.msg as String)
                }
            }
        })

    }

    /**
     * 切换找回密码模式
     */
    private fun forgetPasswordMode(type: Int){
        mForgetMode = type
        if (mForgetMode == TYPE_PHONE) {
            clForgetPhone.visibility = View.VISIBLE
            clForgetEmail.visibility = View.GONE
        }else{
            clForgetPhone.visibility = View.GONE
            clForgetEmail.visibility = View.VISIBLE
        }
    }

    private fun startCountDownButton() {
        ToastUtils.showShort(mContext.resources.getString(R.string.验证码发送成功))
        rtvLoadCode.start()
    }

    private fun showVerCodeDialog(){
        AliyunCaptchaDialog.Builder(mContext)
        .setOnShowLoading() {  showDialog()}
        .setOnHideLoading() { hideDialog() }
        .setListener(object : AliyunCaptchaDialog.OnListener {
            override fun onSuccess(captchaVerifyParam: String) {
                // An empty captcha result stops here with a toast, so sendVerCode is not called
                // with it.
                if (TextUtils.isEmpty(captchaVerifyParam)) {
                    toast(R.string.验证码不能为空)
                    return
                }

                // The result arrives in initData as "ver_code_send" or "ver_code_send_fail".
                mRegisterVm.sendVerCode(lifecycleOwner, mContext, etArea.text.toString(),"",
                    etMobile.text.toString(),  etEmail.text.toString(), mForgetMode,
                    2, AppConfig.CAPTCHA_SCENE_ID, captchaVerifyParam, mRandom)
            }
        }).show()
    }
}
