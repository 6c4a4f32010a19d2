/*
 * Applies a station-type choice. It reveals the application-scene row, stores the chosen type, has
 * the activity update for it, and fills in default scene and system-mode selections.
 */
package com.zallavia.main.ui.map.gaode

import android.view.View
import com.hjq.base.BaseDialog
import com.map.gaodemap.addstation.bean.CurrencyCodeBean
import com.hjq.demo.ui.dialog.MenuDialog

class StationTypeMenuListener(
    private val activity: AddStationGaodeActivity,
    private val list: List<CurrencyCodeBean>
) : MenuDialog.OnListener<String> {
    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
        dialog?.dismiss()
        if (data.isNotEmpty()) {
            activity.rlAppScenes?.visibility = View.VISIBLE
            activity.tvStationType?.text = data
            activity.selectStationType = list[position]
            // A null type falls back to "701" before showStationType is called.
            val type = activity.selectStationType?.type  ?: "701"
            activity.showStationType(type)
            // The first scene is used only when no scene has been chosen yet, so an earlier pick
            // survives. mAppScenesList must not be empty.
            if(activity.mSelectAppScenesType == null){
                activity.mSelectAppScenesType = activity.mAppScenesList[0]
                activity.tvAppScenes?.text = activity.mSelectAppScenesType?.name
            }
            // System mode resets to the first entry when the type is "703", even over an earlier
            // pick, or when none is set yet.
            if (activity.selectStationType?.type == "703" || activity.mSelectSystemModeType == null){
                activity.mSelectSystemModeType = activity.mSystemModeList[0]
                activity.tvSystem?.text = activity.mSelectSystemModeType?.name
            }
        }
    }
}
