/*
 * Base activity that shares one lazily built wait dialog across overlapping show and hide
 * requests. It counts those requests so the dialog closes only once every show has been matched by
 * a hide. A show is delayed by 300 ms and then rechecks the count, so a hide that comes in first
 * cancels the pending show. When the base context is attached it applies the LanguageUtils
 * language and a fixed font scale of 1.0. It also runs ARouter injection in onCreate and plays the
 * left_in/left_out animations on finish.
 */
package com.map.gaodemap.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LanguageUtils
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.map.gaodemap.R
import com.hjq.demo.ui.dialog.WaitDialog

abstract class AppActivity : BaseActivity() {

    /**
     * Number of showDialog calls not yet matched by hideDialog, and never below zero. For example,
     * two shows followed by one hide leave 1, so the dialog stays up.
     */
    private var dialogCount = 0

    // Subclasses read it both as `dialog` and as `getDialog()`.
    @get:JvmName("getDialogValue")
    var dialog: BaseDialog? = null
        private set

    fun getDialog(): BaseDialog? = dialog


    open fun isShowDialog(): Boolean {
        return if (dialog != null) {
            dialog!!.isShowing
        } else {
            false
        }
    }

    open fun showDialog() {
        showDialog(null, false)
    }

    @JvmOverloads
    open fun showDialog(message: String?, cancelAble: Boolean = true, isOutSideCanTouch: Boolean = false) {
        showDialog(message, cancelAble, isOutSideCanTouch, null, null)
    }

    /**
     * [isOutSideCanTouch] lets touches outside the dialog reach the screen behind it; with
     * [cancelListener] the dialog's cancel button shows [cancelText] and runs the listener.
     */
    open fun showDialog(
        message: String?,
        cancelAble: Boolean,
        isOutSideCanTouch: Boolean,
        cancelText: String?,
        cancelListener: (() -> Unit)?
    ) {
        if (isFinishing || isDestroyed) {
            return
        }
        dialogCount++
        postDelayed({

            // Runs 300 ms later and shows nothing if hides have brought the count back to zero in
            // the meantime, or if the activity is closing.
            if (dialogCount <= 0 || this@AppActivity.isFinishing || this@AppActivity.isDestroyed) {
                return@postDelayed
            }
            // The dialog is built once and reused, so cancelAble only takes effect on the call
            // that creates it.
            if (dialog == null) {
                dialog = WaitDialog.Builder(this@AppActivity).setCancelable(cancelAble).create()
            }
            // A null message leaves the previous text in place.
            if (message != null) {

                dialog?.contentView?.findViewById<TextView>(R.id.tv_wait_message)?.text = message
            }
            if (isOutSideCanTouch) {
                dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            } else {
                dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            }
            // The cancel button is visible only when a listener is given, and its text and click
            // handler are reset on every show.
            dialog?.contentView?.findViewById<TextView>(R.id.tv_wait_dialog_cancel)?.apply {
                visibility = if (cancelListener != null) View.VISIBLE else View.GONE
                text = cancelText
                setOnClickListener { cancelListener?.invoke() }
            }
            if (!dialog!!.isShowing) {
                dialog!!.show()
            }

        }, 300)

    }



    open fun hideDialog() {
        if (isFinishing || isDestroyed) {
            return
        }
        if (dialogCount > 0) {
            dialogCount--
        }
        // The dialog is dismissed only when the last outstanding show has been matched.
        if (dialogCount == 0) {
            if (dialog != null && dialog!!.isShowing) {
                dialog?.dismiss()

            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.left_in_activity,
            R.anim.left_out_activity
        );
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills ARouter-injected fields before subclass code after super.onCreate runs.
        ARouter.getInstance().inject(this)
    }


    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        LanguageUtils.attachBaseContext(newBase);
        initFontScale(newBase);
    }

    /**
     * 初始化适配
     */
    private fun initFontScale(context: Context?) {
        if (context == null) {
            return
        }
        val configuration: Configuration? = context.getResources().getConfiguration()
        // Pins the font scale to 1.0 so the system font-size setting does not scale the app's
        // text.
        configuration?.fontScale = 1.0F
        applyOverrideConfiguration(configuration)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this.isShowDialog()) {
            hideDialog()

        }
        // Drops the reference so that no later call touches this activity's dialog.
        dialog= null

    }
}
