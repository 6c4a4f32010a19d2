/*
 * Lets the user change the login password through three masked fields. When the "is0000" intent
 * extra is true, the old-password field is hidden and a fixed literal is submitted in its place.
 * Each field's text watcher shows that field's eye toggle only while it has text, then re-runs
 * detectInput to enable or disable the submit button. The debounced button passes the field texts
 * to the view model's updatePassword, and initObserver handles the actions it returns. On a
 * success action the user is logged out, and after 1500 ms the screen opens LoginActivity and
 * closes every other activity.
 */
package com.zallavia.main.ui.home.mine

import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.view.ClearEditText
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.util.ClickUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 功能:修改登录密码
 **/
class ResetPasswordActivity : AppVmActivity<SetUserInfoVm>() {
    /**
     * Each view is looked up by id on first access, and lazy caches it after that.
     */
    val tbTitle: MyTitleBar by lazy { findViewById(R.id.tb_modify_password) }
    val etPasswordOld: ClearEditText by lazy { findViewById(R.id.et_password_reset_old) }
    val etPasswordNew: ClearEditText by lazy { findViewById(R.id.et_password_reset_new_password) }
    val etPasswordConfirm: ClearEditText by lazy { findViewById(R.id.et_password_reset_confirm_password) }
    val btnResetPassword: AppCompatTextView by lazy { findViewById(R.id.btn_reset_password) }
    val clNote: ConstraintLayout by lazy { findViewById(R.id.cl_new_password_note) }
    val ivEyeOld: ImageView by lazy { findViewById(R.id.iv_eye_show_old) }
    val lineOld: View by lazy { findViewById(R.id.view_login_underline_old) }
    val ivEyeNew: ImageView by lazy { findViewById(R.id.iv_eye_show_new) }
    val lineNew: View by lazy { findViewById(R.id.view_login_underline_new) }
    val ivEyeConfirm: ImageView by lazy { findViewById(R.id.iv_eye_show_again) }
    val lineConfirm: View by lazy { findViewById(R.id.view_login_underline_again) }
    val ll_input_old: ConstraintLayout by lazy { findViewById(R.id.ll_input_old) }
    /**
     * Mode flag that initView reads from the intent. It controls which fields are shown and
     * required, what is sent as the old password, and whether the back button logs out.
     */
    var is0000: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_reset_password
    }

    override fun initView() {
        // A missing extra gives false, the normal three-field mode.
        is0000 = intent.getBooleanExtra("is0000", false)
        if (is0000) {
            // Both the container and the field are hidden, so only the new and confirm inputs
            // remain.
            ll_input_old.visibility = View.GONE
            etPasswordOld.visibility = View.GONE
            clNote.visibility = View.VISIBLE
            //修改title
            tbTitle.title = getString(R.string.个人信息_设置新密码)
        } else {
            clNote.visibility = View.GONE
        }

        initListener()

        // detectInput reads is0000, so the watchers are attached only after the flag has been read
        // above.
        etPasswordOld.addTextChangedListener(oldInputWatcher)
        etPasswordNew.addTextChangedListener(newInputWatcher)
        etPasswordConfirm.addTextChangedListener(confirmInputWatcher)

        // The view tag holds the current shown state. A null or non-Boolean tag counts as hidden,
        // so the first tap reveals the text and the second hides it again.
        ivEyeOld.setOnClickListener {
            it.getTag().let { tag ->
                val isShowPassword = (tag as? Boolean) ?: false
                val newState = !isShowPassword
                if (!isShowPassword) {
                    etPasswordOld.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    ivEyeOld.setImageResource(R.drawable.icon_eye_show)
                } else {
                    etPasswordOld.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    ivEyeOld.setImageResource(R.drawable.icon_eye_hide)
                }
                it.tag = newState
                // Puts the cursor back at the end after the input type changes, using 0 when the
                // text is null.
                etPasswordOld.setSelection(etPasswordOld.getText()?.length ?: 0)
            }
        }
        // The underline's selected state follows focus so it can be styled for the focused field.
        etPasswordOld.setOnFocusChangeListener { _, hasFocus ->
            lineOld.isSelected = hasFocus
        }

        // Same toggle as the old field, applied to the new-password field and its own tag.
        ivEyeNew.setOnClickListener {
            it.getTag().let { tag ->
                val isShowPassword = (tag as? Boolean) ?: false
                val newState = !isShowPassword
                if (!isShowPassword) {
                    etPasswordNew.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    ivEyeNew.setImageResource(R.drawable.icon_eye_show)
                } else {
                    etPasswordNew.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    ivEyeNew.setImageResource(R.drawable.icon_eye_hide)
                }
                it.tag = newState
                etPasswordNew.setSelection(etPasswordNew.getText()?.length ?: 0)
            }
        }
        etPasswordNew.setOnFocusChangeListener { _, hasFocus ->
            lineNew.isSelected = hasFocus
        }

        // Same toggle again, for the confirm field.
        ivEyeConfirm.setOnClickListener {
            it.getTag().let { tag ->
                val isShowPassword = (tag as? Boolean) ?: false
                val newState = !isShowPassword
                if (!isShowPassword) {
                    etPasswordConfirm.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    ivEyeConfirm.setImageResource(R.drawable.icon_eye_show)
                } else {
                    etPasswordConfirm.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    ivEyeConfirm.setImageResource(R.drawable.icon_eye_hide)
                }
                it.tag = newState
                etPasswordConfirm.setSelection(etPasswordConfirm.getText()?.length ?: 0)
            }
        }
        etPasswordConfirm.setOnFocusChangeListener { _, hasFocus ->
            lineConfirm.isSelected = hasFocus
        }
    }

    var oldInputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // onTextChanged reads the field's own text, not s. It hides the eye icon whenever the
            // field is empty.
            ivEyeOld.visibility =
                if (TextUtils.isEmpty(etPasswordOld.getText())) View.GONE else View.VISIBLE
        }

        override fun afterTextChanged(s: Editable?) {
            // Each edit re-checks whether the submit button may be enabled.
            detectInput()
        }
    }

    var newInputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            ivEyeNew.visibility =
                if (TextUtils.isEmpty(etPasswordNew.getText())) View.GONE else View.VISIBLE
        }

        override fun afterTextChanged(s: Editable?) {
            detectInput()
        }
    }

    var confirmInputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            ivEyeConfirm.visibility =
                if (TextUtils.isEmpty(etPasswordConfirm.getText())) View.GONE else View.VISIBLE
        }

        override fun afterTextChanged(s: Editable?) {
            detectInput()
        }
    }

    private fun initListener() {
        // Debounced, so a quick second tap does not send a second update request.
        ClickUtil.applySingleDebouncing(btnResetPassword) {
            KeyboardUtils.hideSoftInput(this.window)
            // In is0000 mode the literal "00000000" is sent as the old password, because the old
            // field is hidden.
            if (is0000) {
                mCurrentVM.updatePassword(
                    this,
                    getContext(),
                    "00000000",
                    this.etPasswordNew.text.toString(),
                    this.etPasswordConfirm.text.toString()
                )
            } else {
                // New and confirm texts are passed as typed, and no match check is done here.
                mCurrentVM.updatePassword(
                    this,
                    getContext(),
                    this.etPasswordOld.text.toString(),
                    this.etPasswordNew.text.toString(),
                    this.etPasswordConfirm.text.toString()
                )
            }
        }

        tbTitle.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: View?) {
                //退出登录
                if (is0000){
                    // Leaving this screen in is0000 mode also logs the user out.
                    LocalUserManager.exitLogin(this@ResetPasswordActivity)
                }
                finish()
            }

            override fun onTitleClick(titleBar: View?) {
            }

            override fun onRightClick(titleBar: View?) {
            }
        })
    }

    override fun initData() {
        // With all fields empty at start, this leaves the button disabled until input arrives.
        detectInput()
        initObserver()
    }

    private fun detectInput() {
        // The button is enabled only when every field required in the current mode is non-empty.
        // For example, in is0000 mode with new "abc" and confirm empty, it stays disabled.
        btnResetPassword.isEnabled = if (is0000) {
            !(TextUtils.isEmpty(etPasswordNew.getText())
                    || TextUtils.isEmpty(etPasswordConfirm.getText()))
        } else {
            !(TextUtils.isEmpty(etPasswordOld.getText())
                    || TextUtils.isEmpty(etPasswordNew.getText())
                    || TextUtils.isEmpty(etPasswordConfirm.getText()))
        }
    }

    private fun initObserver() {
        // The reaction depends on the action string, and actions not listed below are ignored.
        mCurrentVM.action.observe(this, DataObserver { action ->
            when (action.action) {
                "ACTION_SET_USER_PASSWORD_SUCCESS" -> {
                    //退出登录 置空数据
                    CoroutineScope(Dispatchers.Main).launch {
                        ToastUtils.showShort(mContext.getString(R.string.忘记密码_密码修改成功))

                        LocalUserManager.exitLogin(this@ResetPasswordActivity)

                        // Disables the button so it cannot be pressed again during the delay
                        // below.
                        btnResetPassword.isEnabled = false

                        // Waits 1500 ms between the toast and leaving the screen.
                        delay(1500)
                        finish()
                        // LoginActivity is started before finishAllActivitiesExceptNewest, so it
                        // is the newest activity and the only one left open.
                        startActivity(LoginActivity::class.java)
                        //关闭最新界面之外的所有界面
                        ActivityUtils.finishAllActivitiesExceptNewest()
                    }
                }

                "showToast" -> {
                    // Shows the message that came with the action.
                    toast(action.msg)
                }

                "ACTION_SET_USER_CANCEL_ACCOUNT_SUCCESS"->{
                    // Same logout and return-to-login sequence, but the button is not disabled
                    // first.
                    CoroutineScope(Dispatchers.Main).launch {
                        ToastUtils.showShort(mContext.getString(R.string.个人_提示_注销成功))
                        LocalUserManager.exitLogin(this@ResetPasswordActivity)
                        delay(1500)
                        finish()
                        startActivity(LoginActivity::class.java)
                        ActivityUtils.finishAllActivitiesExceptNewest()
                    }
                }
            }
        })
    }

}
