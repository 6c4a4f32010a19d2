/*
 * Drives the agent's management screens through Robolectric. Each test builds an activity with
 * setup(), acts on its views, adapters or dialogs, and then checks the screen or its view model.
 * Screens are chained by passing the Intent that one screen started, read with
 * shadowOf(...).nextStartedActivity, to the next buildActivity, so that the extras the app put
 * there reach the follow-on screen. Asynchronous replies are awaited either with waitFor or with
 * settle, which idles the main looper between polls. The edit helper bundles the open-dialog,
 * type, confirm and wait sequence for SettingBar rows. Several tests change server data and then
 * read the change back, either on a freshly built screen or by signing in.
 */
package com.zallavia.main.ui.homeagent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.hjq.demo.R
import com.hjq.widget.layout.SettingBar
import com.zallavia.main.CloudTest
import com.zallavia.main.tapWord
import com.zallavia.main.ui.home.priceconfig.ElectricityPriceConfigActivity
import com.zallavia.main.ui.homeagent.agentmanager.AgentManagerActivity
import com.zallavia.main.ui.homeagent.agentmanager.detail.AgentDetailActivity
import com.zallavia.main.ui.homeagent.collectmanager.addcollect.BatchAddCollectorActivity
import com.zallavia.main.ui.homeagent.collectmanager.addcollectresult.AddCollectResultActivity
import com.zallavia.main.ui.homeagent.mine.companyinfo.SetCompanyInfoActivity
import com.zallavia.main.ui.homeagent.mine.userinfo.SetAgentUserInfoActivity
import com.zallavia.main.ui.homeagent.organizationmanager.OrganizationManagerActivity
import com.zallavia.main.ui.homeagent.usermanager.UserManagerActivity
import com.zallavia.main.ui.homeagent.usermanager.detail.UserDetailActivity
import com.zallavia.stub.cloud.Store
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The agent's customers and organisation, batch-added collectors and the station's price
 * after them, the agent's company, a sub-agent's detail and the agent's own profile, against
 * the cloud stand-in.
 */
class AgentManagementTest : AgentCloudTest() {

