package com.zallavia.main.ui.device

import android.app.Activity
import android.content.Intent
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.station.StationCloudTest
import org.junit.After
import org.robolectric.Robolectric

/** The device tests' setup: the station tests' cloud stand-in, signed in as the owner; signed out after each test. */
abstract class DeviceCloudTest : StationCloudTest() {

    @After
    fun signOut() = LocalUserManager.clearLoginState()

    /** Opens the screen of this device as the device pages start it. */
    protected fun <T : Activity> open(cls: Class<T>, deviceId: Long = 1L): T =
        Robolectric.buildActivity(cls, Intent().putExtra("deviceId", deviceId)).setup().get()
}
