/*
 * Robolectric tests that write device settings through the generator and remote-setting screens
 * and read them back through the same screens or their view models. The tests watch view-model
 * action streams with CloudTest.record and CloudTest.next to know when a write or read has been
 * answered. They then reopen or refresh a screen to check the stored value. The account signed in
 * when the instance is built is put back after each test, because the remote-setting test signs in
 * as other users. generatorFunction opens a new generator screen for device 2 and returns the
 * function's value once both the generator list and its text have loaded.
 */
package com.zallavia.main.ui.device

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.bean.DeviceSettingItemData
import com.zallavia.main.ui.device.control.DeviceRemoteActivity
import com.zallavia.main.ui.device.control.DeviceRemoteVm
import com.zallavia.main.ui.device.detail.GeneratorActivity
import com.zallavia.main.ui.device.workmode.bean.DeviceYkSettingInfo
import com.zallavia.stub.cloud.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Settings written from the device screens, read back through the screens. */
@RunWith(RobolectricTestRunner::class)
class DeviceSettingsTest : DeviceCloudTest() {
    /**
     * Captured when JUnit builds the instance, which it does once per test, before that test
     * changes the account.
     */
    private val account = LocalUserManager.getAccount()

    /**
     * A null account is put back as an empty string.
     */
    @After
    fun restoreAccount() = LocalUserManager.setAccount(account ?: "")

    private fun generatorFunction(): String {
        val a = open(GeneratorActivity::class.java, 2L)
        val tv = a.findViewById<TextView>(R.id.tv_generator_fun_value)
        // Waits for both the generator list and the text, not the text alone.
        CloudTest.waitUntil { a.mCurrentVM.genList.isNotEmpty() && tv.text.isNotEmpty() }
        return tv.text.toString()
    }

    @Test
    fun generatorSavesTheChosenFunction() {
        val a = open(GeneratorActivity::class.java, 2L)
        // the seeded function, meter and maximum power
        val rows = { listOf(R.id.tv_generator_fun_value, R.id.tv_generator_meter_value, R.id.tv_generator_power_value)
            .map { a.findViewById<TextView>(it).text.toString() } }
        CloudTest.waitUntil { rows() == listOf("Off", "Off", "5000") }
        assertEquals(listOf("Off", "Off", "5000"), rows())
        // Recording starts before the tap so the toast action sent after the save is not missed.
        val seen = CloudTest.record(a.mCurrentVM.action)
        tapWord(a.window.decorView, "Off") // the function's value, shown first
        CloudTest.pickMenu("On")
        // The toast action marks the save as answered; the value is then read from a new screen,
        // not from this one.
        CloudTest.next(seen) { it.action == "showToast" }
        assertEquals("On", generatorFunction())
    }

    /** The battery's maximum charge power, read on the generator screen, leaves the generator's maximum power row. */
    @Test
    fun batteryMaxPowerStaysOutOfTheGeneratorPower() {
        val a = open(GeneratorActivity::class.java, 2L)
        val power = a.findViewById<TextView>(R.id.tv_generator_power_value)
        CloudTest.waitUntil { power.text.toString() == "5000" }
        val seen = CloudTest.record(a.mCurrentVM.action)
        // Writes 2000 to the toBatteryMaxPower point of device 2 directly through the view model,
        // passing the activity for both of the first two arguments.
        a.mCurrentVM.savePointValue(a, a, "2", "toBatteryMaxPower", "2000")
        CloudTest.next(seen) { it.action == "showToast" }
        a.mCurrentVM.getPointValue(a, a, "2", "toBatteryMaxPower")
        // The read's answer arrives as a DeviceYkSettingInfo in the action's msg, and its value
        // must be the 2000 just written.
        assertEquals("2000", (CloudTest.next(seen) { it.msg is DeviceYkSettingInfo }?.msg as DeviceYkSettingInfo).value)
        // The generator's maximum-power row still shows 5000, so writing and reading the battery
        // point did not overwrite it.
        assertEquals("5000", power.text.toString())
    }

