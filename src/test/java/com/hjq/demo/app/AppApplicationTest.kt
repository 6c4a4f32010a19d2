/*
 * Two Robolectric tests of the app's base. The first starts an HTTP server on a free loopback port
 * and points the app at it. It then checks that a refresh-token request carries the stored session
 * headers, and that the authorization header in the reply replaces the stored one. The second
 * opens the new-password screen, presses back, confirms the dialog and expects the screen to
 * finish.
 */
package com.hjq.demo.app

import android.content.Intent
import android.os.Looper
import android.view.View
import com.hjq.demo.R
import com.hjq.demo.http.model.RefreshTokenApi
import com.hjq.http.EasyHttp
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.hjq.http.listener.OnHttpListener
import com.sun.net.httpserver.HttpServer
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.forgetpwd.SetNewPasswordActivity
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppApplicationTest {

    @Test
    fun requestGoesToTheSetServerWithTheSessionHeaders() {
        val seen = ArrayList<String?>()
        // Port 0 lets the system choose a free port; the real one is read back from
        // server.address.port when the app is pointed at the server.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            // this test's request only: a screen an earlier test left may still ask for its own paths
            if (exchange.requestURI.path == RefreshTokenApi().api) {
                // The order is path, then authorization, then refresh-token, matching the expected
                // list below; getFirst gives null for a missing header, hence String?.
                seen += exchange.requestURI.path
                seen += exchange.requestHeaders.getFirst("authorization")
                seen += exchange.requestHeaders.getFirst("refresh-token")
            }
            val body = """{"code":0,"message":"ok","data":"done"}""".toByteArray()
            // Every reply carries "access-2", so the last assertion shows that the app stored the
            // header from the response.
            exchange.responseHeaders.add("authorization", "access-2")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // This has to run before the request is built, or EasyHttp would not send it to this
            // server.
            AppApplication.resetAppServer(RuntimeEnvironment.getApplication(), "http://127.0.0.1:${server.address.port}")
            LocalUserManager.setAuthorization("access-1")
            LocalUserManager.setRefreshToken("refresh-1")
            // This holds the data string on success or the exception on failure, so a failure
            // surfaces as an assertEquals mismatch instead of a hang.
            var result: Any? = null
            EasyHttp.post(ApplicationLifecycle.getInstance()).api(RefreshTokenApi())
                .request(object : OnHttpListener<BaseResponse<String>> {
                    override fun onSucceed(data: BaseResponse<String>?) { result = data?.data }
                    override fun onFail(e: Exception?) { result = e }
                })
            CloudTest.waitUntil { result != null }
            assertEquals("done", result)
            assertEquals(listOf("/server-user/auth/app/refreshToken", "access-1", "refresh-1"), seen)
            assertEquals("access-2", LocalUserManager.getAuthorization())
        } finally {
            server.stop(0)
            LocalUserManager.clearAuthorization()
        }
    }

    @Test
    fun aScreenOnTheAppBaseOpensAndConfirmsLeaving() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SetNewPasswordActivity::class.java)
            .putExtra("phone", "13800000000").putExtra("email", "").putExtra("randomNumber", "1234")
            .putExtra("valuidSign", "sign")
        val activity = Robolectric.buildActivity(SetNewPasswordActivity::class.java, intent).setup().get()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        // Running the main looper's pending tasks lets anything posted by the confirm click run
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
