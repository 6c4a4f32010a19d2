/*
 * Drives agent screens end to end with Robolectric against the CloudServer that AgentCloudTest
 * sets up. Each test opens an activity with an intent and acts on its views or adapter listeners.
 * It follows the app from screen to screen by taking the next intent the screen started and
 * opening that activity with it. Results a picker returns to its caller are handed over by hand
 * with receiveResult. Server answers are awaited with waitFor, and settle is used where screens
 * post or delay work on the main looper. One test also starts a DeviceServer and writes its URL to
 * a preference, which it removes again in finally.
 */
package com.zallavia.main.ui.homeagent

import android.app.Activity
import android.Manifest
import android.net.ConnectivityManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import com.blankj.utilcode.util.SPUtils
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.collectnetworkconfiguration.CollectNetworkConfigurationActivity
import com.zallavia.main.ui.homeagent.collectmanager.networkconfiguration.configresult.ConfigResultActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisblocksetting.DispersionRateAnalysisBlockSettingActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisdevicedetail.DispersionRateAnalysisDeviceDetailActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.dispersionrateanalysisresult.DispersionRateAnalysisResultActivity
import com.zallavia.stub.device.DeviceServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowWifiInfo
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import com.hjq.demo.ui.adapter.NavigationAdapter
import com.zallavia.main.CloudTest
import com.zallavia.main.tapWord
import com.zallavia.main.ui.device.control.DeviceRemoteActivity
import com.zallavia.main.ui.device.detail.DeviceDetailActivity
import com.zallavia.main.ui.device.upgrade.RemoteDeviceUpgradeBatchActivity
import com.zallavia.main.ui.home.priceconfig.ElectricityPriceConfigActivity
import com.zallavia.main.ui.homeagent.alarmlist.AlarmListActivity
import com.zallavia.main.ui.homeagent.mine.AgentMineFragment
import com.zallavia.main.ui.homeagent.mine.companyinfo.SetCompanyInfoActivity
import com.zallavia.main.ui.homeagent.operation.OperationFragment
import com.zallavia.main.ui.homeagent.ordermanager.createorder.CreateOrderActivity
import com.zallavia.main.ui.homeagent.ordermanager.mycreateorder.MyCreateOrderActivity
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.RepairOrderDetailActivity
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.WaitDealOrderActivity
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.service.DealServiceOrderActivity
import com.zallavia.main.ui.homeagent.invertermanager.selectinverter.SelectInverterActivity
import com.zallavia.main.ui.homeagent.stationmanager.selectstation.SelectStationActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Agent jobs against the cloud stand-in: menus by privilege, the company's electricity price, work orders
 * raised from an alarm, for a consult and for a station's service, with the inverter picker's filter, a device's
 * settings, the confirmation of remote upgrades, a collector's WiFi set through its own hotspot and
 * the string block periods of a dispersion analysis.
 */
class AgentJobsTest : AgentCloudTest() {

    /**
     * Builds the activity through setup() with the given intent; an empty Intent is used when the
     * screen needs no extras.
     */
    private fun <A : Activity> open(type: Class<A>, intent: Intent = Intent()) =
        Robolectric.buildActivity(type, intent).setup().get()

    private fun next(a: Activity): Intent {
        // Peeking leaves the recorded start in place while waiting.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        // Taking it removes it from the queue, so a second call on the same activity returns the
        // following start, not the same one again.
        return shadowOf(a).nextStartedActivity
    }

    /** Runs the main looper with its clock for the screens' posted and delayed steps. */
    private fun settle(until: () -> Boolean) = CloudTest.waitUntil {
        // Each poll moves the main looper's clock on 100 ms and runs whatever falls due, so
        // delayed steps run without real sleeping. The check runs after that and sees their
        // effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        until()
    }

    /**
     * The fragmentClass extra carries the tab class, and the tests then look for that fragment
     * among the activity's fragments.
     */
    private fun home(tab: Class<*>) = open(HomeAgentActivity::class.java, Intent().putExtra("fragmentClass", tab))

