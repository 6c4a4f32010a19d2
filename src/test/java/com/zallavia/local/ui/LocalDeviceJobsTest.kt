package com.zallavia.local.ui

import com.zallavia.local.ui.changewifi.module.WifiSettingVm
import com.zallavia.local.ui.mqttsetting.module.MQTTSettingVm
import com.zallavia.local.ui.upgradekc541.selectupgradedevice.module.SelectUpgradeDeviceVm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * On-site jobs against the device stand-in, reached through the app's own device address setting.
 */
@RunWith(RobolectricTestRunner::class)
class LocalDeviceJobsTest : DeviceStandIn() {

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

    /** KC541 login, then its MQTT servers and upgradable devices (both behind the session cookie). */
    @Test
    fun kc541LoginOpensMqttAndUpgradeLists() {
        loginKc541()

        val mqtt = MQTTSettingVm()
        mqtt.requestData()
        assertEquals("mqtt.example.net", await { mqtt.info.value }?.list?.firstOrNull()?.address)

        val upgrade = SelectUpgradeDeviceVm()
        upgrade.requestUpgradeDeviceList(1)
        assertEquals(1, await { upgrade.upgradeDevices.value }?.size)
    }
}
