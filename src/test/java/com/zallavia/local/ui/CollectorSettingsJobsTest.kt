package com.zallavia.local.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.zallavia.local.ui.apnparameter.ApnParameterActivity
import com.zallavia.local.ui.changewifipassword.ChangeWifiPasswordActivity
import com.zallavia.local.ui.chargedischargerecord.ChargeDischargeRecordActivity
import com.zallavia.local.ui.chargedischargerecord.selectdevice.ChargeDischargeRecordSelectDeviceActivity
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.engineeringoption.EngineeringOptionActivity
import com.zallavia.local.ui.engineeringoption.module.RealTimeDebugVm
import com.zallavia.local.ui.main.LocalMainActivity
import com.zallavia.local.ui.securitylogin.SecurityLoginActivity
import com.zallavia.local.ui.serialportconfiguration.SerialPortConfigurationActivity
import com.zallavia.local.ui.serverparameter.ServerParameterActivity
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityRole
import com.zallavia.local.util.security.SecuritySessionUtil
import com.zallavia.local.util.wifi.bean.WifiDeviceBean
import com.zallavia.main.CloudTest
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import com.zallavia.stub.device.DeviceServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Collector settings and records against the device stand-in (device address settings point at it), each from
 * the screen the collector menu opens.
 */
@RunWith(RobolectricTestRunner::class)
class CollectorSettingsJobsTest : DeviceStandIn() {

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun shown(id: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /** Confirms the dialog that holds [field], after typing [input] into it. */
    private fun confirm(field: Int = R.id.tv_ui_confirm, input: String = "") {
        waitFor { shown(field) != null }
        val dialog = shown(field)!!
        if (input.isNotEmpty()) dialog.findViewById<TextView>(field).text = input
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
    }

    /** Picks entry [position] of the menu dialog that shows. */
    private fun pick(position: Int) {
        waitFor { shown(R.id.rv_menu_list) != null }
        val list = shown(R.id.rv_menu_list)!!.findViewById<RecyclerView>(R.id.rv_menu_list)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The collector answers on its encrypted root only (the app probes both, as its login does); the session holds [role]. */
    private fun signIn(role: Role) {
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT_HTTPS, device.setEncrypted(true).httpsUrl())
        WifiDeviceBean().requestWifiDevice(null)
        waitFor { ModelUtil.encryptionMode }
        RoleUtil.role = role
    }

    /** Opens [cls] as the manufacturer and waits for the collector's value [value] in [id]. */
    private fun <T : Activity> manufacturerScreen(cls: Class<T>, id: Int, value: String): T {
        signIn(Role.MANUFACTURERROLE)
        return screen(cls).also { waitFor { text(it, id) == value } }
    }

    /** Info-security login as the customer (0x48 at 50600, type read at 4850), forced initial-password change, session timeout. */
    @Test
    fun securityLoginChangesInitialPasswordThenTimesOut() {
        device.setInfoSecurity(true)
        val item = LocalDeviceBean.LocalDeviceItem().apply { addr = "1"; comm_type = "0"; sn = DeviceServer.INVERTER_SN; prw = "1" }
        val intent = Intent(RuntimeEnvironment.getApplication(), SecurityLoginActivity::class.java)
        val screen = screen(SecurityLoginActivity::class.java, intent.putExtra(SecurityLoginActivity.EXTRA_LOCAL_DEVICE, item as Parcelable))
        screen.etAccount.setText("user")
        screen.etPassword.setText("user12345678")
        screen.btnLogin.performClick()
        confirm(R.id.et_new_password, "NewPass2026ab")
        waitFor { shown(R.id.scroll_message_dialog) != null }
        assertEquals("user", device.securityUser())
        assertEquals("20010001", DeviceUtil.inverterDevice?.deviceType)
        assertEquals(SecurityRole.USER, SecurityAccountState.role)
        assertFalse(SecurityAccountState.isInitialPassword)
        confirm(R.id.scroll_message_dialog)
        assertEquals(LocalMainActivity::class.java.name, shadowOf(screen).nextStartedActivity?.component?.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SecuritySessionUtil.VALID_TIME_SECONDS))
        waitFor { device.securityUser() == null }
        assertNull(device.securityUser())
        assertFalse(SecurityAccountState.isLogin)
    }

