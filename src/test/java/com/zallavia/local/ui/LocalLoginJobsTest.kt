package com.zallavia.local.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.zallavia.local.service.LocalService
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.login.LocalLoginActivity
import com.zallavia.local.ui.login.ResetPasswordLocalActivity
import com.zallavia.local.ui.loginbluetooth.LocalLoginBluetoothActivity
import com.zallavia.local.ui.main.LocalMainActivity
import com.zallavia.local.ui.securitylogin.SecurityLoginActivity
import com.zallavia.local.ui.selectwifi.SelectWifiActivity
import com.zallavia.local.ui.selectwifi.bean.HistoryWifiConnectBean
import com.zallavia.local.ui.selectwifi.module.SelectWifiVm
import com.zallavia.local.ui.wifimain.WifiMainActivity
import com.zallavia.local.ui.devicelist.DeviceListActivity
import com.zallavia.local.util.LoginUtil
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.device.DeviceUtil
import com.zallavia.local.util.role.Role
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.local.util.wifi.bean.DeviceBean
import com.zallavia.local.util.wifi.bean.WifiDeviceBean
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.HttpApiConfig
import com.zallavia.main.tapWord
import com.zallavia.stub.device.DeviceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowScanResult

/**
 * On-site logins from their screens against the device stand-in: routing by firmware, the collector owner
 * password, login by role.
 */
@RunWith(RobolectricTestRunner::class)
class LocalLoginJobsTest : DeviceStandIn() {

    /**
     * Each started activity is queued on this application's shadow, so every navigation check
     * reads from here.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test, so each test gets its own controller,
     * created in `wifiModel` and destroyed in `reset`.
     */
    private val service = Robolectric.buildService(LocalService::class.java)

    @Before
    fun wifiModel() {
        SPUtils.getInstance().put(HttpApiConfig.KEY_LOCAL_ROOT_HTTPS, device.httpsUrl())
        ModelUtil.setModel("wifi_model")
        service.create()
    }

    @After
    fun reset() {
        service.destroy()
        // Login state and WiFi history outlive a single test (a fresh view model can still delete
        // the history), so both are reset here.
        LoginUtil.loginExit()
        SelectWifiVm().deleteHistoryRecordAll()
    }

