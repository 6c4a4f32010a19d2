package com.zallavia.local.ui

import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.zallavia.local.ui.loginkc541.module.LocalLoginKC541Vm
import com.zallavia.local.util.wifi.WifiUtil
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.stub.device.DeviceServer
import com.zallavia.stub.device.Kc541Routes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Shadows.shadowOf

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

    /** Turns the stand-in into a KC541 and signs in (as its user by default), as the KC541 login screen does. */
    protected fun loginKc541(user: String = Kc541Routes.USER, password: String = Kc541Routes.USER_PASSWORD) {
        device.setKind(DeviceServer.KC541)
        val login = LocalLoginKC541Vm()
        login.requestLogin(user, password)
        assertEquals(true, await { login.loginSuccess.value })
    }
}
