/*
 * Reads the upgrade type from the intent, asks the view model for devices of that type and shows
 * them as a checklist. Tapping a row toggles its check flag. The version icon fetches sub-part
 * versions into a dialog. The select-all box copies its state to every row. The next button
 * forwards the checked devices and the type to the file selection route.
 */
package com.zallavia.local.ui.upgradekc541.selectupgradedevice

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.base.BaseAdapter
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.adapter.UpgradeDeviceAdapter
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.bean.UpgradeDeviceBean
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.module.SelectUpgradeDeviceVm
import com.zallavia.local.ui.upgradekc541.upgradetype.bean.UpgradeTypeBean

/**
 * KC541 升级第二步：勾选要升级的设备（可查看子部件版本），再选择升级文件
 */
@Route(path = RouteMrg.LOCAL_SELECT_UPGRADE_DEVICE_KC541)
class SelectUpgradeDeviceActivity : LocalVmActivity<SelectUpgradeDeviceVm>() {

    private var upgradeType: UpgradeTypeBean? = null
    private lateinit var adapter: UpgradeDeviceAdapter
    private val cbAll by lazy { findViewById<CheckBox>(R.id.cb_select_all_device) }

    override fun getLayoutId(): Int = R.layout.activity_local_select_upgrade_device_screen

    override fun initView() {
        // A missing or wrongly typed extra leaves this null, and initData then closes the screen.
        upgradeType = intent.getSerializableExtra("UpgradeType") as? UpgradeTypeBean
        adapter = UpgradeDeviceAdapter(mContext).also { it.upgradeType = upgradeType }
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View, position: Int) {
                adapter.getItem(position)?.let {
                    // The flag lives on the bean itself, so onClick reads the selection back from
                    // the adapter data.
                    it.isCheck = !it.isCheck
                    adapter.notifyItemChanged(position)
                }
            }
        })
        adapter.setOnChildClickListener(R.id.iv_version, object : BaseAdapter.OnChildClickListener {
            override fun onChildClick(recyclerView: RecyclerView?, childView: View, position: Int) {
                val item = adapter.getItem(position) ?: return
                // Nothing is requested when the upgrade type is absent.
                upgradeType?.let { mCurrentVM.requestVersion(item, it) }
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        cbAll?.setOnClickListener {
            // Rows take the box's current state, which has already toggled by the time the click
            // listener runs.
            adapter.data?.forEach { it.isCheck = cbAll?.isChecked == true }
            adapter.notifyDataSetChanged()
        }
        setOnClickListener(R.id.tv_select_upgrade_device_next)
    }

    override fun onClick(view: View) {
        val selected = ArrayList(adapter.data?.filter { it.isCheck } ?: emptyList<UpgradeDeviceBean>())
        val type = upgradeType
        // If no row is checked or no type is known, the select-device hint is shown and the screen
        // stays.
        if (selected.isEmpty() || type == null) {
            toast(R.string.local_select_upgrade_device_title)
            return
        }
        RouteMrg.toSelectUpgradeFileKC541(selected, type)
    }

    override fun initData() {
        // Only two action names are handled; any other action is ignored.
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "showWaitingDialog" -> showDialog(it.message as? String)
                "dismissWaitingDialog" -> hideDialog()
            }
        }
        // Null entries are dropped before the list is shown.
        mCurrentVM.upgradeDevices.observe(this) { list -> adapter.setData(list?.filterNotNull()) }
        // Each part becomes a "name: version" line, with blanks for null values; the dialog has
        // only a confirm button.
        mCurrentVM.deviceVersions.observe(this) { versions ->
            MessageDialog.Builder(this)
                .setMessage(versions?.filterNotNull()?.joinToString("\n") { "${it.name ?: ""}: ${it.version ?: ""}" } ?: "")
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(null)
                .show()
        }
        // Without a type the list cannot be requested, so the activity finishes.
        upgradeType?.let { mCurrentVM.requestUpgradeDeviceList(it.upgrade_type) } ?: finish()
    }
}
