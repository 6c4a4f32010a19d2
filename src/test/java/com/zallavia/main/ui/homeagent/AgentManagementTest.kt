package com.zallavia.main.ui.homeagent

import android.content.Intent
import android.view.View
import com.hjq.demo.R
import com.zallavia.main.ui.homeagent.organizationmanager.OrganizationManagerActivity
import com.zallavia.main.ui.homeagent.usermanager.detail.UserDetailActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The agent's customers and organisation (jobs G12, G33), against the cloud stand-in. */
class AgentManagementTest : AgentCloudTest() {

    @Test
    fun organisationListsEmployeesAndResetsAPassword() {
        val a = Robolectric.buildActivity(OrganizationManagerActivity::class.java).setup().get()
        waitFor { a.adapter.data.isNotEmpty() }
        val reset = View(a).apply { id = R.id.ivReset }
        a.adapter.getOnItemChildClickListener()!!.onItemChildClick(a.adapter, reset, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        waitFor { a.mCurrentVM.resetCustomerResult.value != null }
        assertTrue(a.mCurrentVM.resetCustomerResult.value!!)
    }

    @Test
    fun customerDetailDeactivatesAnEnabledCustomer() {
        val intent = Intent().putExtra("used", "1").putExtra("customerId", "11").putExtra("userId", "1")
        val a = Robolectric.buildActivity(UserDetailActivity::class.java, intent).setup().get()
        a.tvEnable!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        waitFor { a.mCurrentVM.inActivateResult.value != null }
        assertTrue(a.mCurrentVM.inActivateResult.value!!)
    }
}
