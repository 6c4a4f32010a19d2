package com.zallavia.main.ui.device.other

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.device.DeviceTypeListAdapter
import com.zallavia.main.ui.device.DeviceVm
import com.zallavia.main.ui.device.bean.BaseDeviceType
import com.zallavia.main.util.ClickUtil

/**
 * 其他设备列表筛选: device type and status (4 online, 1 offline, 2 normal, 3 abnormal); each choice is reported
 * at once.
 */
class OtherFilterDialog {

    class Builder(context: Context, private val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context) {
        private val rvType by lazy { findViewById<RecyclerView>(R.id.rv_device_filter_type)!! }
        private val statues by lazy {
            listOf(findViewById<AppCompatTextView>(R.id.tv_device_filter_statue_1)!!.apply { tag = "4"; setText(R.string.筛选_在线) },
                findViewById<AppCompatTextView>(R.id.tv_device_filter_statue_2)!!.apply { tag = "1"; setText(R.string.筛选_离线) },
                findViewById<AppCompatTextView>(R.id.tv_device_filter_statue_3)!!.apply { tag = "2"; setText(R.string.筛选_正常) },
                findViewById<AppCompatTextView>(R.id.tv_device_filter_statue_4)!!.apply { tag = "3"; setText(R.string.筛选_异常) })
        }
        private val adapter by lazy { DeviceTypeListAdapter() }
        private var listener: OnListener? = null
        private var mVm: DeviceVm? = null
        private var plantId = 0L
        private var currentStatue = ""
        private var currentType = ""

        init {
            setContentView(R.layout.device_filter_dialog)
            setAnimStyle(-1)
        }

        fun setVm(vm: DeviceVm) = apply { mVm = vm }

        fun setPlantId(id: Long) = apply { plantId = id }

        fun setListener(l: OnListener) = apply { listener = l }

        fun setCurrentSelectStatue(statue: String?) = apply {
            currentStatue = statue ?: ""
            statues.forEach { it.isSelected = it.tag == currentStatue }
        }

        override fun create(): BaseDialog {
            rvType.layoutManager = LinearLayoutManager(context)
            rvType.adapter = adapter
            adapter.setOnItemClickListener { _, _, position ->
                adapter.setSelect(position)
                currentType = if (position == 0) "" else adapter.getItem(position).typeCode.toString()
                listener?.onSelected(dialog, currentType, currentStatue)
            }
            statues.forEach { tv ->
                ClickUtil.applySingleDebouncing(tv) {
                    setCurrentSelectStatue(if (tv.isSelected) "" else tv.tag as String)
                    listener?.onSelected(dialog, currentType, currentStatue)
                }
            }
            ClickUtil.applySingleDebouncing(findViewById<View>(R.id.tv_device_filter_reset)) {
                currentType = ""
                setCurrentSelectStatue("")
                adapter.setSelect(0)
                listener?.onSelected(dialog, currentType, currentStatue)
            }
            ClickUtil.applySingleDebouncing(findViewById<View>(R.id.tv_device_filter_confirm)) { dismiss() }
            mVm?.action?.observe(lifecycleOwner, DataObserver<DeviceAction> {
                if (it.action == "ACTION_GET_OTHER_DEVICE_TYPE_SUCCESS") {
                    @Suppress("UNCHECKED_CAST")
                    val list = ArrayList(it.msg as ArrayList<BaseDeviceType>)
                    list.add(0, BaseDeviceType(0, getString(R.string.公共_全部)))
                    adapter.setNewInstance(list)
                    adapter.setSelect(0)
                }
            })
            mVm?.getOtherDeviceType(context, lifecycleOwner, plantId)
            return super.create()
        }
    }

    interface OnListener {
        fun onSelected(dialog: BaseDialog?, deviceModel: String, statue: String)
    }
}
