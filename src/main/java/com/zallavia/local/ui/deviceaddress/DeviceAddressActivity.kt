/*
 * Edits a list of device entries, each pairing a serial string with an address number from 1 to
 * 10, and sends the list to the view model when the user confirms. Entries arrive through the view
 * model's listDatas and are appended to the adapter, whose data list is the single working copy
 * that every add, edit, delete and conflict resolution changes in place before refreshData sorts
 * it and pushes it back. New entries come from a scanned code or the input dialog. An address
 * already in use goes through a confirmation dialog that either overwrites that entry's serial or
 * swaps addresses. The view model's action strings show and hide the waiting dialog around its
 * work.
 */
package com.zallavia.local.ui.deviceaddress

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseActivity
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.dcdc.adapter.AddressAdapter
import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean
import com.zallavia.local.ui.dcdc.dialog.InputAddressDialog
import com.zallavia.local.ui.deviceaddress.action.DCACAction
import com.zallavia.local.ui.deviceaddress.module.DCACVm
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.util.ClickUtil

@Route(path = RouteMrg.LOCAL_DCAC)
class DeviceAddressActivity : LocalVmActivity<DCACVm>() {

    val tvAddDevice by lazy { findViewById<TextView>(R.id.tvAddDevice) }
    val llScan by lazy { findViewById<LinearLayout>(R.id.llScan) }
    val llInput by lazy { findViewById<LinearLayout>(R.id.llInput) }

    /**
     * vEmpty and recyclerView are looked up as nullable, so every use goes through a safe call,
     * and dealLocalInfo treats a missing vEmpty as a reason to ignore events.
     */
    val vEmpty by lazy { findViewById<View?>(R.id.vEmpty) }
    val llContent by lazy { findViewById<View>(R.id.llContent) }
    val recyclerView by lazy { findViewById<RecyclerView?>(R.id.recyclerView) }

