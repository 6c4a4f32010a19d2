package com.zallavia.main.ui.login

import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.stub.cloud.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Login (A4) through the app's server setting pointed at the in-process cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = CloudTest.start()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    private fun login(user: String, password: String): String? {
        LocalUserManager.clearLoginState()
        val vm = LoginVm()
        val seen = CloudTest.record(vm.action)
        val failed = CloudTest.record(vm.loginFail2)
        vm.login(ApplicationLifecycle.getInstance(), context, user, password, isCheck = true)
        CloudTest.waitUntil { seen.any { it.action.startsWith("login_as") } || failed.isNotEmpty() }
        return seen.firstOrNull { it.action.startsWith("login_as") }?.action ?: failed.firstOrNull()?.action
    }

    @Test
    fun eachSeededAccountSignsInToItsRole() {
        assertEquals("login_as_customer", login(Store.OWNER, Store.OWNER_PASSWORD))
        assertTrue(LocalUserManager.isLogin())
        assertEquals("login_as_agent", login(Store.AGENT, Store.AGENT_PASSWORD))
        assertEquals("login_failed_2", login(Store.OWNER, "wrong"))
    }
}
