package com.zallavia.main.ui.map.gaode

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.hjq.demo.app.AppApplication
import com.hjq.http.EasyHttp
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.login.bean.LoginApi
import com.zallavia.stub.cloud.CloudServer
import com.zallavia.stub.cloud.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddStationGaodeActivityTest {
    private lateinit var server: CloudServer

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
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

    private fun open(intent: Intent) = Robolectric.buildActivity(AddStationGaodeActivity::class.java, intent).setup().get()

    @Test
    fun createsAStationFromTypedInput() {
        val a = open(Intent().putExtra("type", 1))
        waitFor { a.viewModel.stationType.value != null }
        StationNameInputListener(a).onConfirm(null, "Roof A")
        InstalledCapacityListener(a).onConfirm(null, "12.5")
        AddressInputListener(a).onConfirm(null, "1 Example Road")
        StationTypeMenuListener(a, a.viewModel.stationType.value!!).onSelected(null, 0, "PV")
        a.findViewById<android.view.View>(com.hjq.demo.R.id.tvSubmit).performClick()
        waitFor { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertNotNull(shadowOf(a).resultIntent.getStringExtra("stationId"))
    }

    @Test
    fun editsThenDeletesAStation() {
        val edit = Intent().putExtra("isEdit", true).putExtra("stationId", 1L)
        val a = open(edit)
        waitFor { a.tvStationName?.text?.isNotEmpty() == true }
        StationNameInputListener(a).onConfirm(null, "Renamed")
        a.findViewById<android.view.View>(com.hjq.demo.R.id.tvSubmit).performClick()
        waitFor { a.isFinishing }
        assertEquals(123, shadowOf(a).resultCode)
        val b = open(edit)
        b.viewModel.deleteStation(b, b, "1")
        waitFor { b.isFinishing }
        assertEquals(true, shadowOf(b).resultIntent.getBooleanExtra("isDelete", false))
    }
}
