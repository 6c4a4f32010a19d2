package com.zallavia.local.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.hjq.demo.other.RouteMrg
import com.hjq.widget.view.SwitchButton
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zallavia.local.service.LocalService
import com.zallavia.local.ui.engineeringoption.EngineeringOptionActivity
import com.zallavia.local.ui.exportingsystemlog.ExportingSystemLogActivity
import com.zallavia.local.ui.locallog.LocalLogActivity
import com.zallavia.local.ui.locallog.bean.LocalLogBean
import com.zallavia.local.ui.mqttsetting.MQTTSettingActivity
import com.zallavia.local.ui.mqttsetting.addmqttsetting.AddMQTTSettingActivity
import com.zallavia.local.ui.mqttsetting.bean.MqttInfo
import com.zallavia.local.ui.networksetting.NetworkSettingActivity
import com.zallavia.local.ui.platformconfig.PlatformConfigActivity
import com.zallavia.local.ui.realtimedebug.RealTimeDebugActivity
import com.zallavia.local.ui.realtimedebug.commanddebug.CommandDebugActivity
import com.zallavia.local.ui.realtimedebug.commanddebug.bean.CommandDebugBean
import com.zallavia.local.ui.upgrade.DeviceUpgradeActivity
import com.zallavia.local.ui.upgradecollect.CollectUpgradeActivity
import com.zallavia.local.util.Instruct
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.main.CloudTest
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.main.tapWord
import com.zallavia.main.util.AppDatabase
import com.zallavia.stub.device.DeviceServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Collector tools from their screens, opened as the collector menus open them, against the device stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class CollectorToolsJobsTest : DeviceStandIn() {

    private var service: ServiceController<LocalService>? = null

    @After
    fun stopService() {
        service?.destroy()
        ModelUtil.setModel("")
    }

    /** A manufacturer exports a collector log; the file holds what the collector sent for that name. */
    @Test
    fun exportSystemLog() {
        val screen = engineeringMenu(R.string.导出系统日志, ExportingSystemLogActivity::class.java)
        waitFor { screen.shows("comm.log") }
        assertTrue("log list", screen.shows("comm.log"))
        screen.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val file = File(PathUtils.getInternalAppFilesPath() + "/Loggerlog/system.log")
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertTrue(file.readText().startsWith("log system.log"))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.action)
    }

    /** Live collector messages once switched on; a debug command goes out and its answer is shown. */
    @Test
    fun realTimeDebug() {
        val screen = engineeringMenu(R.string.local_real_time_debug_title, RealTimeDebugActivity::class.java)
        screen.findViewById<SwitchButton>(R.id.sb_real_time_debug).isChecked = true
        waitFor { screen.shows("poll inverter") }
        assertTrue("live messages", screen.shows("poll inverter"))
        val cmd = Instruct.newReadCmd(DeviceServer.INVERTER_ADDR, 4, 4850, 3)
        screen.findViewById<View>(R.id.tv_real_time_debug_command).performClick()
        shadowOf(screen).receiveResult(lastForResult(screen), Activity.RESULT_OK,
            Intent().putExtra("data", CommandDebugBean().apply { modbusMessage = cmd }))
        waitFor { screen.shows("send:$cmd") && screen.shows("recv:01") }
        assertTrue(screen.shows("recv:01"))
        screen.findViewById<SwitchButton>(R.id.sb_real_time_debug).isChecked = false
    }

    /** On a debug command for code 16, the register count typed stays when another content format is chosen. */
    @Test
    fun commandDebugKeepsRegisterCountOnFormatChange() {
        val screen = screen(CommandDebugActivity::class.java)
        screen.findViewById<View>(R.id.ll_function_code).performClick()
        val codes = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_menu_list)
        codes.scrollToPosition(7)
        waitFor { codes.findViewHolderForAdapterPosition(7) != null }
        codes.findViewHolderForAdapterPosition(7)!!.itemView.performClick()
        assertEquals("16", screen.findViewById<TextView>(R.id.tv_function_code).text.toString())
        screen.findViewById<View>(R.id.ll_number_register).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_input_message).setText("4")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        screen.findViewById<View>(R.id.ll_content_format).performClick()
        CloudTest.pickMenu(screen.getString(R.string.浮点型))
        assertEquals("4", screen.findViewById<TextView>(R.id.tv_number_register).text.toString())
    }

    /** An Ethernet port's fixed IPv4 is edited and saved; the collector keeps it and shows it on reopening. */
    @Test
    fun networkSetting() {
        loginKc541()
        var screen = openShowing(NetworkSettingActivity::class.java, "192.168.1.10") { RouteMrg.toNetworkSetting() }
        screen.findViewById<RecyclerView>(R.id.recycleView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_ip_4).setText("20")
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        waitFor { device.setting("NetworkParam") != null }
        screen = openShowing(NetworkSettingActivity::class.java, "192.168.1.20") { RouteMrg.toNetworkSetting() }
        assertTrue(screen.shows("192.168.1.20"))
    }

    /** A server certificate is uploaded and offered on the add screen; an MQTT server is added, then deleted; the list follows the collector. */
    @Test
    fun mqttServers() {
        loginKc541()
        val list = openShowing(MQTTSettingActivity::class.java, "mqtt.example.net:8883") { RouteMrg.toMQTTSetting() }
        tapWord(list.window.decorView, list.getString(R.string.import_certificate))
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, list.getString(R.string.服务器证书))
        val cert = File(RuntimeEnvironment.getApplication().cacheDir, "server.crt").apply { writeText("-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n") }
        shadowOf(list).receiveResult(lastForResult(list), Activity.RESULT_OK, Intent().setData(Uri.fromFile(cert)))
        waitFor { ShadowToast.getTextOfLatestToast() == list.getString(R.string.文件上传成功) }
        val add = open(AddMQTTSettingActivity::class.java) { tapWord(list.window.decorView, list.getString(R.string.add)) }
        waitFor { add.mCurrentVM.serverCertificates.value != null }
        tapWord(add.window.decorView, add.getString(R.string.encryption))
        CloudTest.pickMenu(add.getString(R.string.单向加密))
        tapWord(add.window.decorView, add.getString(R.string.server_certificate))
        waitFor { texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("ca_2.crt") }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).containsAll(listOf("ca.crt", "ca_2.crt")))
        ShadowDialog.getLatestDialog().dismiss()
        add.mCurrentVM.saveInfo(MqttInfo().apply { enable = 1; addressMethod = 1; address = "broker.test"; port = 1883; clientId = "c1"; passWord = "pw" })
        waitFor { add.isFinishing }
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null)
        waitFor { list.shows("broker.test:1883") && list.refreshLayout?.state == RefreshState.None }
        val rows = list.findViewById<RecyclerView>(R.id.recycleView)
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).any { t -> t.contains("broker.test:1883") } }
        tapWord(row, list.getString(R.string.删除))
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, list.getString(R.string.弹窗_确定))
        waitFor { !list.shows("broker.test") && list.shows("mqtt.example.net:8883") }
        assertTrue(list.shows("mqtt.example.net:8883"))
    }

    /** The platform address is shown and saved with the switch turned off; the collector keeps it. */
    @Test
    fun platformConfig() {
        loginKc541()
        val screen = openShowing(PlatformConfigActivity::class.java, "data.example.net") { RouteMrg.toPlatformConfig() }
        val enable = screen.findViewById<CompoundButton>(R.id.sbb_enable_statue)
        assertTrue(enable.isShown && enable.width > 0 && enable.height > 0)
        enable.isChecked = false
        tapWord(screen.window.decorView, screen.getString(R.string.公共_保存))
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(android.R.string.ok))
        waitFor { screen.isFinishing }
        assertEquals(1, device.setting("PlatformConfig").get("enable").asInt)
        assertEquals("data.example.net", device.setting("PlatformConfig").get("URLAddr").asString)
    }

    /** An inverter firmware file goes up to the collector, which upgrades and reports success. */
    @Test
    fun inverterUpgrade() = upgrade(withService { open(DeviceUpgradeActivity::class.java) { RouteMrg.toLocalUpgrade() } }, 60_000)

    /** A collector firmware file goes up to the collector, which upgrades and reports success. */
    @Test
    fun collectorUpgrade() = upgrade(withService { open(CollectUpgradeActivity::class.java) { RouteMrg.toCollectUpgrade() } }, 30_000)

    /** The app's saved communication logs are listed, newest first. */
    @Test
    fun localLogViewer() {
        val dao = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).localLogDao()
        Thread {
            dao.insert(LocalLogBean().apply { time = 1; type = 1; mode = "wifi_model"; data = "write 0106" })
            dao.insert(LocalLogBean().apply { time = 2; type = 2; mode = "wifi_model"; data = "read 0104" })
        }.apply { start(); join() }
        val screen = screen(LocalLogActivity::class.java)
        waitFor { screen.shows("read 0104") }
        val rows = screen.findViewById<RecyclerView>(R.id.rvLog)
        assertEquals(2, rows.adapter!!.itemCount)
        assertTrue(texts(rows.getChildAt(0)).contains("read 0104"))
    }

    // ---- the screens' ways in ----

    /** Opens the engineering options as a manufacturer on an encrypted collector and taps the row showing [row]. */
    private fun <T : Activity> engineeringMenu(row: Int, cls: Class<T>): T {
        device.setEncrypted(true)
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT_HTTPS, device.httpsUrl())
        ModelUtil.encryptionMode = true
        RoleUtil.role = Role.MANUFACTURERROLE
        val menu = screen(EngineeringOptionActivity::class.java)
        return open(cls) { tapWord(menu.window.decorView, menu.getString(row)) }
    }

    private lateinit var started: Intent

    /** Runs [go] and builds the activity it started. */
    private fun <T : Activity> open(cls: Class<T>, go: () -> Unit): T {
        go()
        started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(cls.name, started.component?.className)
        return screen(cls, started)
    }

    /** Opens the screen [go] starts and waits for it to show [text]. */
    private fun <T : Activity> openShowing(cls: Class<T>, text: String, go: () -> Unit): T =
        open(cls, go).also { screen -> waitFor { screen.shows(text) } }

    /** The local service runs for the WiFi upgrade paths, the collector known from its getdev answer. */
    private fun <T> withService(build: () -> T): T {
        ModelUtil.setModel("wifi_model")
        DeviceUtil.deviceBean = DeviceBean().apply { sn = DeviceServer.COLLECTOR_SN; version = "V2.10.00" }
        service = Robolectric.buildService(LocalService::class.java).create()
        return build()
    }

    /** Picks a firmware file on [screen] and starts the upgrade: the collector gets the file and reports success ([ms] at the most). */
    private fun upgrade(screen: Activity, ms: Long) {
        val file = firmware()
        pick(screen, R.id.llSelectFile, file)
        screen.findViewById<View>(R.id.tvStartUpgrade).performClick()
        waitFor { device.uploaded() != null }
        assertEquals(file.readText(), device.uploaded())
        waitFor(ms) { screen.shows(screen.getString(R.string.升级_设备升级成功)) }
        assertTrue(screen.shows(screen.getString(R.string.升级_设备升级成功)))
    }

    private fun firmware() = File(RuntimeEnvironment.getApplication().cacheDir, "fw.bin").apply { writeText("FIRMWARE-1.2.3\n") }

    /** Taps the file row and answers the file picker with [file]. */
    private fun pick(screen: Activity, row: Int, file: File) {
        screen.findViewById<View>(row).performClick()
        shadowOf(screen).receiveResult(lastForResult(screen), Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor { screen.shows("fw.bin") }
        assertTrue("file picked", screen.shows("fw.bin"))
    }

    /** The activity [screen] last started for a result (Robolectric keeps them newest first). */
    private fun lastForResult(screen: Activity) = shadowOf(screen).nextStartedActivityForResult.intent

    private fun Activity.shows(text: String) = texts(window.decorView).any { it.contains(text) }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())
}