    @Test
    fun organisationListsEmployeesAndResetsAPassword() {
        // The list loads asynchronously, so the test waits for a non-empty adapter to make sure
        // row 0 exists before the child click is simulated.
        val a = Robolectric.buildActivity(OrganizationManagerActivity::class.java).setup().get()
        waitFor { a.adapter.data.isNotEmpty() }
        // The item-child listener is called directly with a bare View that carries the reset
        // icon's id, in place of a real tap on row 0's icon.
        val reset = View(a).apply { id = R.id.ivReset }
        a.adapter.getOnItemChildClickListener()!!.onItemChildClick(a.adapter, reset, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        // resetCustomerResult stays null until the reply has arrived, so the wait ends on either
        // outcome, and the assertion then requires true.
        waitFor { a.mCurrentVM.resetCustomerResult.value != null }
        assertTrue(a.mCurrentVM.resetCustomerResult.value!!)
    }

    @Test
    fun customerDetailDeactivatesAnEnabledCustomer() {
        val list = Robolectric.buildActivity(UserManagerActivity::class.java).setup().get()
        // Tapping the owner's name in the list starts the detail screen, and the Intent it started
        // is handed on so that the detail loads that customer.
        tapWord(list.window.decorView, Store.OWNER)
        val a = Robolectric.buildActivity(UserDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // An enabled customer shows the disable action. After the confirm dialog and a true
        // result, the same view switches to the enable label.
        assertEquals(a.getString(R.string.用户详情_禁用), a.tvEnable!!.text.toString())
        tapWord(a.window.decorView, a.getString(R.string.用户详情_禁用))
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(R.string.弹窗_确定))
        waitFor { a.mCurrentVM.inActivateResult.value != null }
        assertTrue(a.mCurrentVM.inActivateResult.value!!)
        assertEquals(a.getString(R.string.用户详情_启用), a.tvEnable!!.text.toString())
        // Signing in with the owner's unchanged password now fails, which shows that the
        // deactivation reached the server and not only the screen.
        assertFalse(CloudTest.signIn(Store.OWNER, Store.OWNER_PASSWORD))
    }

    @Test
    fun batchAddedCollectorIsBoundAndTheResultScreenFollows() {
        // The collector is bound to station "1", passed as a String extra. The same Intent is
        // reused for the second screen below.
        val intent = Intent().putExtra("stationId", "1")
        val a = Robolectric.buildActivity(BatchAddCollectorActivity::class.java, intent).setup().get()
        a.etDevice!!.setText("LG0000000009")
        // The adapter gains the serial only after ivAdd has been handled, so the save waits for a
        // non-empty list.
        a.ivAdd!!.performClick()
        waitFor { a.adapter.data.isNotEmpty() }
        a.tvSave!!.performClick()
        // A successful save finishes the screen and starts AddCollectResultActivity, so
        // isFinishing marks the end of the save round trip.
        waitFor { a.isFinishing }
        assertEquals(AddCollectResultActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        // A second screen that adds the now-bound serial gets a showToast action instead of a new
        // row, which leaves its adapter empty.
        val again = Robolectric.buildActivity(BatchAddCollectorActivity::class.java, intent).setup().get()
        again.etDevice!!.setText("LG0000000009")
        again.ivAdd!!.performClick()
        waitFor { again.mCurrentVM.action.value?.action == "showToast" }
        assertTrue(again.adapter.data.isEmpty())
    }

    @Test
    fun priceConfigAfterAddingCollectorsShowsTheStationsPrice() {
        // The result screen is built directly with station "1" rather than through the batch-add
        // flow, so this test does not rely on the collector bound in the test above.
        val result = Robolectric.buildActivity(AddCollectResultActivity::class.java,
            Intent().putExtra("stationId", "1")).setup().get()
        result.llElectricityPriceConfig.performClick()
        // The Intent that the result screen started is handed on, so the price screen opens for
        // the same station.
        val price = Robolectric.buildActivity(ElectricityPriceConfigActivity::class.java,
            shadowOf(result).nextStartedActivity).setup().get()
        // The nested fragment is created later, so it is read through a lambda each time instead
        // of once up front, when it could still be absent.
        val base = { price.priceConfigFragment!!.electricityPriceConfigBasePriceFragment }
        // The base-price fragment is attached and filled only after its data arrives, so the wait
        // requires both conditions. The station's start price then reads "0.1200", with four
        // decimals.
        settle { base().isAdded && base().tvStartPrice.text.isNotEmpty() }
        assertEquals("0.1200", base().tvStartPrice.text.toString())
    }

    /**
     * Each poll idles the main looper for 100 ms of virtual time before until is evaluated, so
     * work posted or delayed on the UI thread runs between checks. The helper returns whatever
     * CloudTest.waitUntil returns.
     */
    private fun settle(until: () -> Boolean) = CloudTest.waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        until()
    }

    /** Opens a row's input dialog, enters the text and waits until the row shows what the server keeps. */
    private fun edit(row: SettingBar, text: String) {
        row.performClick()
        // The latest dialog is read right after the click, so it is the row's input dialog and not
        // one opened earlier.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_input_message).setText(text)
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        // The row is compared with the entered text, so edit returns only after the screen has
        // redrawn the row with the new value.
        settle { row.rightText.toString() == text }
    }

    @Test
    fun companyNameEditedOnTheCompanyScreenIsKept() {
        // companyId "100" picks the company. The first settle on its name proves that the load has
        // finished before anything is edited.
        val a = Robolectric.buildActivity(SetCompanyInfoActivity::class.java,
            Intent().putExtra("companyId", "100")).setup().get()
        settle { a.sbCompanyName!!.rightText.toString() == "Sunrise Solar Services" }
        // The company screen also shows the account's nickname, which comes from the same load.
        assertEquals("agent01", a.sbUserInfoNickName!!.rightText.toString())
        edit(a.sbCompanyName!!, "Sunrise Two")
        assertEquals("Sunrise Two", a.sbCompanyName!!.rightText.toString())
    }

    @Test
    fun subAgentPhoneIsKeptWithTheCountryCodePickedFromTheList() {
        val list = Robolectric.buildActivity(AgentManagerActivity::class.java).setup().get()
        // The sub-agent's company name in the list is tapped, which starts its detail screen.
        tapWord(list.window.decorView, "Eastside Installers")
        val a = Robolectric.buildActivity(AgentDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        settle { a.tvCompanyName!!.text.toString() == "Eastside Installers" }
        // the sub-agent's administrator
        val admin = { listOf(a.tvNickName!!.text.toString(), a.tvEmail!!.text.toString(), a.tvTel!!.text.toString()) }
        assertEquals(listOf("east-admin", "admin@east.example", "(+1)5550101"), admin())
        // The administrator's phone above reads "(+1)5550101" while the company's reads
        // "(+1)555-0101", so the two are separate values.
        assertEquals("(+1)555-0101", a.tvCompanyTel!!.text.toString()) // the code shown once
        tapWord(a.window.decorView, a.getString(R.string.代理商详情_公司电话))
        val dialog = ShadowDialog.getLatestDialog()
        tapWord(dialog.window!!.decorView, "+1") // the company's country code
        // Tapping "+1" opens the country menu, and the test settles until its list is present
        // before pickMenu looks for an entry.
        settle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rv_menu_list) != null }
        // Picking "United Kingdom(44)" switches the code to 44. With the number 5550199, the saved
        // phone then reads "(+44)5550199".
        CloudTest.pickMenu("United Kingdom(44)")
        val number = dialog.findViewById<EditText>(R.id.tv_input_message)
        number.setText("5550199")
        // Here the number is submitted by the IME done action; no confirm button is pressed.
        number.onEditorAction(EditorInfo.IME_ACTION_DONE)
        settle { a.tvCompanyTel!!.text.toString() == "(+44)5550199" }
        assertEquals("(+44)5550199", a.tvCompanyTel!!.text.toString())
        assertEquals(listOf("east-admin", "admin@east.example", "(+1)5550101"), admin())
    }