    /** Leaving the screen releases the device's control lock: another user finds it free. */
    @Test
    fun remoteSettingAsksThePasswordThenWrites() {
        // The remote-setting screen and its password dialog are used under the owner account from
        // Store.
        LocalUserManager.setAccount(Store.OWNER)
        val intent = Intent().putExtra("deviceId", 1L).putExtra("deviceSn", "INV0000000001")
        val screen = Robolectric.buildActivity(DeviceRemoteActivity::class.java, intent).setup()
        val a = screen.get()
        // rvList is null until the first fragment has created its list, so the wait covers both
        // the fragment list and the view.
        CloudTest.waitUntil { a.mFragmentList.isNotEmpty() && a.mFragmentList[0].rvList != null }
        val f = a.mFragmentList[0]
        val rv = f.rvList!!
        // The list is measured and laid out in a 1000 by 4000 box so rows are bound and view
        // holders exist for the lookups below.
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 4000)
        CloudTest.waitUntil { rv.childCount > 3 }
        // Position 3 is expected to hold the antiReverse row, which the next two assertions
        // confirm.
        val row = f.mAdapter.getItem(3).data as DeviceSettingItemData
        assertEquals("antiReverse", row.property)
        assertEquals("Anti-reverse flow", row.itemName)
        // the generator's function and meter read their choice, as antiReverse does
        for (p in listOf("genFun", "genMeter")) {
            // indexOfFirst gives -1 when the property is absent; the view-holder lookup would then
            // return null and the !! would fail.
            val at = f.mAdapter.data.indexOfFirst { (it.data as? DeviceSettingItemData)?.property == p }
            assertEquals("Off", rv.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<TextView>(R.id.tv_content).text)
        }
        tapWord(rv, row.itemName)
        val password = ShadowDialog.getLatestDialog()
        password.findViewById<EditText>(R.id.tv_input_message).setText(Store.OWNER_PASSWORD)
        assertNull(shownWord(password.window!!.decorView, "${Store.OWNER_PASSWORD.length}/0")) // no length is set: no count
        // Confirming the password grants operation permission, which the next line waits for.
        tapWord(password.window!!.decorView, a.getString(R.string.弹窗_确定))
        CloudTest.waitUntil { a.userOperationPermission }
        val saved = CloudTest.record(f.mCurrentVM.action)
        CloudTest.pickMenu("On")
        // ACTION_SET_POINT_SUCCESS from the fragment's view model marks the write of On as
        // answered.
        CloudTest.next(saved) { it.action == "ACTION_SET_POINT_SUCCESS" }
        val seen = CloudTest.record(a.mCurrentVM.action)
        // A refresh reads the settings from the cloud again; the row's stored value for On is then
        // expected to be 1.
        a.refreshData()
        CloudTest.next(seen) { it.action == "ACTION_GET_REMOTE_DATA_REFRESH_SUCCESS" }
        assertEquals("1", (a.mFragmentList[0].mAdapter.getItem(3).data as DeviceSettingItemData).propertyValue)
        // The screen is walked through pause, stop and destroy, and the wait that follows lets any
        // call it starts on leaving finish before another user checks.
        screen.pause().stop().destroy()
        CloudTest.waitUntil { CloudTest.noCallRunning() }
        // Signing in as the agent makes the next check come from a different user than the one who
        // held control.
        CloudTest.signIn(Store.AGENT, Store.AGENT_PASSWORD)
        val other = DeviceRemoteVm()
        val busy = CloudTest.record(other.action)
        other.checkDeviceControlling(ApplicationLifecycle.getInstance(), a, "1")
        // An empty list in the check's answer means nobody holds control of device 1.
        assertEquals(emptyList<String>(), CloudTest.next(busy) { it.action == "ACTION_CHECK_CONTROLLING_SUCCESS" }?.msg)
    }
}
