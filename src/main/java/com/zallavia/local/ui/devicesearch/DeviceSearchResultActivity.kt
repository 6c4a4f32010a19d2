/*
 * Shows the devices found by a network or serial search, lets the user pick a batch of them to
 * import, and lets the user change one device's address. The intent extra "type" decides which
 * adapter is shown, and the same value is sent to the view model and to BatchAddDeviceActivity.
 * The flow starts in initData: the device-type list comes back first, its addible counts are
 * summed into a selection cap, and only then are the search results requested. Import mode marks
 * rows as selected up to that cap, and confirming hands the chosen rows to an import dialog. A
 * single-device edit sends old and new copies of the row and then polls for a status until the
 * device reports success, failure or the retry limit.
 */
package com.zallavia.local.ui.devicesearch

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.ComDeviceConfigDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.NetDeviceConfigDialog
import com.hjq.demo.ui.dialog.SearchDeviceImportDialog
import com.zallavia.base.widget.MyTitleBar
import com.zallavia.local.ui.collectorconfig.BatchAddDeviceActivity
import com.zallavia.local.ui.collectorconfig.DeviceResponseBean
import com.zallavia.local.ui.devicesearch.DeviceSearchResultListBean.DeviceSearchResultBean

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DeviceSearchResultActivity : AppVmActivity<DeviceSearchVm>() {

    /**
     * Falls back to 1, the network list, when the intent carries no "type" extra.
     */
    private val mType by lazy {
        intent.getIntExtra("type", 1)
    }
    private val adapterCom by lazy { DeviceSearchComAdapter() }
    private val adapterNet by lazy { DeviceSearchNetAdapter() }
    val rvList by lazy { findViewById<RecyclerView>(R.id.rv_device_result) }
    val clButton by lazy { findViewById<ConstraintLayout>(R.id.cl_button) }
    val tvImport by lazy { findViewById<AppCompatTextView>(R.id.tv_import) }
    val tvCancle by lazy { findViewById<AppCompatTextView>(R.id.tv_cancle) }
    val tvConfirm by lazy { findViewById<AppCompatTextView>(R.id.tv_confirm) }
    val tvTitle by lazy { findViewById<MyTitleBar>(R.id.tb_device_result) }
    /**
     * Filled from the ACTION_DEV_TYPE_BY_COMM_TYPE result and passed to the import dialog as the
     * choice of device types.
     */
    val mDeviceTypeList = ArrayList<DevTypeByCommTypeBean>()
    /**
     * Sum of every non-null addibleNum in mDeviceTypeList, recomputed on each type-list result,
     * and used as the cap on how many rows may be selected.
     */
    var mAllCount = 0
    var mSelectMode = false//批量设为
    /**
     * Snapshot of the row before an address edit, sent as the "old" side of the update request.
     */
    var oldDeviceBean = DeviceSearchResultBean()
    /**
     * Edited copy of the row; its values are written back into the list only when the status poll
     * returns code 2.
     */
    var newDeviceBean = DeviceSearchResultBean()
    /**
     * Row index of the edit in progress, kept so the status result can patch and refresh that row.
     */
    var mUpdatePosition = 0
    /**
     * Counts status polls for the current edit; it is reset to 0 whenever a new edit is sent.
     */
    var mUpdateRetryCount = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_device_search_result
    }

    override fun initView() {
        // Types 1 and 3 use the network adapter and every other value uses the serial one, but the
        // listeners and the observer test only for type 2 to pick the serial adapter.
        when (mType) {
            1, 3 -> {
                //网络设备
                rvList?.adapter = adapterNet
                adapterNet.addChildClickViewIds(R.id.iv_device_result_config)
                rvList?.layoutManager = LinearLayoutManager(getContext())
                adapterNet.setEmptyView(R.layout.view_empty_or_error)
            }

            else -> {
                //串口设备
                rvList?.adapter = adapterCom
                adapterCom.addChildClickViewIds(R.id.iv_device_result_config)
                rvList?.layoutManager = LinearLayoutManager(getContext())
                adapterCom.setEmptyView(R.layout.view_empty_or_error)
            }
        }
        // The cancel/confirm bar stays hidden, while keeping its layout space, until import mode
        // is entered.
        clButton?.visibility = View.INVISIBLE
        tvImport?.visibility = View.VISIBLE
        initListener()
    }

    override fun initData() {
        // Maps the screen type to the communication type the view model expects: 1 and 3 become 1,
        // and 2 or any other value becomes 0.
        val mTempType = when (mType) {
            1 -> 1
            2 -> 0
            3 -> 1
            else -> 0
        }
        mCurrentVM.getDevTypeByCommType(getLifecycleOwner(), getContext(), mTempType)
        // Each step of the loading chain continues from this observer, so the search results are
        // requested only after the type list has arrived.
        initObserver()
    }

    /**
     * The title bar's back button and onBackPressed show the same exit prompt. With
     * setAutoDismiss(false), each button has to dismiss the dialog itself.
     */
    @SuppressLint("CheckResult")
    private fun initListener() {
        tvTitle?.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(view: View?) {
                MessageDialog.Builder(mContext)
                    .setAutoDismiss(false)
                    .setTitle(getString(R.string.公共_温馨提示))
                    .setMessage(getString(R.string.退出地址分配) + "?")
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            finish()
                            dialog?.dismiss()
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            dialog?.dismiss()
                        }
                    }).show()
            }

            override fun onTitleClick(view: View?) {
            }

            override fun onRightClick(view: View?) {
            }

        })
        // Debounced so a double tap cannot enter import mode twice. When the cap is zero or less,
        // a toast is shown and the screen does not enter import mode.
        ClickUtils.applySingleDebouncing(tvImport) {
            if (mAllCount <= 0) {
                ToastUtils.showShort(getString(R.string.设备数量已达上限))
                return@applySingleDebouncing
            }
            // The buttons swap only when there are device types to choose from, but select mode
            // below is still switched on when the list is empty.
            if (mDeviceTypeList.size > 0) {
                clButton?.visibility = View.VISIBLE
                tvImport?.visibility = View.INVISIBLE
            }


            if (mType == 2) {
                adapterCom.setSelectMode1(true)
            } else {
                adapterNet.setSelectMode1(true)
            }
            // Resets the confirm label to plain text, because the "(n/cap)" suffix is added only
            // by row taps.
            tvConfirm?.text = getString(R.string.弹窗_确定)
            mSelectMode = true
        }
        ClickUtils.applySingleDebouncing(tvCancle) {
            MessageDialog.Builder(mContext)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.取消配置) + "?")
                .setListener(object : MessageDialog.OnListener {
                    // Leaves select mode, clears every tick and puts the import button back. This
                    // dialog does not set setAutoDismiss(false), and only onConfirm is overridden
                    // here.
                    override fun onConfirm(dialog: BaseDialog?) {
                        if (mType == 2) {
                            adapterCom.setSelectMode1(false)
                            adapterCom.setAllUnCheckAll()
                        } else {
                            adapterNet.setSelectMode1(false)
                            adapterNet.setAllUnCheckAll()
                        }
                        mSelectMode = false
                        clButton?.visibility = View.INVISIBLE
                        tvImport?.visibility = View.VISIBLE
                        dialog?.dismiss()
                    }
                }).show()
        }
        ClickUtils.applySingleDebouncing(tvConfirm) {
            // Collects the ticked rows from whichever adapter matches the type. The result keeps
            // the rows in list order.
            var selectedList = ArrayList<DeviceSearchResultBean>()
            if (mType == 2) {
                adapterCom.data.forEachIndexed { _, deviceSearchResultBean ->
                    if (deviceSearchResultBean.selected) {
                        selectedList.add(deviceSearchResultBean)
                    }
                }
            } else {
                adapterNet.data.forEachIndexed { _, deviceSearchResultBean ->
                    if (deviceSearchResultBean.selected) {
                        selectedList.add(deviceSearchResultBean)
                    }
                }
            }

            if (selectedList.size > 0) {
                SearchDeviceImportDialog.Builder(mContext)
                    .setDevTypeList(mDeviceTypeList)
                    .setCanceledOnTouchOutside(false)
                    .setDeviceList(selectedList)
                    .setTitle(mContext.resources.getString(R.string.设备寻址))
                    .setListener(object : SearchDeviceImportDialog.OnListener {
                        // The dialog returns its own list, which may differ from selectedList. An
                        // empty result leaves the screen in select mode.
                        override fun onConfirm(
                            dialog: BaseDialog?,
                            list: ArrayList<DeviceSearchResultBean>,
                        ) {
                            if (list.size > 0) {
                                if (mType == 2) {
                                    adapterCom.setSelectMode1(false)
                                    adapterCom.setAllUnCheckAll()
                                } else {
                                    adapterNet.setSelectMode1(false)
                                    adapterNet.setAllUnCheckAll()
                                }
                                mSelectMode = false
                                clButton?.visibility = View.INVISIBLE
                                tvImport?.visibility = View.VISIBLE
                                // The chosen devices travel as a JSON string, and the screen type
                                // goes with them as configType. This screen then closes, so the
                                // user does not come back to the search results.
                                startActivity(Intent(mContext, BatchAddDeviceActivity::class.java).apply {
                                    putExtra("deviceList", GsonUtils.toJson(list))
                                    putExtra("configType", mType)
                                })
                                finish()
                            }
                        }

                    }).show()
            } else {
                ToastUtils.showShort(getString(R.string.请选择某个设备))
            }
        }
        // In select mode a tap toggles the row's tick. The selected rows are counted on each tap
        // instead of keeping a running total.
        adapterCom.setOnItemClickListener { _, _, position ->
            if (mSelectMode) {
                var mSizeCount = 0
                adapterCom.data.forEachIndexed { _, deviceSearchResultBean ->
                    if (deviceSearchResultBean.selected) {
                        mSizeCount += 1
                    }
                }
                val mClickItem = adapterCom.getItem(position)
                // Only adding a tick is blocked at the cap; removing one is always allowed. With a
                // cap of 3 and 3 rows ticked, tapping an unticked row shows the toast, and tapping
                // a ticked row drops the count to 2 and the label to "(2/3)".
                if (!mClickItem.selected && mSizeCount >= mAllCount) {
                    ToastUtils.showShort(getString(R.string.设备数量已达上限))
                } else {
                    mClickItem?.selected =
                        !mClickItem.selected
                    adapterCom.notifyItemChanged(position)
                    // Adjusts the count counted before the toggle so the label matches the new
                    // state without counting again. This serial list shows "(0/cap)" when the last
                    // tick is removed, while the network list shows the plain label.
                    mSizeCount = if (mClickItem?.selected == true) {
                        mSizeCount.plus(1)
                    } else {
                        mSizeCount.minus(1)
                    }
                    tvConfirm?.text =
                        getString(R.string.弹窗_确定) + "(" + mSizeCount + "/" + mAllCount + ")"
                }
            }
        }
        adapterNet.setOnItemClickListener { _, _, position ->
            if (mSelectMode) {
                var mSizeCount = 0
                adapterNet.data.forEachIndexed { _, deviceSearchResultBean ->
                    if (deviceSearchResultBean.selected) {
                        mSizeCount += 1
                    }
                }

                val mClickItem = adapterNet.getItem(position)
                if (!mClickItem.selected && mSizeCount >= mAllCount) {
                    ToastUtils.showShort(getString(R.string.设备数量已达上限))
                } else {
                    mClickItem?.selected = !mClickItem.selected
                    adapterNet.notifyItemChanged(position)
                    mSizeCount = if (mClickItem?.selected == true) {
                        mSizeCount.plus(1)
                    } else {
                        mSizeCount.minus(1)
                    }
                    // When no rows are ticked the plain label is shown; otherwise it shows
                    // "(n/cap)", for example "(1/7)".
                    if (mSizeCount == 0) {
                        tvConfirm?.text =
                            getString(R.string.弹窗_确定)
                    } else {
                        tvConfirm?.text =
                            getString(R.string.弹窗_确定) + "(" + mSizeCount + "/" + mAllCount + ")"
                    }
                }
            }
        }
        // Single-device address editing is disabled during select mode, so the two flows never
        // share the edit state.
        adapterCom.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_device_result_config -> {
                    //配置单个设备地址
                    if (mSelectMode) {
                        return@setOnItemChildClickListener
                    }
                    val item = adapterCom.getItem(position) ?: return@setOnItemChildClickListener
                    ComDeviceConfigDialog.Builder(mContext)
                        .setAddress(item.address ?: "")
                        .setSerial(item.serialNo ?: "")
                        .setComNum("" + (item.portNum ?: 0))
                        .setListener(object : ComDeviceConfigDialog.OnListener {
                            override fun onConfirm(dialog: BaseDialog?, address: String) {
                                // The Gson round trip makes the snapshot and the edited copy
                                // separate objects, so setting newDeviceBean.address does not
                                // change the row shown in the list before the device confirms.
                                oldDeviceBean = GsonUtils.fromJson(
                                    GsonUtils.toJson(item),
                                    DeviceSearchResultBean::class.java
                                )
                                newDeviceBean = GsonUtils.fromJson(
                                    GsonUtils.toJson(item),
                                    DeviceSearchResultBean::class.java
                                )
                                newDeviceBean.address = address
                                // These values must be set before the request, because the status
                                // handler uses them to patch the row and to limit the polling.
                                mUpdatePosition = position
                                mUpdateRetryCount = 0
                                mCurrentVM.updateSearchDevice(getLifecycleOwner(), getContext(), SetAutoAddressDevInfoBean().apply {
                                    type=mType
                                    old=oldDeviceBean
                                    new=newDeviceBean
                                })
                            }

                        }).show()
                }
            }
        }
        adapterNet.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_device_result_config -> {
                    //配置单个设备地址
                    if (mSelectMode) {
                        return@setOnItemChildClickListener
                    }
                    val item = adapterNet.getItem(position) ?: return@setOnItemChildClickListener
                    NetDeviceConfigDialog.Builder(mContext)
                        .hasDeviceCode(mType == 3)
                        .setIp(item.iP ?: "...")
                        .setMask(item.netmask_f ?: "...")
                        .setGate(item.gateway_f ?: "...")
                        .setMac(item.mAC ?: "")
                        .setPort(item.portNum ?: 0)
                        .setDeviceCode(item.devindex ?: "")
                        .setListener(object : NetDeviceConfigDialog.OnListener {
                            override fun onConfirm(
                                dialog: BaseDialog?,
                                ip: String,
                                mask: String,
                                gate: String,
                            ) {
                                oldDeviceBean = GsonUtils.fromJson(
                                    GsonUtils.toJson(item),
                                    DeviceSearchResultBean::class.java
                                )
                                newDeviceBean = GsonUtils.fromJson(
                                    GsonUtils.toJson(item),
                                    DeviceSearchResultBean::class.java
                                )
                                // Only the IP, mask and gateway change. The MAC, port and device
                                // code keep the copied values.
                                newDeviceBean.iP = ip
                                newDeviceBean.netmask_f = mask
                                newDeviceBean.gateway_f = gate
                                mUpdatePosition = position
                                mUpdateRetryCount = 0
                                mCurrentVM.updateSearchDevice(getLifecycleOwner(), getContext(), SetAutoAddressDevInfoBean().apply {
                                    type=mType
                                    old=oldDeviceBean
                                    new=newDeviceBean
                                })
                            }

                        }).show()
                }
            }
        }
    }

    /**
     * Intercepts the system back button to ask for confirmation, the same way the title bar's back
     * button does.
     */
    override fun onBackPressed() {
        MessageDialog.Builder(mContext)
            .setAutoDismiss(false)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.退出地址分配) + "?")
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    finish()
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            }).show()
    }

    private fun initObserver() {
        // A single action stream carries every result from the view model, and the action name
        // decides how each one is handled. Names that are not listed here are ignored.
        mCurrentVM.getAction().observe(getLifecycleOwner(), DataObserver<DeviceSearchAction> { action ->
            when (action.action) {
                "ACTION_DEV_TYPE_BY_COMM_TYPE" -> {
                    // The cast is unchecked, so a wrong payload type falls through to an empty
                    // list and a cap of 0, not a crash at this point.
                    val data = action.msg as? ArrayList<DevTypeByCommTypeBean>
                    mDeviceTypeList.clear()
                    mDeviceTypeList.addAll(data ?: arrayListOf())
                    // The search request is sent right after the types are stored, so the cap
                    // below is ready before any row can be selected.
                    mCurrentVM.getSearchResult(getLifecycleOwner(), getContext(), mType)
                    mAllCount = 0
                    // Skips null counts. For example, counts of 2, null and 5 give a cap of 7 and
                    // the label "(7)".
                    mDeviceTypeList.forEachIndexed { _, devTypeByCommTypeBean ->
                        if (devTypeByCommTypeBean.addibleNum != null) {
                            mAllCount += devTypeByCommTypeBean.addibleNum!!
                        }
                    }
                    tvImport?.text = getString(R.string.导入配置) + "(" + mAllCount + ")"
                }
                "ACTION_SEARCH_RESULT" -> {
                    val data = (action.msg as? DeviceSearchResultListBean)?.list
                    // A missing list leaves the current rows untouched. A list that is present
                    // replaces the adapter data, which also clears any ticks.
                    data?.let {
                        if (mType == 2) {
                            adapterCom.setNewInstance(data)
                        } else {
                            adapterNet.setNewInstance(data)
                        }
                    }
                }
                "ACTION_SET_AUTO_ADDRESS_DEV_INFO" -> {
                    val data = action.msg as? DeviceResponseBean
                    if (data != null) {
                        // Code 0 means the update request was accepted. The wait dialog stays up,
                        // and after 2 s the first status poll is sent. Any other code, or a
                        // payload that is not a DeviceResponseBean, shows the failure toast.
                        if (data.code == 0) {
                            showDialog(getString(R.string.设置中), false)
                            lifecycleScope.launch {
                                delay(2000)
                                mCurrentVM.updateSearchDeviceStatue(getLifecycleOwner(), getContext())
                            }
                        } else {
                            lifecycleScope.launch {
                                ToastUtils.showShort(getString(R.string.设置失败))
                            }
                        }
                    } else {
                        lifecycleScope.launch {
                            ToastUtils.showShort(getString(R.string.设置失败))
                        }
                    }
                }
                "ACTION_SET_AUTO_ADDRESS_DEV_INFO_STATUE" -> {
                    val data = action.msg as? DeviceResponseBean
                    if (data != null) {
                        // The status codes are handled as follows: 0 means still in progress, 1
                        // means failure, 2 means success with the row updated, and any other code
                        // shows the success toast without changing the row.
                        when (data.code) {
                            0 -> {
                                getLifecycleOwner().lifecycleScope.launch {
                                    // Shows the wait dialog again in case it was closed between
                                    // polls.
                                    if (!isShowDialog()) {
                                        showDialog(getString(R.string.设置中), false)
                                    }
                                    delay(1000)
                                    // The counter goes up after each poll, so ten further polls
                                    // are sent after the first. If the status is still 0 after
                                    // that, the wait dialog closes with a failure after a further
                                    // 1.7 s.
                                    if (mUpdateRetryCount == 10) {
                                        delay(1700)
                                        ToastUtils.showShort(getString(R.string.设置失败))
                                        hideDialog()
                                        getDialog()?.dismiss()
                                    } else {
                                        mCurrentVM.updateSearchDeviceStatue(
                                            getLifecycleOwner(),
                                            getContext()
                                        )
                                        mUpdateRetryCount++
                                    }
                                }
                            }
                            1 -> {
                                lifecycleScope.launch {
                                    ToastUtils.showShort(getString(R.string.设置失败))
                                }
                            }
                            2 -> {
                                // The row is patched from newDeviceBean. For serial rows the mask
                                // and gateway are the unchanged copied values, so only the address
                                // really changes.
                                if (mType == 2) {
                                    adapterCom.getItem(mUpdatePosition)?.address = newDeviceBean.address
                                    adapterCom.getItem(mUpdatePosition)?.netmask_f = newDeviceBean.netmask_f
                                    adapterCom.getItem(mUpdatePosition)?.gateway_f = newDeviceBean.gateway_f
                                    adapterCom.notifyItemChanged(mUpdatePosition)
                                } else {
                                    adapterNet.getItem(mUpdatePosition)?.iP = newDeviceBean.iP
                                    adapterNet.getItem(mUpdatePosition)?.netmask_f = newDeviceBean.netmask_f
                                    adapterNet.getItem(mUpdatePosition)?.gateway_f = newDeviceBean.gateway_f
                                    adapterNet.notifyItemChanged(mUpdatePosition)
                                }
                                lifecycleScope.launch {
                                    ToastUtils.showShort(getString(R.string.设置成功))
                                }
                            }
                            else -> {
                                lifecycleScope.launch {
                                    ToastUtils.showShort(getString(R.string.设置成功))
                                }
                            }
                        }
                    } else {
                        lifecycleScope.launch {
                            ToastUtils.showShort(getString(R.string.设置失败))
                        }
                    }
                }
                "showToast" -> {
                    // A payload that is not a String gives null to the toast.
                    ToastUtils.showShort(action.msg as? String)
                }
                "startWaiting" -> {
                    showDialog()
                }

                "stopWaiting" -> {
                    // Hides the wait dialog. A later dismiss posted through lifecycleScope also
                    // closes it if it is still showing.
                    hideDialog()
                    lifecycleScope.launch {
                        getDialog()?.dismiss()
                    }
                }
                else -> {}
            }
        })
    }
}
