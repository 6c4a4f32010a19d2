package com.zallavia.main.ui.register

import android.content.Intent
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.forgetpwd.ForgetPasswordAction
import com.zallavia.main.ui.forgetpwd.ForgetPasswordVm
import com.zallavia.main.ui.forgetpwd.SetNewPasswordActivity
import com.zallavia.stub.cloud.Store
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Register (A8) and forgotten password (A9) against the cloud stand-in; its codes are always 123456. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val server = CloudTest.start()
    private val owner = ApplicationLifecycle.getInstance()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server.stop()
        LocalUserManager.clearLoginState()
    }

    private fun sendCode(email: String, type: Int) {
        val vm = RegisterVm()
        val seen = CloudTest.record(vm.action)
        vm.sendVerCode(owner, context, "", "", "", email, 1, type, randomNumber = "100001")
        CloudTest.next(seen) { it.action == "ver_code_send" }
    }

    /** Registers from the screen's e-mail tab. */
    @Test
    fun registeredOwnerCanSignIn() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        (screen.mIndicator.navigator as CommonNavigator).titleContainer.getChildAt(1).performClick()
        CloudTest.waitUntil { screen.supportFragmentManager.fragments.size == 2 }
        val vm = screen.supportFragmentManager.fragments.filterIsInstance<RegisterContainerFragment>()
            .single { it.mRegisterMode == RegisterContainerFragment.TYPE_EMAIL }.mCurrentVM
        val seen = CloudTest.record(vm.action)
        vm.sendVerCode(owner, context, "", "", "", "new@mail.example", 1, 1, randomNumber = "100001")
        CloudTest.next(seen) { it.action == "ver_code_send" }
        vm.register(owner, context, 1, "INV0000000009", "new@mail.example", "", "", "123456", "Newowner@1", true, "100001")
        CloudTest.next(seen) { it.action == RegisterAction.REGISTER_SUCCESS }
        assertTrue(CloudTest.signIn("new@mail.example", "Newowner@1"))
    }

    @Test
    fun forgottenPasswordIsReplacedFromTheScreen() {
        sendCode("owner01@mail.example", 2)
        val vm = ForgetPasswordVm()
        val seen = CloudTest.record(vm.action)
        vm.validationCode(owner, context, 1, "123456", "", "", "owner01@mail.example", 2, "100001")
        val sign = CloudTest.next(seen) { it.action == ForgetPasswordAction.VALIDATION_SUCCESS }?.msg as String
        val intent = Intent(context, SetNewPasswordActivity::class.java).putExtra("type", 1)
            .putExtra("email", "owner01@mail.example").putExtra("phone", "").putExtra("randomNumber", "100001")
            .putExtra("valuidSign", sign)
        val screen = Robolectric.buildActivity(SetNewPasswordActivity::class.java, intent).setup().get()
        screen.etPasswordNew.setText("Reset@789")
        screen.etPasswordConfirm.setText("Reset@789")
        screen.btnSetNewPwd.performClick()
        CloudTest.waitUntil { CloudTest.signIn(Store.OWNER, "Reset@789") }
        assertTrue(CloudTest.signIn(Store.OWNER, "Reset@789"))
    }
}
