/*
 * Applies a menu choice to the activity's application-scene label and to its selected scene.
 */
package com.zallavia.main.ui.map.gaode

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog

class AppScenesMenuListener(private val activity: AddStationGaodeActivity) : MenuDialog.OnListener<String> {
    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }

    /**
     * The dialog closes in every case. The position must index mAppScenesList in the same order as
     * the menu items. An empty label changes nothing.
     */
    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        dialog?.dismiss()
        if (data.isNotEmpty()) {
            activity.tvAppScenes?.text = data
            activity.mSelectAppScenesType = activity.mAppScenesList[position]
        }
    }
}
