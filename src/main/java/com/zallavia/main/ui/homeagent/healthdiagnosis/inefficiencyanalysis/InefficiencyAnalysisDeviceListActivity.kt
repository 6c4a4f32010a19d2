/*
 * Lets the user pick devices of one station from a searchable list and returns the picks as JSON.
 * The station id, a dispersion flag and earlier picks arrive as intent extras. Typing, the search
 * icon, pull-to-refresh and clearing the box each ask the view model for the device list, and the
 * list comes back through the action observer. The first result becomes mAllList, which holds
 * every selection; later results such as search hits are shown in the adapter and take their
 * selection state from mAllList, matched by deviceSn. Row clicks and select-all write back into
 * mAllList, and confirm returns its selected items.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.view.ClearEditText
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysis.model.InefficiencyAnalysisVm
import com.zallavia.main.ui.homeagent.healthdiagnosis.inefficiencyanalysisresult.bean.ListDeviceBean
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class InefficiencyAnalysisDeviceListActivity : AppVmActivity<InefficiencyAnalysisVm>() {

    val etSearch: ClearEditText? by lazy { findViewById(R.id.et_search) }
    val ivSearch: ImageView? by lazy { findViewById(R.id.iv_search) }
    val rvInverterList: RecyclerView? by lazy { findViewById(R.id.rv_device_list) }
    val mAdapter: InefficiencyAnalysisDeviceListAdapter by lazy { InefficiencyAnalysisDeviceListAdapter() }
    val tvSelect: AppCompatTextView? by lazy { findViewById(R.id.tv_select) }
    val mRefresh: SmartRefreshLayout?  by lazy { findViewById(R.id.srl_device_list) }
    val tvSelectAll: AppCompatTextView? by lazy { findViewById(R.id.tv_select_all) }

    private var mStationId: Long = 0L
    var isDispersion = false
    /**
     * Full device list from the first successful fetch, held as its own copy; it keeps selections
     * across searches and stays null until that fetch, which several handlers treat as nothing
     * loaded yet.
     */
    private var mAllList: ArrayList<ListDeviceBean>? = null
    /**
     * Selections passed in by the caller; they are applied to mAllList only once, when the first
     * list arrives.
     */
    private var mSelectedList: ArrayList<ListDeviceBean>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_inefficiency_analysis_device_list
    }

    override fun initView() {
        isDispersion = intent.getBooleanExtra("isDispersion", false)
        mRefresh?.setEnableLoadMore(false)
        mStationId = intent.getLongExtra("stationId", 0L)
        mSelectedList = ArrayList()
        // Gson reads the caller's JSON array; when it yields null the selection list stays empty.
        mSelectedList?.addAll(GsonUtils.fromJson<ArrayList<ListDeviceBean>>(intent.getStringExtra("selectedList"), object : TypeToken<ArrayList<ListDeviceBean?>?>() {}.type) ?: ArrayList())
        // Without a station there is nothing to query, so a toast is shown and the screen is
        // closed.
        if (mStationId == 0L) {
            ToastUtils.showShort(R.string.新建工单_请先选择电站)
            finish()
        }
        rvInverterList?.adapter = mAdapter
        rvInverterList?.layoutManager = LinearLayoutManager(this)
        mAdapter.setEmptyView(R.layout.view_empty_or_error)
        initListener()
    }

    /**
     * Refetches after every edit of the search box, using its current text as the keyword; it is
     * kept in a field so onDestroy can detach it.
     */
    val textWatch: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            mCurrentVM?.getListDevice(getContext(), getLifecycleOwner(), mStationId, etSearch?.text?.toString(), isDispersion)
        }
    }

    private fun initListener() {
        etSearch?.addTextChangedListener(textWatch)
        mRefresh?.setOnRefreshListener { mCurrentVM?.getListDevice(getContext(), this, mStationId, etSearch?.text.toString(), isDispersion) }
        ClickUtils.applySingleDebouncing(ivSearch) {
            mCurrentVM?.getListDevice(getContext(), this, mStationId, etSearch?.text.toString(), isDispersion)
        }
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.selectItem(position)
            for (item in mAllList.orEmpty()) {
                if (item.deviceSn == mAdapter.getItem(position)?.deviceSn) {
                    item.isSelected = mAdapter.getItem(position)?.isSelected ?: false
                }
            }
            selectAllCheck()
            setSelectedConfirmButton()
        }
        ClickUtils.applySingleDebouncing(tvSelectAll) {
            // Does nothing before the first list arrives or while no rows are shown.
            if (mAllList == null || mAdapter.data.size == 0) return@applySingleDebouncing
            // Acts only on the rows currently shown: if all of them are selected they are cleared,
            // otherwise all are selected, e.g. with 2 of 3 hits selected a tap selects the third
            // as well.
            if (mAdapter.checkSelectAll()) {
                mAdapter.unSelectAll()
                tvSelectAll?.text = getString(R.string.全选)
                tvSelectAll?.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.icon_kcq_weixuanzhong), null, null, null)
            } else {
                mAdapter.selectAll()
                tvSelectAll?.text = getString(R.string.全选)
                tvSelectAll?.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.icon_kcq_xuanzhong), null, null, null)
            }
            // Copies the shown rows' states back into mAllList by deviceSn, so devices hidden by
            // the search keep their own state.
            for (allList in mAllList.orEmpty()) {
                for (item in mAdapter.data) {
                    if (allList.deviceSn == item.deviceSn) {
                        allList.isSelected = item.isSelected
                    }
                }
            }
            setSelectedConfirmButton()
        }
        ClickUtils.applySingleDebouncing(tvSelect) {
            val selectedList = getAllSelectItem()
            // The launching intent is reused as the result, with selectedList replaced by every
            // pick in mAllList, not only the shown rows.
            val intent = intent
            intent.putExtra("selectedList", GsonUtils.toJson(selectedList))
            setResult(RESULT_OK, intent)
            finish()
        }
        etSearch?.setOnClearListener(object : ClearEditText.OnClearListener {
            override fun onClear() {
                // Clearing the box refetches with the keyword left at the view model's default.
                mCurrentVM?.getListDevice(getContext(), this@InefficiencyAnalysisDeviceListActivity, mStationId, isDispersion = isDispersion)
            }
        })
    }

    override fun initData() {
        mCurrentVM?.getListDevice(getContext(), this, mStationId, isDispersion = isDispersion)
        initObserver()
    }

    private fun initObserver() {
        // Handles the view model's action codes: toasts, the waiting dialog and device list
        // results.
        mCurrentVM?.action?.observe(this, DataObserver<HomeAgentAction> { homeAgentActionData ->
            when (homeAgentActionData.action) {
                "showToast" -> {
                    ToastUtils.showShort(homeAgentActionData.msg as? String)
                }
                "startWaiting" -> {
                    showDialog()
                }
                "stopWaiting" -> {
                    hideDialog()
                    // Also ends the pull-to-refresh animation, whether or not a list arrived.
                    mRefresh?.finishRefresh()
                }
                "ACTION_GET_LIST_DEVICE_SUCCESS" -> {//获取设备列表;
                    mRefresh?.finishRefresh()
                    val list = homeAgentActionData.msg as? ArrayList<ListDeviceBean>
                    // First result: the JSON round trip gives mAllList its own objects, so changes
                    // to later lists reach it only through the deviceSn syncs.
                    if (mAllList == null) {
                        mAllList = ArrayList()
                        mAllList?.addAll(GsonUtils.fromJson<ArrayList<ListDeviceBean>>(
                            GsonUtils.toJson(list), object : TypeToken<ArrayList<ListDeviceBean?>?>() {}.type) ?: ArrayList())
                        setSelectedItems(mSelectedList ?: ArrayList(), true)
                    } else {
                        // Later results, such as search hits, are shown as they arrived, after
                        // taking their selection state from mAllList.
                        setSelectedItems(list ?: ArrayList())
                    }
                }
                else -> {
                }
            }
        })

    }

    /**
     * Merges selection state by deviceSn in one of two directions. With isToAll, states from list
     * go into mAllList and mAllList is shown; otherwise states from mAllList go into list and list
     * is shown. Every pair is compared, then the select-all control and the confirm label are
     * refreshed.
     */
    private fun setSelectedItems(list: ArrayList<ListDeviceBean>, isToAll: Boolean = false) {
        if (isToAll) {
            for (item in mAllList.orEmpty()) {
                for (selectedItem in list) {
                    if (item.deviceSn == selectedItem.deviceSn) {
                        item.isSelected = selectedItem.isSelected
                    }
                }
            }
            mAdapter.setNewInstance(mAllList)
        } else {
            for (item in mAllList.orEmpty()) {
                for (selectedItem in list) {
                    if (item.deviceSn == selectedItem.deviceSn) {
                        selectedItem.isSelected = item.isSelected
                    }
                }
            }
            mAdapter.setNewInstance(list)
        }
        selectAllCheck()
        setSelectedConfirmButton()
    }

    /**
     * 全选反选
     */
     fun selectAllCheck() {
        // The icon shows the checked state only when every shown row is selected; an empty list
        // counts as not all selected.
        if (mAdapter != null) {
            if (mAdapter.checkSelectAll()) {
                tvSelectAll?.text = getString(R.string.全选)
                tvSelectAll?.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.icon_kcq_xuanzhong), null, null, null)
            } else {
                tvSelectAll?.text = getString(R.string.全选)
                tvSelectAll?.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.icon_kcq_weixuanzhong), null, null, null)
            }
        }
    }

    /**
     * Collects the selected entries of mAllList in list order; before the first fetch the result
     * is empty.
     */
    private fun getAllSelectItem(): java.util.ArrayList<ListDeviceBean> {
        val list: ArrayList<ListDeviceBean> = ArrayList<ListDeviceBean>()
        for (item in mAllList.orEmpty()) {
            if (item.isSelected) {
                list.add(item)
            }
        }
        return list
    }

    /**
     * Labels the confirm button with the number of selected devices in mAllList, e.g. 3 selected
     * gives the confirm text followed by a bracket with 3 and the unit text; with none only the
     * confirm text is shown.
     */
    private fun setSelectedConfirmButton() {
        if (mAllList == null) return
        var count = 0
        for (item in mAllList.orEmpty()) {
            if (item.isSelected) {
                count++
            }
        }
        if (count == 0) {
            tvSelect?.text = "${getString(R.string.公共_确认)}"
        } else {
            tvSelect?.text = "${getString(R.string.公共_确认)}($count ${getString(R.string.台)})"
        }
    }

    override fun onDestroy() {
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }

}
