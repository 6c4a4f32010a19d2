package com.zallavia.main.ui.home.mine

import com.zallavia.main.CloudTest
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.ui.home.mine.usersetting.MessageSettingActivity
import com.zallavia.main.ui.home.mine.usersetting.UserPushBean
import com.zallavia.main.ui.home.mine.usersetting.UserSettingVm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Alarm push settings (C6) from their screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class PushSettingTest {
    private val server = CloudTest.start()

    @After
    fun stop() = server.stop()

    private fun open(): MessageSettingActivity {
        val screen = Robolectric.buildActivity(MessageSettingActivity::class.java).setup().get()
        CloudTest.waitUntil { screen.tvTimeStart?.text?.toString() == "07:00" }
        return screen
    }

    private fun saved(): UserPushBean? {
        val vm = UserSettingVm()
        val seen = CloudTest.record(vm.action)
        vm.getPushConfig(ApplicationLifecycle.getInstance(), RuntimeEnvironment.getApplication())
        return CloudTest.next(seen) { it.msg is UserPushBean }?.msg as UserPushBean?
    }

    @Test
    fun pushSwitchedOffStaysOff() {
        val screen = open()
        assertEquals(true, screen.sbtPush?.isChecked)
        assertEquals(true, screen.sbtLevelImportance?.isChecked)
        screen.sbtPush?.isChecked = false
        CloudTest.waitUntil { saved()?.used == 0 }
        assertEquals(false, open().sbtPush?.isChecked)
    }
}
