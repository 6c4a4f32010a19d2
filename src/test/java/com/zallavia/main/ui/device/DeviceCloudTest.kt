package com.zallavia.main.ui.device

import android.app.Activity
import android.content.Intent
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.stub.cloud.CloudServer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric

/** The device tests' setup: the cloud stand-in as the app's server, signed in as the owner; after each test stopped and signed out. */
abstract class DeviceCloudTest {
    private lateinit var server: CloudServer

    @Before
    fun startCloud() {
        server = CloudTest.start()
    }

    @After
    fun stopCloud() {
        server.stop()
        LocalUserManager.clearLoginState()
    }

    /** Opens the screen of this device as the device pages start it. */
    protected fun <T : Activity> open(cls: Class<T>, deviceId: Long = 1L): T =
        Robolectric.buildActivity(cls, Intent().putExtra("deviceId", deviceId)).setup().get()
}
