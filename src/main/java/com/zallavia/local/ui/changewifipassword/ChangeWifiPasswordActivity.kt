/*
 * Screen that lets the user type and confirm a new Wi-Fi password and sends it to the view model
 * for the currently connected network. Two text fields share one character filter, and each has an
 * eye toggle and an underline that follows focus; text watchers keep the submit button enabled
 * only while both fields hold text. The submit click validates the input, asks for confirmation in
 * a dialog and only then calls setWifiPassword. Observers translate the view model's action
 * strings into dialog and toast calls, and a true changeWifiResult leads, after a short delay, to
 * a logout event and a return to SelectModelActivity.
 */
package com.zallavia.local.ui.changewifipassword

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.widget.view.ClearEditText
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.changewifipassword.module.ChangeWifiPasswordVm
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.wifi.WifiDeviceUtil
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.PasswordUtils

import org.greenrobot.eventbus.EventBus

@Route(path = RouteMrg.LOCAL_CHANGE_WIFI_PASSWORD)
class ChangeWifiPasswordActivity : AppVmActivity<ChangeWifiPasswordVm>() {

    /**
     * Views are looked up lazily on first access, so they resolve only after the layout from
     * getLayoutId has been set.
     */
    val etPasswordNew: ClearEditText by lazy { findViewById(R.id.et_password_reset_new_password) }
    val etPasswordConfirm: ClearEditText by lazy { findViewById(R.id.et_password_reset_confirm_password) }
    val btnResetPassword: AppCompatTextView by lazy { findViewById(R.id.btn_reset_password) }

    val ivEyeNew: ImageView by lazy { findViewById(R.id.iv_eye_show_new) }
    val lineNew: View by lazy { findViewById(R.id.view_login_underline_new) }

    val ivEyeConfirm: ImageView by lazy { findViewById(R.id.iv_eye_show_again) }
    val lineConfirm: View by lazy { findViewById(R.id.view_login_underline_again) }

    override fun getLayoutId(): Int {
        return R.layout.activity_local_change_wifi_password
    }

    override fun initView() {
        initListener()

        etPasswordNew.addTextChangedListener(newInputWatcher)
        etPasswordConfirm.addTextChangedListener(confirmInputWatcher)

        // The icon's tag holds the visible state, and a missing tag counts as hidden, so the first
        // tap reveals the text.
        ivEyeNew.setOnClickListener {
            val isShowNewPwd = it.tag as? Boolean ?: false
            val tag = !isShowNewPwd
            if (!isShowNewPwd) {
                etPasswordNew.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                ivEyeNew.setImageResource(R.drawable.icon_eye_show)

            } else {
                etPasswordNew.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                ivEyeNew.setImageResource(R.drawable.icon_eye_hide)
            }
            ivEyeNew.tag = tag
            // Changing inputType moves the cursor, so it is put back at the end of the current
            // text.
            etPasswordNew.setSelection(etPasswordNew.text?.length ?: 0)
        }

        etPasswordNew.setOnFocusChangeListener { view, b ->
            //变更底色
            lineNew?.isSelected = b
        }
        ivEyeConfirm.setOnClickListener {
            val isShowNewPwd = it.tag as? Boolean ?: false
            val tag = !isShowNewPwd
            if (!isShowNewPwd) {
                etPasswordConfirm.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                ivEyeConfirm.setImageResource(R.drawable.icon_eye_show)

            } else {
                etPasswordConfirm.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                ivEyeConfirm.setImageResource(R.drawable.icon_eye_hide)
            }
            ivEyeConfirm.tag = tag
            etPasswordConfirm.setSelection(etPasswordConfirm.text?.length ?: 0)

        }

        etPasswordConfirm.setOnFocusChangeListener { view, b ->
            //变更底色
            lineConfirm?.isSelected = b
        }

        // Keeps only inserted characters that match the allowed set one by one, so typing or
        // pasting "a*b" inserts "ab" because the asterisk is dropped.
        val stringFilter = InputFilter { source, start, end, dest, dstart, dend ->
            val regex = "^[A-Za-z0-9-_~@\\+\\(\\)（）￥\\#$&?=:;：；\\.。,，、\n\\/]*\$".toRegex()
            val filtered = buildString {
                for (c in source) {
                    if (regex.matches(c.toString())) {
                        append(c)
                    }
                }
            }
            // Once the field already holds 30 or more characters, any insertion is replaced by an
            // empty string; deletions still work because their source is empty anyway.
            if (dest.length >= 30) {
                ""
            } else {
                filtered
            }
        }
        etPasswordNew.filters = arrayOf(stringFilter)
        etPasswordConfirm.filters = arrayOf(stringFilter)
    }