    @Test
    fun tabsAndOperationEntriesFollowTheEmployeesPrivileges() {
        val a = home(OperationFragment::class.java)
        // Looks the page up again on every call and keeps only an OperationFragment that has a
        // view.
        val op = { a.supportFragmentManager.fragments.filterIsInstance<OperationFragment>().firstOrNull { it.view != null } }
        // the page is resumed once the privileges have come: its entries are then shown or hidden by them
        waitFor { op()?.isResumed == true }
        // The cast assumes the navigation list uses NavigationAdapter. The four tab texts are
        // compared in order against the string resources.
        val tabs = a.findViewById<RecyclerView>(R.id.rv_home_navigation).adapter as NavigationAdapter
        assertEquals(listOf(R.string.首页, R.string.监控, R.string.运维, R.string.我).map { a.getString(it) },
            tabs.data.map { it.text })
        // The agent-manager entry is expected to be shown for the signed-in agent's privileges.
        assertEquals(View.VISIBLE, op()!!.tvAgentManager!!.visibility)
        // the seeded employee holds the collector-authorisation privilege (ML_GATEWAY)
        assertEquals(View.VISIBLE, op()!!.tvCollectAuthorize!!.visibility)
    }

    @Test
    fun companyFeedInPriceIsSetFromTheCompanyScreen() {
        val info = open(SetCompanyInfoActivity::class.java, Intent().putExtra("companyId", "100"))
        info.sbElectricityPriceAllocation.performClick()
        // The intent the company screen asked to start is kept and reused to open the price screen
        // twice, before and after saving.
        val asked = next(info)
        val price = open(ElectricityPriceConfigActivity::class.java, asked)
        // This is a lambda, so the fragment is fetched again on each poll instead of holding a
        // reference taken before it was attached.
        val base = { price.priceConfigFragment!!.electricityPriceConfigBasePriceFragment }
        // The base page counts as loaded once it is added and shows the stored start price 0.1200
        // with four decimals.
        settle { base().isAdded && base().tvStartPrice.text.toString() == "0.1200" }
        base().sbStartPrice.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The typed 0.3 is expected back as 0.3000 once the page is reloaded.
        dialog.findViewById<EditText>(R.id.tv_input_message).setText("0.3")
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        // the step page saves with the price: in yearly mode its steps must have arrived
        val steps = price.priceConfigFragment!!.electricityPriceConfigStepConfigFragment
        settle { steps.stepMode != 1 || steps.mSetConfigYearData.isNotEmpty() }
        tapWord(price.window.decorView, price.getString(R.string.公共_保存))
        // A finishing screen is taken as the sign that the save request was answered.
        settle { price.isFinishing }
        // A second screen built from the same intent reads the price from the server again, so
        // 0.3000 there shows it was stored and not just displayed.
        val again = open(ElectricityPriceConfigActivity::class.java, asked)
        val shown = { again.priceConfigFragment!!.electricityPriceConfigBasePriceFragment }
        settle { shown().isAdded && shown().tvStartPrice.text.toString() == "0.3000" }
        assertEquals("0.3000", shown().tvStartPrice.text.toString())
    }

