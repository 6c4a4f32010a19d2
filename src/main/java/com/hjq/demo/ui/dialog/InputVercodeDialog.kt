/*
 * Builds a non-cancelable dialog that collects either an email (type 1) or a phone number with a
 * country code, plus a verification code. The countdown view acts as the send button: it checks
 * the input, opens AliyunCaptchaDialog, and when the captcha succeeds it passes the content,
 * country code and captcha parameter to onClickSendVerCode. The caller then reports the send
 * result through afterSendCode, which starts the countdown. Confirm checks everything again,
 * including the code length, before calling onConfirm. The mode set by setType also drives the
 * hint in create and the length filter in show, so setType must be called before either of them.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.CountdownView
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.EmojiFilter

/**
 * Holds no state of its own; it only groups the Builder and its listener interface.
 */
class InputVercodeDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {
        /**
         * The lazy lookups run only after the custom layout is set in init, and every view is
         * nullable, so each use goes through a safe call.
         */
        private val etInput by lazy { findViewById<EditText?>(R.id.et_input_content) }
        private val etCodeView by lazy { findViewById<EditText?>(R.id.et_safe_code) }
        private val countdownView by lazy { findViewById<CountdownView?>(R.id.cv_safe_countdown) }
        private val etCc by lazy { findViewById<EditText?>(R.id.et_vercode_cc) }
        private val vLine by lazy { findViewById<View?>(R.id.v_line) }

        private var listener: OnListener? = null
        private var mContetn = ""

        //1，邮箱输入框
        private var mType = 0
        /**
         * Seeded by setInputContent and written into the field in create. Each send or confirm
         * click overwrites it with the field's current text.
         */
        private var inputContent = ""

        /**
         * These two callbacks are not used directly; they are only forwarded to the captcha dialog
         * opened by the send click.
         */
        private var onShowLoading: (() -> Unit)? = null

        private var onHideLoading: (() -> Unit)? = null

        init {
            // 设置自定义布局
            setCustomView(R.layout.input_vercode_dialog)
            // 设置点击监听
            setOnClickListener(countdownView)
            setCancelable(false)
            //设置宽度
            setWidth(ScreenUtils.getAppScreenWidth() - context.resources.getDimensionPixelOffset(R.dimen.dp_48))
        }

        fun setInputContent(str: String): Builder {
            inputContent = str
            return this
        }

        /**
         * Type 1 hides the country code field and its divider and leaves the input types alone.
         * Any other value shows them and makes both fields numeric.
         */
        fun setType(type: Int): Builder {
            if (type == 1) {
                etCc?.visibility = View.GONE
                vLine?.visibility = View.GONE
            } else {
                etCc?.visibility = View.VISIBLE
                vLine?.visibility = View.VISIBLE
                etInput?.inputType = InputType.TYPE_CLASS_NUMBER
                etCc?.inputType = InputType.TYPE_CLASS_NUMBER
            }
            mType = type;
            return this
        }

        fun setCode(code: String?): Builder {
            etCodeView?.setText(code)
            return this
        }

