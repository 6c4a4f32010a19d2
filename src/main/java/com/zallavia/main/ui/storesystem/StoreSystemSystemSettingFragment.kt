/*
 * Shows one settings table as a refreshable list of commands, first built from a JSON argument and
 * later replaced with data the view model posts back. newInstance packs the table id and JSON into
 * the arguments. initView parses them, filters the commands through dealWithData, and gives the
 * adapter both the rows and the view model. A pull to refresh asks the view model for the full
 * control list. initObserver routes its string-keyed actions: the list result is matched by
 * tableId, a successful save triggers another fetch, and the other actions show toasts, dialogs or
 * waiting indicators.
 */
package com.zallavia.main.ui.storesystem

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.gson.reflect.TypeToken
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.toast.ToastUtils
import com.zallavia.main.ui.storesystem.StoreSystemSystemSettingBean.StoreSystemSystemSettingTable
import com.zallavia.main.ui.storesystem.StoreSystemSystemSettingBean.StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * @des -系统设置
 */
class StoreSystemSystemSettingFragment : AppVmFragment<StoreSystemVm>(){

    /**
     * Commands parsed from the argument JSON; only the first list is built from it, since later
     * results go straight to the adapter.
     */
    val mData = arrayListOf<StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd>()
    val mAdapter = StoreSystemSystemSettingAdapter()

    val rvList: RecyclerView ? by lazy {
        mView?.findViewById<RecyclerView?>(R.id.rv_list)
    }

    val refreshLayout: SmartRefreshLayout ? by lazy {
        mView?.findViewById(R.id.refresh_layout)
    }

    /**
     * Picks which table in a fetched list belongs to this page; it stays -1 until initView reads
     * it.
     */
    var tableId: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_store_system_sub_device_setting
    }

    companion object {
        fun newInstance(
            tableId: Int,
            datas: String
        ): StoreSystemSystemSettingFragment {
            val storeSystemSystemSettingFragment = StoreSystemSystemSettingFragment()
            val bundle = Bundle()
            // These keys must match the ones read in initView.
            bundle.putInt("INTENT_MODULE_ID", tableId)
            bundle.putString("INTENT_MODULE_LIST", datas)
            storeSystemSystemSettingFragment.arguments = bundle
            return storeSystemSystemSettingFragment
        }
    }

    override fun initView() {
        // getInt returns 0 when the key is absent from an existing bundle, so -1 results only when
        // arguments is null.
        tableId = arguments?.getInt("INTENT_MODULE_ID") ?: -1
        val moduleList: String ? = arguments?.getString("INTENT_MODULE_LIST")
        // A malformed argument makes the parse throw, and a missing one makes the cast of its null
        // result throw; the catch then leaves mData unchanged, so the list starts with no rows.
        try {
            val storeSystemSystemSettingBean = GsonUtils.fromJson<ArrayList<StoreSystemSystemSettingCmd>>(moduleList, object : TypeToken<ArrayList<StoreSystemSystemSettingCmd>>(){}.type) as ArrayList<StoreSystemSystemSettingCmd>
            mData.clear()
            mData.addAll(storeSystemSystemSettingBean)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        rvList?.adapter = mAdapter
        rvList?.layoutManager = LinearLayoutManager(context)
        mAdapter.setNewInstance(dealWithData(mData))
        // mCurrentVM must be set before initView runs, because the !! throws otherwise.
        mAdapter.setVm(this, mCurrentVM!!)

        refreshLayout?.setEnableLoadMore(false)
        // A pull only requests the data, and the spinner stops when the
        // ACTION_GET_SYSTEM_CONTROL_LIST action arrives; this call passes false, while the refetch
        // after a save uses the default.
        refreshLayout?.setOnRefreshListener {
            mCurrentVM?.getSystemControlList(this@StoreSystemSystemSettingFragment, mContext, false)
        }
    }

    /**
     * Keeps only commands that have at least one point not hidden (edit_attr other than 2), in
     * their order.
     */
    fun dealWithData(list: ArrayList<StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd>): ArrayList<StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd> {
        return ArrayList<StoreSystemSystemSettingTable.StoreSystemSystemSettingCmd>().apply {
            // For command A with edit_attr values 2 and 2, B with 2 and 1, and C with a null
            // point_list, only B is kept: A has no point other than 2, and C's null comparison is
            // not true.
            list.forEach { data ->
                if (data.point_list?.any { it.edit_attr != 2 } == true) {
                    add(data)
                }
            }
        }
    }

    override fun initData() {
        initObserver()
    }

    private fun initObserver() {
        // Each action carries a string key and an untyped msg, so most branches cast msg to the
        // type they expect and skip their work when the cast fails.
        mCurrentVM?.action?.observe(this, DataObserver<StoreSystemAction>{
            when (it.action) {
                "showToast" -> {
                    // 显示Toast
                    ToastUtils.show(it.msg.toString())
                }
                "ACTION_GET_SYSTEM_CONTROL_LIST" -> {
                    refreshLayout?.finishRefresh()
                    // Of all the tables returned, only the one whose table_id equals tableId is
                    // shown; if none matches, the adapter keeps its current rows.
                    val systemSettingTable = (it.msg as? ArrayList<StoreSystemSystemSettingTable>)?.find { it.table_id == tableId }
                    systemSettingTable?.let {
                        try {
                            // A null table_list is passed on as null rather than filtered.
                            mAdapter.setNewInstance(it.table_list?.let { list -> dealWithData(list) })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                "startWaiting" -> {
                    // 显示等待框
                    showDialog()
                }
                "stopWaiting" -> {
                    // 隐藏等待框
                    hideDialog()
                }
                "SHOW_MESSAGE_DIALOG" -> {
                    val msg = it.msg as? String
                    msg?.let {
                        MessageDialog.Builder(mContext)
                            // 标题可以不用填写
                            .setMessage(msg)
                            .setConfirm(R.string.我知道了)
                            // 设置 null 表示不显示取消按钮
                            .setCancel(null)
                            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                            .setListener(object : MessageDialog.OnListener {
                                override fun onConfirm(dialog: BaseDialog?) {}
                                override fun onCancel(dialog: BaseDialog?) {
                                }
                            })
                            .show()
                    }
                }
                "ACTION_SAVE_SYSTEM_CONTROL_DATA" -> {
                    ToastUtils.show(getString(R.string.设置成功))
                    // Refetching after a save reloads the rows through the
                    // ACTION_GET_SYSTEM_CONTROL_LIST branch.
                    mCurrentVM?.getSystemControlList(this@StoreSystemSystemSettingFragment, mContext)
                }
                "ACTION_SAVE_SYSTEM_CONTROL_DATA_FAIL" -> {
                    // The generic failure text is used when msg is not a String.
                    ToastUtils.show(it.msg as? String ?: getString(R.string.设置失败))
                }
            }
        })
    }
}