    @Test
    fun agentProfileKeepsTheNewNameAndPhone() {
        // No extras are given, so the screen loads the signed-in agent's own profile.
        val a = Robolectric.buildActivity(SetAgentUserInfoActivity::class.java).setup().get()
        settle { a.sbUserName.rightText.toString() == "agent01" }
        edit(a.sbUserName, "AgentAnn")
        // The phone row opens a different dialog that has a country-code field and a number field,
        // and confirm saves both together.
        a.sbPhone.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_country_code).performClick()
        CloudTest.pickMenu("United Kingdom(44)")
        dialog.findViewById<EditText>(R.id.et_input_phone).setText("5550199")
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        settle { a.sbPhone.rightText.toString() == "(+44)5550199" }
        // A freshly built screen reloads from the server, so its values prove that both edits were
        // stored and not only shown.
        val again = Robolectric.buildActivity(SetAgentUserInfoActivity::class.java).setup().get()
        settle { again.sbPhone.rightText.toString() == "(+44)5550199" }
        assertEquals("AgentAnn", again.sbUserName.rightText.toString())
        assertEquals("(+44)5550199", again.sbPhone.rightText.toString())
    }

    @Test
    fun agentAvatarIsUploadedAndKept() {
        val a = Robolectric.buildActivity(SetAgentUserInfoActivity::class.java).setup().get()
        // Waiting for employBean makes sure the profile is loaded before the avatar row is tapped.
        settle { a.mCurrentVM.employBean.value != null }
        // A three-byte file in the cache directory serves as the picked image; its contents are
        // never checked.
        val picked = File(a.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        a.sbAvatar.performClick()
        val screen = shadowOf(a)
        // The first activity started is answered with RESULT_OK and the file's Uri, which hands
        // the image back to the screen.
        screen.receiveResult(screen.nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The screen then starts a second activity. Answering it with RESULT_CANCELED and an
        // "error" extra still leads to ACTION_SET_USER_AVATAR, which the settle below waits for.
        screen.receiveResult(screen.nextStartedActivity, Activity.RESULT_CANCELED, Intent().putExtra("error", "none"))
        settle { a.mCurrentVM.action.value?.action == "ACTION_SET_USER_AVATAR" }
        val again = Robolectric.buildActivity(SetAgentUserInfoActivity::class.java).setup().get()
        settle { again.mCurrentVM.employBean.value != null }
        // A reopened screen reads the stored avatar. Its URL contains "/oss/", so it points at the
        // uploaded object and not at the local file.
        assertTrue(again.mCurrentVM.employBean.value!!.headPortraitUrl!!.contains("/oss/"))
    }
}