    /**
     * Created in initView, which must run before the listDatas observer in initData starts
     * appending items to it.
     */
    var adapter: AddressAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_local_dcac
    }

    override fun initView() {
        ClickUtil.applySingleDebouncing(llScan) {
            scanSnCode()
        }
        ClickUtil.applySingleDebouncing(llInput) {
            // The list is capped at 10 entries, which matches the valid address range of 1 to 10.
            if (adapter?.count!! >= 10) {
                toast(getString(R.string.地址配置_地址最大编号为) + "${10}")
                return@applySingleDebouncing
            }
            // Suggests the next address after the current count; with 3 entries the dialog opens
            // with address 4, an empty serial and an editable serial field.
            showInputSnDialog(DCDCAddressBean(index = ((adapter?.count ?: 1) + 1)), true)
        }
        adapter = AddressAdapter(mContext)
        // Tapping a row opens the same dialog in edit mode: the serial is locked, delete is
        // offered, and the tapped bean itself is changed.
        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                adapter?.getItem(position)?.let {

                    showInputSnDialog(it, false)
                }

            }

        })
        recyclerView?.adapter = adapter
    }

    override fun initData() {

        // Only the two waiting-dialog action names are handled; any other action string is
        // ignored.
        mCurrentVM.mAction.observe(this, Observer<DCACAction> { action ->
            when (action.action) {
                "showWaitingDialog" -> showDialog(action.message as? String, false)

                "dismissWaitingDialog" -> hideDialog()
            }

        })

        // Each emission appends its items to whatever the adapter already holds and hides the
        // empty view, even when the list is null.
        mCurrentVM.listDatas.observe(this, Observer {
            vEmpty?.visibility = View.GONE
            if (it != null) {

                it.forEach { data ->

                    adapter?.addItem(data)
                }
            }

        })
        // Loading starts after both observers are registered, so the first emissions reach them.
        mCurrentVM.initData()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        showSaveConfig()
    }

    /**
     * 提示是否确认保存
     */
    private fun showSaveConfig() {
        MessageDialog.Builder(this)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(getString(R.string.地址配置_确认下发配置) + "?")
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // Sends the adapter's current list as it stands; nothing is sent when the
                    // adapter has no data.
                    adapter?.data?.let {
                        mCurrentVM.saveConfig(it)
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {

                }

            })
            .show()
    }

    /**
     * 弹出输入sn号码和地址的对话框
     */
    fun showInputSnDialog(item: DCDCAddressBean, fromAdd: Boolean) {

        // A missing serial becomes an empty field, and an address of zero or less leaves the
        // address field blank.
        val sn = if (TextUtils.isEmpty(item.sn)) "" else item.sn
        val index = if (item.index > 0) item.index.toString() else ""
        InputAddressDialog.Builder(this)
            .setTitle(R.string.地址配置_设备信息)
            .setSNHint(R.string.地址配置_请输入设备sn号)
            .setHint(R.string.地址配置_地址)
            .setSNContent(sn)
            .setContent(index)
            .setSnEnAble(fromAdd)
            .showDelete(!fromAdd)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : InputAddressDialog.OnListener {
                // Checks run in order: serial present, serial not a duplicate (only when adding,
                // since an edited entry would match its own serial), address present, address from
                // 1 to 10. The dialog does not close itself, so a failed check leaves it open for
                // correction; for example, entering 11 fails the range check.
                override fun onConfirm(dialog: BaseDialog?, sn: String, index: String) {
                    if (TextUtils.isEmpty(sn)) {
                        toast(R.string.地址配置_请输入设备sn号)
                        return
                    }
                    if (fromAdd && checkSnRepeat(sn)) {
                        toast(R.string.地址配置_串号重复)
                        return
                    }
                    if (TextUtils.isEmpty(index)) {
                        toast(R.string.地址配置_地址不能为空)
                        return
                    }
                    val indexNumber = NumberUtil.parseInt(index)
                    if (indexNumber <= 0 || indexNumber > 10) {
                        toast(R.string.地址配置_地址必须为1到10之间的数字)
                        return
                    }
                    if (indexNumber > 10) {
                        toast(getString(R.string.地址配置_地址最大编号为) + "${10}")
                        return
                    }
                    // Closes only after every check has passed, then applies the values.
                    dialog?.dismiss()
                    dealSnInfo(item, sn, indexNumber, fromAdd)


                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()

                }

                override fun onDelete(dialog: BaseDialog?) {
                    dialog?.dismiss()
                    // The deleted entry's address is not reused by renumbering, because
                    // refreshData runs without its sort flag here.
                    adapter?.removeItem(item)
                    refreshData()

                }


            }
            ).show()
    }

    /**
     * 判断sn 串号是否重复
     *
     * @param sn
     * @return 为空或已存在时返回 true
     */
    fun checkSnRepeat(sn: String?): Boolean {
        // An empty serial counts as repeated, so callers reject it through the same check.
        if (TextUtils.isEmpty(sn)) {
            return true
        }
        val list = adapter?.data
        list?.forEach { address ->
            if (address?.sn == sn) {
                return true

            }
        }
        return false
    }

    /**
     * 处理输入的sn和地址，地址已被占用时提示覆盖或替换
     */
    private fun dealSnInfo(item: DCDCAddressBean, sn: String, indexNumber: Int, fromAdd: Boolean) {
        // Finds the first entry already holding the chosen address and hands over to the conflict
        // dialog, so nothing is added or changed unless the user confirms there.
        val list = adapter?.data
        list?.forEachIndexed { position, address ->
            if (address != null && address.index == indexNumber) {
                showConverDialog(item, DCDCAddressBean(sn, indexNumber), position, fromAdd)
                return

            }
        }

        // With no conflict, a new entry is appended, or the edited bean takes the new serial and
        // address directly.
        if (fromAdd) {
            adapter?.addItem(DCDCAddressBean(sn, indexNumber))
        } else {
            item.sn = sn
            item.index = indexNumber
        }
        refreshData()

    }

    /**
     * index is the adapter position of the entry that already uses the chosen address.
     */
    private fun showConverDialog(oldAddressBean: DCDCAddressBean, newAddressBean: DCDCAddressBean, index: Int, fromAdd: Boolean) {

        val changeItem = adapter?.getItem(index)
        val converSn = if (changeItem != null) changeItem.sn ?: "" else ""
        // Falls back to an empty serial and address 1 when no entry is found at that position.
        val converIndex = changeItem?.index ?: 1

        val operateStr = if (fromAdd) {
            getString(R.string.地址配置_是否覆盖)
        } else {
            getString(R.string.地址配置_是否替换)
        }
        // Builds the message from string resources: the address, the serial using it, then either
        // the overwrite or the replace question.
        val str = getString(R.string.地址) + (converIndex) + getString(R.string.已被) + converSn + getString(R.string.使用) + "," + operateStr + "?"
        MessageDialog.Builder(this)
            .setTitle(R.string.地址配置_地址配置)
            .setMessage(str)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // When adding, the existing entry keeps its address and takes the new serial,
                    // so no row is added. When editing, the two entries swap addresses; for
                    // example, editing the entry at 2 to 5 while 5 is used gives the other entry 2
                    // and the edited one 5.
                    if (fromAdd) {
                        adapter?.getItem(index)?.sn = newAddressBean.sn
                    } else {
                        val tempAddress = adapter?.getItem(index)?.index ?: 1
                        adapter?.getItem(index)?.index = oldAddressBean.index
                        oldAddressBean.index = tempAddress
                    }
                    refreshData()

                }

                override fun onCancel(dialog: BaseDialog?) {


                }

            })
            .show()
    }

    /**
     * With sort set, entries are first renumbered 1..n in their current order. The list is then
     * sorted by address in place and handed back to the adapter so the rows are redrawn.
     */
    private fun refreshData(sort: Boolean = false) {
        val list = adapter?.data
        if (sort) {
            list?.forEachIndexed { index, address ->
                address?.index = index + 1
            }
        }
        if (list != null) {
            if (list.size > 1) {
                list.sortBy { it?.index }
            }
            adapter?.setData(list)

        }

    }

    /**
     * 扫码获取设备ID
     */
    private fun scanSnCode() {
        // If storage and camera are already granted, the request runs at once; otherwise an
        // explanation dialog comes first and only its confirm button asks for them.
        if (XXPermissions.isGranted(
                mContext, Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA
            )
        ) {
            applyPermission()

        } else {
            showCameraPermissionTipDialog()
        }
    }

    //提示使用相机权限
    private fun showCameraPermissionTipDialog() {
        MessageDialog.Builder(this@DeviceAddressActivity.mContext)
            .setTitle(getString(R.string.存储权限使用说明))
            .setMessage(getString(R.string.用于选择头像选择文件等场景))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)

                }

                override fun onConfirm(dialog: BaseDialog?) {
                    applyPermission()


                }

            })
            .show()
    }

    private fun applyPermission() {
        XXPermissions.with(this)
            .permission(
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA
            )
            .request(object : PermissionCallback() {

                // The scanner opens only when every requested permission was granted; a partial
                // grant does nothing.
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    if (all) {
                        val intent = Intent(this@DeviceAddressActivity.mContext, ScannerActivity::class.java)
                        // Asks the scanner for text-only output; the scanned text is read back
                        // from the "result" extra.
                        intent.putExtra("textOnly", true)
                        startActivityForResult(
                            intent, object : BaseActivity.OnActivityCallback {
                                override fun onActivityResult(resultCode: Int, data: Intent?) {
                                    // A cancelled or failed scan is ignored.
                                    if (resultCode != Activity.RESULT_OK) {
                                        return
                                    }
                                    // 扫码结果作为新设备的sn
                                    val sn = data?.getStringExtra("result")
                                    // The scan is checked for length first and then for
                                    // duplicates, and only then opens the add dialog with that
                                    // serial and the next address, so an empty list suggests
                                    // address 1.
                                    checkSnLength(sn)?.let {
                                        toast(it)
                                        return
                                    }
                                    if (checkSnRepeat(sn)) {
                                        toast(R.string.地址配置_串号重复)
                                        return
                                    }
                                    showInputSnDialog(DCDCAddressBean(sn, (adapter?.count ?: 0) + 1), true)
                                }
                            }

                        )
                    }
                }

            })
    }

    /**
     * Returns null when the serial is 1 to 20 characters long and an error message otherwise; a
     * null serial counts as length 0 and fails.
     */
    fun checkSnLength(sn: String?): String? {
        val snLength = sn?.length ?: 0

        return if (snLength in 1..20) {
            null
        } else getString(R.string.设备串号为20位不符合规范)
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        super.dealLocalInfo(event)
        // Events reach the view model only after base handling, and only when the layout contains
        // the empty view.
        if (vEmpty == null) {
            return
        }
        mCurrentVM.dealLocalInfo(event)
    }
}
