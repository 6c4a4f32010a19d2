/*
 * Lets the user set up battery address entries, each pairing a device SN with an address number
 * from 1 to a chosen battery count. A count dialog that cannot be dismissed is shown first, and
 * the view model's setNumberBattery supplies that count as the limit for adding rows, index ranges
 * and saving. Rows come from the view model's listDatas, from the manual input button, or from a
 * scan that prefills the same input dialog. All edits live in the adapter's list, which
 * refreshData keeps sorted by address so getIndex can find gaps. Saving sends that list to
 * saveConfig only when its size equals the chosen count.
 */
package com.zallavia.local.ui.dcdc

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseActivity
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.other.PermissionCallback
import com.hjq.demo.ui.dialog.InputWithNoteDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.hjq.permissions.XXPermissions
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.dcdc.adapter.AddressAdapter
import com.zallavia.local.ui.dcdc.bean.DCDCAddressBean
import com.zallavia.local.ui.dcdc.dialog.InputAddressDialog
import com.zallavia.local.ui.dcdc.module.DCDCVm
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.main.common.ui.ScannerActivity
import com.zallavia.main.util.ClickUtil

@Route(path = RouteMrg.LOCAL_DCDC)
class DCDCActivity : LocalVmActivity<DCDCVm>() {
    val llAddDevice by lazy { findViewById<LinearLayout>(R.id.llAddDevice) }//添加设备布局
    val tvAddDevice by lazy { findViewById<TextView>(R.id.tvAddDevice) }//添加设备文案

    val llScan by lazy { findViewById<LinearLayout>(R.id.llScan) }//扫码添加
    val llInput by lazy { findViewById<LinearLayout>(R.id.llInput) }//手动添加

