/*
 * Lets the user enter and confirm a new password after forgot-password verification. initData
 * reads the phone, email, recovery mode and sign from the launching intent and subscribes to the
 * view model's action stream. initView attaches the text watchers, the show/hide eye toggles and
 * the focus underlines. After each edit, detectInput enables the submit button only when both
 * fields reach the minimum length. A debounced tap sends both texts and the intent values to
 * updatePassword. Its result comes back as actions that either show a toast, or on success show a
 * toast and close the screen.
 */
package com.zallavia.main.ui.forgetpwd

import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.widget.view.ClearEditText
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.util.ClickUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @desc：设置新密码界面
 */
class SetNewPasswordActivity : AppVmActivity<ForgetPasswordVm>() {

    /**
     * Views are looked up lazily on first access, so they must not be touched before the layout
     * from getLayoutId has been inflated.
     */
    val etPasswordNew: ClearEditText by lazy { findViewById(R.id.et_password_new) }
    val etPasswordConfirm: ClearEditText by lazy { findViewById(R.id.et_password_confirm) }
    val btnSetNewPwd: AppCompatTextView by lazy { findViewById(R.id.btn_set_new_pwd) }
    
    val ivEyeNew: ImageView by lazy { findViewById(R.id.iv_eye_show_new) }
    val lineNew: View by lazy { findViewById(R.id.view_login_underline_new) }
    
    val ivEyeConfirm: ImageView by lazy { findViewById(R.id.iv_eye_show_confirm) }
    val lineConfirm: View by lazy { findViewById(R.id.view_login_underline_confirm) }
    
    
    //手机号
    var mPhoneNumber = ""
    
    //邮箱
    var mEmail = ""
    
    //当前是邮箱找回模式还是手机号找回模式
    var mForgetType = 0
    
    //验证码
    var mRandomNumber = ""
    
    /**
     * Filled from the valuidSign extra in initData and passed unchanged to updatePassword.
     */
    var mValuidSign = ""
    
    
    override fun getLayoutId(): Int {
        return R.layout.activity_set_new_password
    }
    
    /**
     * The title bar's left button and the system back key both open the same confirmation dialog
     * instead of leaving at once.
     */
    override fun onLeftClick(view: View) {
        setCancelDialog()
    }
    
