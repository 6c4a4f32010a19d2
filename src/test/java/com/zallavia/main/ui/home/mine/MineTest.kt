package com.zallavia.main.ui.home.mine

import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.Company
import com.zallavia.main.common.bean.User
import com.zallavia.main.ui.home.mine.usersetting.UserSettingVm
import com.zallavia.stub.cloud.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The owner's "mine" jobs (E1–E5) against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val server = CloudTest.start()
    private val owner = ApplicationLifecycle.getInstance()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    private fun profile(): User? {
        val vm = MineVm()
        val seen = CloudTest.record(vm.action)
        vm.loadPersonInfo(owner)
        return CloudTest.next(seen) { it.action == MineAction.ACTION_LOAD_USER_INFO_SUCCESS }?.msg as User?
    }

    @Test
    fun profileAndCompanyOfTheSignedInOwner() {
        assertEquals(Store.OWNER, profile()?.userName)
        val vm = MineVm()
        val seen = CloudTest.record(vm.action)
        vm.loadCompanyInfo(owner, context)
        val company = CloudTest.next(seen) { it.action == MineAction.ACTION_LOAD_COMPANY_INFO_SUCCESS }?.msg as Company?
        assertEquals("Sunrise Solar Services", company?.companyName)
    }

    @Test
    fun aboutUsShowsTheInstallersCompany() {
        val screen = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        CloudTest.waitUntil { screen.tvCompany.text.toString() == "Sunrise Solar Services" }
        assertEquals("Sunrise Solar Services", screen.tvCompany.text.toString())
    }

    @Test
    fun editedNameIsWhatTheProfileShowsNext() {
        val vm = SetUserInfoVm()
        val seen = CloudTest.record(vm.action)
        vm.updateUserName(owner, context, "Owner Two")
        CloudTest.next(seen) { it.action == "ACTION_SET_USER_SUCCESS" }
        assertEquals("Owner Two", profile()?.userName)
    }

    @Test
    fun changedPasswordIsTheOneThatSignsIn() {
        val vm = SetUserInfoVm()
        val seen = CloudTest.record(vm.action)
        vm.updatePassword(owner, context, Store.OWNER_PASSWORD, "Newpass@456", "Newpass@456")
        CloudTest.next(seen) { it.action == "ACTION_SET_USER_PASSWORD_SUCCESS" }
        assertFalse(CloudTest.signIn(Store.OWNER, Store.OWNER_PASSWORD))
        assertTrue(CloudTest.signIn(Store.OWNER, "Newpass@456"))
    }

    @Test
    fun externalControlPermissionIsKept() {
        val vm = UserSettingVm()
        val seen = CloudTest.record(vm.action)
        vm.setPermissionStatue(owner, context, 0)
        CloudTest.next(seen) { it.action == "showToast" }
        vm.getPermissionStatue(owner, context)
        assertEquals(0, CloudTest.next(seen) { it.action == "permission_setting" }?.msg)
    }
}
