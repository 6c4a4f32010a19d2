package com.zallavia.main.ui.splash

import android.os.Looper
import com.zallavia.main.common.bean.LocalUserManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashVmTest {

    private fun next(vm: SplashVm): String? {
        vm.goNext(true)
        val end = System.currentTimeMillis() + 5_000
        while (vm.mAction.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return vm.mAction.value?.action
    }

    @Test
    fun startGoesToLoginUntilThereIsASession() {
        LocalUserManager.clearLoginState()
        assertEquals("gologin", next(SplashVm()))
        LocalUserManager.setAuthorization("access-1")
        assertEquals("gomain", next(SplashVm()))
    }
}