        fun setCountryCode(code: String?): Builder {
            etCc?.setText(code)
            return this
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        fun setOnShowLoading(callback: () -> Unit): Builder {
            onShowLoading = callback
            return this
        }

        fun setOnHideLoading(callback: () -> Unit): Builder {
            onHideLoading = callback
            return this
        }

        /**
         * Nothing happens on false, so the send button stays usable for another attempt.
         */
        fun afterSendCode(isSuccess: Boolean) {
            if (isSuccess) {
                countdownView?.start()
            }
        }

        override fun create(): BaseDialog {
            contentView?.let {
                // Applies the text stored by setInputContent and picks the email or phone hint
                // from mType, but only once the content view exists.
                etInput?.setText(inputContent)
                if (mType == 1) {
                    etInput?.setHint(context.resources.getString(R.string.邮箱更改))
                } else {
                    etInput?.setHint(context.resources.getString(R.string.修改手机号))
                }
            }
            return super.create()
        }

        @SingleClick
        override fun onClick(view: View) {
            if (view.id == R.id.cv_safe_countdown) {
                // This value is read again when the captcha succeeds, so the send callback gets
                // the field as it stands at that moment.
                inputContent = etInput?.text.toString()
                if (mType == 1) {
                    if (TextUtils.isEmpty(inputContent)) {
                        ToastUtils.showShort(R.string.立即注册_邮箱不能为空)
                        return
                    }
                    //判断邮箱格式
                    if (!AppUtils.isEmailValid(inputContent)) {
                        ToastUtils.showShort(R.string.邮箱格式错误)
                        return
                    }
                } else {
                    // In phone mode the country code is checked before the number, and both are
                    // checked only for being non-empty, with no format check.
                    if (etCc?.text.toString().isEmpty()) {
                        ToastUtils.showShort(R.string.立即注册_国家码不能为空)
                        return
                    }
                    if (inputContent.isEmpty()) {
                        ToastUtils.showShort(R.string.账号_手机号不能为空)
                        return
                    }
                }
                // The send callback is deferred until the captcha passes, and it carries the
                // captcha's verify parameter.
                AliyunCaptchaDialog.Builder(context)
                    .setOnShowLoading { onShowLoading?.invoke() }
                    .setOnHideLoading { onHideLoading?.invoke() }
                    .setListener(object : AliyunCaptchaDialog.OnListener {
                        override fun onSuccess(captchaVerifyParam: String) {
                            listener?.onClickSendVerCode(
                                inputContent,
                                etCc?.text.toString(),
                                captchaVerifyParam
                            )
                        }
                    })
                    .show()
            } else if (view.id == R.id.tv_ui_confirm) {
                inputContent = etInput?.text.toString()
                val countryCode = etCc?.text.toString()
                if (mType == 1) {
                    if (TextUtils.isEmpty(inputContent)) {
                        ToastUtils.showShort(R.string.立即注册_邮箱不能为空)
                        return
                    }
                    //判断邮箱格式
                    if (!AppUtils.isEmailValid(inputContent)) {
                        ToastUtils.showShort(R.string.邮箱格式错误)
                        return
                    }
                } else {
                    if (countryCode.isEmpty()) {
                        ToastUtils.showShort(R.string.立即注册_国家码不能为空)
                        return
                    }
                    if (inputContent.isEmpty()) {
                        ToastUtils.showShort(R.string.账号_手机号不能为空)
                        return
                    }
                }
                // The code must be exactly the length given by the sms_code_length resource; for
                // example, with a value of 6, a 5-character code stops here with a toast.
                if (etCodeView?.text.toString().isEmpty()) {
                    ToastUtils.showShort(R.string.公共_请先获取验证码)
                    return
                } else if (etCodeView?.text.toString().length != resources.getInteger(R.integer.sms_code_length)) {
                    ToastUtils.showShort(R.string.验证码必须为4位)
                    return
                }

                // Confirm does not dismiss the dialog; the listener receives it and decides when
                // to close it.
                listener?.onConfirm(getDialog(), inputContent,etCodeView?.text.toString(),countryCode)

            } else if (view.id == R.id.tv_ui_cancel) {
                // Dismisses before notifying, so onCancel runs with the dialog already closing.
                autoDismiss()
                listener?.onCancel(getDialog())
            }
        }

        override fun show() {
            if (mType == 1) {
                // setFilters replaces any earlier filters. The limit is 120 characters for email
                // and 12 for phone, and both modes add EmojiFilter.
                etInput?.setFilters(arrayOf(InputFilter.LengthFilter(120), EmojiFilter()))
            } else {
                etInput?.setFilters(arrayOf(InputFilter.LengthFilter(12), EmojiFilter()))
            }
            super.show()
        }
    }

    interface OnListener {

        /**
         * 获取邮箱
         */
        fun onConfirm(dialog: BaseDialog?, inputContent: String, code: String, countryCode: String)

        /**
         * The defaults let a caller pass only the content, with an empty country code and captcha
         * parameter.
         */
        fun onClickSendVerCode(content: String, cc:String = "", captchaVerifyParam:String="")

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: BaseDialog?)
    }
}