    /** The collector hotspot password is changed, then the session ends; a short one is refused with its rule. */
    @Test
    fun hotspotPasswordIsChanged() {
        val short = screen(ChangeWifiPasswordActivity::class.java)
        short.etPasswordNew.setText("short12")
        short.etPasswordConfirm.setText("short12")
        short.btnResetPassword.performClick()
        assertEquals("值范围：8-63", toast())
        val screen = screen(ChangeWifiPasswordActivity::class.java)
        screen.etPasswordNew.setText("newpass123")
        screen.etPasswordConfirm.setText("newpass123")
        screen.btnResetPassword.performClick()
        confirm()
        waitFor { screen.isFinishing }
        assertEquals("newpass123", device.setting("ap")?.get("passwd")?.asString)
    }

    /** A user is offered restart but not the web page; the manufacturer turns the web page off, then restarts and resets the collector; with no answer the screen tells to retry. */
    @Test
    fun collectorWebPageRestartAndReset() {
        signIn(Role.USERROLE)
        val user = screen(EngineeringOptionActivity::class.java)
        val web = user.getString(R.string.engineering_option_web_status)
        assertNull(shownWord(user.window.decorView, web))
        assertNotNull(shownWord(user.window.decorView, user.getString(R.string.engineering_option_restart)))
        RoleUtil.role = Role.MANUFACTURERROLE
        val screen = screen(EngineeringOptionActivity::class.java)
        waitFor { screen.swbWebStatus.isChecked }
        tapWord(screen.window.decorView, web)
        confirm()
        waitFor { !screen.swbWebStatus.isChecked }
        assertEquals(0, device.setting("web")?.get("webEnable")?.asInt)
        for ((row, key) in listOf(R.string.engineering_option_restart to "reboot", R.string.engineering_option_factory_reset to "reset")) {
            val next = screen(EngineeringOptionActivity::class.java)
            tapWord(next.window.decorView, next.getString(row))
            confirm()
            waitFor { next.isFinishing }
            assertEquals(1, device.setting("option")?.get(key)?.asInt)
        }
        assertNull(device.setting("web"))
        device.stop()
        val silent = screen(EngineeringOptionActivity::class.java)
        val seen = CloudTest.record(silent.mCurrentVM.mAction)
        silent.llCollectorRestart.performClick()
        confirm()
        val retry = RuntimeEnvironment.getApplication().getString(R.string.网络提示_请稍后重试)
        assertEquals(retry, CloudTest.next(seen) { it.action == "showToast" }?.message)
    }

    /** Remote servers A/B and DNS as the collector holds them; a new port for A is saved. */
    @Test
    fun serverParametersAreShownAndSaved() {
        val screen = manufacturerScreen(ServerParameterActivity::class.java, R.id.tv_url_address, "data.example.net")
        assertEquals("MQTT", text(screen, R.id.tv_protocol_type))
        assertEquals("10.0.0.2", text(screen, R.id.tv_server_b_ip_address))
        assertEquals("192.168.1.2", text(screen, R.id.tv_dns2))
        screen.findViewById<View>(R.id.ll_port).performClick()
        confirm(R.id.tv_input_message, "8883")
        screen.findViewById<View>(R.id.tv_save).performClick()
        confirm()
        waitFor { screen.isFinishing }
        assertEquals(8883, device.setting("server")?.getAsJsonObject("remoteServerA")?.get("port")?.asInt)
    }