    @Test
    fun urgentRepairOrderRaisedFromAnAlarmIsListedAsMineAndByItsLevel() {
        val alarms = open(AlarmListActivity::class.java)
        waitFor { alarms.adapter.data.isNotEmpty() }
        // A new View given the ivLevel id is passed as the clicked child of row 0, so the listener
        // takes its branch for that id.
        alarms.adapter.getOnItemChildClickListener()!!
            .onItemChildClick(alarms.adapter, View(alarms).apply { id = R.id.ivLevel }, 0)
        val order = open(CreateOrderActivity::class.java, next(alarms))
        // The create screen is expected to arrive with the alarm's SN already filled in as the
        // inverter.
        assertEquals(alarms.adapter.data[0].sn, order.tvInverter?.text.toString())
        order.etDescription?.setText("Inverter trips at noon")
        tapWord(order.window.decorView, order.getString(R.string.等级))
        // Picks the urgent entry from the menu that the 等级 tap opened.
        CloudTest.pickMenu(order.getString(R.string.工单_紧急))
        assertEquals(order.getString(R.string.工单_紧急), order.tvGrade?.text.toString())
        order.tvConfirm?.performClick()
        // Sending first asks for confirmation in a dialog, and nothing is sent until its confirm
        // is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        waitFor { order.isFinishing }
        // RESULT_OK tells the caller the order was made.
        assertEquals(Activity.RESULT_OK, shadowOf(order).resultCode)
        val mine = open(MyCreateOrderActivity::class.java)
        waitFor { mine.adapter.data.any { it.describe == "Inverter trips at noon" } }
        assertTrue(mine.adapter.data.any { it.describe == "Inverter trips at noon" })
        // the pending orders narrowed to urgent ones list it alone; its detail reads urgent and names the alarm
        val pending = open(WaitDealOrderActivity::class.java)
        // The list is awaited at two orders before filtering, so the drop to one below comes from
        // the urgent filter.
        waitFor { pending.adapter.data.size == 2 }
        tapWord(pending.window.decorView, pending.getString(R.string.filter))
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, pending.getString(R.string.工单_紧急))
        waitFor { pending.adapter.data.size == 1 }
        assertEquals(listOf("Inverter trips at noon"), pending.adapter.data.map { it.describe })
        // A plain View serves as the clicked item view. Position 0 is the only order left after
        // the filter.
        pending.adapter.getOnItemClickListener()!!.onItemClick(pending.adapter, View(pending), 0)
        val detail = open(DealServiceOrderActivity::class.java, next(pending))
        waitFor { detail.mCurrentVM.orderDetail.value != null }
        assertEquals(pending.getString(R.string.工单_紧急), detail.tvLevel!!.text.toString())
        // The alarm is named by the eventName of the alarm row the order was raised from.
        assertEquals(alarms.adapter.data[0].eventName, detail.tvAlarm!!.text.toString())
        // and the alarm's device, though the form names it by its SN alone
        assertEquals(listOf(alarms.adapter.data[0].sn, alarms.adapter.data[0].deviceTypeDesc),
            listOf(detail.tvDevice!!.text.toString(), detail.tvType!!.text.toString()))
        // The model is only required to be non-blank, not a particular value.
        assertTrue(detail.tvModel!!.text.isNotBlank())
    }

    @Test
    fun consultAndServiceOrdersAreCreatedFromMyOrders() {
        // Opens My orders, taps create_order, picks the given kind from the menu and opens the
        // create screen from the intent that pick started.
        fun create(kind: Int): CreateOrderActivity {
            val mine = open(MyCreateOrderActivity::class.java)
            tapWord(mine.window.decorView, mine.getString(R.string.create_order))
            CloudTest.pickMenu(mine.getString(kind))
            return open(CreateOrderActivity::class.java, next(mine))
        }
        // Confirms on the form and again in its dialog, then requires the form to finish with
        // RESULT_OK.
        fun send(order: CreateOrderActivity, describe: String) {
            order.etDescription!!.setText(describe)
            tapWord(order.window.decorView, order.getString(R.string.弹窗_确定))
            tapWord(ShadowDialog.getLatestDialog().window!!.decorView, order.getString(R.string.弹窗_确定))
            waitFor { order.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(order).resultCode)
        }
        // a consult order is its description alone
        send(create(R.string.工单_咨询工单), "How is the monthly report read?")
        // a service order names the station tapped in the station list
        val service = create(R.string.工单_服务工单)
        tapWord(service.window.decorView, service.getString(R.string.电站))
        // The station list is started for a result, and its intent is kept so the reply can be
        // matched to this request.
        val asked = shadowOf(service).nextStartedActivityForResult.intent
        val stations = open(SelectStationActivity::class.java, asked)
        tapWord(stations.window.decorView, "Hillside PV")
        // Robolectric does not pass results between activities built separately, so the picker's
        // result intent is delivered to the form here.
        shadowOf(service).receiveResult(asked, Activity.RESULT_OK, shadowOf(stations).resultIntent)
        assertEquals("Hillside PV", service.tvStation!!.text.toString())
        send(service, "Yearly check of the roof array")
        val again = open(MyCreateOrderActivity::class.java)
        // Maps each description to its stationName. The consult order has no station, so its key
        // reads null.
        val listed = { again.adapter.data.associate { it.describe to it.stationName } }
        waitFor { listed().size == 3 }
        assertEquals(null, listed()["How is the monthly report read?"])
        assertEquals("Hillside PV", listed()["Yearly check of the roof array"])
        // made with no alarm, its detail shows no alarm time
        again.adapter.getOnItemClickListener()!!.onItemClick(again.adapter, View(again),
            again.adapter.data.indexOfFirst { it.describe == "Yearly check of the roof array" })
        // The detail opens from the intent that the item click started.
        val detail = open(RepairOrderDetailActivity::class.java, next(again))
        waitFor { detail.mCurrentVM.orderDetail.value != null }
        // An order made with no alarm shows an empty alarm time, not a placeholder text.
        assertEquals("", detail.tvAlarmTime!!.text.toString())
    }

    @Test
    fun inverterPickerNarrowsByStatusAndType() {
        // The form is opened with type 0, and its 逆变器 entry starts the inverter picker for a
        // result.
        val order = open(CreateOrderActivity::class.java, Intent().putExtra("type", 0))
        tapWord(order.window.decorView, order.getString(R.string.逆变器))
        val asked = shadowOf(order).nextStartedActivityForResult.intent
        val picker = open(SelectInverterActivity::class.java, asked)
        val shown = { picker.inverterAdapter.data.map { it.sn } }
        // Three inverters are listed before any filter is applied.
        waitFor { shown().size == 3 }
        tapWord(picker.window.decorView, picker.getString(R.string.filter))
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        tapWord(dialog, picker.getString(R.string.筛选_正常))
        // the tap queries twice: both answers land before the type is picked, so neither overwrites its answer
        waitFor { shown() == listOf("INV0000000001", "INV0000000003") && CloudTest.noCallRunning() }
        assertEquals(listOf("INV0000000001", "INV0000000003"), shown())
        // the type field lists the types while it has the focus
        picker.filterDialog.etType.requestFocus()
        tapWord(dialog, "Grid-tied inverter")
        // Picking the type narrows the normal inverters further, to INV0000000001 alone.
        waitFor { shown() == listOf("INV0000000001") }
        assertEquals(listOf("INV0000000001"), shown())
        tapWord(dialog, picker.getString(R.string.弹窗_确定))
        // Tapping the row picks that inverter and sets the picker's result intent.
        tapWord(picker.window.decorView, "INV0000000001")
        // The result is handed back by hand, as for the station picker, and the form then shows
        // the picked SN.
        shadowOf(order).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("INV0000000001", order.tvInverter!!.text.toString())
    }

    @Test
    fun agentOpensADevicesRemoteSettingsThroughTheEmployeeRequest() {
        val detail = open(DeviceDetailActivity::class.java, Intent().putExtra("deviceId", "1").putExtra("deviceType", "1"))
        // The icon is awaited because it becomes visible only after the screen has loaded, not
        // when it is created.
        waitFor { detail.ivDeviceSetting?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, detail.tbTitle?.rightView?.visibility)
        detail.ivDeviceSetting!!.performClick()
        val remote = open(DeviceRemoteActivity::class.java, next(detail))
        // Loaded once the first settings fragment's adapter holds entries.
        waitFor { remote.mFragmentList.isNotEmpty() && remote.mFragmentList[0].mAdapter.data.isNotEmpty() }
        assertTrue(remote.mFragmentList[0].mAdapter.data.isNotEmpty())
    }

    @Test
    fun agentConfirmsPendingUpgradesFromTheMinePage() {
        val a = home(AgentMineFragment::class.java)
        // Looks the page up again on every call and keeps only an AgentMineFragment that has a
        // view.
        val mine = { a.supportFragmentManager.fragments.filterIsInstance<AgentMineFragment>().firstOrNull { it.view != null } }
        waitFor { mine() != null }
        mine()!!.rllDeviceUpgrade.performClick()
        val upgrade = open(RemoteDeviceUpgradeBatchActivity::class.java, next(a))
        waitFor { upgrade.adapter.data.isNotEmpty() }
        // Selects every pending upgrade, then starts them and confirms. The list is expected to
        // empty once the confirmed upgrades are accepted.
        upgrade.findViewById<View>(R.id.iv_select_all).performClick()
        upgrade.findViewById<View>(R.id.tv_upgrade).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        waitFor { upgrade.adapter.data.isEmpty() }
        assertTrue(upgrade.adapter.data.isEmpty())
    }

    @Test
    fun collectorIsGivenTheHomeNetworkThroughItsOwnHotspot() {
        // The collector's local API is served by this DeviceServer. Its URL goes into the
        // local-root preference, and finally removes it so later tests start without it.
        val device = DeviceServer.start(0)
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT, device.url())
        try {
            val app = RuntimeEnvironment.getApplication()
            // Grants the location and network permissions and turns GPS and WiFi on, so the screen
            // does not stop to ask for them before configuring.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_NETWORK_STATE)
            shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            val wifi = app.getSystemService(WifiManager::class.java)
            wifi.isWifiEnabled = true
            val sn = "L4A30000000099"
            val a = open(CollectNetworkConfigurationActivity::class.java, Intent()
                .putStringArrayListExtra("device", arrayListOf(sn)).putExtra("wifiName", "HomeNet").putExtra("wifiPassword", "secret1"))
            a.tvStartConfig.performClick()
            // the phone joins the collector's hotspot
            shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"SN_$sn\"") })
            // The SSID set above is quoted the way WifiInfo reports SSIDs, and is SN_ followed by
            // the collector's SN.
            val cm = app.getSystemService(ConnectivityManager::class.java)
            // Every registered network callback is told a network is available, and the screen
            // goes on from that point to send the home network.
            shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
            val result = next(a)
            assertEquals(ConfigResultActivity::class.java.name, result.component?.className)
            // The first row's status is expected to read 1 after the configuration.
            assertEquals(1, a.adapter.data[0].status)
            // The device server records what it was sent, and its sta setting has to carry the
            // home SSID.
            assertEquals("HomeNet", device.setting("sta").get("ssid").asString)
        } finally {
            device.stop()
            SPUtils.getInstance().remove(HttpApiConfig.KEY_LOCAL_ROOT)
        }
    }

    @Test
    fun stringBlockPeriodsAreSavedFromTheDeviceAnalysis() {
        val intent = Intent().putExtra("deviceId", "1").putExtra("deviceSn", "INV0000000001").putExtra("date", "2024-05-01")
        val detail = open(DispersionRateAnalysisDeviceDetailActivity::class.java, intent)
        // Tapping 支路配置 starts the block setting screen, whose intent is reused to open it twice.
        tapWord(detail.window.decorView, detail.getString(R.string.支路配置))
        val blocks = next(detail)
        val a = open(DispersionRateAnalysisBlockSettingActivity::class.java, blocks)
        // Four block rows arrive from the server before anything is edited.
        settle { a.adapter.data.size == 4 }
        // what the row's start and end time dialogs set
        a.adapter.data[0].apply { enable = true; startTime = "10:00"; endTime = "12:00" }
        a.tvSave!!.performClick()
        // Saving asks for confirmation. Once confirmed, it saves and moves on to the result
        // screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        assertEquals(DispersionRateAnalysisResultActivity::class.java.name, next(a).component?.className)
        // A fresh screen from the same intent reads the periods back from the server, so 10:00 to
        // 12:00 there shows they were stored.
        val again = open(DispersionRateAnalysisBlockSettingActivity::class.java, blocks)
        settle { again.adapter.data.size == 4 }
        assertEquals(listOf("10:00", "12:00"), again.adapter.data[0].let { listOf(it.startTime, it.endTime) })
    }
}