    val vEmpty by lazy { findViewById<View>(R.id.vEmpty) }//加载中
    val ivEmpty by lazy { findViewById<ImageView>(R.id.ivEmpty) }//加载中
    val llContent by lazy { findViewById<View>(R.id.llContent) }//内容
    val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }//recyclerView

    /**
     * Created in initView and null before it, so every use except the input button's click goes
     * through a null-safe call.
     */
    var adapter: AddressAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_local_dcdc
    }

    override fun initView() {
        ClickUtil.applySingleDebouncing(llScan) { scanSnCode() }
        ClickUtil.applySingleDebouncing(llInput) {
            // Until a count is confirmed setNumberBattery holds no value, so maxCount is 0 and
            // every tap is refused with the maximum-number message.
            val maxCount = mCurrentVM.setNumberBattery.value ?: 0
            val curCount = adapter!!.count
            if (curCount >= maxCount) {
                toast(getString(R.string.地址配置_地址最大编号为) + maxCount)
                return@applySingleDebouncing
            }
            // A new entry starts with no SN and the suggested index from getIndex; true puts the
            // dialog in add mode.
            showInputSnDialog(DCDCAddressBean(index = getIndex()), true)
        }
        //设置adapter
        adapter = AddressAdapter(mContext).apply {
            setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
                override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
                    // Edit mode works on the row object itself, so changes made later in
                    // dealSnInfo or showConverDialog mutate the adapter's data in place.
                    getItem(position)?.let { showInputSnDialog(it, false) }
                }
            })
        }
        recyclerView?.adapter = adapter
    }

    /**
     * 计算下一个索引
     */
    private fun getIndex(): Int {
        var mrgIndex = 1
        // Fallback is one past the last entry: with three rows it is 4.
        mrgIndex = (adapter?.count ?: mrgIndex) + 1
        var listData = adapter?.data
        var rightIndex = 0
        // Relies on the list being sorted by index, as refreshData leaves it, and picks the first
        // gap: for indices 1,2,4 position 2 fails (3 != 4), so 3 is suggested; for 1,2,3 there is
        // no gap and 4 is used.
        listData?.let {
            it.forEachIndexed { index, addressBean ->
                if (index + 1 != addressBean?.index) {
                    rightIndex = index + 1 ?: 0
                    // return@let ends the whole scan at the first gap, not only the current
                    // element.
                    return@let
                }
            }
        }
        return if (rightIndex > 0) rightIndex else mrgIndex
    }

    override fun initData() {
        // Action names other than the three handled here are ignored.
        mCurrentVM.mAction.observe(this) {
            when (it.action) {
                "showWaitingDialog" -> showDialog(it.message as? String)//菊花
                "dismissWaitingDialog" -> hideDialog()//隐藏菊花
                "showEmpty" -> {//全局加载中
                    vEmpty?.let {
                        // The fade-in runs only when the view is hidden, so repeated showEmpty
                        // actions do not restart the animation.
                        if (it.visibility == View.GONE) {
                            YoYo.with(AlphaAnimator()).duration(500).playOn(it)
                            it.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
        // Any emission ends the loading state, whether or not it carries rows.
        mCurrentVM.listDatas.observe(this) { listDatas ->
            vEmpty?.visibility = View.GONE
            (ivEmpty?.background as? AnimationDrawable)?.stop()
            // Entries with an empty SN are skipped; the rest are appended after what the adapter
            // already holds, not swapped in.
            listDatas?.forEach {
                it.apply {
                    if (!TextUtils.isEmpty(this.sn)) {
                        adapter?.addItem(this)
                    }
                }
            }
            refreshAddDeviceStatus()
        }
        mCurrentVM.showSave.observe(this) {
            // Only true adds the save action; false leaves the title bar unchanged.
            if (it)
                setRightTitle(R.string.公共_保存)
        }
        // The loader is shown before initData so it covers the wait until listDatas emits.
        vEmpty?.visibility = View.VISIBLE
        (ivEmpty?.background as? AnimationDrawable)?.start()
        //页面数据
        mCurrentVM.initData()
        // The count dialog opens at once, while loading is still in progress.
        showSetNumberDialog()
    }

    private fun refreshAddDeviceStatus() {//添加设备按钮状态
        val count = adapter?.itemCount ?: 0
        val maxCount = mCurrentVM.setNumberBattery.value ?: 0
        // With a count of 3 and 3 rows the add area hides; if this runs before a count is chosen,
        // maxCount is 0 and it also hides.
        llAddDevice?.visibility = if (count >= maxCount) View.GONE else View.VISIBLE
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        val maxCount = mCurrentVM.setNumberBattery.value ?: 0
        // Only an exact match saves: 2 rows against a count of 3 only shows the mismatch toast.
        if (adapter?.count == maxCount) {
            showSaveConfig()
        } else {
            toast(R.string.地址配置_保存的数量和输入的数量不匹配)
        }
    }

    private fun showSaveConfig() {//保存地址配置
        MessageDialog.Builder(this)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(R.string.地址配置_确认下发配置)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // The list goes to saveConfig in its current order, sorted by address.
                    adapter?.data?.apply {
                        mCurrentVM.saveConfig(this)
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {}
            }).show()
    }

    private fun showSetNumberDialog() {//设置地址数量
        // Upper bound for the count; it is also shown in the note as the range 1 to max.
        val max = ProtocolUtil.getDCDCBatteryCount()
        InputWithNoteDialog.Builder(this)
            .setTitle(R.string.地址配置_电池数量)
            .setHint(getString(R.string.地址配置_输入需要配置的电池数量))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setNoteText(getString(R.string.公共_有效范围是) + "：1-${max}")
            .setAutoDismiss(false)
            .setCancelable(false)
            .setMaxDecimal(0)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setListener(object : InputWithNoteDialog.OnListener {
                // Auto-dismiss is off, so any rejected input keeps the dialog open; it closes only
                // after every check passes.
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    if (TextUtils.isEmpty(content)) {
                        toast(R.string.地址配置_电池数量不能为空)
                        return
                    }
                    val integer = NumberUtil.parseInt(content)
                    if (integer <= 0) {
                        toast(R.string.地址配置_至少配置1个电池地址)
                        return
                    }
                    if (integer > max) {
                        // The message's [xx1] placeholder is filled with the maximum.
                        toast(getString(R.string.地址配置_电池数量最大数量x).replace("[xx1]", max.toString() + ""))
                        return
                    }
                    dialog?.dismiss()
                    setTitle(getString(R.string.地址配置_地址配置) + "(" + integer + ")")
                    // After this the rest of the screen reads its limits from setNumberBattery.
                    mCurrentVM.setDcdcNumber(integer)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                    // The dialog is not cancelable, so this button is the only way out, and it
                    // leaves the screen without a count.
                    finish()
                }
            }).show()
    }

    private fun showInputSnDialog(item: DCDCAddressBean, fromAdd: Boolean) {//手动输入sn号
        val currSn = if (TextUtils.isEmpty(item.sn)) "" else item.sn
        // An index of 0 or below shows an empty address field.
        val currIndex = if (item.index > 0) item?.index.toString() else ""
        //手动输入sn号
        InputAddressDialog.Builder(this)
            .setTitle(R.string.公共_编辑)
            .setSNHint(R.string.地址配置_请输入设备sn号)
            .setSNContent(currSn)
            .setContent(currIndex)
            .setSnEnAble(fromAdd)
            .showDelete(!fromAdd)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setSnInputRegex("^[\\u4E00-\\u9FA5A-Za-z0-9_]+$")//只能输入中文+字母+数字+下划线
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : InputAddressDialog.OnListener {
                // Checks run in order: SN length 1 to 20, isLetterDigit, duplicate SN in add mode
                // only, then the address; the first failure toasts and keeps the dialog open.
                override fun onConfirm(dialog: BaseDialog?, sn: String, index: String) {
                    val lengthErr = checkSnLength(sn)//sn长度校验
                    if (!TextUtils.isEmpty(lengthErr)) {
                        toast(lengthErr)
                        return
                    }
                    if (!mCurrentVM.isLetterDigit(sn)) {
                        toast(R.string.设备串号为20位不符合规范)
                        return
                    }
                    if (TextUtils.isEmpty(sn)) {
                        toast(R.string.设备串号为20位不符合规范)
                        return
                    }
                    // The SN field is enabled only in add mode, so only new entries are checked
                    // against existing SNs.
                    if (fromAdd) {
                        //重复校验
                        if (checkSnRepeat(sn)) {
                            toast(R.string.地址配置_串号重复)
                            return
                        }
                    }
                    if (TextUtils.isEmpty(index)) {
                        toast(R.string.地址配置_地址不能为空)
                        return
                    }
                    val subIndex = NumberUtil.parseInt(index)
                    val maxCount = mCurrentVM.setNumberBattery.value ?: 0
                    // With a count of 4, addresses 1 to 4 pass; 0 or 5 show the range message
                    // filled with 1 and 4.
                    if (subIndex > 0 && subIndex <= maxCount) {
                        //数量范围内
                    } else {
                        toast(getString(R.string.地址配置_地址范围规则).replace("[xx1]", "1").replace("[xx2]", "" + maxCount))
                        return
                    }
                    dialog?.dismiss()
                    // The dialog closes before applying, because dealSnInfo may open a conflict
                    // dialog of its own.
                    dealSnInfo(item, sn, subIndex, fromAdd)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }

                override fun onDelete(dialog: BaseDialog?) {
                    dialog?.dismiss()
                    showDeleteDialog(item)
                }
            })
            .show()
    }

    private fun showDeleteDialog(item: DCDCAddressBean) {
        showTipDialog(getString(R.string.地址配置_确认删除), getString(R.string.弹窗_确定), getString(R.string.弹窗_取消), object : MessageDialog.OnListener {
            override fun onConfirm(dialog: BaseDialog?) {
                // Removing a row can leave a gap in the addresses, which getIndex offers next
                // time.
                adapter?.removeItem(item)
                refreshData()
                refreshAddDeviceStatus()
            }
        })
    }

    /**
     * An empty SN counts as a duplicate, so the scan path rejects it through this check.
     */
    private fun checkSnRepeat(sn: String?): Boolean {//重复校验
        if (TextUtils.isEmpty(sn))
            return true
        adapter?.data?.forEach {
            if (it?.sn == sn)
                return true
        }
        return false
    }

    private fun checkSnLength(sn: String?): String? {//sn长度校验
        val length = sn?.length ?: 0
        // An absent SN has length 0 and fails the same way as an empty one.
        if (length <= 0 || length > 20)
            return getString(R.string.设备串号为20位不符合规范)
        return null
    }

    private fun dealSnInfo(item: DCDCAddressBean, sn: String, indexNumber: Int, fromAdd: Boolean) {//地址编号等信息-保存
        // Any row already holding the requested address, the edited row included, sends the change
        // to the conflict dialog instead.
        adapter?.data?.forEachIndexed { index, addressBean ->
            if (addressBean?.index == indexNumber) {
                showConverDialog(item, DCDCAddressBean(sn = sn, index = indexNumber), index, fromAdd)
                // This return leaves dealSnInfo entirely, so nothing is added or changed unless
                // the conflict dialog is confirmed.
                return
            }
        }
        if (fromAdd) {
            adapter?.addItem(DCDCAddressBean(sn = sn, index = indexNumber))
        } else {
            // Edit mode updates the tapped row directly, since item is the adapter's own object.
            item.sn = sn
            item.index = indexNumber
        }
        refreshData()
        refreshAddDeviceStatus()
    }

    /**
     * index is the list position of the row that already holds the requested address;
     * oldAddressBean is the row being added or edited.
     */
    private fun showConverDialog(oldAddressBean: DCDCAddressBean, newAddressBean: DCDCAddressBean, index: Int, fromAdd: Boolean) {
        val existBean = adapter?.getItem(index)
        val oldSn = existBean?.sn ?: ""
        val oldIndex = existBean?.index ?: 1
        val messageStr = getString(if (fromAdd) R.string.地址配置_是否覆盖 else R.string.地址配置_是否替换)
        var msg = getString(R.string.地址配置_地址重复是否覆盖x).replace("[xx1]", oldIndex.toString() + "").replace("[xx2]", oldSn + "")
        if (!fromAdd) {
            msg = getString(R.string.地址配置_地址重复是否替换x).replace("[xx1]", oldIndex.toString() + "").replace("[xx2]", oldSn + "")
        }
        MessageDialog.Builder(this)
            .setTitle(R.string.地址配置_地址配置)
            .setMessage(msg)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    if (fromAdd) {
                        // Overwrite: the existing row keeps its address and takes the new SN, and
                        // no row is added.
                        adapter?.getItem(index)?.sn = newAddressBean.sn
                    } else {//替换
                        // Swap: if the edited row has address 2 and the holder of 5 is at index,
                        // confirming gives the holder 2 and the edited row 5.
                        val tmpIndex = adapter?.getItem(index)?.index ?: 1
                        adapter?.getItem(index)?.index = oldAddressBean.index
                        oldAddressBean.index = tmpIndex
                    }
                    // Row count is unchanged in both branches, so the add button state is not
                    // refreshed here.
                    refreshData()
                }

                override fun onCancel(dialog: BaseDialog?) {}
            }).show()
    }

    /**
     * Every call here uses the default, so the renumbering branch does not run.
     */
    private fun refreshData(sort: Boolean = false) {
        val listData = adapter?.data
        if (sort) {//编号重排
            // When enabled, addresses are rewritten by position, 1 to n, before sorting.
            listData?.forEachIndexed { index, addressBean -> addressBean?.index = index + 1 }
        }
        listData?.apply {
            if (this.size > 1) {
                // Sorting by index keeps the list in the order getIndex relies on.
                sortBy { it?.index }//重新排序
            }
        }
        // The sorted list is handed back so the adapter redraws it.
        listData?.let { adapter?.setData(it) }
    }

    private fun scanSnCode() {
        //动态权限申请
        if (XXPermissions.isGranted(mContext, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")) {
            applyPermission()
            return
        }
        // Otherwise an explanation dialog comes first, and permission is requested only if it is
        // confirmed.
        showCameraPermissionTipDialog()
    }

    private fun showCameraPermissionTipDialog() {
        MessageDialog.Builder(mContext)
            .setTitle(getString(R.string.存储权限使用说明))
            .setMessage(getString(R.string.用于选择头像选择文件等场景))
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    applyPermission()
                }
            })
            .show()
    }

    private fun applyPermission() {
        XXPermissions.with(this)
            .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
            .request(object : PermissionCallback() {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // Nothing happens unless every requested permission was granted.
                    if (!all) {
                        return
                    }
                    val intent = Intent(mContext, ScannerActivity::class.java)
                    intent.putExtra("textOnly", true)//可以扫描任意内容
                    startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            Log.d("TAG-TAG-SCANNER", "onActivityResult: ${resultCode} , ${data}")
                            if (resultCode == 10011)//got scanner code
                            {
                                // The scanned text is used as the SN and checked for length,
                                // duplicates and allowed characters before any dialog opens.
                                val sn = data?.getStringExtra("result")
                                val lengthErr = checkSnLength(sn)//sn长度校验
                                if (!TextUtils.isEmpty(lengthErr)) {
                                    toast(lengthErr)
                                    return
                                }
                                if (checkSnRepeat(sn)) {
                                    toast(R.string.地址配置_串号重复)
                                    return
                                }
                                if (!mCurrentVM.isLetterDigit(sn)) {
                                    toast(R.string.设备串号为20位不符合规范)
                                    return
                                }
                                // A valid scan prefills the add dialog with the SN and next free
                                // address, so the user still confirms the address.
                                showInputSnDialog(DCDCAddressBean(sn = sn, index = getIndex()), true)
                            }
                        }
                    })
                }
            })
    }

    override fun dealLocalInfo(event: LocalEventBean) {
        super.dealLocalInfo(event)
        // Events are forwarded to the view model only when the empty view was found in the layout.
        if (vEmpty == null) {
            return
        }
        mCurrentVM.dealLocalInfo(event)
    }
}
