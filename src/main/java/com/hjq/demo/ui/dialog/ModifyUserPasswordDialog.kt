/*
 * Collects an admin password and a new password in a CommonDialog, validates the new one and hands
 * both to an OnListener. The builder binds the two input fields in init, limits each to 32
 * characters behind an emoji filter, and requests the keyboard on the admin field 500 ms after the
 * dialog shows. Confirming, by button or by the keyboard Done action on the new-password field,
 * runs checkPasswordRule and the optional same-as-old check; any failure shows a toast and leaves
 * the dialog open.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.RegexEditText
import com.zallavia.main.util.EmojiFilter

class ModifyUserPasswordDialog {

    interface OnListener {
        fun onConfirm(dialog: BaseDialog?, adminPassword: String, newPassword: String)
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), BaseDialog.OnShowListener,
        TextView.OnEditorActionListener {

        private var listener: OnListener? = null

        private val maxLength = 32

        var etAdminPassword: RegexEditText?
        var etNewPassword: RegexEditText?
        private var tvUserName: TextView?
        private var checkNewNotSameAsOld = false

        init {
            setCustomView(R.layout.dialog_modify_user_password)
            etAdminPassword = findViewById(R.id.et_admin_password)
            etNewPassword = findViewById(R.id.et_new_password)
            tvUserName = findViewById(R.id.tv_user_name)

            etNewPassword?.setOnEditorActionListener(this)

            etAdminPassword?.filters = arrayOf(EmojiFilter(), InputFilter.LengthFilter(maxLength))
            etNewPassword?.filters = arrayOf(EmojiFilter(), InputFilter.LengthFilter(maxLength))
            addOnShowListener(this)
        }

        fun setUserName(name: CharSequence?): Builder {
            tvUserName?.text = name
            return this
        }

        fun setAdminPasswordHint(@StringRes id: Int): Builder {
            etAdminPassword?.hint = getString(id)
            return this
        }

        fun setAdminPasswordHint(text: CharSequence?): Builder {
            etAdminPassword?.hint = text
            return this
        }

        fun setNewPasswordHint(@StringRes id: Int): Builder {
            etNewPassword?.hint = getString(id)
            return this
        }

        fun setNewPasswordHint(text: CharSequence?): Builder {
            etNewPassword?.hint = text
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        fun setCheckNewNotSameAsOld(check: Boolean): Builder {
            this.checkNewNotSameAsOld = check
            return this
        }

        override fun onShow(dialog: BaseDialog?) {
            postDelayed({ showKeyboard(etAdminPassword) }, 500L)
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    // A missing field or missing text reads as an empty string; an empty new
                    // password then fails the length rule, while the admin password is not
                    // validated here.
                    val adminPassword = etAdminPassword?.text?.toString().orEmpty()
                    val newPassword = etNewPassword?.text?.toString().orEmpty()
                    val ruleError = checkPasswordRule(newPassword)
                    if (ruleError != null) {
                        ToastUtils.showShort(ruleError)
                        return
                    }
                    // Runs only after the new password has passed every rule, so this toast
                    // appears only for an otherwise valid password.
                    if (checkNewNotSameAsOld && adminPassword == newPassword) {
                        ToastUtils.showShort(R.string.新密码不能与旧密码相同)
                        return
                    }
                    // The listener fires only on success; rule failures return before autoDismiss,
                    // keeping the dialog open for correction.
                    autoDismiss()
                    listener?.onConfirm(getDialog(), adminPassword, newPassword)
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(getDialog())
                }
            }
        }

        /**
         * Returns the message of the first failing rule, or null when all pass, checking in order:
         * length 12 to 32, ASCII letters and digits only, at least one upper-case letter,
         * lower-case letter and digit, and no character three times in a row. For example,
         * Abcdefgh1234 passes, while Abcdefff1234 fails only the last rule.
         */
        private fun checkPasswordRule(password: String): String? {
            if (password.length < 12 || password.length > 32) {
                return getString(R.string.密码长度规则)
            }
            if (!password.matches(Regex("^[A-Za-z0-9]+$"))) {
                return getString(R.string.密码字符规则)
            }
            val hasUpper = password.any { it.isUpperCase() }
            val hasLower = password.any { it.isLowerCase() }
            val hasDigit = password.any { it.isDigit() }
            if (!hasUpper || !hasLower || !hasDigit) {
                return getString(R.string.密码组合规则)
            }
            if (hasRepeatedChar(password)) {
                return getString(R.string.密码重复规则)
            }
            return null
        }

        private fun hasRepeatedChar(password: String): Boolean {
            if (password.length < 3) {
                return false
            }
            // Slides a three-character window over the string; for a length of 12 it checks start
            // positions 0 to 9.
            for (index in 0 until password.length - 2) {
                if (password[index] == password[index + 1] && password[index + 1] == password[index + 2]) {
                    return true
                }
            }
            return false
        }

        /**
         * Registered only on the new-password field; Done goes through onClick with the confirm
         * view so both paths validate the same way, and other actions return false so the editor
         * handles them.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                findViewById<View>(R.id.tv_ui_confirm)?.let { onClick(it) }
                return true
            }
            return false
        }
    }
}
