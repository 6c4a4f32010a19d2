package com.zallavia.main

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.app.AppApplication
import com.zallavia.local.ui.securitylogin.SecurityLoginActivity
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.local.ui.selectwifi.SelectWifiActivity
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.ui.splash.SplashActivity
import com.zallavia.stub.cloud.CloudServer
import com.zallavia.stub.cloud.Store
import com.zallavia.stub.device.DeviceServer
import java.time.Duration
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.wifi.WifiUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityAlarmPollingUtil
import com.zallavia.local.util.security.SecuritySessionUtil
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start: the cloud and device stand-ins, the app's server and device address settings pointed at them,
 * then AppApplication and SplashActivity under Robolectric. Follows each screen the app opens and prints it
 * with its texts: an owner and an agent from the splash through login to their home, and an on-site
 * session from the login screen's menu through select mode, WiFi and the info-security login to the device's main screen.
 * Run: mvn -B test -Dtest=StartMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartMain {
    private val app = RuntimeEnvironment.getApplication()

    /** Leaves the app as the other tests start from: signed out as a customer, a first launch, no device session. */
    @After
    fun reset() {
        LocalUserManager.setmRole(LocalUserManager.ROLE.CUSTOMER)
        LocalUserManager.clearLoginState()
        listOf("APP_FIRST_IN", HttpApiConfig.KEY_LOCAL_ROOT).forEach { SPUtils.getInstance().remove(it) }
        SecuritySessionUtil.stop()
        SecurityAlarmPollingUtil.stop()
        SecurityAccountState.reset()
        RoleUtil.role = Role.USERROLE
        ModelUtil.setModel("")
        ModelUtil.encryptionMode = false
        DeviceUtil.deviceBean = null
        DeviceUtil.inverterDevice = null
        SubDeviceUtil.initInfo()
        WifiUtil.clearNetWordInfo()
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString().replace('\n', ' ')
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    /** Opens [first] and each screen it starts in turn; [act] plays the user on a screen. */
    private fun follow(first: Intent, act: (Activity) -> Unit) {
        var intent: Intent? = first
        var steps = 0
        while (intent != null && steps++ < 6) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            val screen = Robolectric.buildActivity(cls, intent).setup().get()
            idle(2500)
            val shown = ArrayList<String>()
            texts(screen.window.decorView, shown)
            println("== ${cls.simpleName}: ${shown.distinct().take(25).joinToString(" | ")}")
            act(screen)
            intent = shadowOf(screen).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        }
    }

    private fun shown(id: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

    /** Prints the dialog that holds [field] and confirms it, after typing [input] into it. */
    private fun confirm(field: Int, input: String = "") {
        CloudTest.waitFor(8_000, 200) { shown(field) != null }
        val dialog = shown(field)!!
        val texts = ArrayList<String>()
        texts(dialog.window!!.decorView, texts)
        println("== (dialog) ${texts.distinct().take(8).joinToString(" | ")}")
        if (input.isNotEmpty()) dialog.findViewById<TextView>(field).text = input
        dialog.findViewById<View>(com.hjq.demo.R.id.tv_ui_confirm).performClick()
        idle(1000)
    }

    private fun cloud(user: String, password: String) {
        val server = CloudServer.start(0)
        AppApplication.resetAppServer(app, server.url())
        LocalUserManager.clearLoginState()
        SPUtils.getInstance().put("APP_FIRST_IN", false)
        println("Cloud stand-in at ${server.url()}, signing in as $user")
        try {
            follow(Intent(app, SplashActivity::class.java)) { screen ->
                if (screen is LoginActivity) {
                    screen.etAccount.setText(user)
                    screen.etPwd.setText(password)
                    screen.checkboxAgreement?.isChecked = true
                    tapWord(screen.window.decorView, screen.getString(com.hjq.demo.R.string.登录_登录))
                    idle(2500)
                }
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun owner() = cloud(Store.OWNER, Store.OWNER_PASSWORD)

    @Test
    fun agent() = cloud(Store.AGENT, Store.AGENT_PASSWORD)

    @Test
    fun onSite() {
        val device = DeviceServer.start(0).setInfoSecurity(true)
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT, device.url())
        LocalUserManager.clearLoginState()
        SPUtils.getInstance().put("APP_FIRST_IN", false)
        println("Device stand-in at ${device.url()}")
        try {
            follow(Intent(app, SplashActivity::class.java)) { screen ->
                when (screen) {
                    // The login screen's menu: "connect to device".
                    is LoginActivity -> {
                        tapWord(screen.window.decorView, screen.getString(com.hjq.demo.R.string.更多))
                        idle(500)
                        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(com.hjq.demo.R.string.更多_连接到设备))
                        idle(500)
                    }
                    is SelectModelActivity -> screen.findViewById<View>(com.hjq.demo.R.id.llWifi).performClick()
                    // The phone has joined the collector's hotspot: the screen asks the collector what it is.
                    is SelectWifiActivity -> {
                        screen.mCurrentVM.requestCollectInfo()
                        idle(2500)
                    }
                    is SecurityLoginActivity -> {
                        screen.etAccount.setText("admin")
                        screen.etPassword.setText("admin12345678")
                        screen.btnLogin.performClick()
                        // The first login with the initial password: a new one is set, then the security notice.
                        confirm(com.hjq.demo.R.id.et_new_password, "NewPass2026ab")
                        confirm(com.hjq.demo.R.id.scroll_message_dialog)
                    }
                }
            }
        } finally {
            device.stop()
        }
    }
}
