/*
 * Applies an application scene chosen from a menu to the device config held by AddDeviceFragment
 * and shows its name. It then asks the fragment's view model for that scene's configuration.
 */
package com.zallavia.local.ui.collectorconfig

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.MenuDialog

/**
 * describe:修改应用场景
 */
class AppSceneListener(private val fragment: AddDeviceFragment) : MenuDialog.OnListener<String> {

    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
        dialog?.dismiss()
    }

    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {

        // The position indexes mAppSceneList, so the menu must list scenes in the same order.
        // Choosing the scene already shown returns early and triggers no reload.
        val appScene = fragment.mAppSceneList[position]
        if (appScene.name == "${fragment.sbAppScene.getRightText()}") return

        fragment.mCurrentDeviceConfig.base_param?.app_scene = appScene.id
        fragment.sbAppScene.setRightText(appScene.name)

        appScene.id?.let {
            fragment.mCurrentVM.getSceneConfig(
                fragment.lifecycleOwner,
                fragment.mContext,
                it
            )
        }

    }
}
