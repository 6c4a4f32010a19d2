package com.zallavia.local.ui

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.demo.R
import com.zallavia.local.ui.systemmodekc541.SystemModeKC541Activity
import com.zallavia.local.ui.usermanagement.AdminLockConfigActivity
import com.zallavia.local.ui.usermanagement.AdminUnlockAccountActivity
import com.zallavia.local.ui.usermanagement.AdminUserPasswordActivity
import com.zallavia.local.ui.usermanagement.UserManagementActivity
import com.zallavia.stub.device.Kc541Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * KC541 system mode and info-security user management from their screens, against the device stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LocalAdminJobsTest : DeviceStandIn() {

    /** Multi mode lists the slaves to an engineer; clearing drops the offline one. */
    @Test
    fun multiModeClearsOfflineSlaves() {
        // Sets up multi mode with two slaves; the test expects the clear to drop SL02 and keep
        // SL01.
        device.kc541().apply { setSystemMode(1); addSlave("SL01", "192.168.1.11", 1); addSlave("SL02", "192.168.1.12", 0) }
        // Signs in as the engineer, because a user is shown neither the slave list nor its clear
        // (see userSeesNoSlaveList).
        loginKc541(Kc541Routes.ENGINEER, Kc541Routes.ENGINEER_PASSWORD)
        val a = screen(SystemModeKC541Activity::class.java)
        val slaves = a.findViewById<LinearLayout>(R.id.ll_machine_device)
        // takeIf gives null until exactly two rows are listed, so await keeps turning the looper
        // while the slaves are still being read.
        assertEquals(2, await { slaves.childCount.takeIf { it == 2 } })
        assertEquals(a.getString(R.string.多机), text(a, R.id.tv_system_mode))
        assertEquals("502", text(a, R.id.tv_multi_port_number))
        a.findViewById<View>(R.id.btn_clear_single_machine).performClick()
        // The clear asks for confirmation first; the device is only asked after confirm().
        confirm()
        assertEquals(1, await { slaves.childCount.takeIf { it == 1 } })
        assertEquals("SL01", text(slaves, R.id.tv_single_machine_serial_number))
    }

    /** A user is shown the multi mode but neither the slave list nor its clear. */
    @Test
    fun userSeesNoSlaveList() {
        device.kc541().setSystemMode(1)
        loginKc541()
        val a = screen(SystemModeKC541Activity::class.java)
        // The field starts out empty, so waiting for a non-empty text waits for the device's read
        // to fill it.
        assertEquals(a.getString(R.string.多机), await { text(a, R.id.tv_system_mode).takeIf { it.isNotEmpty() } })
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.ll_machine_device, R.id.btn_clear_single_machine).map { a.findViewById<View>(it).visibility })
    }

    /** A single-mode edit is saved to the cabinet, which is then rebooted. */
    @Test
    fun singleModeSaveReboots() {
        loginKc541()
        val a = screen(SystemModeKC541Activity::class.java)
        assertEquals("192.168.1.10", await { text(a, R.id.tv_host_ip).takeIf { it.isNotEmpty() } })
        a.findViewById<View>(R.id.ll_host_port_number).performClick()
        // Tapping the port row opens an input dialog; input() types 1502 there and confirms.
        input("1502")
        // The title bar's right view saves; its confirm dialog leads to the cabinet's reboot.
        a.titleBar.rightView.performClick()
        confirm()
        assertNotNull(await { device.setting("rebootSys") })
        // The saved work-mode parameters carry the typed port as slaveParam.masterPort, which
        // shows the edit reached the device as a number.
        assertEquals(1502, device.setting("SysCsworkModeParam").getAsJsonObject("slaveParam").get("masterPort").asInt)
    }

    /** An administrator's menus; changing the own password from the menu. */
    @Test
    fun adminMenusChangeOwnPassword() {
        securitySignIn("admin", "admin12345678")
        val menus = userManagement().llMenuContainer!!
        // The four menu titles in their order; row 1 is the change of one's own password, which
        // the test taps next.
        val titles = listOf(R.string.修改用户密码, R.string.修改密码, R.string.账户解锁, R.string.锁定配置).map { menus.context.getString(it) }
        assertEquals(titles, menuTitles(menus))
        menus.getChildAt(1).performClick()
        passwords("admin12345678", "Admin9876543a")
        // A new login with the new password proves the device took the change; the old password is
        // not tried.
        assertEquals(true, securityLogin("admin", "Admin9876543a"))
    }

    /** An operator's menu holds only the change of its own password. */
    @Test
    fun operatorMenuIsOwnPasswordOnly() {
        securitySignIn("operator", "operator12345678")
        val menus = userManagement().llMenuContainer!!
        assertEquals(listOf(menus.context.getString(R.string.修改密码)), menuTitles(menus))
    }

    /** The administrator sets the operator's password from the user list. */
    @Test
    fun adminSetsAUsersPassword() {
        securitySignIn("admin", "admin12345678")
        val a = open<AdminUserPasswordActivity>(0)
        val users = a.llUserContainer!!
        assertEquals(2, await { users.childCount.takeIf { it == 2 } })
        // The first row is the operator, named by its role's text.
        assertEquals(a.getString(R.string.运维), text(users.getChildAt(0), R.id.tv_user_name))
        users.getChildAt(0).performClick()
        // The administrator's own password goes in the first field, and the operator's new
        // password in the second.
        passwords("admin12345678", "Operator2468a")
        assertEquals(true, securityLogin("operator", "Operator2468a"))
    }

    /** An account locked by failed logins shows locked and is unlocked by the administrator. */
    @Test
    fun adminUnlocksAnAccount() {
        // Five failed logins lock the operator; each one waits for the device's answer, and the
        // result is not checked.
        repeat(5) { securityLogin("operator", "wrong") }
        securitySignIn("admin", "admin12345678")
        val users = open<AdminUnlockAccountActivity>(2).llUserContainer!!
        assertEquals(2, await { users.childCount.takeIf { it == 2 } })
        // Before the unlock, the first row's status shows the lock left by the failed logins.
        assertEquals(users.context.getString(R.string.锁定), text(users.getChildAt(0), R.id.tv_user_status))
        users.getChildAt(0).findViewById<View>(R.id.tv_unlock).performClick()
        confirm()
        val unlocked = users.context.getString(R.string.未锁定)
        assertEquals(unlocked, await { text(users.getChildAt(0), R.id.tv_user_status).takeIf { it == unlocked } })
        // The operator's original password works again once the account is unlocked.
        assertEquals(true, securityLogin("operator", "operator12345678"))
    }

    /** The lock policy (tries, seconds) is saved to the device. */
    @Test
    fun lockPolicyIsSaved() {
        securitySignIn("admin", "admin12345678")
        val a = open<AdminLockConfigActivity>(3)
        // Row 0 takes the number of tries and row 1 the seconds; each tap opens an input dialog.
        a.llLockContainer!!.getChildAt(0).performClick()
        input("6")
        a.llLockContainer!!.getChildAt(1).performClick()
        input("900")
        a.tvSave!!.performClick()
        // The screen finishes itself once the device has taken the save, so its finishing marks
        // that the write is done.
        assertEquals(true, await { a.isFinishing.takeIf { it } })
        assertEquals(listOf(6, 900), listOf(51102, 51103).map { device.registers().get(it) })
    }

    /**
     * Reads each menu row's title text, in order from the top.
     */
    private fun menuTitles(menus: ViewGroup) = (0 until menus.childCount).map { text(menus.getChildAt(it), R.id.tv_menu) }

    /**
     * Opens a new user-management screen on each call; every one of them is closed after the test.
     */
    private fun userManagement() = screen(UserManagementActivity::class.java)

    /** Opens the screen the user management menu row leads to. */
    private inline fun <reified T : Activity> open(row: Int): T {
        val menu = userManagement()
        menu.llMenuContainer!!.getChildAt(row).performClick()
        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(T::class.java.name, intent.component?.className)
        return screen(T::class.java, intent)
    }

    /**
     * Accepts an Activity or a View; any other value fails the cast to View and throws.
     */
    private fun text(v: Any, id: Int) =
        (if (v is Activity) v.findViewById<TextView>(id) else (v as View).findViewById<TextView>(id)).text.toString()

    /**
     * Taps the confirm button of the dialog shown last.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()

    private fun input(value: String) {
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_input_message).setText(value)
        confirm()
    }

    /** Fills the password dialog and confirms with the keyboard's Done; it closes on the device's success. */
    private fun passwords(first: String, new: String) {
        val d: Dialog = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.et_admin_password).setText(first)
        d.findViewById<EditText>(R.id.et_new_password).apply { setText(new) }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        await { (!d.isShowing).takeIf { it } }
    }
}
