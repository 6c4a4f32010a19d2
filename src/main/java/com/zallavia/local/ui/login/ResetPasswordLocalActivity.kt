/*
 * Runs a password screen in three modes picked by the intent extras "is0000" and "isReset": set a
 * first password, change it using the old one, or reset it without the old one. initView reads the
 * extras, shows or hides the old-password row, the note and the reset link, and wires eye toggles,
 * focus underlines and a letters-and-digits filter on the three fields. The submit handler in
 * initListener checks the input in a fixed order, then calls mCurrentVM.setPassword with an old
 * password chosen from the shared flags is0000, isReset and isResetClick. initObserver, started
 * from initData, turns the view model's action events into toasts, a waiting dialog, and finish on
 * success.
 */
package com.zallavia.local.ui.login

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.view.ClearEditText
import com.zallavia.local.ui.login.action.LocalLoginAction
import com.zallavia.local.ui.login.bean.BaseLoginResponseBean
import com.zallavia.local.ui.login.module.LocalLoginVm
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.PasswordUtils

class ResetPasswordLocalActivity : AppVmActivity<LocalLoginVm>() {

    /**
     * Set from the "is0000" extra; when true the old-password row stays hidden and submit sends
     * the fixed old value "00000000".
     */
    var is0000 = false
    /**
     * Set from the "isReset" extra; it only shows the reset link when is0000 is false, and it
     * sends an empty old password only once isResetClick is also true.
     */
    private var isReset = false
    /**
     * Goes true when the reset link is tapped and nothing sets it back, so every later submit on
     * this screen uses the reset path.
     */
    private var isResetClick = false // 是否点击过重置


    val tbTitle by lazy {
        findViewById<TitleBar>(R.id.tb_modify_password)
    }
    val etPasswordOld by lazy {
        findViewById<ClearEditText>(R.id.et_password_reset_old)
    }
    val etPasswordNew by lazy {
        findViewById<ClearEditText>(R.id.et_password_reset_new_password)
    }
    val etPasswordConfirm by lazy {
        findViewById<ClearEditText>(R.id.et_password_reset_confirm_password)
    }
    val btnResetPassword by lazy {
        findViewById<AppCompatTextView>(R.id.btn_reset_password)
    }
    val clNote by lazy {
        findViewById<ConstraintLayout>(R.id.cl_new_password_note)
    }
    val tvResetPassword by lazy {
        findViewById<AppCompatTextView>(R.id.tv_reset_password)
    }

    val ivEyeOld by lazy {
        findViewById<ImageView>(R.id.iv_eye_show_old)
    }

    val lineOld by lazy {
        findViewById<View>(R.id.view_login_underline_old)
    }

    val ivEyeNew by lazy {
        findViewById<ImageView>(R.id.iv_eye_show_new)
    }

    val lineNew by lazy {
        findViewById<View>(R.id.view_login_underline_new)
    }

    val ivEyeConfirm by lazy {
        findViewById<ImageView>(R.id.iv_eye_show_again)
    }

    val lineConfirm by lazy {
        findViewById<View>(R.id.view_login_underline_again)
    }

    /**
     * The old-password row; submit checks its visibility, not the mode flags, to decide whether
     * the old field must be filled.
     */
    val ll_input_old by lazy {
        findViewById<ConstraintLayout>(R.id.ll_input_old)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reset_password
    }