    private fun setCancelDialog() {
        MessageDialog.Builder(this)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.忘记密码_确认取消修改密码))
            .setCancel(getString(R.string.弹窗_取消))
            .setConfirm(getString(R.string.弹窗_确定))
            .setListener(object : MessageDialog.OnListener {
                // Only confirming closes the screen; cancelling leaves the dialog's default
                // handling and keeps the user here.
                override fun onConfirm(dialog: BaseDialog?) {
                    finish()
                }
                
            })
            .show()
    }
    
    override fun onBackPressed() {
        setCancelDialog()
    }
    
    override fun initView() {
        initListener()
        etPasswordNew.addTextChangedListener(newInputWatcher)
        etPasswordConfirm.addTextChangedListener(confirmInputWatcher)
        
        // The icon's tag stores whether the password is currently shown, and a missing tag counts
        // as hidden. On the first tap the tag is null, so isChecked is false; the field switches
        // to visible text, the icon becomes the show icon, and the tag becomes true.
        ivEyeNew.setOnClickListener {
            (it.tag as? Boolean ?: false).also { isChecked ->
                val targetChecked = !isChecked
                if (!isChecked) {//可见
                    etPasswordNew.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    ivEyeNew.setImageResource(R.drawable.icon_eye_show)
                } else {//不可见
                    etPasswordNew.inputType =
                        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    ivEyeNew.setImageResource(R.drawable.icon_eye_hide)
                }
                // The cursor is moved to the end of the text after the input type changes.
                it.tag = targetChecked.also {
                    etPasswordNew.setSelection(etPasswordNew.text?.length ?: 0)
                }
            }
        }
        etPasswordNew.setOnFocusChangeListener { _, hasFocus ->
            lineNew.isSelected = hasFocus
        }
        
        // Works the same way as the new-password toggle, but keeps its own tag, so each field's
        // visibility is independent.
        ivEyeConfirm.setOnClickListener {
            (it.tag as? Boolean ?: false).also { isChecked ->
                val targetChecked = !isChecked
                if (!isChecked) {//可见
                    etPasswordConfirm.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    ivEyeConfirm.setImageResource(R.drawable.icon_eye_show)
                } else {//不可见
                    etPasswordConfirm.inputType =
                        InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    ivEyeConfirm.setImageResource(R.drawable.icon_eye_hide)
                }
                it.tag = targetChecked.also {
                    etPasswordConfirm.setSelection(etPasswordConfirm.text?.length ?: 0)
                }
            }
        }
        etPasswordConfirm.setOnFocusChangeListener { _, hasFocus ->
            lineConfirm.isSelected = hasFocus
        }
    }
    
    /**
     * Created as property initializers, so the watchers already exist when initView registers
     * them. onTextChanged hides the eye icon while the field is empty. afterTextChanged re-checks
     * the button.
     */
    var newInputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            ivEyeNew.visibility = if (TextUtils.isEmpty(etPasswordNew.text)) View.GONE else View.VISIBLE
        }
        override fun afterTextChanged(s: Editable?) {
            detectInput()
        }
    }
    
    var confirmInputWatcher: TextWatcher = object : TextWatcher{
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            ivEyeConfirm.visibility = if (TextUtils.isEmpty(etPasswordConfirm.text)) View.GONE else View.VISIBLE
        }
        override fun afterTextChanged(s: Editable?) {
            detectInput()
        }
    }
    
    @Suppress("IfThenToElvis")
    private fun detectInput() {
        // Checks length only; whether the two entries match is left to updatePassword, which
        // receives both. Example: a new password at the minimum length and a confirmation one
        // character short leaves the button disabled.
        btnSetNewPwd.isEnabled = if(etPasswordNew.text!!.length >= CommonConfig.PASSWORD_LENGTH_MIN){
            (etPasswordConfirm.text!!.length >= CommonConfig.PASSWORD_LENGTH_MIN)
        }else{
            false
        }
    }
    
    private fun initListener() {

        // Debouncing keeps rapid taps from sending several update requests.
        ClickUtil.applySingleDebouncing(btnSetNewPwd){
            KeyboardUtils.hideSoftInput(window)
            mCurrentVM.updatePassword(
                lifecycleOwner, mContext, mForgetType,
                etPasswordNew.text.toString(), etPasswordConfirm.text.toString(),
                mValuidSign, mEmail, mPhoneNumber
            )
        }
    }
    
    override fun initData() {
        mPhoneNumber = intent.getStringExtra("phone").toString()
        mEmail = intent.getStringExtra("email").toString()
        // Falls back to 0 when the intent carries no type extra.
        mForgetType = intent.getIntExtra("type",0)
        mRandomNumber = intent.getStringExtra("randomNumber").toString()
        mValuidSign = intent.getStringExtra("valuidSign").toString()
        // Bound to this activity's lifecycle, so actions are delivered only while it is active.
        mCurrentVM.action.observe(this, DataObserver { data ->
            when(data.action) {
                "showToast" -> {
                    ToastUtils.showShort(data.msg as String)
                }
                ForgetPasswordAction.UPDATE_SUCCESS -> {
                    // Launched on the main dispatcher, so the toast and finish run on the UI
                    // thread.
                    CoroutineScope(Dispatchers.Main).launch {
                        ToastUtils.showShort(mContext.getString(R.string.公共_密码修改成功))
                        finish()
                    }
                }
                ForgetPasswordAction.UPDATE_FAIL -> {
                    ToastUtils.showShort(data.msg as String)
                }
            }
        })
    }
}
