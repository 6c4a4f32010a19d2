/*
 * Shows a paged, pull-to-refresh list of followed devices that the user narrows with a row of
 * status icons, a search box and a filter dialog. Every change to the filter, whether an icon tap,
 * typed text, the editor action, a dialog selection, refresh or load-more, goes through
 * refreshData, which reads the shared current* fields and asks FocusOnVm for a page. Results come
 * back through the view model's deviceInfos and action streams observed in initObserver, which
 * either replace or extend the adapter's list. The status filter lives both in currentStatueId and
 * in the selected flags of the four icons, and setFilterIconSelect keeps the two in step. EventBus
 * events with ACTION_START_COLLECT open a follow/unfollow confirmation that calls the view model
 * and updates the matching row in place.
 */
package com.zallavia.main.ui.homeagent.monitor.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.ui.device.DeviceAction
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_CPV
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_OTHER
import com.zallavia.main.ui.device.detail.DEVICE_TYPE_STORAGE
import com.zallavia.main.ui.device.detail.DeviceDetailActivity
import com.zallavia.main.ui.device.inverter.node.InverterItemNode
import com.zallavia.main.ui.device.inverter.node.InverterNodeAdapter
import com.zallavia.main.ui.device.inverter.node.InverterRootNode
import com.zallavia.main.ui.homeagent.monitor.dialog.FocusOnFilterDialog
import com.zallavia.main.ui.homeagent.monitor.module.FocusOnVm
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import net.lucode.hackware.magicindicator.MagicIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FocusonFragment : AppVmFragment<FocusOnVm>() {

    /**
     * Model type chosen in the filter dialog, stored alongside the other current* filter fields.
     */
    var currentModelType = 0

    /**
     * Built near the end of initView; the filter-icon click handler reads it to open the dialog.
     */
    lateinit var filterDialog: FocusOnFilterDialog.Builder
    /**
     * Ensures the skeleton placeholder is swapped for the empty/error layout only once, on the
     * first page-1 result or first failure.
     */
    var hasEmptyView = false

    /**
     * Each view is looked up on first access from mView; if mView is still null then, lazy caches
     * that null for the fragment's lifetime.
     */
    private val miHead: MagicIndicator? by lazy {
        mView?.findViewById(
            R.id.miHead
        )
    }
    val srlInverterList: SmartRefreshLayout? by lazy {
        mView?.findViewById(
            R.id.srl_inverter_list
        )
    }
    val rvInverterList: RecyclerView? by lazy {
        mView?.findViewById(
            R.id.rv_inverter_list
        )
    }
    val etSearch: AppCompatEditText? by lazy {
        mView?.findViewById(
            R.id.etSearch
        )
    }
    val ivFilter: ImageView? by lazy {
        mView?.findViewById(
            R.id.ivFilter
        )
    }

    val ivOnline: ImageView? by lazy {
        mView?.findViewById(
            R.id.iv_inverter_statue_online
        )
    }
    val ivOffline: ImageView? by lazy {
        mView?.findViewById(
            R.id.iv_inverter_statue_offline
        )
    }
    val ivNormal: ImageView? by lazy {
        mView?.findViewById(
            R.id.iv_inverter_statue_normal
        )
    }
    val ivAbnormal: ImageView? by lazy {
        mView?.findViewById(
            R.id.iv_inverter_statue_abnormal
        )
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_home_monitor_focus_on
    }

    override fun initView() {
        // Registration is undone in onDestroy; events arrive in onEvent on the main thread.
        EventBus.getDefault().register(this)
        ClickUtil.applySingleDebouncing(
            ivFilter
        ) {

            // Preloads the dialog with the current status and search text so it opens matching the
            // icon row and search box.
            filterDialog
                .setStatus(currentStatueId)
                .setCurrentInverterName((etSearch?.text ?: "").toString())
                .show()
        }
        // Each tag carries the status id for its icon: online "4", offline "1", normal "2",
        // abnormal "3"; the dialog callback maps ids back to icons with the same values.
        ivOnline?.tag = "4"
        filterIconList.add(ivOnline)
        ivOffline?.tag = "1"
        filterIconList.add(ivOffline)
        ivNormal?.tag = "2"
        filterIconList.add(ivNormal)
        ivAbnormal?.tag = "3"
        filterIconList.add(ivAbnormal)
        ClickUtil.applySingleDebouncing(
            ivOnline
        ) {
            // A tap toggles the icon, so tapping the selected one again clears the status filter;
            // the list then reloads from page 1.
            setFilterIconSelect(ivOnline!!, "4")
            refreshData()
        }
        ClickUtil.applySingleDebouncing(
            ivOffline
        ) {
            setFilterIconSelect(ivOffline!!, "1")
            refreshData()

        }
        ClickUtil.applySingleDebouncing(
            ivNormal
        ) {
            setFilterIconSelect(ivNormal!!, "2")
            refreshData()

        }
        ClickUtil.applySingleDebouncing(
            ivAbnormal
        ) {
            setFilterIconSelect(ivAbnormal!!, "3")
            refreshData()

        }

        etSearch?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard is hidden through the host activity; the cast gives null when
                // mContext is not an Activity.
                val imm = mContext as? Activity
                KeyboardUtils.hideSoftInput(
                    imm
                )
                refreshData()
                // Returning true consumes the editor action so no default handling follows.
                return true
            }

        })
        // Every edit of the search text triggers a page-1 reload through the watcher.
        etSearch?.addTextChangedListener(textWatch)

        rvInverterList?.adapter = deviceAdapter
        // The skeleton layout stands in as the empty view until the first data or failure replaces
        // it.
        deviceAdapter.setEmptyView(R.layout.item_inverter_root_skeleton)
        srlInverterList?.setOnRefreshListener {
            // Load-more is re-enabled because the deviceInfos observer turns it off after an empty
            // batch.
            srlInverterList?.setEnableLoadMore(true)
            refreshData()

        }
        srlInverterList?.setOnLoadMoreListener {
            // false asks the view model for the next page instead of restarting at page 1.
            refreshData(false)
        }

        filterDialog =
            FocusOnFilterDialog.Builder(requireContext(), lifecycleOwner)
                .setVm(mCurrentVM)
                .setListener(object : FocusOnFilterDialog.OnListener {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        inverterSn: String,
                        deviceTypeId: String,
                        statueId: String,
                        stationId: String,
                        companyId: String,
                        modelType: Int,
                        modelName: String
                    ) {
                        // Copies the dialog's choices into the fields refreshData reads.
                        currentDeviceTypeId = deviceTypeId
                        currentStatueId = statueId
                        currentStationId = stationId
                        currentCompanyId = companyId
                        currentModelType = modelType
                        currentModelName = modelName

                        // All icons are cleared first, so the toggle in setFilterIconSelect always
                        // turns the matching icon on: with statueId "3", abnormal goes from
                        // unselected to selected and currentStatueId stays "3". An empty or
                        // unknown id leaves every icon unselected while currentStatueId keeps that
                        // value.
                        filterIconList.forEach { it?.isSelected = false }
                        when (currentStatueId) {
                            "1" -> {
                                setFilterIconSelect(ivOffline!!, "1")
                            }

                            "2" -> {
                                setFilterIconSelect(ivNormal!!, "2")
                            }

                            "3" -> {
                                setFilterIconSelect(ivAbnormal!!, "3")

                            }

                            "4" -> {
                                setFilterIconSelect(ivOnline!!, "4")
                            }

                            else -> {
                                ivOnline?.isSelected = false
                                ivOffline?.isSelected = false
                                ivNormal?.isSelected = false
                                ivAbnormal?.isSelected = false
                            }
                        }

                        srlInverterList?.setEnableLoadMore(true)
                        // setText fires textWatch, which itself calls refreshData, so this path
                        // starts a reload before the explicit call below.
                        etSearch?.setText(inverterSn)
                        // The cursor is moved to the end only when the box has focus and holds
                        // text.
                        if (etSearch?.isFocused == true) {
                            if (!TextUtils.isEmpty(etSearch?.text)) {
                                etSearch?.setSelection(etSearch?.text!!.length)
                            }
                        }
                        refreshData()
                    }
                })
        // Only root rows open the detail screen; taps on child rows do nothing here.
        deviceAdapter.setOnItemClickListener { adapter, view, position ->

            if (adapter.getItem(position) is InverterRootNode) {
                val item = adapter.getItem(position) as InverterRootNode
                val intent = Intent(context, DeviceDetailActivity::class.java).apply {
                    // Storage is checked before other, and anything matching neither is treated as
                    // CPV; the constant is passed as a string extra.
                    val deviceType = when {
                        mCurrentVM.isStorageDevice(item.deviceType) -> {
                            DEVICE_TYPE_STORAGE
                        }

                        mCurrentVM.isOtherDevice(item.deviceType) -> {
                            DEVICE_TYPE_OTHER
                        }

                        else -> {
                            DEVICE_TYPE_CPV
                        }
                    }.toString()
                    putExtra(
                        "deviceId", item.deviceId

                    )
                    putExtra("deviceType", deviceType)
                    putExtra("deviceName", item.deviceName)
                    // A fixed -1L is sent as the station id, not the currentStationId filter.
                    putExtra("stationId", -1L)
                }
                context?.startActivity(intent)
            }
        }
    }

    /**
     * isFresh true requests page 1; empty search text is sent as null rather than an empty string.
     * Company id and model fields are not passed.
     */
    private fun refreshData(isFresh: Boolean = true) {
        // Every request re-enables load-more, undoing an earlier end-of-list state.
        srlInverterList?.setEnableLoadMore(true)

        (mCurrentVM as FocusOnVm).getDeviceAttention(
            this,
            mContext,
            isFresh,
            inverterSn = if (TextUtils.isEmpty(etSearch?.text)) {
                null
            } else {
                etSearch?.text.toString()
            },
            deviceTypeId = currentDeviceTypeId,
            statueId = currentStatueId,
            stationId = currentStationId
        )
    }

    override fun initData() {
        initObserver()

    }

    private fun initObserver() {
        (mCurrentVM as FocusOnVm).action.observe(this, DataObserver {
            // action carries side-channel results: toast messages and list failures.
            when (it.action) {
                "showToast" -> {
                    toast(it.msg as? String)
                }

                "ACTION_GET_LIST_STATION_FAIL" -> {
                    // A failure stops both refresh and load-more indicators, and on the first
                    // occurrence swaps the skeleton for the error layout.
                    srlInverterList?.finishRefresh()
                    srlInverterList?.finishLoadMore()
                    if (!hasEmptyView) {
                        hasEmptyView = true
                        deviceAdapter.setEmptyView(R.layout.view_empty_or_error)
                    }
                }

                else -> {}
            }
        })
        (mCurrentVM as FocusOnVm).deviceInfos.observe(this, DataObserver { data ->
            srlInverterList?.finishRefresh()
            srlInverterList?.finishLoadMore()
            // An empty batch marks the end of the list by disabling load-more; null data leaves it
            // enabled.
            data?.apply {
                if (isEmpty()) {
                    srlInverterList?.setEnableLoadMore(false)
                }
            }
            // Page 1 replaces the whole list and later pages append: page 1 with 10 rows replaces
            // the list, then an empty page 2 disables load-more and appends nothing.
            if (mCurrentVM.page == 1) {
                deviceAdapter.setNewInstance(data as? MutableList<BaseNode>)

                if (!hasEmptyView) {
                    hasEmptyView = true
                    deviceAdapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                data?.apply {
                    deviceAdapter.addData(this)
                }
            }
        })
        // The first load runs once both observers are attached, so its result is not missed.
        refreshData()
    }

    override fun onStop() {
        // isFront is false between onStop and onResume, so onEvent ignores events while the
        // fragment is not visible.
        isFront = false
        super.onStop()
    }

    override fun onResume() {
        isFront = true
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeviceAction) {
        if (!isFront) return
        when (event.action) {
            "ACTION_START_COLLECT" -> {
                // msg is read as three strings: device id (Long), current follow status (Int) and
                // position (Int); a shorter list or non-numeric text throws here.
                val idStatue = event.msg as ArrayList<String>
                showCollectDialog(idStatue[0].toLong(), idStatue[1].toInt(), idStatue[2].toInt())
            }
        }
    }


    /**
     * Created with the fragment, before any view exists; shared by the click handler, the
     * observers and the follow dialog.
     */
    val deviceAdapter =
        InverterNodeAdapter(false,true)

    /**
     * Filter values start empty; the dialog sets all of them and the status icons set
     * currentStatueId.
     */
    var currentDeviceTypeId: String = ""
    var currentStatueId: String = ""
    var currentStationId: String = ""
    var currentCompanyId: String = ""
    var currentModelName = ""
    /**
     * Only afterTextChanged acts, reloading page 1 on each edit.
     */
    val textWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            refreshData()
        }

    }
    /**
     * Holds the four status icons in the order added in initView; entries are null if their lookup
     * found no view.
     */
    val filterIconList = ArrayList<ImageView?>()

    /**
     * Deselects every other icon and toggles this one, comparing by hashCode, which for views
     * without an override tracks identity. With online selected, tapping offline clears online and
     * sets status "1"; tapping offline again sets status "".
     */
    private fun setFilterIconSelect(icon: ImageView, type: String) {
        filterIconList.forEach {
            if (it.hashCode() != icon.hashCode()) {
                it?.isSelected = false
            }
        }
        icon.isSelected = !icon.isSelected
        if (icon.isSelected) {
            currentStatueId = type
        } else {
            currentStatueId = ""
        }
    }

    /**
     * collectStatue 1 marks a device that is already followed, so the dialog offers to unfollow;
     * any other value offers to follow.
     */
    private fun showCollectDialog(deviceId: Long, collectStatue: Int, pos: Int) {
        var goCollect = true
        var title = getString(R.string.公共_温馨提示)
        var message = getString(R.string.确认关注设备)


        if (collectStatue == 1) {
            goCollect = false
            title = getString(R.string.公共_温馨提示)
            message = getString(R.string.取消关注设备)
        }
        MessageDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    (mCurrentVM as FocusOnVm).apply {
                        // The follow request is sent and the row below is updated right away,
                        // without waiting for the request's result.
                        collectDevice(lifecycleOwner, mContext, deviceId, goCollect)
                    }
                    // Finds the root row whose deviceId string equals the id, sets followed to 1
                    // or 0 on its first child when that child is an InverterItemNode, and redraws
                    // the whole list.
                    deviceAdapter.data.forEachIndexed { i, node ->
                        if (node is InverterRootNode) {
                            val item = node
                            if (item.deviceId == deviceId.toString()) {
                                item.childNode?.let { childNodes ->
                                    if (childNodes.size > 0) {
                                        val child = childNodes[0]
                                        if (child is InverterItemNode) {
                                            child.followed = if (goCollect) {
                                                1
                                            } else {
                                                0
                                            }
                                            deviceAdapter.notifyDataSetChanged()
                                        }
                                    }

                                }
                            }
                        }
                    }
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            }).show()
    }

    /**
     * Starts true so events before the first onResume are still handled.
     */
    var isFront = true

    override fun onDestroy() {
        // Removes the watcher and the EventBus registration added in initView.
        etSearch?.removeTextChangedListener(textWatch)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /**
         * The fragment is given an empty arguments bundle.
         */
        fun newInstance(): FocusonFragment {
            val args = Bundle()
            val fragment = FocusonFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
