/*
 * Confirms a device on/off choice from a message dialog. It asks the detail screen's view model to
 * save the point for the device, then updates the activity's cached running status and power icon.
 * The shared Ref.IntRef is read only at confirm time, so the value at confirm time is used, not
 * the value at construction.
 */
package com.zallavia.main.ui.device.detail

import androidx.core.content.ContextCompat
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import kotlin.jvm.internal.Ref

class DeviceDetailActivityOnListener(
    private val activity: DeviceDetailActivity,
    private val type: Ref.IntRef // 闭包变量

) : MessageDialog.OnListener {

    /**
     * The status and icon change right after the save call; nothing here waits for or checks its
     * result.
     */
    override fun onConfirm(dialog: BaseDialog?) {
        // 1. 调用ViewModel保存数据
        (activity.mCurrentVM as DeviceDetailVm).saveOnOffPoint(activity.lifecycleOwner,activity.mContext,activity.mDeviceId!!.toLong(), type.element)
        // Only the value 1 maps to status "1". Any other value sets "0" and the other icon.
        if(type.element==1){
            activity.mCurrentData?.deviceRunningData?.onOffStatus="1"
            activity.ivPower?.setImageDrawable(ContextCompat.getDrawable(activity.mContext, R.drawable.icon_sbxqq_kaiguanji))

        }else{
            activity.mCurrentData?.deviceRunningData?.onOffStatus="0"
            activity.ivPower?.setImageDrawable(ContextCompat.getDrawable(activity.mContext, R.drawable.icon_sbxqq_guanji))

        }
    }
}
