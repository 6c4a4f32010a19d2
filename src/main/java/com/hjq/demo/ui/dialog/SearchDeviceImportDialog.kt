/*
 * Lets the user give each search result a device type before importing. setDevTypeList stores the
 * type choices and adds a reset entry at the end. setDeviceList builds the adapter and opens a
 * MenuDialog of type descriptions when a row's type cell is tapped; the pick is written into that
 * row's bean, within each type's addibleNum limit. Confirm succeeds only when every row has a
 * type, hands the rows to OnListener and then clears them all; cancel clears them too.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.zallavia.local.ui.devicesearch.DevTypeByCommTypeBean
import com.zallavia.local.ui.devicesearch.DeviceSearchResultListBean

class SearchDeviceImportDialog {

  class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

    /** 事件监听 */
    private var listener: OnListener? = null

    val rvList: RecyclerView? by lazy { findViewById(R.id.rv_device_result) }

    val devTypeList: ArrayList<DevTypeByCommTypeBean> = arrayListOf()

    /**
     * Accessing this before setDeviceList throws UninitializedPropertyAccessException, so both
     * buttons need setDeviceList to have run.
     */
    lateinit var devListAdapter: SearchDeviceImportAdapter

    init {
      setCustomView(R.layout.search_device_import_dialog)
    }

    fun setDevTypeList(devList: ArrayList<DevTypeByCommTypeBean>): Builder {
      devTypeList.clear()
      devTypeList.addAll(devList)
      // The reset entry goes last, so menu position devTypeList.size - 1 selects it; its 999 limit
      // is never checked because that position returns early.
      val indexBean = DevTypeByCommTypeBean()
      indexBean.dev_type = -1
      indexBean.description = context.resources.getString(R.string.筛选_重置)
      indexBean.addibleNum = 999
      devTypeList.add(indexBean)
      return this
    }

    fun setDeviceList(deviceList: ArrayList<DeviceSearchResultListBean.DeviceSearchResultBean>): Builder {
      devListAdapter = SearchDeviceImportAdapter()
      rvList?.adapter = devListAdapter
      rvList?.layoutManager = LinearLayoutManager(context)
      val builder = this
      builder.devListAdapter.addChildClickViewIds(R.id.tv_device_device_type)
      builder.devListAdapter.setOnItemChildClickListener { _, view, outPos ->
        if(view.id == R.id.tv_device_device_type){
          // Menu labels follow devTypeList order, so a menu position indexes devTypeList directly;
          // a null description becomes an empty label.
          val devTypeNameList : ArrayList<String>  = arrayListOf()
          for (deviceBean in devTypeList) {
            devTypeNameList.add(deviceBean.description?:"")
          }
          //设备名称选择
          MenuDialog.Builder(builder.context)
            .setList(devTypeNameList)
            .setListener(object : MenuDialog.OnListener<String> {
              override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                if(position == devTypeList.size-1){
                  devListAdapter.data[outPos].devType = -1
                  devListAdapter.data[outPos].devName = ""
                  devListAdapter.notifyItemChanged(outPos)
                  return
                }
                val devTypeBean = devTypeList[position]
                val devTypeKey = devTypeBean.dev_type
                // Counts the rows that already hold this type. The count only matters when the
                // tapped row has a different type, so that row is never counted. Example: with
                // addibleNum 2 and two rows already of that type, a third pick is refused with a
                // toast. A null addibleNum counts as 0, so that type is always refused.
                val devCount = devListAdapter.data.count {
                  it.devType == devTypeKey
                }
                // Picking the type the row already has changes nothing.
                if(devListAdapter.data[outPos].devType != devTypeKey){
                  if(devCount >= (devTypeBean.addibleNum?:0)){
                    ToastUtils.showShort(context.resources.getString(R.string.设备数量已达上限))
                    return
                  }
                  // A null dev_type leaves the row unchanged, but the row is still redrawn.
                  if (devTypeKey != null) {
                    devListAdapter.data[outPos].devType = devTypeKey
                    devListAdapter.data[outPos].devName = devTypeBean.description?:""
                  }
                  devListAdapter.notifyItemChanged(outPos)
                  return
                }

              }
            })
            .show()
        }
      }
      // The rows are the caller's bean objects, so the type edits and the resets in onClick change
      // them in place.
      deviceList.let {
        builder.devListAdapter.setNewInstance(it)
      }
      return this
    }

    fun setListener(listener: OnListener?): Builder {
      this.listener = listener
      return this
    }

    @SingleClick
    override fun onClick(view: View) {
      when (view.id) {
        R.id.tv_ui_confirm -> {
          val haveSeleteDeviceList = devListAdapter.data.filter { it.devType != -1 }
          // If any row is unassigned, the toast names the first such row by its 1-based number and
          // the dialog stays open.
          if (haveSeleteDeviceList.size != devListAdapter.data.size) {
            val deviceBean = devListAdapter.data.firstOrNull { it.devType == -1 }
            if(deviceBean!=null){
              ToastUtils.showShort(
                context.resources.getString(R.string.请选择) + " " + context.resources.getString(
                  R.string.设备
                ) + (devListAdapter.data.indexOf(deviceBean)+1) + " "
              )
              return
            }
          }
          autoDismiss()
          listener?.onConfirm(getDialog(), haveSeleteDeviceList as ArrayList<DeviceSearchResultListBean.DeviceSearchResultBean>)
          // The confirmed list holds the same beans that are reset here, so the listener has to
          // read or copy them inside onConfirm.
          for (deviceBean in devListAdapter.data) {
            deviceBean.devType = -1
            deviceBean.devName = ""
          }
        }
        R.id.tv_ui_cancel -> {
          // 因为没有点击确认，清空用户输入
          for (deviceBean in devListAdapter.data) {
            deviceBean.devType = -1
            deviceBean.devName = ""
          }
          autoDismiss()
          listener?.onCancel(getDialog())
        }
        else -> {}
      }
    }

    override fun show() {
      super.show()
    }

    override fun dismiss() {
      super.dismiss()
    }
  }

  interface OnListener {

    /**
     * 点击确定时回调
     *
     */
    fun onConfirm(dialog: BaseDialog?,list :ArrayList<DeviceSearchResultListBean.DeviceSearchResultBean>)

    /**
     * 点击取消时回调
     */
    fun onCancel(dialog: BaseDialog?) {}
  }
}
