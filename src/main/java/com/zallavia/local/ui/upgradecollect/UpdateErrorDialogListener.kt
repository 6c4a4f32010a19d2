/*
 * Reacts to the message dialog buttons. Both buttons dismiss the dialog first, then act on the
 * stored flag, either by editing the activity's views directly or by closing the activity.
 */
package com.zallavia.local.ui.upgradecollect

import android.view.View
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog

/**
 * 采集器升级提示框：showLog 为 true（采集器已在升级中）时，确定则转到升级进度界面，取消则离开本页
 */
class UpdateErrorDialogListener(
    private val showLog: Boolean,
    private val activity: CollectUpgradeActivity,
) : MessageDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
        if (!showLog) {
            return
        }
        // Switches the screen to progress mode: the title changes, file picking and the start
        // button are hidden, and the progress area is shown.
        activity.tvSelectFileTitle?.text = activity.getString(R.string.升级_升级进度)
        activity.llSelectFile?.visibility = View.GONE
        activity.tvStartUpgrade?.visibility = View.GONE
        activity.llProgress?.visibility = View.VISIBLE
    }

    override fun onCancel(dialog: BaseDialog?) {
        dialog?.dismiss()
        if (showLog) {
            activity.finish()
        }
    }
}
