/*
 * Builds a dialog that collects a new password, checks it locally and hands it to an OnListener.
 * The constructor inflates the layout, blocks emoji and caps input at 32 characters, and registers
 * the builder for show and editor events. Confirming, from the confirm view or the keyboard's Done
 * action, runs the checks in order and stops at the first failure with a toast. Only a password
 * that passes every check dismisses the dialog and reaches onConfirm.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.RegexEditText
import com.zallavia.main.util.EmojiFilter

/**
 * 默认密码修改弹窗
 */
class ChangeInitialPasswordDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context),
        BaseDialog.OnShowListener, TextView.OnEditorActionListener {
        /**
         * The LengthFilter cap uses the same 32 that checkPasswordRule takes as its upper bound.
         */
        private val maxLength = 32
        private var listener: OnListener? = null

        /**
         * Stays empty unless setOldPassword is called, and an empty value turns off the
         * same-as-old check in onClick.
         */
        private var oldPassword: String = ""

        var etNewPassword: RegexEditText? = null
        init {
            setCustomView(R.layout.dialog_change_initial_password)
            etNewPassword = findViewById(R.id.et_new_password)
            etNewPassword?.setOnEditorActionListener(this)
            etNewPassword?.filters =  arrayOf<InputFilter>(EmojiFilter(),
                InputFilter.LengthFilter(maxLength)
            )
            addOnShowListener(this)
        }

        fun setOldPassword(password: String): Builder {
            oldPassword = password
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        override fun onShow(dialog: BaseDialog?) {
            // Waits 500 ms after the dialog is shown before asking for the keyboard on the
            // new-password field.
            postDelayed({
                showKeyboard(etNewPassword)
            }, 500)
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    val newPassword = etNewPassword?.text?.toString() ?: ""
                    val ruleMessage = checkPasswordRule(newPassword)
                    if (ruleMessage != null) {
                        ToastUtils.showShort(ruleMessage)
                        return
                    }
                    if (oldPassword.isNotEmpty() && newPassword == oldPassword) {
                        ToastUtils.showShort(R.string.新密码不能与旧密码相同)
                        return
                    }
                    // The dialog is dismissed before the listener gets the password; a failed
                    // check returns earlier and leaves the dialog open.
                    autoDismiss()
                    listener?.onConfirm(getDialog(), newPassword)
                }

                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(getDialog())
                }
            }
        }

        /**
         * Returns the message for the first rule broken, or null on success: length 12 to 32,
         * ASCII letters and digits only, at least one upper-case letter, one lower-case letter and
         * one digit, and no three equal characters in a row.
         */
        private fun checkPasswordRule(password: String): String? {
            if (password.length < 12 || password.length > 32) {
                return getString(R.string.密码长度规则)
            }
            if (!password.matches("^[A-Za-z0-9]+$".toRegex())) {
                return getString(R.string.密码字符规则)
            }

            var hasUpper = false
            var hasLower = false
            var hasDigit = false

            // After the regex check every character matches exactly one branch and sets one flag.
            for (i in password.indices) {
                when {
                    password[i].isUpperCase() -> hasUpper = true
                    password[i].isLowerCase() -> hasLower = true
                    password[i].isDigit() -> hasDigit = true
                }
            }

            if (!hasUpper || !hasLower || !hasDigit) {
                return getString(R.string.密码组合规则)
            }

            if (hasRepeatedChar(password)) {
                return getString(R.string.密码重复规则)
            }

            return null
        }

        /**
         * Slides a three-character window; "Abcdef111xyz" returns true at index 6, while
         * "Abcdef11xyz1" returns false.
         */
        private fun hasRepeatedChar(password: String): Boolean {
            if (password.length < 3) {
                return false
            }
            for (i in 0 until  password.length - 2) {
                if (password[i] == password[i + 1] && password[i + 1] == password[i + 2] ) {
                    return true
                }
            }
            return false
        }

        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Done goes through onClick with the confirm view, so the keyboard path gets the same
            // checks; the action is consumed even if that view is not found.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val confirmView = findViewById<View>(R.id.tv_ui_confirm)
                if (confirmView != null) {
                    onClick(confirmView)
                }
                return true
            }
            return false
        }

    }

    interface OnListener {

        fun onCancel(dialog: BaseDialog?) {}

        fun onConfirm(dialog: BaseDialog?, newPassword: String)
    }
}
