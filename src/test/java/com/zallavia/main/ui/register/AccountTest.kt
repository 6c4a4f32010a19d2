/*
 * Registers an owner and replaces a forgotten password from their screens, against a cloud server
 * started for each test instance and stopped in @After before the login state is cleared. Both
 * flows get their verification code through CloudTest.askCode, given the server, the code button
 * and the phone or e-mail, and type the code in. Success is judged by signing in through
 * CloudTest.signIn with the new credentials, not by text on the screen.
 */
package com.zallavia.main.ui.register

import android.os.Looper
import com.hjq.demo.R
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.tapWord
import com.zallavia.main.ui.forgetpwd.ForgetPasswordActivity
import com.zallavia.main.ui.forgetpwd.ForgetPasswordFragment
import com.zallavia.main.ui.forgetpwd.SetNewPasswordActivity
import com.zallavia.stub.cloud.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Register and forgotten password from their screens, through the captcha, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val server = CloudTest.start()

    @After
    fun stop() {
        server.stop()
        LocalUserManager.clearLoginState()
    }

    @Test
    fun registeredOwnerCanSignIn() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // the e-mail tab opens beside the phone tab, each with its own LoginVm observer; back on the phone tab
        tapWord(screen.window.decorView, screen.getString(R.string.邮箱))
        // Opening the e-mail tab adds a second fragment; both must exist before switching back to
        // the phone tab.
        CloudTest.waitUntil { screen.supportFragmentManager.fragments.size == 2 }
        tapWord(screen.window.decorView, screen.getString(R.string.手机))
        // single fails if more than one fragment is not the e-mail mode, so it finds exactly the
        // phone fragment.
        val f = screen.supportFragmentManager.fragments.filterIsInstance<RegisterContainerFragment>()
            .single { it.mRegisterMode != RegisterContainerFragment.TYPE_EMAIL }
        f.etPnNumber!!.setText("INV0000000009")
        f.etArea.setText("44")
        f.etPhone.setText("7700900123")
        val code = CloudTest.askCode(server, f.rtvLoadCode, "7700900123")
        // The code the server issued for this phone has four characters.
        assertEquals(4, code.length)
        f.etVercode.setText(code)
        f.etPassword.setText("Newowner@1")
        assertTrue(f.checkboxAgreement.isShown && f.checkboxAgreement.width > 0 && f.checkboxAgreement.height > 0)
        f.checkboxAgreement.isChecked = true
        tapWord(f.requireView(), f.getString(R.string.注册))
        // The register screen finishing marks a successful registration; the sign-in then proves
        // the account works.
        CloudTest.waitUntil { screen.isFinishing }
        assertTrue(CloudTest.signIn("7700900123", "Newowner@1"))
    }

    @Test
    fun forgottenPasswordIsReplacedFromTheScreen() {
        val screen = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        tapWord(screen.window.decorView, screen.getString(R.string.邮箱))
        // Idling lets the tab switch settle before the visible fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val f = screen.supportFragmentManager.fragments.filterIsInstance<ForgetPasswordFragment>().first { it.isVisible }
        f.etEmail.setText("owner01@mail.example")
        f.etVerCode.setText(CloudTest.askCode(server, f.rtvLoadCode, "owner01@mail.example"))
        tapWord(f.requireView(), f.getString(R.string.下一步))
        CloudTest.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        // Built from the started intent, so the new-password screen gets whatever that intent
        // carries.
        val next = Robolectric.buildActivity(SetNewPasswordActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        next.etPasswordNew.setText("Reset@789")
        next.etPasswordConfirm.setText("Reset@789")
        tapWord(next.window.decorView, next.getString(R.string.set_new_password))
        // Sign-in is retried until the new password takes effect, then asserted once more.
        CloudTest.waitUntil { CloudTest.signIn(Store.OWNER, "Reset@789") }
        assertTrue(CloudTest.signIn(Store.OWNER, "Reset@789"))
    }
}
