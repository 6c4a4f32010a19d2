/*
 * Builds a filter dialog whose option lists come from a CollectAuthorizeVm. create() wires the
 * views, subscribes to four of the vm's LiveData and triggers their first loads; typing in a
 * search field reloads only its own list. Each list is single-select, and confirm reads the
 * selection back from the adapters. Agent, region and order give ids, while code type gives an
 * index into factoryCodes, which the observer fills in step with that adapter. Dates are held as
 * yyyy-MM-dd texts, an empty text meaning not chosen.
 */
package com.zallavia.main.ui.homeagent.operation.dialog

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.DateDialog
import com.zallavia.main.ui.homeagent.operation.adapter.CollectFilterSelectAdapter
import com.zallavia.main.ui.homeagent.operation.adapter.CollectFilterSelectBean
import com.zallavia.main.ui.homeagent.operation.module.CollectAuthorizeVm
import com.zallavia.main.util.ClickUtil

/**
 * 采集器授权筛选: agent, code type, region, ERP order, creation period and "unassigned only".
 * The choice goes to the listener on confirm; reset clears every condition.
 */
class CollectAuthorizeFilterDialog {

    /**
     * A null argument means that condition is not set. unassigned is never null from this dialog,
     * since it always gets the checkbox state.
     */
    interface OnListener {
        fun onSelected(
            dialog: BaseDialog?, agentId: Long?, factoryType: String?, regionId: Long?, erpOrderId: Long?,
            creatStartTime: String?, creatEndTime: String?, unassigned: Boolean?
        )
    }