    /**
     * 初始化点击监听事件
     */
    private fun initListener() {
        // The debounced click checks, in order: new password empty, confirmation empty, the
        // PasswordUtils rule, then whether the two fields match; each failure shows a toast and
        // stops there.
        ClickUtil.applySingleDebouncing(btnResetPassword) { view ->
            // 隐藏软键盘
            KeyboardUtils.hideSoftInput(window)
            if (TextUtils.isEmpty(etPasswordNew.text)) {
                ToastUtils.showShort(context.resources.getString(R.string.请输入新密码))
            } else if (TextUtils.isEmpty(etPasswordConfirm.text)) {
                ToastUtils.showShort(context.resources.getString(R.string.请确认新密码))
            } else {
                // A non-empty return value is the rule violation to show; an empty one means the
                // password passed.
                var errorHint = PasswordUtils.isPassowrdKC541WIFI(etPasswordNew.text.toString())
                if (!TextUtils.isEmpty(errorHint)) {
                    ToastUtils.showShort(errorHint)
                } else if (etPasswordNew.text.toString() == etPasswordConfirm.text.toString()) {
                    val dialog = MessageDialog.Builder(mContext)
                        .setTitle(com.hjq.demo.R.string.公共_温馨提示)
                        .setMessage(getString(com.hjq.demo.R.string.wifi密码修改提示) + "?")
                        .setConfirm(com.hjq.demo.R.string.弹窗_确定)
                        .setCancel(com.hjq.demo.R.string.弹窗_取消)
                        .setCanceledOnTouchOutside(false).setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(com.hjq.demo.R.dimen.dp_48))
                        .setListener(object : MessageDialog.OnListener{
                            override fun onConfirm(dialog: BaseDialog?) {
                                // The SSID sent with the request is the name of the network the
                                // phone is on at the moment of confirming, not one picked on this
                                // screen.
                                val wifiName = WifiDeviceUtil.getWifiName(mContext)
                                mCurrentVM.setWifiPassword(wifiName, etPasswordNew.text.toString())
                            }

                            override fun onCancel(dialog: BaseDialog?) {

                            }

                        }).show()
                } else {
                    ToastUtils.showShort(context.resources.getString(R.string.确认密码与新密码不一致))
                }
            }
        }
    }

    /**
     * Created when the activity is constructed but attached only in initView; it reads the lazy
     * views, so it must not fire before the layout exists.
     */
    var newInputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // 当两个输入框都有内容的时候，重置密码按钮才允许被点击
            ivEyeNew.visibility = if (TextUtils.isEmpty(etPasswordNew.text)) View.GONE else View.VISIBLE
            // Both watchers recompute the same rule, so editing either field updates the button:
            // for example "abc" plus an empty confirmation keeps it disabled.
            btnResetPassword.isEnabled = !(TextUtils.isEmpty(etPasswordNew.text) || TextUtils.isEmpty(etPasswordConfirm.text))
        }

        override fun afterTextChanged(p0: Editable?) {
        }
    }

    var confirmInputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // 当两个输入框都有内容的时候，重置密码按钮才允许被点击
            ivEyeConfirm.visibility = if (TextUtils.isEmpty(etPasswordConfirm.text)) View.GONE else View.VISIBLE
            btnResetPassword.isEnabled = !(TextUtils.isEmpty(etPasswordNew.text) || TextUtils.isEmpty(etPasswordConfirm.text))
        }

        override fun afterTextChanged(p0: Editable?) {
        }
    }

    override fun initData() {
        initObserver()
    }

    private fun initObserver() {
        // Only three action strings are handled; any other action is ignored, and "showToast" is
        // ignored too unless its message is a String.
        mCurrentVM.mAction.observe(this, DataObserver<SelectModeAction> { action: SelectModeAction ->
            when (action.action) {
                "showWaitingDialog" -> {
                    showDialog()
                }

                "dismissWaitingDialog" -> {
                    hideDialog()
                }

                "showToast" -> {
                    (action.message as? String)?.let { ToastUtils.showShort(it) }
                }
            }
        })
        // A false result does nothing here, so the user stays on the screen with the entered text.
        mCurrentVM.changeWifiResult.observe(this, DataObserver<Boolean> {
            if (it) {
                //延迟300毫秒
                ThreadUtils.runOnUiThreadDelayed({
                    exitLogin()

                }, 300)

            }
        })
    }

    /**
     * Posts a ServiceEventBean that pairs the current model with a nested "login_exit" bean on the
     * default EventBus, for whichever subscriber handles logout.
     */
    fun exitLogin() {
        EventBus.getDefault()
            .post(
                ServiceEventBean(
                    ModelUtil.getModel(),
                    ServiceEventBean("login_exit")
                )
            )
        // Passing false finishes every activity above SelectModelActivity but keeps that activity,
        // so the user lands on it.
        ActivityUtils.finishToActivity(SelectModelActivity::class.java, false)
    }
}
