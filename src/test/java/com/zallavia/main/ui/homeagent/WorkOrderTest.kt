/*
 * Assigns a pending work order to an employee through the reply action's dialog, then reopens the
 * order to check its status. The employee list is a RecyclerView inside the dialog, so its adapter
 * is cast to BaseQuickAdapter to simulate a row click. The outcome is read from the view model's
 * assignResult.
 */
package com.zallavia.main.ui.homeagent

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.WaitDealOrderActivity
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.service.DealServiceOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** Pending work orders, against the cloud stand-in. */
class WorkOrderTest : AgentCloudTest() {

    @Test
    fun pendingOrderIsAssignedToAnEmployee() {
        val a = Robolectric.buildActivity(WaitDealOrderActivity::class.java).setup().get()
        waitFor { a.adapter.data.isNotEmpty() }
        // A plain View with the reply icon's id, passed with row 0, opens the assignment dialog.
        a.adapter.getOnItemChildClickListener()!!.onItemChildClick(a.adapter, View(a).apply { id = R.id.tvReply }, 0)
        val dialog = ShadowDialog.getLatestDialog()
        val employees = dialog.findViewById<RecyclerView>(R.id.rv_agent_assignment_employee).adapter as BaseQuickAdapter<*, *>
        // The employees load after the dialog opens, so the row click waits for them.
        waitFor { employees.data.isNotEmpty() }
        employees.getOnItemClickListener()!!.onItemClick(employees, View(a), 0)
        dialog.findViewById<View>(R.id.tv_agent_assignment_confirm).performClick()
        waitFor { a.mCurrentVM.assignResult.value != null }
        assertTrue(a.mCurrentVM.assignResult.value!!)
        // assigned, it is still to be handled, unlike one waiting for its creator's confirmation
        val order = Robolectric.buildActivity(DealServiceOrderActivity::class.java, Intent().putExtra("orderId", "1")).setup().get()
        waitFor { order.mCurrentVM.orderDetail.value != null }
        assertEquals(order.getString(R.string.工单_待处理), order.tvStatus!!.text.toString())
    }
}
