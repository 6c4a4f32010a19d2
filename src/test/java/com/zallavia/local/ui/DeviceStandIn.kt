package com.zallavia.local.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.SPUtils
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.loginkc541.module.LocalLoginKC541Vm
import com.zallavia.local.ui.securitylogin.module.SecurityLoginVm
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.XmlContentHandler
import com.zallavia.local.util.protocol.analysis.bean.ProtocolContentBean
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityAlarmPollingUtil
import com.zallavia.local.util.security.SecurityLoginUtil
import com.zallavia.local.util.security.SecuritySessionUtil
import com.zallavia.local.util.wifi.WifiUtil
import com.zallavia.main.CloudTest
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.stub.device.DeviceServer
import com.zallavia.stub.device.Kc541Routes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import javax.xml.parsers.SAXParserFactory

/**
 * The device stand-in for a test class: started before each test, the app's own device address setting
 * pointed at it, stopped after.
 */
abstract class DeviceStandIn {

    protected lateinit var device: DeviceServer

    @Before
    fun startDevice() {
        device = DeviceServer.start(0)
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT, device.url())
    }

    /** Stops the stand-in; the app drops the device and its queues as it does when a device goes offline. */
    @After
    fun stopDevice() {
        device.stop()
        WifiUtil.clearNetWordInfo()
    }

    /** Runs the main looper until [read] gives a value (5 s at the most) and returns it. */
    protected fun <T> await(read: () -> T?): T? {
        val end = System.currentTimeMillis() + 5_000
        while (read() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return read()
    }

    /** The text of the toast shown last. */
    protected fun toast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    /** Turns the stand-in into a KC541 and signs in (as its user by default), as the KC541 login screen does. */
    protected fun loginKc541(user: String = Kc541Routes.USER, password: String = Kc541Routes.USER_PASSWORD) {
        device.setKind(DeviceServer.KC541)
        val login = LocalLoginKC541Vm()
        login.requestLogin(user, password)
        assertEquals(true, await { login.loginSuccess.value })
    }

    /**
     * Runs the main looper, its clock 200 ms on at each turn so the screens' delayed steps run, until [done]
     * holds ([ms] at the most); true when it holds.
     */
    protected fun waitFor(ms: Long = 8_000, done: () -> Boolean) = CloudTest.waitFor(ms, 200, done)

    /** Signs in to the inverter's info-security through the app's security login. */
    protected fun securitySignIn(user: String, password: String) {
        val vm = SecurityLoginVm()
        vm.setDeviceItem(LocalDeviceBean.LocalDeviceItem().apply { addr = "1"; comm_type = "0"; deviceType = "20010001" })
        vm.requestLogin(user, password)
        assertEquals(user, await { SecurityAccountState.username })
    }

    /** One info-security login as the app sends it; true when the device took it. */
    protected fun securityLogin(user: String, password: String): Boolean? {
        var ok: Boolean? = null
        SecurityLoginUtil.login(1, false, user, password) { b, _ -> ok = b }
        return await { ok }
    }

    /** Ends what a test left on: the info-security session and its alarm polling, the role, the encrypted root, the devices picked. */
    @After
    fun signOutOfDevice() {
        SecuritySessionUtil.stop()
        SecurityAlarmPollingUtil.stop()
        SecurityAccountState.reset()
        RoleUtil.role = Role.USERROLE
        ModelUtil.encryptionMode = false
        DeviceUtil.deviceBean = null
        DeviceUtil.inverterDevice = null
        SubDeviceUtil.initInfo()
    }

    private val screens = ArrayList<ActivityController<*>>()

    /** Opens the screen as the app starts it with [intent] ([before] sees it first); closed after the test, so its timers and polling end. */
    protected fun <T : Activity> screen(cls: Class<T>, intent: Intent? = null, before: (T) -> Unit = {}): T =
        Robolectric.buildActivity(cls, intent).also { screens += it; before(it.get()) }.setup().get()

    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    /** Forgets the device addresses and the model a test set, so the next test starts where the app does. */
    @After
    fun forgetDeviceSettings() {
        listOf(HttpApiConfig.KEY_LOCAL_ROOT, HttpApiConfig.KEY_LOCAL_ROOT_HTTPS).forEach { SPUtils.getInstance().remove(it) }
        ModelUtil.setModel("")
    }

    /** FileProvider keeps the roots of the first test that shared a file, and each test has its own data folder. */
    @Before
    fun forgetFileRoots() =
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())

    /** The device's point table is [xml]: laid out in the stand-in, parsed by the app's own parser; the app talks to the inverter over WiFi. */
    protected fun wifiPointTable(xml: String) {
        device.registers().load(xml.byteInputStream())
        val content = ProtocolContentBean()
        SAXParserFactory.newInstance().newSAXParser().parse(xml.byteInputStream(), XmlContentHandler(content))
        ProtocolUtil.saveProtocolInfo(content)
        ModelUtil.setModel("wifi_model")
        DeviceUtil.inverterDevice = LocalDeviceBean.LocalDeviceItem().apply { addr = "1"; comm_type = "0" }
    }
}
