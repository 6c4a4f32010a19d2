package com.zallavia.main

import android.os.Looper
import androidx.lifecycle.LiveData
import com.hjq.demo.app.AppApplication
import com.hjq.http.EasyConfig
import com.hjq.http.EasyHttp
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.login.bean.LoginApi
import com.zallavia.main.ui.login.bean.LoginUser
import com.zallavia.stub.cloud.CloudServer
import com.zallavia.stub.cloud.Store
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The cloud stand-in for a test: started in-process, the app's own server setting pointed at it,
 * and signed in through the app's LoginApi as LoginVm does.
 */
object CloudTest {

    fun start(user: String = Store.OWNER, password: String = Store.OWNER_PASSWORD): CloudServer {
        val server = CloudServer.start(0)
        AppApplication.resetAppServer(RuntimeEnvironment.getApplication(), server.url())
        LocalUserManager.clearLoginState()
        signIn(user, password)
        return server
    }

    /** Signs in; true when the server took the account and password. */
    fun signIn(user: String, password: String): Boolean {
        var result: BaseResponse<LoginUser>? = null
        var done = false
        EasyHttp.post(ApplicationLifecycle.getInstance()).api(LoginApi().setUsername(user).setPassword(password))
            .request(object : OnHttpListener<BaseResponse<LoginUser>> {
                override fun onSucceed(data: BaseResponse<LoginUser>?) {
                    result = data
                    done = true
                }

                override fun onFail(e: Exception?) {
                    done = true
                }
            })
        waitUntil { done }
        result?.data?.let { LocalUserManager.setLoginUser(it) }
        return result?.code == 0
    }

    /** No call of the app's http client is running, so every answer has been handed to the main looper. */
    fun noCallRunning() = EasyConfig.getInstance().client.dispatcher().runningCallsCount() == 0

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Everything a VM posts from now on, in order. */
    fun <T> record(data: LiveData<T>): List<T> {
        val seen = ArrayList<T>()
        data.observeForever { seen += it }
        return seen
    }

    /** Waits for the first posted value that matches and returns it. */
    fun <T> next(seen: List<T>, match: (T) -> Boolean): T? {
        waitUntil { seen.any(match) }
        return seen.firstOrNull(match)
    }

    /** The owner's home opened on its Mine tab (home guide marked seen; the test removes "HomeGuide" after). */
    fun mineTab(): com.zallavia.main.ui.home.mine.MineFragment {
        com.blankj.utilcode.util.SPUtils.getInstance().put("HomeGuide", false)
        com.hjq.demo.other.AppConfig.isSingleStation = false
        val home = org.robolectric.Robolectric.buildActivity(com.zallavia.main.ui.home.HomeActivity::class.java).setup().get()
        val tick = { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)) }
        waitUntil { tick(); home.viewPager?.adapter != null }
        home.switchFragment(2)
        waitUntil { tick(); home.supportFragmentManager.fragments.any { it is com.zallavia.main.ui.home.mine.MineFragment } }
        return home.supportFragmentManager.fragments.filterIsInstance<com.zallavia.main.ui.home.mine.MineFragment>().first()
    }

    /**
     * Picks the row with this text in the menu dialog shown last, once it shows: a screen may fetch the list first,
     * and its waiting dialog may show on top meanwhile.
     */
    fun pickMenu(text: String) {
        val menu = {
            org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }
                .mapNotNull { it.findViewById<androidx.recyclerview.widget.RecyclerView>(com.hjq.demo.R.id.rv_menu_list) }.lastOrNull()
        }
        waitFor { menu() != null }
        tapWord(menu()!!, text)
    }

    /**
     * Taps a screen's code button by its word, solves the captcha page it opens (its script hands the solved captcha to the app's
     * bridge) and returns the code [server] sent to [target]; the screen starts the button's countdown once it is sent.
     */
    fun askCode(server: CloudServer, button: android.view.View, target: String): String {
        tapWord(button, (button as android.widget.TextView).text.toString())
        val page = { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.findViewById<android.webkit.WebView>(com.hjq.demo.R.id.wv_aliyun_captcha) }
        waitUntil { page() != null }
        val bridge = shadowOf(page()!!).getJavascriptInterface("AliyunCaptchaInterface")
        bridge.javaClass.getMethod("onSuccess", String::class.java).invoke(bridge, "slid")
        waitUntil { !button.isEnabled }
        return server.sentCode(target)
    }

    /**
     * Runs the main looper until [condition] holds ([ms] at the most), its clock [step] ms on at each turn so the
     * screens' delayed steps (postDelayed, coroutine delays, debounces) run; true when it holds.
     */
    fun waitFor(ms: Long = 10_000, step: Long = 10, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step))
            Thread.sleep(10)
        }
        return condition()
    }
}
