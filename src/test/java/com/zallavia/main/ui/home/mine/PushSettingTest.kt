/*
 * Tests the alarm push settings screen: it opens MessageSettingActivity, changes the push switch
 * or the start time, and reads the stored config back through a new UserSettingVm. open waits
 * until the start time shows 07:00, taken as the screen having loaded its config, and saved
 * returns the first UserPushBean the view model emits, or null.
 */
package com.zallavia.main.ui.home.mine

import android.view.View
import android.widget.NumberPicker
import com.hjq.demo.R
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
import org.robolectric.shadows.ShadowDialog

/** Alarm push settings from their screen against the cloud stand-in. */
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
        // Matches on the payload type rather than an action name.
        return CloudTest.next(seen) { it.msg is UserPushBean }?.msg as UserPushBean?
    }

    @Test
    fun pushSwitchedOffStaysOff() {
        val screen = open()
        assertEquals(true, screen.sbtPush?.isChecked)
        assertEquals(true, screen.sbtLevelImportance?.isChecked)
        // Switching off saves by itself; saved is polled until the server's used field reads 0.
        screen.sbtPush?.isChecked = false
        CloudTest.waitUntil { saved()?.used == 0 }
        // A new screen shows push still off.
        assertEquals(false, open().sbtPush?.isChecked)
    }

    @Test
    fun lateStartMovesTheEndToTheLastMinuteOfThatDay() {
        val screen = open()
        assertEquals("22:00", screen.tvTimeEnd?.text?.toString())
        // A start of 23:30 is after the 22:00 end, so the screen moves the end to 23:59.
        screen.tvTimeStart!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.np_time_hour).value = 23
        dialog.findViewById<NumberPicker>(R.id.np_time_minute).value = 30
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        assertEquals("23:59", screen.tvTimeEnd?.text?.toString())
        // The server keeps seconds: the start is saved as 23:30:00 and the end as 23:59:59.
        CloudTest.waitUntil { saved()?.pushSTime == "23:30:00" }
        assertEquals("23:59:59", saved()?.pushETime)
        assertEquals("23:59", open().tvTimeEnd?.text?.toString())
    }
}
