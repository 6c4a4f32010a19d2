package com.zallavia.main.ui.station.stationfullscreen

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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** B7: the landscape charts of a station, here its day power curve. */
@RunWith(RobolectricTestRunner::class)
class StationFullScreenActivityTest {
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

    @Test
    fun drawsTheDayPowerCurve() {
        val a = Robolectric.buildActivity(StationFullScreenActivity::class.java,
            Intent().putExtra("stationId", 1L).putExtra("stationType", 1)).setup().get()
        val day = a.supportFragmentManager.fragments.filterIsInstance<StationFullDetailFragment>().first()
        waitFor { (day.lineChart?.data?.entryCount ?: 0) > 0 }
        assertEquals(24, day.lineChart!!.data.dataSets[0].entryCount)
    }
}
