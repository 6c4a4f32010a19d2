/*
 * Exercises the agent's operations by building activities with Robolectric and chaining them
 * through the Intents each screen started; open and next are shorthands for this. Home tabs are
 * reached by launching HomeAgentActivity with a fragmentClass extra, and home waits until that
 * fragment is resumed, so its entries reflect the granted privileges. Results that a picker would
 * return are replayed by hand. The requesting Intent is read from nextStartedActivityForResult,
 * the picker is built from it, and the picker's resultIntent is fed back with receiveResult. Tests
 * that change server state verify the change by reopening a screen or by signing in. The
 * distributor test signs the agent back in inside a finally block, so later tests run as the
 * agent.
 */
package com.zallavia.main.ui.homeagent

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.igexin.sdk.PushManager
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.main.ui.home.main.HomeVm
import com.zallavia.main.ui.homeagent.agentmanager.AgentManagerActivity
import com.zallavia.main.ui.homeagent.main.HomeAgentFragment
import com.zallavia.main.ui.homeagent.mine.AgentMineFragment
import com.zallavia.main.ui.homeagent.operation.CollectAuthorizeActivity
import com.zallavia.main.ui.homeagent.usermanager.selectuser.SelectUserActivity
import com.zallavia.main.util.PrivilegeUtil
import com.hjq.demo.R
import com.zallavia.main.CloudTest
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import com.zallavia.main.ui.homeagent.operation.OperationFragment
import com.zallavia.main.ui.homeagent.ordermanager.OrderManagerActivity
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.MyCreateOrderActivity
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.RepairOrderDetailActivity
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.WaitDealOrderActivity
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.selectscheme.SelectSchemeActivity
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.service.DealServiceOrderActivity
import com.zallavia.main.ui.homeagent.stationmanager.addstationtype.AddStationTypeActivity
import com.zallavia.main.ui.homeagent.usermanager.UserManagerActivity
import com.zallavia.main.ui.homeagent.usermanager.adduser.AddUserActivity
import com.zallavia.main.ui.homeagent.usermanager.selectagent.SelectManagerActivity
import com.zallavia.stub.cloud.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Agent operations against the cloud stand-in: work orders, customers, sub-agents,
 * a customer's station, collector authorisation, the dashboard and the mine page.
 */
class AgentOpsJobsTest : AgentCloudTest() {