    /**
     * Peeks without taking the start, then takes it; if the wait gives up, this returns null and
     * the caller's assertion fails.
     */
    private fun startedIntent(): Intent? {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    private fun started() = startedIntent()?.component?.className

    /**
     * Collects text depth first; only shown TextViews count, and EditTexts are included because
     * they are TextViews.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())

    /**
     * The result of the wait is not used, so the condition is checked again to give the answer;
     * false if no shown dialog ever contained the text.
     */
    private fun dialogShows(text: String): Boolean {
        waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).any { t -> t.contains(text) } } }
        return ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).any { t -> t.contains(text) } }
    }

    /** Taps [row] of a login screen and types [password] into the password dialog it opens. */
    private fun loginAs(screen: Activity, row: Int, password: String) {
        screen.findViewById<View>(row).performClick()
        var dialog: Dialog? = null
        // Takes the newest shown dialog that has the input field, skipping other dialogs open at
        // the time, such as the wait dialog.
        waitFor { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tv_input_message) != null }.also { dialog = it } != null }
        dialog!!.findViewById<TextView>(R.id.tv_input_message).text = password
        dialog!!.findViewById<View>(R.id.tv_ui_confirm).performClick()
    }

    /** The phone as the WiFi screens need it: location granted, GPS and WiFi on, [hotspots] around. */
    private fun phone(vararg hotspots: String) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Each hotspot gets a BSSID ending in its index and a weaker signal the later it is
        // listed: the second one (index 1) gets ":01" at -50 dBm, all on 2412 MHz.
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(hotspots.mapIndexed { i, name ->
            ShadowScanResult.newInstance(name, "00:00:00:00:00:0$i", "[WPA2-PSK]", -40 - 10 * i, 2412) })
    }

    /** Lets the system join the networks the app asked for since [before] (the hotspot answers); returns how many. */
    private fun joinRequested(before: Set<ConnectivityManager.NetworkCallback>): Int {
        // The set difference leaves only the callbacks registered since the snapshot; calling
        // onAvailable on them stands in for the system joining those networks.
        val requested = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks - before
        requested.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        return requested.size
    }

    /**
     * Copied with toSet so the snapshot does not change when later requests are registered.
     */
    private fun requests() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.toSet()

    /** Only device hotspots are listed; a scanned collector code joins its hotspot, which the history keeps for the next time. */
    @Test
    fun joinHotspotByCodeAndFromHistory() {
        val hotspot = "SN_0000000000000001"
        phone("HomeNet", hotspot)
        val screen = screen(SelectWifiActivity::class.java)
        waitFor { screen.wifiAdapter!!.itemCount > 0 }
        // Of the two scanned networks, only the one named like a device hotspot is listed.
        assertEquals(listOf(hotspot), screen.wifiAdapter!!.getData().map { it.SSID })

        // Snapshot taken before scanning, so only the join that the scan triggers is counted.
        val before = requests()
        screen.findViewById<View>(R.id.ll_scan).performClick()
        // Feeds the scanner's answer back as if the scanner screen had returned it with the scan
        // result code.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, CommonConfig.RESULT_CODE_FOR_SCAN,
            Intent().putExtra("result", "LG000000000000000001"))
        // Drops starts queued so far, so `started()` returns the screen opened after the join.
        shadowOf(app).clearNextStartedActivities()
        assertEquals(1, joinRequested(before))
        assertEquals(LocalLoginActivity::class.java.name, started())
        // the wait dialog shown meanwhile with no message: its image with a size and 加载中 on its own dark box
        val wait = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.animation_view) != null }
        val image = wait.findViewById<View>(R.id.animation_view)
        // The wait dialog's window must be narrower than the screen, so its box does not fill the
        // screen.
        assertTrue(image.width > 0 && image.height > 0 && wait.window!!.decorView.width < screen.window.decorView.width)
        assertEquals(app.getString(R.string.加载中), wait.findViewById<TextView>(R.id.tv_wait_message).text.toString())

        // A fresh screen reads the history saved by the join above.
        val again = screen(SelectWifiActivity::class.java)
        val history = again.historyAdapter!!.getData().single()
        assertEquals(hotspot, history.wifiName)
        // The stored password must equal the one the view model derives for that hotspot name.
        assertEquals(again.mCurrentVM.getWifiPassword(hotspot), history.wifiPassword)
        // New snapshot, so the first join is not counted twice.
        val next = requests()
        val rows = again.findViewById<RecyclerView>(R.id.rv_history_connect)
        waitFor { rows.childCount > 0 }
        rows.getChildAt(0).performClick()
        assertEquals(1, joinRequested(next))
        assertEquals(LocalLoginActivity::class.java.name, started())

        // of two history entries, one goes by its own delete entry (its word, in its row); the scan list shows no such word
        again.mCurrentVM.saveHistoryConnect(HistoryWifiConnectBean().apply { wifiName = "SN_0000000000000002" })
        val two = screen(SelectWifiActivity::class.java)
        val list = two.findViewById<RecyclerView>(R.id.rv_history_connect)
        waitFor { list.childCount == 2 }
        // The removed name is read from the row itself, so the expected list is the two names
        // minus it; if row 1 shows the second SN, only `hotspot` remains.
        val gone = list.getChildAt(1).findViewById<TextView>(R.id.tv_title).text.toString()
        tapWord(list.getChildAt(1), app.getString(R.string.公共_删除))
        ShadowDialog.getShownDialogs().last { it.isShowing }.findViewById<View>(R.id.tv_ui_confirm).performClick()
        assertEquals(listOf(hotspot, "SN_0000000000000002") - gone, two.historyAdapter!!.getData().map { it.wifiName })
        val scan = two.findViewById<RecyclerView>(R.id.rv_device_connect)
        waitFor { scan.childCount > 0 }
        // Rows of the scan list must not show the delete word that history rows have.
        assertFalse(app.getString(R.string.公共_删除) in texts(scan))
    }

    /** The collector menu shows the collector's serial and firmware, opens its entries, and leaving it logs out. */
    @Test
    fun collectorMenuShowsCollectorAndLogsOutOnBack() {
        // No hotspots are needed; this only grants permissions and turns on GPS.
        phone()
        // Marks the session as logged in, so the logout caused by leaving the menu can be seen.
        LoginUtil.loginSuccess()
        val menu = screen(WifiMainActivity::class.java)
        waitFor { menu.tvSn.text.isNotEmpty() }
        assertEquals(DeviceServer.COLLECTOR_SN, menu.tvSn.text.toString())
        assertEquals("V2.10.00", menu.tvVersion.text.toString())
        menu.findViewById<View>(R.id.llLookDevice).performClick()
        assertEquals(DeviceListActivity::class.java.name, started())
        menu.onBackPressed()
        assertTrue(menu.isFinishing)
        assertFalse(LoginUtil.isLogin)
    }

    /** The collector's first inverter tells the app which login to open. */
    @Test
    fun firmwareRoutesToItsLogin() {
        device.setInfoSecurity(true)
        val screen = screen(SelectWifiActivity::class.java)
        screen.findViewById<View>(R.id.ll_current_wifi_name).performClick()
        assertEquals(SecurityLoginActivity::class.java.name, started())
        device.setInfoSecurity(false)
        // A fresh screen is needed after the flag changes, because the first one has already
        // routed.
        val again = screen(SelectWifiActivity::class.java)
        again.findViewById<View>(R.id.ll_current_wifi_name).performClick()
        assertEquals(LocalLoginActivity::class.java.name, started())
    }

    /** An encrypted collector asks for an owner password first (a short one is refused with its rule), then logs in with it; from the collector menu the bound phone resets it. */
    @Test
    fun ownerPasswordSetLoginAndReset() {
        device.setEncrypted(true)
        WifiDeviceBean().requestWifiDevice(null)
        // The login screen is opened only once the app has seen the collector's encryption, so it
        // asks for the owner password first.
        waitFor { ModelUtil.encryptionMode }
        val login = screen(LocalLoginActivity::class.java)
        // The first start of the login screen is the password screen, flagged as the first owner
        // password.
        val first = startedIntent()!!
        assertEquals(true, first.getBooleanExtra("is0000", false))
        val short = screen(ResetPasswordLocalActivity::class.java, first)
        // Seven characters are refused with the password rule toast, and this screen stays open.
        short.etPasswordNew.setText("owner12")
        short.etPasswordConfirm.setText("owner12")
        short.btnResetPassword.performClick()
        assertEquals(app.getString(R.string.账户_密码规则), toast())
        // The same intent opens a new password screen, which finishes once the valid password is
        // accepted.
        setPassword(first, "owner1234")

        loginAs(login, R.id.llUser, "wrong1234")
        // A wrong password shows up as the view model's action message, not as a started screen.
        waitFor { login.mCurrentVM.mAction.value?.msg == app.getString(R.string.密码错误) }
        assertEquals(app.getString(R.string.密码错误), login.mCurrentVM.mAction.value?.msg)
        loginAs(login, R.id.llUser, "owner1234")
        val menuIntent = startedIntent()!!
        assertEquals(WifiMainActivity::class.java.name, menuIntent.component?.className)
        assertEquals(Role.USERROLE, RoleUtil.role)

        val menu = screen(WifiMainActivity::class.java, menuIntent)
        // Waits until the menu has loaded the collector's serial before tapping change password.
        waitFor { menu.mCurrentVM.deviceBean.value?.sn != null }
        menu.findViewById<View>(R.id.llChangePassword).performClick()
        val reset = startedIntent()!!
        assertEquals(true, reset.getBooleanExtra("isReset", false))
        // For the reset, the screen's reset entry is tapped before the new password is typed.
        setPassword(reset, "again5678") { it.findViewById<View>(R.id.tv_reset_password).performClick() }
        loginAs(screen(LocalLoginActivity::class.java), R.id.llUser, "again5678")
        assertEquals(WifiMainActivity::class.java.name, started())
    }

    /**
     * Opens the password screen from [intent], runs [before] on it, types the same password twice
     * and waits until the screen finishes; a refused password leaves it open and the assertion
     * fails.
     */
    private fun setPassword(intent: Intent, password: String, before: (Activity) -> Unit = {}) {
        val screen = screen(ResetPasswordLocalActivity::class.java, intent)
        before(screen)
        screen.etPasswordNew.setText(password)
        screen.etPasswordConfirm.setText(password)
        screen.btnResetPassword.performClick()
        waitFor { screen.isFinishing }
        assertTrue(screen.isFinishing)
    }

    /** On an inverter's login screen the engineer gets in with "222"; a wrong password is refused. */
    @Test
    fun inverterLoginByRole() {
        // The collector must be known before the inverter's login screen opens.
        DeviceUtil.deviceBean = DeviceBean().apply { sn = DeviceServer.COLLECTOR_SN }
        val item = LocalDeviceBean.LocalDeviceItem().apply { addr = "1"; comm_type = "0"; sn = DeviceServer.INVERTER_SN; prw = "1" }
        // The cast selects the Parcelable overload of putExtra.
        val intent = Intent(app, LocalLoginBluetoothActivity::class.java).putExtra("localDevice", item as Parcelable)
        val screen = screen(LocalLoginBluetoothActivity::class.java, intent)
        // The role rows are tapped only once the content is shown.
        waitFor { screen.llContent.visibility == View.VISIBLE }
        loginAs(screen, R.id.llEngineer, "111")
        // The wrong engineer password has to leave its error dialog showing before the right one
        // is tried.
        assertTrue(dialogShows(app.getString(R.string.本地登录_密码错误)))
        loginAs(screen, R.id.llEngineer, "222")
        assertEquals(LocalMainActivity::class.java.name, started())
        assertEquals(Role.ENGINEERROLE, RoleUtil.role)
    }
}
