package com.zallavia.local.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.zallavia.local.service.LocalService
import com.zallavia.local.ui.changewifipassword.ChangeWifiPasswordActivity
import com.zallavia.local.ui.collectorconfig.BatchAddDeviceActivity
import com.zallavia.local.ui.dcdc.DCDCActivity
import com.zallavia.local.ui.deviceaddress.DeviceAddressActivity
import com.zallavia.local.ui.devicelisteuropeanstorage.DeviceListEuropeanStorageActivity
import com.zallavia.local.ui.devicesearch.DeviceSearchActivity
import com.zallavia.local.ui.devicesearch.DeviceSearchResultActivity
import com.zallavia.local.ui.devicesearch.DeviceSearchResultListBean
import com.zallavia.local.ui.main.fragment.setting.module.SettingDataVm
import com.zallavia.local.ui.main.kc541.KC541LocalMainActivity
import com.zallavia.local.ui.main.kc541multi.KC541MultiLocalMainActivity
import com.zallavia.local.ui.morepoint.MorePointActivity
import com.zallavia.local.ui.plancurve.PlanCurveActivity
import com.zallavia.local.ui.plancurve.PlanCurveListActivity
import com.zallavia.local.ui.powercontrol.PowerControlActivity
import com.zallavia.local.ui.wifimain.europeanstorage.EuropeanStorageWifiMainActivity
import com.zallavia.local.ui.wifimain.kc541.KC541WifiMainActivity
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.main.CloudTest
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import com.zallavia.stub.device.DeviceServer
import com.zallavia.stub.device.Kc541Routes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowContextWrapper
import org.robolectric.shadows.ShadowDialog