    override fun initView() {
        // Both extras default to false, so a launch without them opens change mode with the old
        // password required.
        is0000 = intent.getBooleanExtra("is0000", false)
        isReset = intent.getBooleanExtra("isReset", false)
        // First-password mode hides the old row and the reset link, since there is no old password
        // to enter or reset.
        if(is0000){
            ll_input_old.visibility = View.GONE
            etPasswordOld.visibility = View.GONE
            clNote.visibility = View.VISIBLE
            tbTitle.setTitle(getString(R.string.设置业主密码))
            tvResetPassword.visibility = View.GONE
        }else{
            clNote.visibility = View.GONE
            tbTitle.setTitle(getString(R.string.修改业主密码))
            if(isReset){
                tvResetPassword.visibility = View.VISIBLE
            }else{
                tvResetPassword.visibility = View.GONE
            }
        }
        initListener()
        // The watchers go on after the listeners; each one shows its eye icon only while its field
        // has text.
        etPasswordOld.addTextChangedListener(oldInputWatcher)
        etPasswordNew.addTextChangedListener(newInputWatcher)
        etPasswordConfirm.addTextChangedListener(confirmInputWatcher)
        ivEyeOld.setOnClickListener {
            // The shown or hidden state lives in the icon's tag; a null or non-Boolean tag counts
            // as hidden, so the first tap goes false to true, makes the text visible, shows the
            // open-eye icon and stores true.
            var isShowPassword = it.tag as? Boolean ?: false
            // 更改状态
            isShowPassword = !isShowPassword
            // 设置密码可见或隐藏
            if (isShowPassword) {
                // 密码可见
                etPasswordOld.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                ivEyeOld.setImageResource(R.drawable.icon_eye_show) // 更新图标为“显示”状态
            } else {
                // 密码隐藏
                etPasswordOld.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                ivEyeOld.setImageResource(R.drawable.icon_eye_hide) // 更新图标为“隐藏”状态
            }
            it.tag = isShowPassword
            // 保持光标位置
            etPasswordOld.setSelection(etPasswordOld.text?.length ?: 0)
        }

        // The underline's selected state follows focus, so only the focused field's line changes
        // look.
        etPasswordOld.setOnFocusChangeListener { v, hasFocus ->
            lineOld.isSelected = hasFocus
        }

        // Same toggle as the old-password eye, for the new-password field, with its own tag state.
        ivEyeNew.setOnClickListener {
            var isShowPassword = it.tag as? Boolean ?: false
            // 更改状态
            isShowPassword = !isShowPassword
            // 设置密码可见或隐藏
            if (isShowPassword) {
                // 密码可见
                etPasswordNew.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                ivEyeNew.setImageResource(R.drawable.icon_eye_show) // 更新图标为“显示”状态
            } else {
                // 密码隐藏
                etPasswordNew.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                ivEyeNew.setImageResource(R.drawable.icon_eye_hide) // 更新图标为“隐藏”状态
            }
            it.tag = isShowPassword
            // 保持光标位置
            etPasswordNew.setSelection(etPasswordNew.text?.length ?: 0)
        }

        etPasswordNew.setOnFocusChangeListener { v, hasFocus ->
            lineNew.isSelected = hasFocus
        }

        // Same toggle again, for the confirm field.
        ivEyeConfirm.setOnClickListener {
            var isShowPassword = it.tag as? Boolean ?: false
            // 更改状态
            isShowPassword = !isShowPassword
            // 设置密码可见或隐藏
            if (isShowPassword) {
                // 密码可见
                etPasswordConfirm.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                ivEyeConfirm.setImageResource(R.drawable.icon_eye_show) // 更新图标为“显示”状态
            } else {
                // 密码隐藏
                etPasswordConfirm.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                ivEyeConfirm.setImageResource(R.drawable.icon_eye_hide) // 更新图标为“隐藏”状态
            }
            it.tag = isShowPassword
            // 保持光标位置
            etPasswordConfirm.setSelection(etPasswordConfirm.text?.length ?: 0)
        }

        etPasswordConfirm.setOnFocusChangeListener { v, hasFocus ->
            lineConfirm.isSelected = hasFocus
        }

        // Switching to reset hides the old row, which makes submit skip the old-password check,
        // and sets isResetClick so submit sends an empty old password; removing the watcher stops
        // old-field edits from changing its eye icon.
        ClickUtil.applySingleDebouncing(tvResetPassword) {
            etPasswordOld.removeTextChangedListener(oldInputWatcher)
            tbTitle.setTitle(getString(R.string.重置业主密码))
            ll_input_old.visibility = View.GONE
            tvResetPassword.visibility = View.GONE
            isResetClick = true
        }

        // 输入过滤：只保留字母和数字
        val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            val regex = Regex("[a-zA-Z0-9]")
            // Keeps only ASCII letters and digits from the incoming text; for example, pasting
            // "ab_1!" inserts "ab1".
            val filteredSource = buildString {
                for (i in source) {
                    if (regex.matches(i.toString())) {
                        append(i)
                    }
                }
            }
            // 如果目标文本长度达到上限20，返回空字符串，否则返回过滤后的结果
            if (dest.length < 20) filteredSource else ""
        }
        // One filter instance is shared by all three fields, and assigning filters replaces any
        // the fields had before.
        etPasswordOld.filters = arrayOf(inputFilter)
        etPasswordNew.filters = arrayOf(inputFilter)
        etPasswordConfirm.filters = arrayOf(inputFilter)
    }

    var digits = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

    private fun initListener() {
        // Checks run in order and stop at the first failure with a toast: old password (only if
        // its row is visible), new password, confirm password, match, then PasswordUtils rules.
        ClickUtil.applySingleDebouncing(btnResetPassword) {
            //隐藏键盘
            KeyboardUtils.hideSoftInput(window)

            if (ll_input_old.visibility == View.VISIBLE && TextUtils.isEmpty(etPasswordOld.text)) {
                toast(R.string.个人信息_修改密码_请输入旧密码)
                return@applySingleDebouncing
            }

            if (TextUtils.isEmpty(etPasswordNew.text)) {
                toast(R.string.个人信息_修改密码_请输入新密码)
                return@applySingleDebouncing
            }

            if (TextUtils.isEmpty(etPasswordConfirm.text)) {
                toast(R.string.个人信息_修改密码_请确认新密码)
                return@applySingleDebouncing
            }

            val password = etPasswordNew.text.toString()
            val passwordConfirm = etPasswordConfirm.text.toString()
            if (password != passwordConfirm) {
                ToastUtils.showShort(getString(R.string.确认密码与新密码不一致))
                return@applySingleDebouncing
            }

            // A non-null result is the message to show; null means the password is accepted.
            val isPassowrd = PasswordUtils.isPassowrd(passwordConfirm)
            if (isPassowrd != null) {
                ToastUtils.showShort(isPassowrd)
                return@applySingleDebouncing
            }

            // The old password sent depends on the mode: is0000 sends "00000000", a tapped reset
            // link with isReset sends "", and otherwise the typed old password goes with an extra
            // false argument.
            if(is0000){//设置0000密码
                mCurrentVM.setPassword(this, context, "00000000", etPasswordNew.text.toString())
            }else{
                if(isReset && isResetClick){
                    mCurrentVM.setPassword(this, context, "", etPasswordNew.text.toString())
                }else{
                    // Only the change path forbids reuse; for example, old "abc123" and new
                    // "abc123" stop here with a toast and no request.
                    if(etPasswordOld.text.toString() == etPasswordNew.text.toString()){
                        ToastUtils.showShort(getString(R.string.新密码不能与旧密码相同))
                        return@applySingleDebouncing
                    }
                    mCurrentVM.setPassword(this, context, etPasswordOld.text.toString(),
                        etPasswordNew.text.toString(), false)
                }
            }
        }

        // Only the left (back) button acts, closing the screen without saving.
        tbTitle.setOnTitleBarListener(object : OnTitleBarListener{
            override fun onLeftClick(v: View?) {
                finish()
            }

            override fun onTitleClick(v: View?) {

            }

            override fun onRightClick(v: View?) {

            }

        })
    }

    /**
     * The only data setup is subscribing to the view model, so responses to setPassword reach this
     * screen.
     */
    override fun initData() {
        initObserver()
    }


    /**
     * Text changes update the old field's eye icon, then afterTextChanged calls detectInput.
     */
    var oldInputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            ivEyeOld.visibility = if (TextUtils.isEmpty(etPasswordOld.text)) View.GONE else View.VISIBLE
        }

        override fun afterTextChanged(s: Editable?) {
            detectInput()
        }
    }

    /**
     * Same pattern for the new-password field.
     */
    var newInputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            ivEyeNew.visibility = if (TextUtils.isEmpty(etPasswordNew.text)) View.GONE else View.VISIBLE
        }

        override fun afterTextChanged(s: Editable?) {
            detectInput()
        }
    }

    /**
     * Same pattern for the confirm field.
     */
    var confirmInputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            ivEyeConfirm.visibility = if (TextUtils.isEmpty(etPasswordConfirm.text)) View.GONE else View.VISIBLE
        }
        override fun afterTextChanged(s: Editable?) {
            detectInput()
        }
    }

    private fun detectInput(){
    }

    private fun initObserver() {
        // Events are picked by their action string; any other action is ignored.
        mCurrentVM.mAction.observe(this, DataObserver<LocalLoginAction> { event ->
            when (event.action) {
                "showToast" -> {
                    // msg is cast with as?, so a non-String msg passes null to the toast.
                    ToastUtils.showShort(event.msg as? String)
                }

                "setPassword" -> {
                    // A msg that is null or not a BaseLoginResponseBean gets the generic failure
                    // toast.
                    val data = event.msg as? BaseLoginResponseBean
                    if (data != null) {
                        // Only err_code 0 closes the screen; codes 7, 2 and 3 get their own
                        // messages, and any other code gets the generic failure toast.
                        when (data.err_code) {
                            0 -> {
                                ToastUtils.showShort(getString(R.string.忘记密码_密码修改成功))
                                finish()
                            }
                            7 -> ToastUtils.showShort(getString(R.string.密码和手机识别码都校验失败))
                            2 -> ToastUtils.showShort(getString(R.string.用户不存在))
                            3 -> ToastUtils.showShort(getString(R.string.密码错误))
                            else -> ToastUtils.showShort(getString(R.string.设置失败))
                        }
                    } else {
                        ToastUtils.showShort(getString(R.string.设置失败))
                    }
                }

                "stopWaiting" -> {
                    // Hides the waiting dialog that was shown for "startWaiting".
                    hideDialog()
                }

                "startWaiting" -> {
                    showDialog()
                }
            }
        })
    }
}
