/*
 * Builds a change-password dialog with a new-password field and a repeat field, each paired with
 * an eye icon that switches its field between masked and plain text. One shared TextWatcher keeps
 * each eye icon hidden while its field is empty and shows it once the field has text. Confirm,
 * whether tapped or triggered by the keyboard's Done action through onEditorAction, dismisses
 * through autoDismiss and passes both texts to OnListener.onConfirm. Cancel dismisses and calls
 * onCancel. The setters return the builder for chaining, and setInputRegex and setGravity always
 * apply to both fields at once.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.RegexEditText

/**
 *    desc   : 修改密码
 */
class UpdatePasswordInputDialog {

    class Builder constructor(context: Context) : CommonDialog.Builder<Builder>(context),
            BaseDialog.OnShowListener, TextView.OnEditorActionListener {

        private var inputNewPasswordView: RegexEditText? = null
        private var ivNewPasswordEyeShow: ImageView? = null
        private var inputAgainPasswordView: RegexEditText? = null
        private var ivAgainPasswordEyeShow: ImageView? = null

        private var listener: OnListener? = null

        /**
         * The watcher ignores which field changed and recomputes both icons from both fields, so a
         * single instance can serve both inputs.
         */
        private val textWatch = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                ivNewPasswordEyeShow?.visibility = if (TextUtils.isEmpty(inputNewPasswordView?.text)) View.GONE else View.VISIBLE
                ivAgainPasswordEyeShow?.visibility = if (TextUtils.isEmpty(inputAgainPasswordView?.text)) View.GONE else View.VISIBLE
            }

        }

        init {
            setCustomView(R.layout.input_update_password_dialog)
            inputNewPasswordView =  findViewById(R.id.et_new_password)
            ivNewPasswordEyeShow = findViewById(R.id.iv_new_password_eye_show)
            inputAgainPasswordView = findViewById(R.id.et_again_password)
            ivAgainPasswordEyeShow = findViewById(R.id.iv_again_password_eye_show)

            inputNewPasswordView?.addTextChangedListener(textWatch)
            inputAgainPasswordView?.addTextChangedListener(textWatch)
            inputNewPasswordView?.setOnEditorActionListener(this)
            inputAgainPasswordView?.setOnEditorActionListener(this)
            // Both fields start masked, which matches an untagged eye icon being read as the
            // hidden state in the click handlers below.
            inputNewPasswordView?.inputType = (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
            inputAgainPasswordView?.inputType = (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)

            ivNewPasswordEyeShow?.setOnClickListener {
                // The shown state lives in the icon's view tag, and an unset or non-Boolean tag
                // counts as false. The first tap goes from null to false, flips to true, switches
                // the field to visible-password with icon_eye_show and stores true; the next tap
                // masks the field again with icon_eye_hide.
                var isShow = it.tag as? Boolean ?: false
                isShow = !isShow
                if (isShow) {
                    inputNewPasswordView?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    ivNewPasswordEyeShow?.setImageResource(R.drawable.icon_eye_show)
                } else {
                    inputNewPasswordView?.inputType = (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
                    ivNewPasswordEyeShow?.setImageResource(R.drawable.icon_eye_hide)
                }
                it.tag = isShow
            }

            // Same toggle as above, applied to the repeat field with its own tag, so each field's
            // visibility is independent.
            ivAgainPasswordEyeShow?.setOnClickListener {
                var isShow = it.tag as? Boolean ?: false
                isShow = !isShow
                if (isShow) {
                    inputAgainPasswordView?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    ivAgainPasswordEyeShow?.setImageResource(R.drawable.icon_eye_show)
                } else {
                    inputAgainPasswordView?.inputType = (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
                    ivAgainPasswordEyeShow?.setImageResource(R.drawable.icon_eye_hide)
                }
                it.tag = isShow
            }

            addOnShowListener(this)
        }

        /**
         * Resource overloads resolve the string with getString and delegate to the CharSequence
         * version.
         */
        fun setAgainPasswordHint(@StringRes id: Int): Builder {
            return setAgainPasswordHint(getString(id))
        }

        fun setAgainPasswordHint(hint: CharSequence?): Builder {
            inputAgainPasswordView?.hint = hint
            return this
        }

        fun setAgainPasswordContent(@StringRes id: Int): Builder {
            return setAgainPasswordContent(getString(id))
        }

        fun setAgainPasswordContent(content: CharSequence?): Builder {
            inputAgainPasswordView?.setText(content)
            return this
        }

        fun setNewPasswordHint(@StringRes id: Int): Builder {
            return setNewPasswordHint(getString(id))
        }

        fun setNewPasswordHint(hint: CharSequence?): Builder {
            inputNewPasswordView?.hint = hint
            return this
        }

        fun setNewPasswordContent(@StringRes id: Int): Builder {
            return setNewPasswordContent(getString(id))
        }

        fun setNewPasswordContent(content: CharSequence?): Builder {
            inputNewPasswordView?.setText(content)
            return this
        }

        /**
         * Gravity goes to both input fields first, then to the dialog itself through the base
         * builder, whose nullable result is returned.
         */
        override fun setGravity(gravity: Int): Builder? {
            inputNewPasswordView?.gravity = gravity
            inputAgainPasswordView?.gravity = gravity
            return super.setGravity(gravity)
        }

        /**
         * The same regex is handed to both fields, so the two inputs accept the same characters.
         */
        fun setInputRegex(regex: String?): Builder {
            inputNewPasswordView?.setInputRegex(regex)
            inputAgainPasswordView?.setInputRegex(regex)
            return this
        }


        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            val viewId = view.id
            // autoDismiss runs before the listener. Null texts become empty strings, so onConfirm
            // always receives non-null values. The two passwords are passed exactly as typed, and
            // any comparison is left to the listener.
            if (viewId == R.id.tv_ui_confirm) {
                autoDismiss()
                listener?.onConfirm(getDialog(), inputNewPasswordView?.text?.toString()?:"",inputAgainPasswordView?.text?.toString()?:"")
            } else if (viewId == R.id.tv_ui_cancel) {
                autoDismiss()
                listener?.onCancel(getDialog())
            }
        }

        /**
         * IME Done on either field behaves like tapping confirm and returns true even if the
         * confirm view is not found. Any other action returns false, so the default editor
         * handling still runs.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            return when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    findViewById<View>(R.id.tv_ui_confirm)?.run {
                        onClick(this)
                    }
                    true
                }
                else -> {
                    false
                }
            }
        }

        override fun onShow(dialog: BaseDialog?) {

        }

        override fun dismiss() {
            inputNewPasswordView?.removeTextChangedListener(textWatch)
            super.dismiss()
        }

    }

    /**
     * Only onConfirm must be implemented; onCancel has an empty default body.
     */
    interface OnListener {

        fun onConfirm(dialog: BaseDialog?, newPassword:String, againPassword:String)

        fun onCancel(dialog: BaseDialog?) {
        }
    }
}
