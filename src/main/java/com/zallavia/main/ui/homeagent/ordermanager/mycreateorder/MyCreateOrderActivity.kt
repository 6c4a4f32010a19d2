/*
 * Lists the work orders the current user created, with pull-to-refresh, paging, a filter dialog
 * and a button to start a new order. Filter values picked in MyCreateOrderFilterDialog are stored
 * in this activity's fields and passed to MyCreateOrderVm.workOrderMy on every refresh and
 * load-more. Results come back through orderInfos: they replace the list when the view model's
 * page is 1 and are appended otherwise. Returning from an order's detail screen or from order
 * creation with RESULT_OK calls autoRefresh, which reloads from the first page. initData builds
 * the filter dialog and starts the first refresh.
 */
package com.zallavia.main.ui.homeagent.ordermanager.mycreateorder

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseActivity
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.homeagent.ordermanager.createorder.CreateOrderActivity
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.dialog.MyCreateOrderFilterDialog
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.module.MyCreateOrderVm
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.RepairOrderDetailActivity
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.adapter.WaitDealOrderAdapter
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.bean.OrderDetailBean
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class MyCreateOrderActivity: AppVmActivity<MyCreateOrderVm>() {

    /**
     * Built in initData. onRightClick shows it only once it exists, so a tap before that does
     * nothing.
     */
    var filterDialog: MyCreateOrderFilterDialog.Builder? = null

    val rlRefresh:SmartRefreshLayout?  by lazy { findViewById(R.id.rl_agent_manager_list) }
    val rvList: RecyclerView? by lazy { findViewById(R.id.rv_agent_manager_list) }
    val btnCreateOrder by lazy { findViewById<TextView>(R.id.btn_create_order) }

    // 工单筛选的条件
    var type = -1
    /**
     * Together with type = -1 above, these empty strings are the filter sent before any filter is
     * chosen. The dialog overwrites all five at once.
     */
    var level = ""
    var startTime = ""
    var endTime = ""
    var customId = ""

    // 列表适配器
    val adapter: WaitDealOrderAdapter by lazy {
        // Reuses the pending-order adapter, with replies hidden through setHideReply(true).
        val adapter = WaitDealOrderAdapter()
        adapter.setHideReply(true)
        adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_create_order
    }

    override fun initView() {

        adapter.setOnItemClickListener { adapter1, view, position ->
            val bean: OrderDetailBean = adapter.getItem(position)
            // The tapped order's id goes out as the "orderId" extra. A RESULT_OK return reloads
            // the list from the top so that changes made in the detail screen are shown.
            val intent = Intent(mContext, RepairOrderDetailActivity::class.java)
            intent.putExtra("orderId", bean.id)
            startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (resultCode == RESULT_OK) {
                        rlRefresh?.autoRefresh(0)
                    }
                }
            })
        }
        rvList?.adapter = adapter
        // The customer role gets R.string.工单_我的工单 as the title. Every other role gets
        // R.string.工单管理_我创建的工单.
        if (LocalUserManager.getmRole() == LocalUserManager.ROLE.CUSTOMER) {
            setTitle(R.string.工单_我的工单)
        } else {
            setTitle(R.string.工单管理_我创建的工单)
        }
        initListener()
        initAction()
    }

    override fun onRightClick(view: View) {
        super.onRightClick(view)
        filterDialog?.run {
            this.show()
        }
    }

    private fun initAction() {
        mCurrentVM?.action?.observe(this, DataObserver {

        })
        mCurrentVM?.orderInfos?.observe(this, DataObserver {
            // Every delivery stops both the refresh and load-more spinners. An empty, non-null
            // batch turns load-more off until the next pull-to-refresh turns it back on in
            // refreshData. A null batch leaves load-more as it was.
            rlRefresh?.run {
                finishRefresh()
                finishLoadMore()
                //没有更多数据，关闭加载更多
                if (it != null && it.isEmpty()) {
                    setEnableLoadMore(false)
                }
            }
            // The view model's page is read when the result arrives and decides whether the batch
            // is a first page. For example, three items with page 1 replace the list with those
            // three, while three items with page 2 are appended. The empty view is attached only
            // once.
            if (mCurrentVM?.page == 1) {
                //add empty view
                adapter.setNewInstance(it as? MutableList<OrderDetailBean>)
                if (!adapter.hasEmptyView()) {
                    adapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                it?.run {
                    adapter.addData(this as MutableList<OrderDetailBean>)
                }
            }
        })
    }

    private fun initListener() {
        rlRefresh?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refreshData(false)
            }
        })

        ClickUtil.applySingleDebouncing(btnCreateOrder){
            // Simple users get a toast instead of the order-type menu.
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
            }else{
                showOrderTypeDialog()
            }
        }
    }

    private fun refreshData(isFresh: Boolean) {
        // A pull-to-refresh turns load-more back on, undoing the switch-off made when an earlier
        // page came back empty.
        if (isFresh) {
            rlRefresh?.setEnableLoadMore(true)
        }
        // isFresh is passed as the last argument, and the five current filter fields go with every
        // call, whether it is a refresh or a load-more.
        mCurrentVM.workOrderMy(lifecycleOwner,mContext,type,level,startTime,endTime,customId,isFresh)
    }

    override fun initData() {
        //筛选弹窗
        filterDialog = MyCreateOrderFilterDialog.Builder(this, lifecycleOwner).setVm(mCurrentVM).setListener(object : MyCreateOrderFilterDialog.OnListener {
            override fun onSelected(
                dialog: BaseDialog?,
                type: Int,
                level: String,
                startTime: String,
                endTime: String,
                customId: String
            ) {
                // All five filter values are replaced together before a fresh load, so paging
                // restarts under the new filter.
                this@MyCreateOrderActivity.type = type
                this@MyCreateOrderActivity.level = level
                this@MyCreateOrderActivity.startTime = startTime
                this@MyCreateOrderActivity.endTime = endTime
                this@MyCreateOrderActivity.customId = customId
                refreshData(true)
            }
        })
        // autoRefresh(0) starts the refresh with no delay, which fires onRefresh and so the first
        // refreshData(true).
        rlRefresh?.autoRefresh(0)
    }

    /**
     * 选择工单类型弹窗
     */
    private fun showOrderTypeDialog(){
        val list = ArrayList<String>()
        list.add(getString(R.string.工单_维修工单))
        list.add(getString(R.string.工单_咨询工单))
        list.add(getString(R.string.工单_服务工单))
        // The chosen position (0, 1 or 2, in the order the three strings are added above) is
        // passed as the "type" extra to CreateOrderActivity.
        MenuDialog.Builder(this)
                .setWidth(ScreenUtils.getAppScreenWidth()- resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setList(list)
                .setListener(object : MenuDialog.OnListener<String>{
                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        val intent = Intent(this@MyCreateOrderActivity, CreateOrderActivity::class.java)
                        intent.putExtra("type", position)
                        startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                            override fun onActivityResult(resultCode: Int, data: Intent?) {
                                // A successful creation reloads the list from the first page, so
                                // the new order can appear in it.
                                if (resultCode == RESULT_OK) {
                                    rlRefresh?.autoRefresh(0)
                                }
                            }
                        })
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }
                })
                .show()
    }

}
