package com.zallavia.local.ui

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.demo.R
import com.zallavia.local.ui.auditlog.AuditLogActivity
import com.zallavia.local.ui.auditlog.AuditLogAdapter
import com.zallavia.local.ui.devicelist.bean.LocalDeviceBean
import com.zallavia.local.ui.main.LocalMainActivity
import com.zallavia.local.ui.main.fragment.more.MoreFragment
import com.zallavia.local.ui.main.kc541.KC541LocalMainActivity
import com.zallavia.local.ui.main.kc541multi.KC541MultiLocalMainActivity
import com.zallavia.local.ui.main.kc541multi.fragment.KC541MultiDeviceListFragment
import com.zallavia.local.ui.securitylogin.SecurityLoginActivity
import com.zallavia.local.ui.usermanagement.UserManagementActivity
import com.zallavia.local.util.device.SubDeviceUtil
import com.zallavia.local.util.security.SecurityAccountState
import com.zallavia.local.util.security.SecurityAlarmPollingUtil
import com.zallavia.main.CloudTest
import com.zallavia.stub.device.DeviceServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Info-security logs, own password and reset codes, the role alarm banner and entering a slave
 * of a multi-cabinet from their screens, against the device stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LocalSecurityJobsTest : DeviceStandIn() {

    /** The administrator's audit log lists the device's records ten a page, the next page on load-more; its export first asks the password again. */
    @Test
    fun auditLogListsRecordsAndExportReauthenticates() {
        // 2026-12-14 09:30:<second>, user login of the administrator, failed, from the app (the admin's block 14400, audit type 5)
        for (second in 1..12) device.registers().records.addSecurityLog(14400, 5, 26 shl 8 or 12, 14 shl 8 or 9, 30 shl 8 or second, 1, 0, 1, 1, 1, 1, 0, 0)
        // The audit log screen is opened only after sign-in, so it reads its records with the
        // administrator's session.
        securitySignIn("admin", "admin12345678")
        val a = screen(AuditLogActivity::class.java)
        val adapter = a.recycleView.adapter as AuditLogAdapter
        // Ten is the first page even though twelve records exist, and the first item is second 01,
        // so records come in ascending time.
        waitFor { adapter.count == 10 }
        assertEquals("2026-12-14 09:30:01", adapter.getItem(0).time)
        // The total label ends with the device's full count of 12, not the 10 loaded so far.
        assertTrue(a.tvTotal.text.endsWith("12"))
        // Loading more appends the second page of two, so the adapter grows from 10 to 12 instead
        // of being replaced.
        a.mCurrentVM.loadMore()
        waitFor { adapter.count == 12 }
        assertEquals(listOf("2026-12-14 09:30:11", "2026-12-14 09:30:12"), (10..11).map { adapter.getItem(it).time })
        // The title bar's right view starts the export, which first opens the password dialog
        // found by et_password.
        a.tbTitle.rightView.performClick()
        val auth = shown(R.id.et_password)!!
        auth.findViewById<EditText>(R.id.et_password).setText("wrong")
        // A wrong password leaves the same dialog showing, which the next line checks.
        confirm(auth)
        assertTrue(auth.isShowing)
        auth.findViewById<EditText>(R.id.et_password).setText("admin12345678")
        // With the right password the export goes on to a dialog holding sb_count.
        confirm(auth)
        assertNotNull(shown(R.id.sb_count))
    }

    /** The own password is changed from the application menu. */
    @Test
    fun ownPasswordIsChangedFromMenu() {
        // The operator account is used here, so the change applies to a non-administrator's own
        // password.
        securitySignIn("operator", "operator12345678")
        more(R.string.修改密码)
        val d = shown(R.id.et_new_password)!!
        // et_admin_password takes the current password of the signed-in account, not an
        // administrator's.
        d.findViewById<EditText>(R.id.et_admin_password).setText("operator12345678")
        d.findViewById<EditText>(R.id.et_new_password).setText("Operator1357a")
        confirm(d)
        // The dialog closes only once the change is accepted, so the check below runs after the
        // device has the new password.
        waitFor { !d.isShowing }
        // A fresh login with the new password returning true shows that the device itself stored
        // the change.
        assertEquals(true, securityLogin("operator", "Operator1357a"))
    }

    /** The factory reset shows the device's serial and a code the device refuses resets nothing. */
    @Test
    fun factoryResetWithAWrongCodeIsRefused() {
        securitySignIn("admin", "admin12345678")
        more(R.string.安全复位)
        // The serial arrives from the device after the menu tap, so the dialog is waited for
        // rather than read at once.
        waitFor { shown(R.id.tv_serial) != null }
        val d = shown(R.id.tv_serial)!!
        assertEquals("FR0000000001", d.findViewById<TextView>(R.id.tv_serial).text.toString())
        d.findViewById<EditText>(R.id.tv_input_message).setText("123456")
        // The first confirm submits the code, and a second dialog holding tv_message_message then
        // asks for confirmation.
        confirm(d)
        confirm(shown(R.id.tv_message_message)!!)
        // The waiting dialog closes once the device has answered, so the checks below see the
        // final state.
        waitFor { ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.tv_wait_message) != null } }
        // The code dialog still showing, together with the session still logged in, is how a
        // refused reset shows.
        assertTrue(d.isShowing)
        assertTrue(SecurityAccountState.isLogin())
    }

    /** Ten taps on the login logo open the administrator reset with the device serial; a wrong code is refused. */
    @Test
    fun resetPasswordWithAWrongCodeIsRefused() {
        // The device item is the extra the login screen needs; it is cast to Parcelable so the
        // Parcelable overload of putExtra is chosen.
        val item = LocalDeviceBean.LocalDeviceItem().apply { addr = "1"; comm_type = "0"; deviceType = "20010001" }
        val intent = Intent(RuntimeEnvironment.getApplication(), SecurityLoginActivity::class.java)
        val a = screen(SecurityLoginActivity::class.java, intent.putExtra(SecurityLoginActivity.EXTRA_LOCAL_DEVICE, item as Parcelable))
        // Exactly ten taps on the logo open the reset dialog; the serial is again fetched from the
        // device.
        repeat(10) { a.ivLogo.performClick() }
        waitFor { shown(R.id.tv_serial) != null }
        val d = shown(R.id.tv_serial)!!
        assertEquals("RS0000000001", d.findViewById<TextView>(R.id.tv_serial).text.toString())
        d.findViewById<EditText>(R.id.tv_input_message).setText("123456")
        // Recording starts before confirm, so the dismissWaitingDialog the VM posts after the
        // device answers is captured.
        val seen = CloudTest.record(a.mCurrentVM.mAction)
        confirm(d)
        waitFor { seen.any { it.action == "dismissWaitingDialog" } }
        assertTrue(d.isShowing)
        // The administrator still logs in with the original password, so the refused code changed
        // nothing.
        assertEquals(true, securityLogin("admin", "admin12345678"))
    }

    /** An account locked while the administrator is signed in raises the alarm banner at the next poll. */
    @Test
    fun lockedAccountRaisesAlarmBanner() {
        securitySignIn("admin", "admin12345678")
        // The user management screen is open while the alarm poll runs, and the idle gives it time
        // to start.
        screen(UserManagementActivity::class.java)
        idle(1000)
        // Five failed logins of user on the device are what the banner below expects to report as
        // a lock.
        repeat(5) { securityLogin("user", "wrong") }
        val alarm = RuntimeEnvironment.getApplication().getString(R.string.用户锁定告警_告警)
        // The main looper's clock is advanced by one poll interval so the polling timer fires
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SecurityAlarmPollingUtil.POLL_INTERVAL_MS))
        waitFor { banner()?.contains(alarm) == true }
        // The banner reads the user string, a single space, then the alarm text.
        assertEquals("${str(R.string.用户)} $alarm", banner())
    }

    /** The multi-cabinet's device list enters the chosen slave's own KC541 main screen. */
    @Test
    fun multiCabinetEntersASlave() {
        val main = screen(KC541MultiLocalMainActivity::class.java)
        // The last bottom tab is the device list; tabs are created asynchronously, hence the wait
        // on childCount.
        val tabs = main.rvBottom!!
        waitFor { tabs.childCount > 0 }
        tabs.getChildAt(tabs.childCount - 1).performClick()
        idle(200)
        val list = main.fragments.filterIsInstance<KC541MultiDeviceListFragment>().single().recyclerView!!
        // The list is expected to hold exactly one slave row.
        waitFor { list.childCount == 1 }
        list.getChildAt(0).performClick()
        // Both the slave flag and a started activity are awaited, since the start can follow the
        // flag; peek leaves the intent queued.
        waitFor { SubDeviceUtil.enterSlaveMachine && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(DeviceServer.INVERTER_SN, SubDeviceUtil.slaveInverterDevice?.sn)
        // nextStartedActivity, unlike the peek above, takes the intent off the queue.
        assertEquals(KC541LocalMainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className)
    }

    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * The text of the latest showing message dialog, or null when no such dialog appears within
     * shown's wait.
     */
    private fun banner() = shown(R.id.tv_message_message)?.findViewById<TextView>(R.id.tv_message_message)?.text?.toString()

    /** Opens the application tab of the local main screen and taps its row titled [title]. */
    private fun more(title: Int) {
        // A new LocalMainActivity is built on each call, so each use of more starts from a fresh
        // main screen.
        val main = screen(LocalMainActivity::class.java)
        val page = main.fragments.filterIsInstance<MoreFragment>().single()
        // The fragment may exist before it has a view; only then is the last bottom tab tapped to
        // show it.
        if (page.view == null) main.rvBottom!!.let { tabs -> waitFor { tabs.childCount > 0 }; tabs.getChildAt(tabs.childCount - 1).performClick() }
        waitFor { page.view != null }
        val list = page.recyclerView!!
        // The row is searched for by the resource's text, so the lookup follows the current
        // locale's strings.
        waitFor { row(list, str(title)) != null }
        row(list, str(title))!!.performClick()
        // This gives the dialog the tapped row opens time to show before the caller looks for it.
        idle(300)
    }

    /**
     * Only rows currently laid out as children are searched, and the first whose texts include the
     * title wins.
     */
    private fun row(list: RecyclerView, title: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(title) }

    /**
     * Depth-first over the view tree; EditText is a TextView, so typed text counts as well.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The looper clock runs ms ahead first, then the thread sleeps as long, giving device and http
     * threads real time; work they post during the sleep runs on the next idle.
     */
    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(ms)
    }

    /**
     * Waits until some showing dialog holds the view, then returns the newest such dialog; it
     * returns null when none appears within waitFor.
     */
    private fun shown(id: Int): Dialog? {
        waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
        return ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
    }

    /** Taps the dialog's visible confirm. */
    private fun confirm(d: Dialog) {
        // first throws when no shown confirm view has a click listener, so a missing or hidden
        // confirm fails the test here.
        find(d.window!!.decorView).first { it.isShown && it.hasOnClickListeners() }.performClick()
        // The short idle lets the click's posted steps run before the caller checks the result.
        idle(100)
    }

    /**
     * A matching view is returned without searching its children, and matches come back in
     * depth-first order.
     */
    private fun find(v: View): List<View> = when {
        v.id == R.id.tv_ui_confirm -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { find(v.getChildAt(it)) }
        else -> emptyList()
    }
}