    /**
     * The default is an empty Intent. Callers pass a started Intent to hand its extras to the new
     * screen.
     */
    private fun <A : Activity> open(type: Class<A>, intent: Intent = Intent()) =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Robolectric's nextStartedActivity removes the Intent from its queue, so each call returns
     * the following start, and it returns null when none is queued.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    /** Taps the visible confirm button of the dialog shown last. */
    private fun confirm() {
        // A layout can hold more than one tv_ui_confirm, some of them hidden, and findViewById
        // would return the first match even if it is hidden. The tree is therefore walked and only
        // views that are shown are collected; first() throws if none is shown.
        val shown = ArrayList<View>()
        fun walk(v: View) {
            if (v.id == R.id.tv_ui_confirm && v.isShown) shown += v
            // The walk is depth-first in child order, so the first shown confirm in layout order
            // is the one clicked.
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(ShadowDialog.getLatestDialog().window!!.decorView)
        shown.first().performClick()
    }

    private fun <F : Fragment> home(tab: Class<F>): F {
        val a = open(HomeAgentActivity::class.java, Intent().putExtra("fragmentClass", tab))
        // firstOrNull skips fragment instances whose view has not been created, so the fragment
        // returned is always one with a view.
        val page = { a.supportFragmentManager.fragments.filterIsInstance(tab).firstOrNull { it.view != null } }
        // the page is resumed once the privileges have come: its entries are then shown or hidden by them
        waitFor { page()?.isResumed == true }
        return page()!!
    }

    @Test
    fun workOrderHubOpensBothOrderLists() {
        // This repeats what home() does, written inline, because the activity itself is needed to
        // read the Intent it starts.
        val home = open(HomeAgentActivity::class.java, Intent().putExtra("fragmentClass", OperationFragment::class.java))
        val op = { home.supportFragmentManager.fragments.filterIsInstance<OperationFragment>().firstOrNull { it.view != null } }
        // the page is resumed once the privileges have come: its entries are then shown or hidden by them
        waitFor { op()?.isResumed == true }
        assertEquals(View.VISIBLE, op()!!.tvWordOrderManager!!.visibility)
        op()!!.tvWordOrderManager!!.performClick()
        val hub = open(OrderManagerActivity::class.java, next(home))
        // Each button starts its own list screen, and next(hub) is read straight after each click,
        // so each check sees the start that click made.
        hub.tvWaitDealOrder.performClick()
        assertEquals(WaitDealOrderActivity::class.java.name, next(hub).component?.className)
        hub.tvCreateOrder.performClick()
        assertEquals(MyCreateOrderActivity::class.java.name, next(hub).component?.className)
    }

    @Test
    fun myCreatedOrdersAreListedAndFilteredByType() {
        val a = open(MyCreateOrderActivity::class.java)
        // The signed-in agent has exactly one self-created order, described as "Meter reads zero".
        waitFor { a.adapter.data.size == 1 }
        assertEquals("Meter reads zero", a.adapter.data[0].describe)
        tapWord(a.window.decorView, a.getString(R.string.filter))
        // Filtering to consultation orders empties the list, so the single order is of another
        // type.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.llConsultationOrder).performClick()
        waitFor { a.adapter.data.isEmpty() }
        assertTrue(a.adapter.data.isEmpty())
    }

    @Test
    fun creatorClosesTheOrderAwaitingConfirmation() {
        val list = open(MyCreateOrderActivity::class.java)
        waitFor { list.adapter.data.size == 1 }
        // A plain View at position 0 opens that order's detail, and its Intent is passed on.
        list.adapter.getOnItemClickListener()!!.onItemClick(list.adapter, View(list), 0)
        val a = open(RepairOrderDetailActivity::class.java, next(list))
        waitFor { a.mCurrentVM.orderDetail.value != null }
        assertEquals(View.VISIBLE, a.llOpration.visibility)
        assertEquals("Meter replaced", a.chatAdapter.data[0].message?.message)
        // Resolving asks for confirmation. confirm() clicks the visible button, and the screen
        // finishes once the close succeeds.
        a.tvResolved.performClick()
        confirm()
        waitFor { a.isFinishing }
        assertTrue(a.isFinishing)
        // Order "2" is opened directly, and after the close its stored status reads "3".
        val again = open(RepairOrderDetailActivity::class.java, Intent().putExtra("orderId", "2"))
        waitFor { again.mCurrentVM.orderDetail.value != null }
        assertEquals("3", again.mCurrentVM.orderDetail.value!!.status)
    }

    @Test
    fun handlerPicksASchemeAndTheOrderAwaitsConfirmation() {
        // orderId "1" is opened, and tapping tvDeal starts the scheme picker.
        val a = open(DealServiceOrderActivity::class.java, Intent().putExtra("orderId", "1"))
        waitFor { a.mCurrentVM.orderDetail.value != null }
        a.tvDeal!!.performClick()
        // The started Intent is kept as pick, because the same Intent is passed to receiveResult
        // below.
        val pick = next(a)
        val scheme = open(SelectSchemeActivity::class.java, pick)
        // The scheme screen has an advice selected once it has loaded, and only then is confirm
        // clicked.
        waitFor { scheme.adapter.selectAdvice != null }
        scheme.tvConfirm!!.performClick()
        waitFor { scheme.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scheme).resultCode)
        // the scheme's result closes the order screen with RESULT_OK, so the list it came from reloads
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null)
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val again = open(DealServiceOrderActivity::class.java, Intent().putExtra("orderId", "1"))
        waitFor { again.mCurrentVM.orderDetail.value != null }
        // Reloaded, order "1" now shows the awaiting-confirmation status.
        assertEquals(again.getString(R.string.工单_待确认), again.tvStatus!!.text.toString())
    }

    @Test
    fun customersAreSearchedAndAPasswordReset() {
        val a = open(UserManagerActivity::class.java)
        waitFor { a.adapter.data.size == 2 }
        // Typing "owner" narrows the two customers to one, which becomes row 0 for the reset.
        a.etSearch!!.setText("owner")
        waitFor { a.adapter.data.size == 1 }
        a.adapter.getOnItemChildClickListener()!!.onItemChildClick(a.adapter, View(a).apply { id = R.id.ivReset }, 0)
        confirm()
        waitFor { a.mCurrentVM.resetCustomerResult.value != null }
        // After the reset, the owner signs in with "00000000".
        assertTrue(CloudTest.signIn(Store.OWNER, "00000000"))
    }

    @Test
    fun newCustomerIsRegisteredAndStationCreationFollows() {
        val a = open(AddUserActivity::class.java)
        val f = a.phoneFragment
        // The phone fragment's companyId arrives asynchronously, and the area menu is used only
        // after it is set.
        waitFor { f.companyId != null }
        f.tvArea!!.performClick()
        // The wait requires the area dialog to be showing and to contain its menu list, so that
        // pickMenu finds the item.
        waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.rv_menu_list) != null } == true }
        CloudTest.pickMenu("United States(1)")
        f.etPhone!!.setText("5550199")
        f.tvContinue!!.performClick()
        // Continuing finishes the screen and starts station creation, with the new phone number
        // passed as "userName".
        waitFor { a.isFinishing }
        val station = next(a)
        assertEquals(AddStationTypeActivity::class.java.name, station.component?.className)
        assertEquals("5550199", station.getStringExtra("userName"))
        // The new customer can sign in with the number as user name and "00000000" as password.
        assertTrue(CloudTest.signIn("5550199", "00000000"))
    }

    @Test
    fun customerOfATypeTwoCompanyIsCreatedInTheAgentPicked() {
        // From here the session is the distributor's. The finally block signs the agent back in
        // whatever the outcome.
        assertTrue(CloudTest.signIn(Store.DISTRIBUTOR, Store.DISTRIBUTOR_PASSWORD))
        try {
            val a = open(AddUserActivity::class.java)
            val f = a.phoneFragment
            // the first agent company under the account's own is chosen at first
            waitFor { f.tvAgent!!.text.toString() == "Harbour Agents" }
            tapWord(f.requireView(), a.getString(R.string.agent))
            // The agent label asks SelectManagerActivity for a result. That request's Intent both
            // builds the picker and matches the result fed back below.
            val asked = shadowOf(a).nextStartedActivityForResult.intent
            val select = open(SelectManagerActivity::class.java, asked)
            tapWord(select.window.decorView, "Valley Agents")
            shadowOf(a).receiveResult(asked, Activity.RESULT_OK, shadowOf(select).resultIntent)
            assertEquals("Valley Agents", f.tvAgent!!.text.toString())
            f.tvArea!!.performClick()
            CloudTest.pickMenu("United States(1)")
            f.etPhone!!.setText("5550177")
            // The customer is saved under the picked agent. The customer list then shows "Valley
            // Agents" for it, not the default "Harbour Agents".
            tapWord(f.requireView(), a.getString(R.string.公共_保存))
            waitFor { a.isFinishing }
            val users = open(UserManagerActivity::class.java)
            waitFor { users.adapter.data.any { it.customerName == "5550177" } }
            // single throws if the new customer appears more than once, so the check also rules
            // out a duplicate row.
            assertEquals("Valley Agents", users.adapter.data.single { it.customerName == "5550177" }.companyName)
        } finally {
            CloudTest.signIn(Store.AGENT, Store.AGENT_PASSWORD)
        }
    }

    @Test
    fun subAgentsAreListedAndSearched() {
        val a = open(AgentManagerActivity::class.java)
        waitFor { a.adapter.data.size == 1 }
        assertEquals("Eastside Installers", a.adapter.data[0].companyName)
        // Searching "Nowhere" empties the list, which held only "Eastside Installers".
        a.etSearch!!.setText("Nowhere")
        waitFor { a.adapter.data.isEmpty() }
        assertTrue(a.adapter.data.isEmpty())
    }

    @Test
    fun stationIsCreatedForACustomerPickedFromTheList() {
        // The privileges the server grants for owner are fetched through HomeVm and stored in
        // PrivilegeUtil before the station screen opens.
        val privileges = HomeVm().apply { listEmployeePrivilegeForApp(owner, context, false) }
        waitFor { privileges.privilegeList.value != null }
        PrivilegeUtil.setPrivileges(privileges.privilegeList.value)
        val a = open(AddStationTypeActivity::class.java)
        tapWord(a.window.decorView, a.getString(R.string.owner))
        val asked = shadowOf(a).nextStartedActivityForResult.intent
        val select = open(SelectUserActivity::class.java, asked)
        waitFor { select.adapter.data.isNotEmpty() }
        // Picking row 0 sets the picker's result Intent, which is then handed back with the
        // original request Intent.
        select.adapter.getOnItemClickListener()!!.onItemClick(select.adapter, View(select), 0)
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, shadowOf(select).resultIntent)
        assertEquals(Store.OWNER, a.tvOwner!!.text.toString())
        // the picked owner reads in the owner row, which the self-built type hides
        assertEquals(a.tvOwner, shownWord(a.rlOwner!!, Store.OWNER))
        a.tvContinue!!.performClick()
        val create = next(a)
        // Continuing starts station creation, carrying the picked owner's id "1" as "userId".
        assertEquals("1", create.getStringExtra("userId"))
    }

    @Test
    fun collectorIsAuthorisedFromTheAddDialog() {
        val op = home(OperationFragment::class.java)
        op.tvCollectAuthorize!!.performClick()
        // The authorisation screen is started from the fragment's activity, so next reads from
        // requireActivity().
        val a = open(CollectAuthorizeActivity::class.java, next(op.requireActivity()))
        waitFor { a.adapter.data.size == 1 }
        a.tvAdd!!.performClick()
        // addDialog is read after tvAdd, so it is the dialog just opened. Its factory list loads
        // asynchronously.
        val d = a.addDialog
        waitFor { d.factoryAdapter.data.isNotEmpty() }
        d.etSn.setText("LG0000000010")
        // Factory row 0 is picked for serial LG0000000010. After confirm, the list holds two
        // collectors, with LG0000000009 first.
        d.factoryAdapter.getOnItemClickListener()!!.onItemClick(d.factoryAdapter, View(a), 0)
        d.tvConfirm.performClick()
        waitFor { a.adapter.data.size == 2 }
        assertEquals(listOf("LG0000000009", "LG0000000010"), a.adapter.data.map { it.sn })
    }

    @Test
    fun dashboardShowsTheCompanyItsStatisticsAndTheAnnouncement() {
        val f = home(HomeAgentFragment::class.java)
        // Each id is looked up in the fragment's view on every call, so the waits below always
        // read the current text.
        val text = { id: Int -> f.requireView().findViewById<TextView>(id).text.toString() }
        // company, stations, customers (all, added this month, last month) and the homepage announcement
        val shown = { listOf(R.id.tv_home_user_name, R.id.tvTotalCount, R.id.tvUserTodayAdd, R.id.tvUserMonthAdd,
            R.id.tvUserLastMonthAdd, R.id.tvAnnouncement).map(text) }
        val expected = listOf("Sunrise Solar Services", "3", "2", "1", "1", "The service is updated on Sunday 02:00-03:00.")
        waitFor { shown() == expected }
        assertEquals(expected, shown())
        // stations by status (the storage station's inverter is abnormal) and the inverters online
        val counts = { listOf(R.id.tvNormal, R.id.tvAbnormal, R.id.tvInverterOnline).map(text) }
        // The status counts are waited for on their own. The 2 normal and 1 abnormal stations add
        // up to the 3 stations shown above.
        waitFor { counts() == listOf("2", "1", "3") }
        assertEquals(listOf("2", "1", "3"), counts())
    }

    @Test
    fun minePageShowsTheUnreadDotAndBindsThePushAlias() {
        PushManager.getInstance().initialize(context)
        // Any alias left from earlier is unbound first, so the non-null wait below can only be met
        // by an alias bound while the mine page loads.
        PushManager.getAlias()?.let { PushManager.getInstance().unBindAlias(context, it, false) }
        val f = home(AgentMineFragment::class.java)
        waitFor { f.mCurrentVM.hasNewMessage.value != null && PushManager.getAlias() != null }
        assertEquals(View.VISIBLE, f.llMsgDot.visibility)
        assertEquals("agent_alarm_2", PushManager.getAlias())
    }

    @Test
    fun minePageConnectsToADeviceOnSite() {
        val f = home(AgentMineFragment::class.java)
        // The on-site logger row starts SelectModelActivity.
        f.rllLoggerAgent.performClick()
        assertEquals(SelectModelActivity::class.java.name, next(f.requireActivity()).component?.className)
    }
}
