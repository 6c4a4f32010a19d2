package com.zallavia.main.ui.device

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.AppApplication
import com.hjq.http.EasyHttp
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import android.view.View
import com.zallavia.main.ui.device.rundata.RunDataActivity
import com.zallavia.main.ui.device.upgrade.RemoteDeviceUpgradeBatchActivity
import com.zallavia.main.ui.device.workmode.AntiReverseActivity
import com.zallavia.main.ui.device.workmode.WorkModeGridActivity
import com.zallavia.main.ui.device.workmode.WorkModeMenuActivity
import com.zallavia.main.ui.device.workmode.selfcheck.SelfCheckActivity
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertTrue
import com.zallavia.main.ui.device.workmode.selfcheck.SelfCheckReportActivity
import com.zallavia.main.ui.login.bean.LoginApi
import com.zallavia.stub.cloud.CloudServer
import com.zallavia.stub.cloud.Store
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device jobs (jobs.md D), each from its screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {
    private lateinit var server: CloudServer

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Before
    fun login() {
        server = CloudServer.start(0)
        AppApplication.resetAppServer(RuntimeEnvironment.getApplication(), server.url())
        var done = false
        EasyHttp.post(ApplicationLifecycle.getInstance()).api(LoginApi().setUsername(Store.OWNER).setPassword(Store.OWNER_PASSWORD))
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(result: BaseResponse<Any>?) { done = true }
                override fun onFail(e: Exception?) { done = true }
            })
        waitFor { done }
    }

    @After
    fun stop() = server.stop()

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun d19SelfCheckRunsThenOpensTheReport() {
        val intent = Intent().putExtra("deviceId", 1L).putExtra("sn", "INV0000000001").putExtra("startNow", true)
        val a = Robolectric.buildActivity(SelfCheckActivity::class.java, intent).setup().get()
        waitFor { text(a, R.id.tv_self_check_state) == a.getString(R.string.自检_自检中) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SelfCheckActivity.POLL_MS))
        waitFor { a.isFinishing }
        assertEquals(SelfCheckReportActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun d7RunDataShowsTheDevicePoints() {
        val intent = Intent().putExtra("runDataType", 1001).putExtra("deviceId", 1L)
        val a = Robolectric.buildActivity(RunDataActivity::class.java, intent).setup().get()
        waitFor { a.mFragmentList[0].mAdapter.data.isNotEmpty() }
        assertTrue(a.mFragmentList[0].mAdapter.data.isNotEmpty())
        assertTrue(a.mFragmentList[1].mAdapter.data.isNotEmpty())
    }

    @Test
    fun d8WorkModeMenuShowsTheCurrentMode() {
        val a = Robolectric.buildActivity(WorkModeMenuActivity::class.java, Intent().putExtra("deviceId", 1L)).setup().get()
        waitFor { text(a, R.id.tv_device_work_mode_current_mode) == "Self-use" }
        assertEquals("Self-use", text(a, R.id.tv_device_work_mode_current_mode))
    }

    @Test
    fun d9GridLimitShowsTheSavedMaximum() {
        val a = Robolectric.buildActivity(WorkModeGridActivity::class.java, Intent().putExtra("deviceId", 1L)).setup().get()
        waitFor { text(a, R.id.tv_device_grid_content_value) == "5000" }
        assertEquals("5000", text(a, R.id.tv_device_grid_content_value))
    }

    @Test
    fun d12AntiReverseShowsTheSavedOption() {
        val a = Robolectric.buildActivity(AntiReverseActivity::class.java, Intent().putExtra("deviceId", 1L)).setup().get()
        waitFor { text(a, R.id.tv_anti_reverse_value) == "Off" }
        assertEquals("antiReverse", text(a, R.id.tv_anti_reverse_title))
    }

    @Test
    fun d20ConfirmsThePendingUpgrades() {
        val a = Robolectric.buildActivity(RemoteDeviceUpgradeBatchActivity::class.java).setup().get()
        waitFor { a.adapter.data.isNotEmpty() }
        a.findViewById<View>(R.id.iv_select_all).performClick()
        a.findViewById<View>(R.id.tv_upgrade).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        waitFor { a.adapter.data.isEmpty() }
        assertTrue(a.adapter.data.isEmpty())
    }

}
