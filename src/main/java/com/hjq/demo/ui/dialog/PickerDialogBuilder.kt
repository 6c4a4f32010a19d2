package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View
import com.hjq.demo.R

/**
 * Builder body shared by the date and time dialogs on layout base_date_time_dialog: the wheels of [PickerRow],
 * the listener and the cancel / confirm buttons. Each dialog hides the wheels it does not use and tells its
 * own listener form in [onConfirm] / [onCancel].
 */
abstract class PickerDialogBuilder<B : PickerDialogBuilder<B, L>, L : Any>(context: Context, startYear: Int, endYear: Int) :
    CommonDialog.Builder<B>(context) {

    internal val row: PickerRow
    private var listener: L? = null

    init {
        setCustomView(R.layout.base_date_time_dialog)
        row = PickerRow(contentView, startYear, endYear)
    }

    @Suppress("UNCHECKED_CAST")
    fun setListener(listener: L?): B {
        this.listener = listener
        return this as B
    }

    protected abstract fun onConfirm(listener: L)

    protected abstract fun onCancel(listener: L)

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_ui_confirm -> {
                autoDismiss()
                listener?.let { onConfirm(it) }
            }
            R.id.tv_ui_cancel -> {
                autoDismiss()
                listener?.let { onCancel(it) }
            }
        }
    }
}
