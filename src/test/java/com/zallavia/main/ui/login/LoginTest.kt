/*
 * Logs in from LoginActivity against the cloud server that CloudTest starts, and checks where each
 * outcome leads. JUnit makes a new instance for each test, so each test starts its own server in a
 * field, and @After stops it and resets the saved login. login() clears the session, fills the
 * account and password, checks that the agreement box can really be seen before ticking it, taps
 * the login word, and returns the intent of the screen that opens. Other tests use view models
 * directly, for the failure action and for an installer's password reset.
 */
package com.zallavia.main.ui.login

import android.content.Intent
import android.view.View
import com.hjq.demo.R
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.tapWord
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.homeagent.HomeAgentActivity
import com.zallavia.main.ui.homeagent.usermanager.detail.module.UserDetailVm
import com.zallavia.stub.cloud.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Login from the login screen, against the in-process cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = CloudTest.start()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server.stop()
        // The role goes back to customer so that the next test starts signed out as a customer,
        // whichever account logged in last.
        LocalUserManager.setmRole(LocalUserManager.ROLE.CUSTOMER)
        LocalUserManager.clearLoginState()
    }

    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** Types the account and password, accepts the agreement and logs in; the screen the login opens. */
    private fun login(user: String, password: String): Intent? {
        // Clearing first lets the agent login in the same test start from nothing rather than the
        // owner's session.
        LocalUserManager.clearLoginState()
        val screen = open()
        screen.etAccount.setText(user)
        screen.etPwd.setText(password)
        val agree = screen.checkboxAgreement!!
        // A box with no size or that is not shown could not be ticked by a user, so the test
        // refuses it.
        assertTrue(agree.isShown && agree.width > 0 && agree.height > 0)
        agree.isChecked = true
        tapWord(screen.window.decorView, screen.getString(R.string.登录_登录))
        // Peeking waits without consuming; nextStartedActivity then takes the intent off the
        // queue.
        CloudTest.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun eachSeededAccountOpensTheHomeOfItsRole() {
        assertEquals(HomeActivity::class.java.name, login(Store.OWNER, Store.OWNER_PASSWORD)?.component?.className)
        assertTrue(LocalUserManager.isLogin())
        assertEquals(HomeAgentActivity::class.java.name, login(Store.AGENT, Store.AGENT_PASSWORD)?.component?.className)
    }

    @Test
    fun wrongPasswordOpensNothing() {
        val vm = LoginVm()
        // Recording starts before login so the failure action cannot be missed.
        val failed = CloudTest.record(vm.loginFail2)
        vm.login(ApplicationLifecycle.getInstance(), context, Store.OWNER, "wrong", isCheck = true)
        // The predicate accepts anything, so this is the first action that loginFail2 posted.
        assertEquals("login_failed_2", CloudTest.next(failed) { true }?.action)
    }

    @Test
    fun aPasswordResetByTheInstallerMustBeChangedFirst() {
        // The reset is done as the agent, so the agent signs in first.
        CloudTest.signIn(Store.AGENT, Store.AGENT_PASSWORD)
        val vm = UserDetailVm()
        vm.resetCustomerPassword(ApplicationLifecycle.getInstance(), context, "11")
        CloudTest.waitUntil { vm.resetCustomerResult.value == true }
        // The owner logs in with the password the reset left, and is sent to ResetPasswordActivity
        // with is0000 set.
        val next = login(Store.OWNER, "00000000")
        assertEquals("com.zallavia.main.ui.home.mine.ResetPasswordActivity", next?.component?.className)
        assertTrue(next!!.getBooleanExtra("is0000", false))
    }

    @Test
    fun theLoginPageShowsTheAnnouncement() {
        val screen = open()
        // The announcement loads after the screen opens, so its text is awaited before the row's
        // visibility is checked.
        CloudTest.waitUntil { screen.tvAnnounce.text.isNotEmpty() }
        assertEquals(View.VISIBLE, screen.llAnnounce.visibility)
        assertTrue(screen.tvAnnounce.text.contains("Sunday 02:00-03:00"))
    }
}
