package com.zallavia.main.ui.storesystem

import android.content.Intent
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Renders one command of a sub-device as a block of point rows, as the system settings do. A block
 * with one point is edited in place and written with /app/setDeviceData; a block with several
 * points either lists its rows or opens the multi-setting screen.
 */
class StoreSystemSubDeviceSettingAdapter : StoreSystemSystemSettingAdapter() {

    var mDevType = -1
    var mDevIndex = -1

    fun setDevTypeAndIndex(devType: Int, devIndex: Int) {
        mDevType = devType
        mDevIndex = devIndex
    }

    /** The command last written, whose status the screen then asks for. */
    var operatorCmdId: Int? = null

    fun setNewInstance(list: ArrayList<GetDeviceDataControlBean.GetDeviceDataControlTable.GetDeviceDataControlCmd>) {
        super.setNewInstance(ArrayList<StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd>(list))
    }

    override fun convert(helper: BaseViewHolder, item: StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd) {
        super.convert(helper, item)
        // A multi-point block whose points have no inline edit opens the sub-device multi-setting
        // screen, for this adapter's device.
        val pointList = item.point_list
        if ((pointList?.size ?: 1) > 1 && pointList?.any { it.edit_attr == 1 || it.edit_attr == 2 } != true) {
            helper.itemView.setOnClickListener {
                val intent = Intent(context, StoreSystemMultSettingActivity::class.java)
                intent.putExtra("INTENT_MODULE_LIST", GsonUtils.toJson(item))
                intent.putExtra("devType", mDevType)
                intent.putExtra("devIndex", mDevIndex)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Sends every point of the command, not just the changed one, as a one-element list, and keeps
     * its cmd_id for the status check.
     */
    override fun saveDevice(itemData: StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd) {
        val params = arrayListOf<StoreSystemSetParamBean.SetParamBean>()
        itemData.point_list?.forEach {
            val param = StoreSystemSetParamBean.SetParamBean()
            param.param_id = it.param_id
            param.param_value = it.`val`
            param.edit_type = it.edit_type
            it.max_len?.let { v -> param.max_len = v }
            it.select_text?.let { v -> param.select_text = v }
            it.radio?.let { v -> param.radio = v }
            it.range?.let { v -> param.range = v }
            it.time_type?.let { v -> param.time_type = v }
            it.edit_attr?.let { v -> param.edit_attr = v }
            params.add(param)
        }
        val paramsInfo = StoreSystemSetParamBean().apply {
            this.cmd_id = itemData.cmd_id
            this.param_info = params
        }
        operatorCmdId = itemData.cmd_id
        // Nothing is sent until setVm has been called.
        mCurrentVM?.let { mVm ->
            lifecycleOwner?.let { owner ->
                mVm.setDeviceData(owner, context, mDevType, mDevIndex, arrayListOf(paramsInfo))
            }
        }
    }
}