    /** Server A switched to a protocol with a manufacturer ID and token; a token of version, res, method and sign is taken and saved. */
    @Test
    fun serverTokenIsSaved() {
        val token = "version=2018-10-31&res=products%2F1%2Fdevices%2Fzv01&et=1893456000&method=sha1&sign=Zj1A%3D"
        val screen = manufacturerScreen(ServerParameterActivity::class.java, R.id.tv_url_address, "data.example.net")
        screen.findViewById<View>(R.id.ll_protocol_type).performClick()
        pick(1)
        screen.findViewById<View>(R.id.ll_manufacturers).performClick()
        confirm(R.id.tv_input_message, "ZV01")
        screen.findViewById<View>(R.id.ll_token).performClick()
        confirm(R.id.tv_input_message, token)
        screen.findViewById<View>(R.id.tv_save).performClick()
        confirm()
        waitFor { screen.isFinishing }
        assertEquals(token, device.setting("server")?.getAsJsonObject("remoteServerA")?.getAsJsonObject("protocol")?.get("token")?.asString)
    }

    /** The collector's serial port settings; a new baud rate is saved. */
    @Test
    fun serialPortIsShownAndSaved() {
        val screen = manufacturerScreen(SerialPortConfigurationActivity::class.java, R.id.tv_baud_rate, "9600")
        assertEquals("8", text(screen, R.id.tv_data_bit))
        screen.findViewById<View>(R.id.ll_baud_rate).performClick()
        pick(4)
        screen.findViewById<View>(R.id.tv_save).performClick()
        confirm()
        waitFor { device.setting("uart") != null }
        assertEquals(4, device.setting("uart").get("baudRate").asInt)
        assertEquals("19200", text(screen, R.id.tv_baud_rate))
    }

    /** The collector's 4G APN; a new APN name is saved. */
    @Test
    fun apnIsShownAndSaved() {
        val screen = manufacturerScreen(ApnParameterActivity::class.java, R.id.tv_apn_name, "internet")
        screen.llApnName.performClick()
        confirm(R.id.tv_input_message, "cmnet")
        screen.tvSave.performClick()
        confirm()
        waitFor { device.setting("apn") != null }
        assertEquals("cmnet", device.setting("apn").get("apnName").asString)
        assertEquals("cmnet", text(screen, R.id.tv_apn_name))
    }

    /** Raw Modbus command through the collector: the inverter's answer is logged. */
    @Test
    fun rawCommandIsAnswered() {
        val vm = RealTimeDebugVm()
        vm.requestDebugCommand(Instruct.newReadCmd(DeviceServer.INVERTER_ADDR, 4, 4850, 3))
        assertTrue(await { vm.debugLog.value }?.contains("recv:01") == true)
    }

    /** Charge/discharge record export: a recording device picked from the cabinet's list, its records of the screen's range (the last 30 days) downloaded and shared. */
    @Test
    fun chargeDischargeRecordsAreExported() {
        val day = 86_400_000L
        val date = { ms: Long -> SimpleDateFormat("yyyy-MM-dd 08:00:00", Locale.ENGLISH).format(Date(System.currentTimeMillis() - ms)) }
        device.kc541().addCadRecord(2, 1, date(day), 33.5, 30.5)
        device.kc541().addCadRecord(2, 1, date(40 * day), 44.5, 40.5)
        loginKc541()
        val record = screen(ChargeDischargeRecordActivity::class.java)
        record.llDevice.performClick()
        val pick = shadowOf(record).nextStartedActivityForResult
        val select = screen(ChargeDischargeRecordSelectDeviceActivity::class.java, pick.intent)
        waitFor { select.rvList?.findViewHolderForAdapterPosition(0) != null }
        select.rvList!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(record).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).resultIntent)
        assertEquals("BMS 1", record.tvDevice!!.text.toString())
        // FileProvider keeps the roots of the first test that shared a file: this test's data folder is another
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        record.tvExport.performClick()
        confirm()
        var shared = false
        assertTrue(waitFor { shared = shared || shadowOf(record).nextStartedActivity?.action == Intent.ACTION_CHOOSER; shared })
        assertEquals(2, device.setting("cadExport").get("dev_id").asInt)
        val exported = File(record.mCurrentVM.recordPath.value!!).readText()
        assertTrue(exported.contains("${date(day)},33.5,30.5"))
        assertFalse(exported.contains("44.5"))
    }
}
