/*
 * Shows a dialog for entering an image verification code fetched through LoginVm, so setVm must be
 * called before create or no image is requested. Results arrive on LoginVm's action LiveData as
 * either a toast message or base64 image data, which Glide loads into ivCode. The observer is
 * attached at create when a content view exists, or at show when none is attached. It is detached
 * on dismiss through the removeObserver lambda. Tapping the image requests a new code with the
 * same randomCode. Confirm hands the typed code to the listener without dismissing, while cancel
 * dismisses.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.http.glide.GlideApp
import com.zallavia.main.ui.login.LoginVm

/**
 *    desc   : 获取图形验证码
 */
class VerifyCodeDialog {

    class Builder constructor(context: Context, val lifecycleOwner: LifecycleOwner, var randomCode: String) : CommonDialog.Builder<Builder>(context) {

        private val etCode: AppCompatEditText? by lazy {
            findViewById(R.id.et_verify_code)
        }

        private val ivCode: ImageView? by lazy {
            findViewById(R.id.iv_code)
        }


        private var mVm: LoginVm? = null
        private var listener: OnListener? = null
        /**
         * Holds the undo for the current observation; null means no observer is attached, which
         * the show listener checks before re-attaching.
         */
        private var removeObserver: (() -> Unit)? = null

        /**
         * For example, the observer is attached at create, removed on dismiss with removeObserver
         * reset to null, and attached again by the show listener if the same dialog is shown
         * later.
         */
        override fun create(): BaseDialog {
            if (contentView != null) {
                mVm?.getVerifyCode(this.lifecycleOwner, context, randomCode)
                initObserver()
            }
            hideKeyboard(etCode)
            addOnShowListener { if (removeObserver == null && contentView != null) initObserver() }
            addOnDismissListener { removeObserver?.invoke(); removeObserver = null }
            return super.create()
        }

        /**
         * The observer is bound to lifecycleOwner, so it also stops when that owner is destroyed.
         * The stored lambda removes this exact observer instance.
         */
        private fun <T> observeAction(data: LiveData<T>, observer: Observer<T>) {
            data.observe(lifecycleOwner, observer)
            removeObserver = { data.removeObserver(observer) }
        }

        private fun initObserver() {
            // Actions other than the two listed are ignored. msg is cast to String, so a
            // non-String msg throws a ClassCastException.
            mVm?.action?.let { data -> observeAction(data, Observer {
                when(it.action) {
                    "showToast" -> {
                        ToastUtils.showShort(it.msg as String)
                    }
                    "action_get_verify_code_url"-> {
                        // msg 是 base64 编码的图片数据
                        val data = (it.msg as String)
                        // The base64 payload is wrapped in a data URI so Glide decodes it inline;
                        // ivCode!! throws if the layout has no iv_code view.
                        GlideApp.with(context)
                            .load("data:image/jpg;base64,"+data)
                            .into(ivCode!!)
                    }
                }
            }) }
        }

        init {
            setTitle(R.string.图形验证码)
            setCustomView(R.layout.verify_dialog)
            // The lazy ivCode lookup first runs here, after setCustomView, and registering it
            // routes image taps to onClick so they refresh the code.
            setOnClickListener(ivCode)
        }


        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        fun setVm(vm: LoginVm): Builder {
            this.mVm = vm
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.iv_code ->
                    mVm?.getVerifyCode(this.lifecycleOwner, context, randomCode)
                R.id.tv_ui_confirm -> {
                    // The dialog stays open so the listener can decide what to do; if etCode is
                    // null, toString on the null text yields the string "null".
                    listener?.onConfirm(getDialog(), etCode?.text.toString())
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(getDialog())
                }
                else -> {

                }
            }
        }
    }

    interface OnListener {

        fun onConfirm(dialog: BaseDialog, code: String)

        fun onCancel(dialog: BaseDialog) {
        }
    }
}
