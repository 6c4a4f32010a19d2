package com.zallavia.main.ui.homeagent

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.hjq.demo.R
import com.hjq.widget.layout.SettingBar
import com.zallavia.main.ui.home.priceconfig.ElectricityPriceConfigActivity
import com.zallavia.main.ui.homeagent.collectmanager.addcollect.BatchAddCollectorActivity
import com.zallavia.main.ui.homeagent.collectmanager.addcollectresult.AddCollectResultActivity
import com.zallavia.main.ui.homeagent.mine.companyinfo.SetCompanyInfoActivity
import com.zallavia.main.ui.homeagent.organizationmanager.OrganizationManagerActivity
import com.zallavia.main.ui.homeagent.usermanager.detail.UserDetailActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The agent's customers and organisation (jobs G12, G33), batch-added collectors (G18) and the station's price
 * after them (H2), and the agent's company (G32), against the cloud stand-in.
 */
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

    @Test
    fun batchAddedCollectorIsBoundAndTheResultScreenFollows() {
        val intent = Intent().putExtra("stationId", "1")
        val a = Robolectric.buildActivity(BatchAddCollectorActivity::class.java, intent).setup().get()
        a.etDevice!!.setText("LG0000000009")
        a.ivAdd!!.performClick()
        waitFor { a.adapter.data.isNotEmpty() }
        a.tvSave!!.performClick()
        waitFor { a.isFinishing }
        assertEquals(AddCollectResultActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        val again = Robolectric.buildActivity(BatchAddCollectorActivity::class.java, intent).setup().get()
        again.etDevice!!.setText("LG0000000009")
        again.ivAdd!!.performClick()
        waitFor { again.mCurrentVM.action.value?.action == "showToast" }
        assertTrue(again.adapter.data.isEmpty())
    }

    @Test
    fun priceConfigAfterAddingCollectorsShowsTheStationsPrice() {
        val result = Robolectric.buildActivity(AddCollectResultActivity::class.java,
            Intent().putExtra("stationId", "1")).setup().get()
        result.llElectricityPriceConfig.performClick()
        val price = Robolectric.buildActivity(ElectricityPriceConfigActivity::class.java,
            shadowOf(result).nextStartedActivity).setup().get()
        val base = { price.priceConfigFragment!!.electricityPriceConfigBasePriceFragment }
        settle { base().isAdded && base().tvStartPrice.text.isNotEmpty() }
        assertEquals("0.1200", base().tvStartPrice.text.toString())
    }

    private fun settle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!until() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Opens a row's input dialog, enters the text and waits until the row shows what the server keeps. */
    private fun edit(row: SettingBar, text: String) {
        row.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_input_message).setText(text)
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        settle { row.rightText.toString() == text }
    }

    @Test
    fun companyNameEditedOnTheCompanyScreenIsKept() {
        val a = Robolectric.buildActivity(SetCompanyInfoActivity::class.java,
            Intent().putExtra("companyId", "100")).setup().get()
        settle { a.sbCompanyName!!.rightText.toString() == "Sunrise Solar Services" }
        assertEquals("agent01", a.sbUserInfoNickName!!.rightText.toString())
        edit(a.sbCompanyName!!, "Sunrise Two")
        assertEquals("Sunrise Two", a.sbCompanyName!!.rightText.toString())
    }
}
