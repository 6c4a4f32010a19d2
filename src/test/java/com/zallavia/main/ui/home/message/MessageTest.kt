/*
 * Drives the message list, its detail screen and the owner's time zone through the view models and
 * activities, against the server that CloudTest.start begins for each test instance and that stop
 * ends after each test. View-model checks record the action stream first, then make the call, then
 * take the first recorded action with the expected name. Screen checks build activities with
 * Robolectric, tap shown text and poll with waitFor or waitUntil until the asynchronous calls
 * land. The unread flag is read through MineVm, so the read-status test links the message and mine
 * view models through the same server state.
 */
package com.zallavia.main.ui.home.message

import com.blankj.utilcode.util.GsonUtils
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.tapWord
import com.zallavia.main.common.bean.MsgNotiItem
import com.zallavia.main.ui.home.mine.MineAction
import com.zallavia.main.ui.home.mine.MineVm
import android.app.Activity
import android.content.Intent
import android.view.View
import com.hjq.demo.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment

/** Message centre and the owner's time zone against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, which
     * stop ends.
     */
    private val server = CloudTest.start()
    private val owner = ApplicationLifecycle.getInstance()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /**
     * Returns the Boolean carried by the first ACTION_HAS_MESSAGE_SUCCESS action, or null when
     * next finds none; a new MineVm on each call means the server is asked again every time.
     */
    private fun unread(): Boolean? {
        val vm = MineVm()
        // Recording must begin before hasMessage, or the reply action could arrive before anyone
        // watches for it.
        val seen = CloudTest.record(vm.action)
        vm.hasMessage(owner)
        return CloudTest.next(seen) { it.action == MineAction.ACTION_HAS_MESSAGE_SUCCESS }?.msg as Boolean?
    }

    @Test
    fun readingAMessageClearsTheUnreadDot() {
        val vm = MessageVm()
        val seen = CloudTest.record(vm.action)
        // The success action of a fresh load carries the items as a list of MsgNotiSubItem, cast
        // below without a check.
        vm.loadMessage(owner, context, 10, isFresh = true)
        @Suppress("UNCHECKED_CAST")
        val list = CloudTest.next(seen) { it.action == "action_load_message_success" }?.msg as List<MsgNotiItem.MsgNotiSubItem>
        val report = list.first { it.notificationTitle == "Daily report ready" }
        // The flag must be true before the report is read, so that the later false shows a change.
        assertEquals(true, unread())
        vm.updateMessageReadStatue(owner, context, report.notificationId)
        // Marking is asynchronous, so unread() is polled repeatedly until it turns false.
        CloudTest.waitUntil { unread() == false }
        assertEquals(false, unread())
    }

    @Test
    fun announcementInTheListOpensItsDetail() {
        val list = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        tapWord(list.window.decorView, "Planned maintenance")
        // The detail screen is built from the intent the list actually started, so it gets the
        // same extras the tap put in.
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The content arrives from the server after the screen opens, so wait for text before
        // comparing.
        CloudTest.waitFor { detail.tvContent.text.isNotEmpty() }
        assertEquals("The service is updated on Sunday 02:00-03:00.", detail.tvContent.text.toString())
    }

    @Test
    fun messageWithoutAnActionIsListedAndOpens() {
        val list = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        // Waits for the first load to land, so the action set below replaces its result instead of
        // being overwritten by it.
        CloudTest.waitFor { list.mAdapter.data.isNotEmpty() }
        // a notification the server sends with a null action
        val plain = GsonUtils.fromJson("""{"notificationId":9,"notificationTitle":"Meter replaced",
            "notificationContent":"The meter of Hillside PV was replaced.","action":null,"readingStatus":0}""",
            MsgNotiItem.MsgNotiSubItem::class.java)
        // Setting a success action straight on the list's view model shows only this item, whose
        // action field is null, without a server call.
        list.mCurrentVM.action.value = MessageAction("action_load_message_success", arrayListOf(plain))
        tapWord(list.window.decorView, "Meter replaced")
        // The tap must still start MessageDetailActivity even though the item has no action.
        assertEquals(MessageDetailActivity::class.java.name, shadowOf(list).nextStartedActivity?.component?.className)
    }

    @Test
    fun savedTimeZoneIsTheOwnersTimeZone() {
        val customerId = com.zallavia.main.common.bean.LocalUserManager.getLoginUser().customerId.toString()
        val vm = MessageVm()
        val seen = CloudTest.record(vm.action)
        // The save must report success before the read below, otherwise the get could return the
        // previous zone.
        vm.saveUserTimezone(owner, context, customerId, "Asia/Tokyo")
        assertTrue(CloudTest.next(seen) { it.action == "action_save_user_time_zone_success" } != null)
        vm.getUserTimezone(owner, context, customerId)
        val zone = CloudTest.next(seen) { it.action == "action_get_user_time_zone_success" }?.msg as UserTimeZoneBean?
        assertEquals("Asia/Tokyo", zone?.timeZone)
    }

    @Test
    fun personalZoneShowsAndStationZonesAreSetFromTheGuide() {
        val customerId = com.zallavia.main.common.bean.LocalUserManager.getLoginUser().customerId.toString()
        val personal = Robolectric.buildActivity(TimeZonePersonalActivity::class.java,
            Intent().putExtra("customerId", customerId)).setup().get()
        // The label must end with GMT+08:00 before any change is made.
        CloudTest.waitFor { personal.tvTimeZoneValue.text.endsWith("GMT+08:00") }
        assertTrue(personal.tvTimeZoneValue.text.toString(), personal.tvTimeZoneValue.text.endsWith("GMT+08:00"))
        // the stations' zones in one group per offset; "set all" gives the group the picked zone, which is saved
        fun guide() = Robolectric.buildActivity(TimeZoneGuideActivity::class.java, Intent().putExtra("customerId", customerId))
            .setup().get().also { a -> CloudTest.waitFor { a.mCurrentFragment?.adapter?.data?.size == 3 } }
        // Each call to guide builds a new guide screen and waits until its list holds three
        // entries, so the second call below reads the zones afresh; mTitle has one title per
        // offset group, so three stations on one offset give one title.
        val a = guide()
        assertEquals(listOf("GMT+08:00"), a.mTitle)
        // Set all starts a zone picker for result; answering with Asia/Tokyo acts as the user's
        // pick.
        a.tvSetAll.performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("timeZone", "Asia/Tokyo"))
        // Complete asks for confirmation in a dialog; confirming saves and the guide finishes.
        a.tvComplete.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        CloudTest.waitFor { a.isFinishing }
        // A new guide now groups the stations under GMT+09:00, the offset of Asia/Tokyo.
        assertEquals(listOf("GMT+09:00"), guide().mTitle)
    }
}
