package com.zallavia.local.ui

import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.zallavia.local.ui.changewifi.module.WifiSettingVm
import com.zallavia.local.ui.changewifipassword.module.ChangeWifiPasswordVm
import com.zallavia.local.ui.loginkc541.module.LocalLoginKC541Vm
import com.zallavia.local.ui.mqttsetting.module.MQTTSettingVm
import com.zallavia.local.ui.serverparameter.module.SerialPortConfigurationVm
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.module.SelectUpgradeDeviceVm
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.stub.device.DeviceServer
import com.zallavia.stub.device.Kc541Routes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * On-site jobs against the device stand-in, reached through the app's own device address setting.
 */
@RunWith(RobolectricTestRunner::class)
class LocalDeviceJobsTest {

    private lateinit var device: DeviceServer

    @Before
    fun setUp() {
        device = DeviceServer.start(0)
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT, device.url())
    }

    @After
    fun tearDown() = device.stop()

    private fun <T> await(read: () -> T?): T? {
        val end = System.currentTimeMillis() + 5_000
        while (read() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return read()
    }

    /** Collector WiFi uplink: current router, scanned routers, joining one. */
    @Test
    fun collectorJoinsARouter() {
        val vm = WifiSettingVm()
        vm.refreshHeadInfo()
        assertEquals("HomeWiFi", await { vm.currentWifiInfo.value }?.ssid)
        vm.refreshWifiList()
        assertEquals(listOf("HomeWiFi", "Office"), await { vm.wifiScan.value }?.ap?.map { it?.ssid })
        vm.setWifiPassword("Office", "pw12345678")
        assertEquals(true, await { vm.wifiResult.value })
        assertEquals("Office", device.setting("sta").get("ssid").asString)
    }

    /** Collector hotspot password change. */
    @Test
    fun hotspotPasswordIsChanged() {
        val vm = ChangeWifiPasswordVm()
        vm.setWifiPassword("KC_0000000001", "newpass123")
        assertEquals(true, await { vm.changeWifiResult.value })
        assertEquals("newpass123", device.setting("ap").get("passwd").asString)
    }

    /** Serial port configuration is read from the collector. */
    @Test
    fun serialPortConfigIsRead() {
        val vm = SerialPortConfigurationVm()
        vm.requestData()
        assertEquals(9600, await { vm.uartResult.value }?.baudRate)
    }

    /** KC541 login, then its MQTT servers and upgradable devices (both behind the session cookie). */
    @Test
    fun kc541LoginOpensMqttAndUpgradeLists() {
        device.setKind(DeviceServer.KC541)
        val login = LocalLoginKC541Vm()
        login.requestLogin(Kc541Routes.USER, Kc541Routes.USER_PASSWORD)
        assertEquals(true, await { login.loginSuccess.value })

        val mqtt = MQTTSettingVm()
        mqtt.requestData()
        assertEquals("mqtt.example.net", await { mqtt.info.value }?.list?.firstOrNull()?.address)

        val upgrade = SelectUpgradeDeviceVm()
        upgrade.requestUpgradeDeviceList(1)
        assertEquals(1, await { upgrade.upgradeDevices.value }?.size)
    }
}
