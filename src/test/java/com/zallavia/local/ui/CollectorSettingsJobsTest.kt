package com.zallavia.local.ui

import com.zallavia.local.ui.chargedischargerecord.selectdevice.module.SelectDeviceVm
import com.zallavia.local.ui.engineeringoption.module.EngineeringOptionVm
import com.zallavia.local.ui.engineeringoption.module.RealTimeDebugVm
import com.zallavia.local.ui.serverparameter.module.ApnParameterVm
import com.zallavia.local.ui.serverparameter.module.ServerParameterVm
import com.zallavia.local.util.Instruct
import com.zallavia.stub.device.DeviceServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Collector settings and records against the device stand-in (device address setting points at it).
 */
@RunWith(RobolectricTestRunner::class)
class CollectorSettingsJobsTest : DeviceStandIn() {

    /** Collector web page switch and restart. */
    @Test
    fun collectorWebAndRestart() {
        val vm = EngineeringOptionVm()
        vm.requestGetWebStatus()
        assertEquals(true, await { vm.webStatus.value })
        vm.requestCollectorRestart()
        assertEquals(true, await { vm.rebootResult.value })
    }

    /** 4G APN parameters are read from the collector. */
    @Test
    fun apnParametersAreRead() {
        val vm = ApnParameterVm()
        vm.requestData()
        assertEquals("internet", await { vm.uartResult.value }?.apnName)
    }

    /** Raw Modbus command through the collector: the inverter's answer is logged. */
    @Test
    fun rawCommandIsAnswered() {
        val vm = RealTimeDebugVm()
        vm.requestDebugCommand(Instruct.newReadCmd(DeviceServer.INVERTER_ADDR, 4, 4850, 3))
        assertTrue(await { vm.debugLog.value }?.contains("recv:01") == true)
    }

    /** Server A/B parameters are read with their protocols. */
    @Test
    fun serverParametersAreRead() {
        val vm = ServerParameterVm()
        vm.requestData()
        val server = await { vm.serverParameter.value }
        assertEquals("data.example.net", server?.remoteServerA?.url)
        assertEquals(true, server?.remoteServerA?.isEnable)
        assertEquals("10.0.0.2", server?.remoteServerB?.ip)
    }

    /** Charge/discharge record export starts from the list of recording devices. */
    @Test
    fun chargeDischargeDevicesAreListed() {
        loginKc541()
        val vm = SelectDeviceVm()
        vm.getDevice(false)
        assertTrue(await { vm.mDevices.value }?.contains("dev_id") == true)
    }
}
