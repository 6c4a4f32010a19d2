/*
 * Shows the agent order-management screen, whose layout holds two text entries. initView registers
 * an observer on the view model's mAction with this activity as owner, then attaches a click
 * handler to each entry. One entry opens the pending-order list and the other opens the list of
 * orders the user created.
 */
package com.zallavia.main.ui.homeagent.ordermanager

import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.homeagent.main.action.HomeAgentAction
import com.zallavia.main.ui.homeagent.ordermanager.module.OrderManagerVm
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.MyCreateOrderActivity
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.WaitDealOrderActivity
import com.zallavia.main.util.ClickUtil

class OrderManagerActivity :AppVmActivity<OrderManagerVm>() {

    /**
     * Resolved by findViewById on first access and cached after that, so the first access must
     * come after the activity's layout is set.
     */
    val tvWaitDealOrder by lazy { findViewById<TextView>(R.id.tvWaitDealOrder) }
    val tvCreateOrder by lazy { findViewById<TextView>(R.id.tvCreateOrder) }

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_order_manager
    }

    override fun initView() {
        initAction()
        initListener()
    }

    private fun initAction() {
        mCurrentVM?.mAction?.observe(this, DataObserver<HomeAgentAction>{
                action ->
        })
    }

    private fun initListener() {
        // Each entry only starts its target screen; nothing is passed along, and the target
        // screens load their own data.
        ClickUtil.applySingleDebouncing(tvWaitDealOrder){
            startActivity(WaitDealOrderActivity::class.java)
        }

        ClickUtil.applySingleDebouncing(tvCreateOrder){
            startActivity(MyCreateOrderActivity::class.java)
        }
    }

    override fun initData() {
    }



}