/**
 * On-site configuration (collector menus, device search and addresses, power control, plan curve) from the app's
 * screens, against the device stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LocalConfigJobsTest : DeviceStandIn() {

    private var service: ServiceController<LocalService>? = null
    private val protocol = ProtocolUtil.getProtocolInfo()

    @After
    fun signOut() {
        service?.destroy()
        ProtocolUtil.saveProtocolInfo(protocol ?: ProtocolContentBean())
    }

    /** The KC541 menu's system detail opens the main of the cabinet's system mode (single or multi). */
    @Test
    fun systemDetailFollowsSystemMode() {
        grantLocation()
        for ((mode, main) in listOf(0 to KC541LocalMainActivity::class.java, 1 to KC541MultiLocalMainActivity::class.java)) {
            device.kc541().setSystemMode(mode)
            loginKc541()
            val a = screen(KC541WifiMainActivity::class.java)
            assertEquals(a.getString(if (mode == 1) R.string.多机 else R.string.单机), text(a, R.id.tv_system_mode))
            a.findViewById<View>(R.id.llSystemDetail).performClick()
            assertEquals(main.name, started()?.component?.className)
        }
    }

    /** The European storage menu (opened by its route) hides the engineering entries from a user and opens the device list. */
    @Test
    fun europeanStorageMenuOpensDeviceList() {
        device.setKind(DeviceServer.EUROPEAN_STORAGE)
        grantLocation()
        ModelUtil.setModel("wifi_model")
        DeviceUtil.deviceBean = DeviceBean().apply { sn = DeviceServer.COLLECTOR_SN; version = "V2.10.00" }
        service = Robolectric.buildService(LocalService::class.java).create()
        RouteMrg.toWifiMainEuropeanStorage()
        val a = screen(EuropeanStorageWifiMainActivity::class.java, started())
        assertEquals(View.GONE, a.findViewById<View>(R.id.llProjectSetting).visibility)
        a.findViewById<View>(R.id.llSystemDetail).performClick()
        assertEquals(DeviceListEuropeanStorageActivity::class.java.name, started()?.component?.className)
    }

    /** The KC541 and European storage menus' change-password entry opens the hotspot password screen once the collector reports it is not upgrading. */
    @Test
    fun changePasswordOpensHotspotPassword() {
        grantLocation()
        ModelUtil.setModel("wifi_model")
        DeviceUtil.deviceBean = DeviceBean().apply { sn = DeviceServer.COLLECTOR_SN; version = "V2.10.00" }
        service = Robolectric.buildService(LocalService::class.java).create()
        for ((kind, menu) in listOf(DeviceServer.KC541 to KC541WifiMainActivity::class.java, DeviceServer.EUROPEAN_STORAGE to EuropeanStorageWifiMainActivity::class.java)) {
            device.setKind(kind)
            screen(menu).findViewById<View>(R.id.llChangePassword).performClick()
            assertEquals(ChangeWifiPasswordActivity::class.java.name, started()?.component?.className)
        }
    }

    /** A serial search finds the devices on the cabinet's bus; the one put there, chosen for import as a BMS, is handed to the batch add, whose form shows its enable row. */
    @Test
    fun searchedDeviceGoesToBatchAdd() {
        device.kc541().addBusDevice("BMS0000000009", 9)
        loginKc541(Kc541Routes.ENGINEER, Kc541Routes.ENGINEER_PASSWORD)
        val search = screen(DeviceSearchActivity::class.java)
        await { search.mCurrentType.takeIf { it == 2 } }
        tapWord(search.window.decorView, search.getString(R.string.search))
        val result = screen(DeviceSearchResultActivity::class.java, started(shadowOf(search)))
        val rows = result.findViewById<RecyclerView>(R.id.rv_device_result)
        val found = await { (rows.adapter as BaseQuickAdapter<*, *>).data.takeIf { it.isNotEmpty() } }!!
        assertEquals(listOf("PCS0000000002" to "3", "BMS0000000009" to "9"),
            found.map { (it as DeviceSearchResultListBean.DeviceSearchResultBean).let { d -> d.serialNo to d.address } })
        assertEquals(9 + 9 + 4, await { result.mAllCount.takeIf { it > 0 } })
        tapWord(result.window.decorView, result.getString(R.string.导入配置) + "(22)")
        waitFor { rows.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<View>(R.id.cb_device_result)?.isShown == true }
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        tapWord(result.window.decorView, result.getString(R.string.弹窗_确定) + "(1/22)")
        val import = ShadowDialog.getLatestDialog()
        await { import.findViewById<RecyclerView>(R.id.rv_device_result).findViewHolderForAdapterPosition(0) }!!
            .itemView.findViewById<View>(R.id.tv_device_device_type).performClick()
        await { ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_menu_list).findViewHolderForAdapterPosition(1) }!!.itemView.performClick()
        import.findViewById<View>(R.id.tv_ui_confirm).performClick()
        val batch = shadowOf(result).nextStartedActivity
        assertEquals(BatchAddDeviceActivity::class.java.name, batch.component?.className)
        assertEquals(listOf("BMS0000000009" to 2), GsonUtils.fromJson<List<DeviceSearchResultListBean.DeviceSearchResultBean>>(batch.getStringExtra("deviceList"),
            object : TypeToken<List<DeviceSearchResultListBean.DeviceSearchResultBean>>() {}.type).map { it.serialNo to it.devType })
        val form = screen(BatchAddDeviceActivity::class.java, batch)
        waitFor { (form.mFragmentList.firstOrNull()?.llBase?.childCount ?: 0) > 1 }
        assertTrue(shownWord(form.window.decorView, form.getString(R.string.启用状态))!!.height > 0)
    }

    /** A DC/AC device added by an odd-length SN at address 2 is written whole after the listed one, then the cache is cleared. */
    @Test
    fun dcacAddressIsWrittenBySn() {
        wifiSession("""<BLOCK addr="700" funcode="224" regCount="12" module="33"/><BLOCK addr="720" funcode="6" regCount="1" module="34"/>""")
        val a = screen(DeviceAddressActivity::class.java)
        await { a.adapter?.count?.takeIf { it == 1 } }
        a.llInput.performClick()
        enterAddress("DCAC000000002", "2")
        a.titleBar.rightView.performClick()
        confirm()
        assertTrue(waitFor(15_000) { device.registers().get(720) == 1 })
        assertEquals("DCAC000000002", device.registers().getString(700, 10))
        assertEquals(listOf(1, 2), listOf(device.registers().get(710), device.registers().get(711)))
    }

    /** The DCDC battery count is written to the device, the battery stored there is listed, the one added by SN is saved at its address. */
    @Test
    fun dcdcBatteryCountAndAddressAreWritten() {
        wifiSession("""<BLOCK addr="690" funcode="6" regCount="1" module="32"/><BLOCK addr="712" funcode="224" regCount="12" module="33"/>
            <BLOCK addr="730" funcode="6" regCount="1" module="34"/><BLOCK addr="700" funcode="3" regCount="12" module="35"/>
            <BLOCK addr="740" funcode="3" regCount="12" module="36"/>""")
        device.registers().setString(740, 10, "BAT02")
        device.registers().set(751, 2)
        val a = screen(DCDCActivity::class.java)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_input_message).setText("2")
        confirm()
        assertEquals(2, await { device.registers().get(690).takeIf { it == 2 } })
        assertEquals(listOf("BAT02" to 2), await { a.adapter?.data?.map { it.sn to it.index }?.takeIf { it.isNotEmpty() } })
        a.llInput.performClick()
        enterAddress("BAT01", "1")
        await { a.titleBar.rightView.text.takeIf { it.isNotEmpty() } }
        a.titleBar.rightView.performClick()
        confirm()
        assertTrue(waitFor(15_000) { device.registers().get(730) == 1 })
        assertEquals("BAT01", device.registers().getString(700, 10))
        assertEquals(listOf(2, 1), listOf(device.registers().get(710), device.registers().get(711)))
    }

    /** A user sets the power control value; the other rows stay hidden from the user. */
    @Test
    fun userSavesPowerControlValue() {
        loginKc541()
        val a = screen(PowerControlActivity::class.java)
        assertEquals("0", await { text(a, R.id.tv_dst_val).takeIf { it.isNotEmpty() } })
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_meterid).visibility)
        a.findViewById<View>(R.id.ll_dst_val).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_input_message).setText("12.5")
        confirm()
        a.titleBar.rightView.performClick()
        confirm()
        assertEquals(12.5, await { device.setting("ammeter_data") }!!.get("dst_val").asDouble, 0.0)
    }

    /** Switching the plan curve on saves it and shows the day types; a work-day period is deleted from its list. */
    @Test
    fun planCurveSwitchAndWorkDayPeriod() {
        device.kc541().apply { addPeakCut(0, "08:00", "10:00"); addPeakCut(1, "09:00", "11:00") }
        loginKc541()
        val a = screen(PlanCurveActivity::class.java)
        await { a.mCurrentPeakCutInfoBean }
        a.sbbEnableStatue.isChecked = true
        assertEquals(1, await { device.setting("PeakCutInfo") }!!.get("enable").asInt)
        assertEquals(View.VISIBLE, a.clWorkDay.visibility)
        a.clWorkDay.performClick()
        val list = screen(PlanCurveListActivity::class.java, shadowOf(a).nextStartedActivity)
        assertEquals("08:00", await { list.mAdapter.data.singleOrNull()?.startTime })
        val row = await { list.rvList.findViewHolderForAdapterPosition(0) }!!
        row.itemView.findViewById<View>(R.id.iv_plan_curve_delete).performClick()
        confirm()
        assertEquals(0, await { list.mAdapter.data.size.takeIf { it == 0 } })
    }

    /** A 16-bit setting whose function code is 16 is written, scaled by its ratio, to its register. */
    @Test
    fun settingWithFunctionCode16IsWritten() {
        wifiSession("""<YK><point remark="电压设定(V)" addr="300" funcode="16" regType="1" ratio="0.1" userType="3"/></YK>""")
        SettingDataVm().setValueData(ProtocolUtil.getProtocolInfo()!!.ykPoints!!.single(), "12.3")
        assertTrue(waitFor(15_000) { device.registers().get(300) == 123 })
    }

    /** A time block whose year is a text of two registers writes the text, then the month and the rest, each to its register. */
    @Test
    fun timeBlockWithTextYearIsWritten() {
        wifiSession("""<YK><block addr="400" funcode="16" regCount="7" remark="系统时间" userType="3">
            <point remark="年" addr="400" funcode="16" regType="9" regParam="4,0" userType="3"/>""" +
            listOf("月", "日", "时", "分", "秒").withIndex().joinToString("") { (i, name) ->
                """<point remark="$name" addr="${402 + i}" funcode="16" regType="1" ratio="1" userType="3"/>""" } + "</block></YK>")
        SettingDataVm().setTimeData(ProtocolUtil.getProtocolInfo()!!.ykBlocks!!.single(), 2024, 5, 6, 7, 8, 9)
        assertTrue(waitFor(15_000) { device.registers().get(406) == 9 })
        assertEquals("2024", device.registers().getString(400, 2))
        assertEquals(listOf(5, 6, 7, 8), (402..405).map { device.registers().get(it) })
    }

    /** A block's edited 16-bit value is saved scaled by its ratio. */
    @Test
    fun blockSavesTheEditedValue() {
        saveBlock("""<block addr="300" funcode="16" regCount="1" remark="电压块" userType="3">
            <point remark="电压设定(V)" addr="300" funcode="16" regType="1" ratio="0.1" userType="3"/></block>""", "12.3")
        assertTrue(waitFor(15_000) { device.registers().get(300) == 123 })
    }

    /** A block's 8-bit point is saved to its own register, ahead of the 16-bit point after it. */
    @Test
    fun blockSavesAnEightBitPointToItsRegister() {
        saveBlock("""<block addr="300" funcode="16" regCount="2" remark="字节块" userType="3">
            <point remark="字节设定" addr="300" funcode="16" regType="10" ratio="1" userType="3"/>
            <point remark="字设定" addr="301" funcode="16" regType="1" ratio="1" userType="3"/></block>""", "7")
        assertTrue(waitFor(15_000) { device.registers().get(300) == 7 })
    }

    /** A block's point whose range lists two ranges takes a value in the second one. */
    @Test
    fun blockTakesAValueInEitherRange() {
        saveBlock("""<block addr="300" funcode="16" regCount="1" remark="模式块" userType="3">
            <point remark="模式" addr="300" funcode="16" regType="1" ratio="1" rangeData="0-10,20-30" userType="3"/></block>""", "25")
        assertTrue(waitFor(15_000) { device.registers().get(300) == 25 })
    }

    /** The settings block [block], opened as the settings list opens it; the point in its first row edited to [value] and the block saved. */
    private fun saveBlock(block: String, value: String) {
        wifiSession("<YK>$block</YK>")
        val more = screen(MorePointActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MorePointActivity::class.java)
            .putExtra("data", ProtocolUtil.getProtocolInfo()!!.ykBlocks!!.single()))
        await { more.recyclerView!!.apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }.getChildAt(0) }!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_input_message).setText(value)
        confirm()
        more.tvSave.performClick()
        confirm()
    }

    /** The device's point table holds [blocks]; the app has parsed it and talks to the device over WiFi. */
    private fun wifiSession(blocks: String) {
        wifiPointTable("""<ROOT><device name="储能变流器" deviceType="20010001" version="1"/>$blocks</ROOT>""")
        service = Robolectric.buildService(LocalService::class.java).create()
    }

    /** The menus ask for the location (to read the WiFi name) when they start. */
    private fun grantLocation() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Fills the SN and address dialog and confirms it. */
    private fun enterAddress(sn: String, address: String) {
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.tv_input_sn).setText(sn)
            findViewById<EditText>(R.id.tv_input_message).setText(address)
        }
        confirm()
    }

    /** The activity [from] (by default the application, where routes start) started next, awaited (10 s at the most). */
    private fun started(from: ShadowContextWrapper = shadowOf(RuntimeEnvironment.getApplication())): Intent? {
        var intent: Intent? = null
        CloudTest.waitUntil { from.nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Clicks the shown, working confirm button of the latest dialog. */
    private fun confirm() = shown(ShadowDialog.getLatestDialog().window!!.decorView, R.id.tv_ui_confirm)!!.performClick()

    private fun shown(v: View, id: Int): View? = if (v.id == id && v.isShown && v.hasOnClickListeners()) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shown(g.getChildAt(it), id) } }
}