    /**
     * lifecycleOwner scopes both the vm's requests and the observers registered in initObserver.
     */
    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context) {
        /**
         * Lazy lookups: each view is found on first use, after init has set the layout.
         */
        val etAgentName: AppCompatEditText by lazy { findViewById(R.id.etFilterAgentName) }
        val rvAgent: RecyclerView by lazy { findViewById(R.id.rvFilterAgent) }
        val rvFactoryType: RecyclerView by lazy { findViewById(R.id.rvFilterFactoryType) }
        val etRegion: AppCompatEditText by lazy { findViewById(R.id.etFilterRegion) }
        val rvRegion: RecyclerView by lazy { findViewById(R.id.rvFilterRegion) }
        val etOrderNo: AppCompatEditText by lazy { findViewById(R.id.etFilterOrderNo) }
        val rvOrder: RecyclerView by lazy { findViewById(R.id.rvFilterOrder) }
        val tvStartTime: TextView by lazy { findViewById(R.id.tvStartTime) }
        val tvEndTime: TextView by lazy { findViewById(R.id.tvEndTime) }
        val cbUnassigned: CheckBox by lazy { findViewById(R.id.cbUnassigned) }
        val tvReset: TextView by lazy { findViewById(R.id.tvReset) }
        val tvConfirm: TextView by lazy { findViewById(R.id.tvConfirm) }

        /**
         * Each search result replaces an adapter's rows through setList.
         */
        val agentAdapter = CollectFilterSelectAdapter()
        val factoryTypeAdapter = CollectFilterSelectAdapter()
        val regionAdapter = CollectFilterSelectAdapter()
        val orderAdapter = CollectFilterSelectAdapter()

        // 颗码类型 codes, in the order of factoryTypeAdapter
        private val factoryCodes = ArrayList<String?>()
        /**
         * "" means no date chosen; confirm sends it as null.
         */
        private var startTime = ""
        private var endTime = ""
        /**
         * Without a vm, create() loads nothing and observes nothing, leaving the lists empty.
         */
        private var mVm: CollectAuthorizeVm? = null
        private var listener: OnListener? = null

        init {
            setContentView(R.layout.dialog_collect_authorize_filter)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
            setCanceledOnTouchOutside(true)
        }

        fun setVm(vm: CollectAuthorizeVm): Builder {
            mVm = vm
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Views, observers and the first loads are set up only when the layout is present; the
         * four first loads go without a keyword.
         */
        override fun create(): BaseDialog {
            // Like the other filter dialogs, setVm must come before create(): the lists load here.
            if (contentView != null) {
                initView()
                initObserver()
                mVm?.listDirectAgentLimit10(lifecycleOwner, context)
                mVm?.getFactoryType(lifecycleOwner, context)
                mVm?.listRegionPage(lifecycleOwner, context)
                mVm?.listDivisionLikeOrderNo(lifecycleOwner, context)
            }
            return super.create()
        }

        /**
         * afterTextChanged runs on every edit, so each keystroke sends a new search with the whole
         * current text.
         */
        private fun watch(edit: AppCompatEditText, search: (String) -> Unit) {
            edit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(p0: Editable?) {
                    search(p0.toString())
                }
            })
        }

        private fun initView() {
            // The three lists are vertical; code types use a three-column grid.
            for ((rv, adapter) in listOf(rvAgent to agentAdapter, rvRegion to regionAdapter, rvOrder to orderAdapter)) {
                rv.layoutManager = LinearLayoutManager(context)
                rv.adapter = adapter
            }
            rvFactoryType.layoutManager = GridLayoutManager(context, 3)
            rvFactoryType.adapter = factoryTypeAdapter
            // A tap on the selected item clears it, any other tap selects that item only.
            for (adapter in listOf(agentAdapter, factoryTypeAdapter, regionAdapter, orderAdapter)) {
                // Example: tapping position 2 while it is selected calls setSelect(-1); tapping
                // position 0 calls setSelect(0).
                adapter.setOnItemClickListener { _, _, position ->
                    adapter.setSelect(if (adapter.getItem(position).isSelected) -1 else position)
                }
            }
            watch(etAgentName) { mVm?.listDirectAgentLimit10(lifecycleOwner, context, it) }
            watch(etRegion) { mVm?.listRegionPage(lifecycleOwner, context, it) }
            watch(etOrderNo) { mVm?.listDivisionLikeOrderNo(lifecycleOwner, context, it) }
            ClickUtil.applySingleDebouncing(tvStartTime) { pickDate(true) }
            ClickUtil.applySingleDebouncing(tvEndTime) { pickDate(false) }
            // Reset clears only the dialog's own state: it does not call the listener, close the
            // dialog or empty the search fields.
            ClickUtil.applySingleDebouncing(tvReset) {
                for (adapter in listOf(agentAdapter, factoryTypeAdapter, regionAdapter, orderAdapter)) {
                    adapter.setSelect(-1)
                }
                startTime = ""
                endTime = ""
                tvStartTime.text = ""
                tvEndTime.text = ""
                cbUnassigned.isChecked = false
            }
            ClickUtil.applySingleDebouncing(tvConfirm) {
                // -1 when no code type is selected; otherwise the same index holds its code in
                // factoryCodes.
                val type = factoryTypeAdapter.data.indexOfFirst { it.isSelected }
                listener?.onSelected(
                    getDialog(),
                    agentAdapter.data.firstOrNull { it.isSelected }?.id,
                    if (type >= 0) factoryCodes[type] else null,
                    regionAdapter.data.firstOrNull { it.isSelected }?.id,
                    orderAdapter.data.firstOrNull { it.isSelected }?.id,
                    startTime.ifEmpty { null },
                    endTime.ifEmpty { null },
                    cbUnassigned.isChecked
                )
                // The dialog closes after the listener has run.
                dismiss()
            }
        }

        /**
         * Opens a date dialog and stores the pick for one bound; month and day are zero-padded, so
         * month 3 and day 5 become 03 and 05.
         */
        private fun pickDate(isStart: Boolean) {
            DateDialog.Builder(context)
                .setTitle(getString(R.string.弹窗_选择日期))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : DateDialog.OnListener {
                    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                        val date = "$year-${String.format("%02d", month)}-${String.format("%02d", day)}"
                        // other is the bound not being picked; while it is unset, any date is
                        // accepted.
                        val other = if (isStart) endTime else startTime
                        // The period must not end before it starts; such a pick is ignored.
                        if (!TextUtils.isEmpty(other)) {
                            // Both days are compared as millis. An equal start and end pass; an
                            // end earlier than the start leaves the old value in place.
                            val start = TimeUtils.string2Millis(if (isStart) date else other, "yyyy-MM-dd")
                            val end = TimeUtils.string2Millis(if (isStart) other else date, "yyyy-MM-dd")
                            if (end < start) return
                        }
                        if (isStart) {
                            startTime = date
                            tvStartTime.text = date
                        } else {
                            endTime = date
                            tvEndTime.text = date
                        }
                    }
                }).show()
        }

        private fun initObserver() {
            // Agents without agentId are dropped because the row id must be non-null; a missing
            // name shows as empty.
            mVm?.directAgents?.observe(lifecycleOwner) { list ->
                agentAdapter.setList(list?.filter { it.agentId != null }
                    ?.map { CollectFilterSelectBean(it.agentId!!, it.agentName ?: "") })
            }
            // Code types carry no numeric id, so the row id is the index and factoryCodes keeps
            // each code at that same index. Clearing first keeps old codes from shifting the
            // indexes. A missing name shows the code instead.
            mVm?.factoryTypes?.observe(lifecycleOwner) { list ->
                factoryCodes.clear()
                val items = ArrayList<CollectFilterSelectBean>()
                list?.forEachIndexed { index, item ->
                    factoryCodes.add(item.factoryCode)
                    items.add(CollectFilterSelectBean(index.toLong(), item.factoryName ?: item.factoryCode ?: ""))
                }
                factoryTypeAdapter.setList(items)
            }
            // Regions without regionId are dropped the same way.
            mVm?.regions?.observe(lifecycleOwner) { list ->
                regionAdapter.setList(list?.filter { it.regionId != null }
                    ?.map { CollectFilterSelectBean(it.regionId!!, it.name ?: "") })
            }
            // The label is erpOrderNo, else crmOrderNo, else empty.
            mVm?.orderNos?.observe(lifecycleOwner) { list ->
                orderAdapter.setList(list?.filter { it.id != null }
                    ?.map { CollectFilterSelectBean(it.id!!, it.erpOrderNo ?: it.crmOrderNo ?: "") })
            }
        }
    }
}
