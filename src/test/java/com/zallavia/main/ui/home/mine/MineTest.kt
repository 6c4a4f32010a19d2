/*
 * Checks the owner's profile jobs (name, phone, password, avatar, external control and company) by
 * driving MineVm and the profile, password and setting screens against the CloudTest server. After
 * each screen action the saved state is read back through a new MineVm in profile, so the
 * assertions check what the server kept, not only what the screen shows. The action stream is
 * recorded before each call so the awaited action can't slip past, and waitUntil polls while the
 * app's calls finish.
 */
package com.zallavia.main.ui.home.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.GsonUtils
import com.hjq.demo.R
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.Company
import com.zallavia.main.common.bean.User
import com.zallavia.main.ui.home.mine.usersetting.CommonSettingActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The owner's "mine" jobs (name, phone and avatar among them) against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val server = CloudTest.start()
    private val owner = ApplicationLifecycle.getInstance()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /**
     * Returns the user from the first ACTION_LOAD_USER_INFO_SUCCESS action, or null when next
     * finds none; a new MineVm each time means the server is asked again.
     */
    private fun profile(): User? {
        val vm = MineVm()
        val seen = CloudTest.record(vm.action)
        vm.loadPersonInfo(owner)
        return CloudTest.next(seen) { it.action == MineAction.ACTION_LOAD_USER_INFO_SUCCESS }?.msg as User?
    }

    /** The profile screen, opened with the profile as the Mine page hands it on. */
    private fun profileScreen() =
        Robolectric.buildActivity(SetUserInfoActivity::class.java, Intent().putExtra("user", GsonUtils.toJson(profile()))).setup().get()

    @Test
    fun profileAndCompanyOfTheSignedInOwner() {
        assertEquals(Store.OWNER, profile()?.userName)
        val vm = MineVm()
        val seen = CloudTest.record(vm.action)
        vm.loadCompanyInfo(owner, context)
        // The company comes from its own success action, recorded before loadCompanyInfo is
        // called.
        val company = CloudTest.next(seen) { it.action == MineAction.ACTION_LOAD_COMPANY_INFO_SUCCESS }?.msg as Company?
        assertEquals("Sunrise Solar Services", company?.companyName)
    }

    @Test
    fun aboutUsShowsTheInstallersCompany() {
        val screen = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        // The company name loads after the screen opens, so poll until the text matches.
        CloudTest.waitUntil { screen.tvCompany.text.toString() == "Sunrise Solar Services" }
        assertEquals("Sunrise Solar Services", screen.tvCompany.text.toString())
    }

    @Test
    fun nameEditedOnTheProfileScreenIsWhatTheProfileShowsNext() {
        val screen = profileScreen()
        screen.sbUserName.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_input_message).setText("Owner Two")
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        // Waiting on the row's right text lets the save finish before the profile is read back.
        CloudTest.waitUntil { screen.sbUserName.rightText.toString() == "Owner Two" }
        assertEquals("Owner Two", profile()?.userName)
    }

    @Test
    fun phoneChangedWithItsCodeKeepsTheCountryCode() {
        val screen = profileScreen()
        screen.sbPhone.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val field = { id: Int -> dialog.findViewById<EditText>(id) }
        // Country code and number go in separate fields; askCode is given the dialog's countdown
        // view and the number and supplies the code the server expects.
        field(R.id.et_vercode_cc).setText("44")
        field(R.id.et_input_content).setText("7700900123")
        field(R.id.et_safe_code).setText(CloudTest.askCode(server, dialog.findViewById(R.id.cv_safe_countdown), "7700900123"))
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        // The dialog closing marks the end of the change.
        CloudTest.waitUntil { !dialog.isShowing }
        assertEquals(listOf("44", "7700900123"), profile()!!.let { listOf(it.countryCode, it.mobile) })
        // The row shows the country code in brackets before the number, as in (44)7700900123.
        assertEquals("(44)7700900123", screen.sbPhone.rightText.toString())
    }

    @Test
    fun passwordChangedOnItsScreenIsTheOneThatSignsIn() {
        val screen = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup().get()
        screen.etPasswordOld.setText(Store.OWNER_PASSWORD)
        screen.etPasswordNew.setText("Newpass@456")
        screen.etPasswordConfirm.setText("Newpass@456")
        screen.btnResetPassword.performClick()
        // Polls until the button is disabled, then checks the change on the server through
        // sign-in.
        CloudTest.waitUntil { !screen.btnResetPassword.isEnabled }
        assertFalse(CloudTest.signIn(Store.OWNER, Store.OWNER_PASSWORD))
        assertTrue(CloudTest.signIn(Store.OWNER, "Newpass@456"))
    }

    @Test
    fun externalControlChosenOnItsScreenIsWhatItShowsNextTime() {
        val screen = Robolectric.buildActivity(CommonSettingActivity::class.java).setup().get()
        CloudTest.waitUntil { screen.tvPermissionSelect.text.isNotEmpty() }
        // Before any change the screen shows 只允许查看.
        assertEquals(context.getString(R.string.只允许查看), screen.tvPermissionSelect.text.toString())
        // Recorded after the screen has loaded, so the toast awaited below comes from the change.
        val seen = CloudTest.record(screen.mCurrentVM.action)
        screen.clPermission.performClick()
        CloudTest.pickMenu(context.getString(R.string.允许查看及设置))
        CloudTest.next(seen) { it.action == "showToast" }
        // A new screen reads the setting from the server, so it shows only what was saved.
        val again = Robolectric.buildActivity(CommonSettingActivity::class.java).setup().get()
        CloudTest.waitUntil { again.tvPermissionSelect.text.isNotEmpty() }
        assertEquals(context.getString(R.string.允许查看及设置), again.tvPermissionSelect.text.toString())
    }

    @Test
    fun avatarPickedOnTheProfileScreenIsUploadedAndKept() {
        val screen = profileScreen()
        val seen = CloudTest.record(screen.mCurrentVM.action)
        screen.sbAvatar.performClick()
        val picture = File(context.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The avatar row starts a picker for result; answering with the file's URI as data acts as
        // the user's choice.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // No crop screen on this device: the picked picture itself is uploaded.
        val crop = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, Intent().putExtra("error", "no crop activity"))
        // ACTION_SET_USER_AVATAR marks the end of the upload.
        CloudTest.next(seen) { it.action == "ACTION_SET_USER_AVATAR" }
        // The stored header URL must lie under the server's /oss/ path, so the picture was
        // uploaded and not kept as a local URI.
        assertTrue(profile()!!.headerImgUrl!!.startsWith(server.url() + "/oss/"))
    }
}
