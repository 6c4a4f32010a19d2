/*
 * Lets the user batch-confirm pending remote upgrades: it loads the task list through the view
 * model, shows it in a selectable list, and confirms the chosen tasks after a warning dialog.
 * initData requests the list and registers the observer. Every result comes back as a named action
 * on the view model's action stream and is handled in initObserver. Selection lives in the
 * adapter; the select-all icon and the upgrade button are resynced after each item tap, select-all
 * tap and list reload. Confirming splits the selection by device type, calls the single or batch
 * confirm, and a successful confirm reloads the list.
 */
package com.zallavia.main.ui.device.upgrade

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.ScrollMessageDialog
import com.hjq.base.BaseDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Type codes sent to the view model's confirm calls and used as keys of the batch map; task items
 * use their own numbering, where 0 means logger.
 */
const val UPGRADE_DEVICE_TYPE_INVERTER = 1
const val UPGRADE_DEVICE_TYPE_LOGGER = 2

class RemoteDeviceUpgradeBatchActivity :
    AppVmActivity<RemoteDeviceUpgradeVm>() {
    /**
     * The views are looked up lazily as nullable values, so every ?. call on a missing view does
     * nothing.
     */
    val rvList by lazy { findViewById<RecyclerView?>(R.id.rv_device_list) }
    val adapter: RemoteDeviceUpgradeBatchAdapter by lazy { RemoteDeviceUpgradeBatchAdapter() }
    val tvSelectAll by lazy { findViewById<AppCompatTextView?>(R.id.iv_select_all) }
    val tvUpgrade by lazy { findViewById<AppCompatTextView?>(R.id.tv_upgrade) }
    val refreshLayout by lazy { findViewById<SmartRefreshLayout?>(R.id.refreshLayout) }

    override fun getLayoutId(): Int = R.layout.activity_remote_device_upgrade_batch

    override fun initView() {
        // The upgrade button stays disabled until at least one item is selected.
        tvUpgrade?.isEnabled = false
        rvList?.adapter = adapter
        rvList?.layoutManager = LinearLayoutManager(this)
        adapter.setEmptyView(R.layout.view_empty_or_error)
        initListener()
    }

    private fun initListener() {
        // Only pull-to-refresh is used; load-more is switched off, which is why onLoadMore is
        // empty.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh refetches the whole list; the spinner is stopped when the list or
                // stopWaiting arrives.
                mCurrentVM.getTaskList(lifecycleOwner, this@RemoteDeviceUpgradeBatchActivity)
            }
        })
        // tv_show_more must be registered as a child click id, or the child click listener never
        // fires for it.
        adapter.addChildClickViewIds(R.id.tv_show_more)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_show_more -> adapter.showMore(position)
            }
        }

        // After passing the position to selectItem, the footer follows the adapter: the checked
        // icon shows only when isSelectAll holds, and the button is enabled unless isSelectNone
        // holds.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            adapter.selectItem(position)
            if (adapter.isSelectAll()) {
                tvSelectAll?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checked, 0, 0, 0)
            } else {
                tvSelectAll?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_uncheck, 0, 0, 0)
            }
            tvUpgrade?.isEnabled = !adapter.isSelectNone()
        }

        ClickUtils.applySingleDebouncing(tvSelectAll) {
            // On an empty list a toast is shown and nothing is toggled.
            if (adapter.data.size == 0) {
                ToastUtils.showShort(getString(R.string.无设备))
                return@applySingleDebouncing
            }
            // Acts as a toggle: a full selection is cleared, anything else becomes a full
            // selection.
            if (adapter.isSelectAll()) {
                adapter.unSelectAll()
                tvSelectAll?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_uncheck, 0, 0, 0)
            } else {
                adapter.selectAll()
                tvSelectAll?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checked, 0, 0, 0)
            }
            tvUpgrade?.isEnabled = !adapter.isSelectNone()

        }
        ClickUtils.applySingleDebouncing(tvUpgrade) {
            // This tests the whole list, not the selection; an empty selection is caught inside
            // onConfirm below.
            if (adapter.data.isEmpty()) {
                ToastUtils.showShort(getString(R.string.请至少选择一项))
                return@applySingleDebouncing
            }

            val dialogBuilder = ScrollMessageDialog.Builder(this)
                // 标题
                .setTitle(getString(R.string.公共_温馨提示))
                ?.setMessage("")!!
            // The message view gets span-built text in place of the empty string set above.
            dialogBuilder.getMessageView1()?.let {
                it.gravity = Gravity.LEFT

                val defaultString = getString(R.string.确认升级提示)
                // The two line separators leave a blank line between the prompt and the note.
                val desc = System.getProperty("line.separator") + System.getProperty("line.separator") + getString(R.string.设备远程更新注意)
                val noteSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                    }
                }

                val builder = SpannableStringBuilder()
                builder.append(defaultString)
                builder.append(desc)
                // The clickable span covers exactly the appended note: with a 10-character prompt
                // and a 20-character note it runs from 10 to 30; its onClick does nothing.
                builder.setSpan(noteSpan, builder.length - desc.length, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                builder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    defaultString.length,
                    defaultString.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                it.setText(builder)
            }
            dialogBuilder.setListener(object : ScrollMessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    // 类型为 0 的设备按采集器提交，其余按逆变器提交
                    val (loggerIdsList, inverterIdsList) = adapter.getSelectItemsList()
                        .fold(Pair(mutableListOf<RemoteDeviceUpgradeDetailBean>(), mutableListOf<RemoteDeviceUpgradeDetailBean>())) { acc, upgradeTask ->
                            if (upgradeTask.upgradeDeviceType == 0) {
                                acc.first.add(upgradeTask)
                            } else {
                                acc.second.add(upgradeTask)
                            }
                            acc
                        }
                        .let {
                            Pair(
                                it.first.joinToString(",") { it.detailId.toString() },
                                it.second.joinToString(",") { it.detailId.toString() }
                            )
                        }
                    when {
                        // An empty string means that group has no selected tasks. A single-type
                        // selection goes to userConfirmsUpgrade with its type code; a mixed
                        // selection sends both strings, keyed by type code, through
                        // userConfirmsUpgradeBatch.
                        loggerIdsList.isEmpty() && inverterIdsList.isEmpty() -> {
                            ToastUtils.showShort(getString(R.string.请至少选择一项))
                        }

                        loggerIdsList.isEmpty() && inverterIdsList.isNotEmpty() -> {
                            mCurrentVM.userConfirmsUpgrade(lifecycleOwner, this@RemoteDeviceUpgradeBatchActivity, inverterIdsList, UPGRADE_DEVICE_TYPE_INVERTER)
                        }
                        loggerIdsList.isNotEmpty() && inverterIdsList.isEmpty() -> {
                            mCurrentVM.userConfirmsUpgrade(lifecycleOwner, this@RemoteDeviceUpgradeBatchActivity, loggerIdsList, UPGRADE_DEVICE_TYPE_LOGGER)
                        }
                        else -> {
                            val map =
                                mapOf(
                                    UPGRADE_DEVICE_TYPE_LOGGER to loggerIdsList,
                                    UPGRADE_DEVICE_TYPE_INVERTER to inverterIdsList
                                )
                            mCurrentVM.userConfirmsUpgradeBatch(lifecycleOwner, this@RemoteDeviceUpgradeBatchActivity, map)
                        }
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {

                }

            })
            dialogBuilder.show()
        }
    }

    override fun initData() {
        mCurrentVM.getTaskList(lifecycleOwner, this)
        initObserver()
    }

    private fun initObserver() {
        // Actions are matched by exact string name, and any name not listed here is ignored.
        mCurrentVM.action.observe(this, DataObserver { action ->
            when (action.action) {
                "ACTION_UPGRADE_CONFIRM" -> {
                    // A successful confirm reloads the list, and that list result resets the
                    // selection controls.
                    mCurrentVM.getTaskList(lifecycleOwner, this)
                    ToastUtils.showShort(R.string.确认成功)
                }
                "ACTION_UPGRADE_TASK_LIST" -> {
                    (action.msg as? ArrayList<RemoteDeviceUpgradeDetailBean>)?.let {
                        adapter.setNewInstance(it)
                    } ?: adapter.setNewInstance(mutableListOf())
                    // A fresh list has nothing selected, so the footer is reset to an unchecked
                    // icon and a disabled button.
                    tvSelectAll?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_uncheck, 0, 0, 0)
                    refreshLayout?.finishRefresh()
                    tvUpgrade?.isEnabled = false
                }
                "stopWaiting" -> {
                    hideDialog()
                    // The refresh is also finished here, so the pull indicator stops even when no
                    // list arrives.
                    refreshLayout?.finishRefresh()
                }
                "startWaiting" -> {
                    showDialog()
                }
                "showToast" -> {
                    ToastUtils.showShort(action.msg as? String)
                }
            }
        })
    }
}
