package com.zallavia.main.ui.device

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.bean.DeviceSettingItemData
import com.zallavia.main.ui.device.control.DeviceRemoteActivity
import com.zallavia.main.ui.device.detail.GeneratorActivity
import com.zallavia.stub.cloud.CloudServer
import com.zallavia.stub.cloud.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings written from the device screens (jobs.md D), read back through the screens. */
@RunWith(RobolectricTestRunner::class)
class DeviceSettingsTest {
    private lateinit var server: CloudServer

    @Before
    fun start() {
        server = CloudTest.start()
    }

    @After
    fun stop() = server.stop()

    /** Picks the menu row with this text in the latest dialog. */
    private fun pickInMenu(text: String) {
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_menu_list)
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 2000)
        shadowOf(Looper.getMainLooper()).idle()
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_menu_text).text.toString() == text }
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun generatorFunction(): String {
        val a = Robolectric.buildActivity(GeneratorActivity::class.java, Intent().putExtra("deviceId", 1L)).setup().get()
        val tv = a.findViewById<TextView>(R.id.tv_generator_fun_value)
        CloudTest.waitUntil { a.mCurrentVM.genList.isNotEmpty() && tv.text.isNotEmpty() }
        return tv.text.toString()
    }

    @Test
    fun d14GeneratorSavesTheChosenFunction() {
        val a = Robolectric.buildActivity(GeneratorActivity::class.java, Intent().putExtra("deviceId", 1L)).setup().get()
        CloudTest.waitUntil { a.mCurrentVM.genList.isNotEmpty() }
        a.findViewById<View>(R.id.tv_generator_fun_value).performClick()
        pickInMenu("On")
        CloudTest.waitUntil { false }
        assertEquals("On", generatorFunction())
    }

    @Test
    fun d18RemoteSettingAsksThePasswordThenWrites() {
        LocalUserManager.setAccount(Store.OWNER)
        val intent = Intent().putExtra("deviceId", 1L).putExtra("deviceSn", "INV0000000001")
        val a = Robolectric.buildActivity(DeviceRemoteActivity::class.java, intent).setup().get()
        CloudTest.waitUntil { a.mFragmentList.isNotEmpty() && a.mFragmentList[0].rvList != null }
        val f = a.mFragmentList[0]
        val rv = f.rvList!!
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 4000)
        CloudTest.waitUntil { rv.childCount > 3 }
        assertEquals("antiReverse", (f.mAdapter.getItem(3).data as DeviceSettingItemData).property)
        rv.getChildAt(3).performClick()
        val password = ShadowDialog.getLatestDialog()
        password.findViewById<EditText>(R.id.tv_input_message).setText(Store.OWNER_PASSWORD)
        password.findViewById<View>(R.id.tv_ui_confirm).performClick()
        CloudTest.waitUntil { a.userOperationPermission }
        pickInMenu("On")
        CloudTest.waitUntil { false }
        a.refreshData()
        CloudTest.waitUntil { false }
        assertEquals("1", (a.mFragmentList[0].mAdapter.getItem(3).data as DeviceSettingItemData).propertyValue)
    }
}
