/*
 * Exercises account jobs end to end from their screens: the release offer on login, demo sign-in,
 * the Mine profile, logout, a stale session, revoking and re-signing the agreement, deleting the
 * account and switching the server from the internal tools. Each test starts a server through
 * CloudTest, and the After step stops it, clears the stored account and removes four SPUtils keys
 * so they don't carry into the next test. Dialog views are looked up on the latest dialog, new
 * screens are read from the shadow of the activity that started them, and waitFor polls while the
 * app's calls and posted steps finish.
 */
package com.zallavia.main.ui.home.mine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.hjq.demo.app.AppApplication
import com.hjq.demo.other.AppConfig
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.CloudTest.waitFor
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.tapWord
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.home.main.HomeVm
import com.zallavia.main.ui.home.mine.usersetting.UserAgreementActivity
import com.zallavia.main.ui.internaltest.InternalTestActivity
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.ui.login.ServerConfigActivity
import com.zallavia.stub.cloud.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Account jobs from their screens: update, sample station, logout, agreement, delete account, internal tools, Mine profile. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val server = CloudTest.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server.stop()
        LocalUserManager.setAccount("")
        listOf("HomeGuide", "custom_urls", "use_system_model", "custom_model_url").forEach { SPUtils.getInstance().remove(it) }
    }

    /**
     * Only the most recently shown dialog is searched, so call it right after the step that opens
     * the dialog wanted.
     */
    private fun dialog(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /**
     * Waits until the activity has started another, then consumes that intent and returns its
     * class name, so a second call sees only later starts.
     */
    private fun started(from: Activity): String? {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity?.component?.className
    }

    /** Lays the list out and taps the view that pick finds first in its rows. */
    private fun tapRow(list: RecyclerView, pick: (View) -> View?) {
        // Measuring and laying out at 1000 by 2000 makes the list create its visible rows as
        // children, and idling runs the posted binding; firstNotNullOf below throws if no row
        // gives a view.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        shadowOf(Looper.getMainLooper()).idle()
        (0 until list.childCount).map { list.getChildAt(it) }.firstNotNullOf(pick).performClick()
        // Idles again so the work the click posts, such as closing the dialog or starting a
        // screen, runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aNewerReleaseIsOfferedOnTheLoginScreen() {
        // The login screen looks for releases when it starts, so the offer must exist before the
        // screen is built.
        server.offerRelease("9.9.9", "Faster charts", false)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The safe calls keep the poll going while no dialog exists yet.
        waitFor { (ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_update_content))?.text == "Faster charts" }
        dialog(R.id.tv_update).performClick()
        // Updating opens the store page for this app's package name.
        assertEquals("market://details?id=${app.packageName}", shadowOf(login).nextStartedActivity.dataString)
    }

    @Test
    fun theSampleStationSignsInAsTheDemoAccount() {
        // Starts signed out so the demo sign-in is the only session.
        LocalUserManager.clearLoginState()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        tapWord(login.window.decorView, login.getString(R.string.更多))
        // The cast assumes every row of the menu list is a TextView; the row whose text equals
        // 示例电站 is tapped.
        tapRow(dialog(R.id.rv_menu_list) as RecyclerView) { it.takeIf { (it as TextView).text == app.getString(R.string.示例电站) } }
        assertEquals(HomeActivity::class.java.name, started(login))
        // Demo sign-in marks the user simple and stores an empty account name.
        assertTrue(LocalUserManager.isSimpleUser())
        assertEquals("", LocalUserManager.getAccount())
    }

    @Test
    fun theMineTabShowsTheSignedInProfile() {
        val mine = CloudTest.mineTab()
        waitFor { mine.tvUserName.text.isNotEmpty() }
        assertEquals(Store.OWNER, mine.tvUserName.text.toString())
    }

    /** The server ends the session too: its token no longer opens a path that needs one. */
    @Test
    fun loggingOutFromMineClearsTheSessionAndOpensLogin() {
        val mine = CloudTest.mineTab()
        val home = mine.requireActivity()
        // Taken before logging out, since the check at the end needs the token the app used.
        val token = LocalUserManager.getAuthorization()
        mine.btnQuit.performClick()
        dialog(R.id.tv_ui_confirm).performClick()
        assertFalse(LocalUserManager.isLogin())
        assertEquals(LoginActivity::class.java.name, started(home))
        // Waits for the app's logout call to reach the server before the old token is tried.
        waitFor { CloudTest.noCallRunning() }
        val asked = okhttp3.Request.Builder().url(server.url() + "/app/customer/getCustomerInfo").header("authorization", token).build()
        // A plain OkHttp request with the old token must get code 901 in its body, which shows the
        // server ended the session and not only the app.
        assertTrue(okhttp3.OkHttpClient().newCall(asked).execute().body()!!.string().contains("\"code\":901"))
    }

    @Test
    fun aSessionTheServerNoLongerKnowsEndsOnTheLoginScreen() {
        // Both tokens are stale, so refreshing can't restore the session.
        LocalUserManager.setAuthorization("stale")
        LocalUserManager.setRefreshToken("stale")
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Waits for both the logout and a started screen, read from the application's shadow
        // rather than from the home activity.
        waitFor { !LocalUserManager.isLogin() && shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun aRevokedAgreementLogsOutAndMustBeSignedAgain() {
        val screen = Robolectric.buildActivity(UserAgreementActivity::class.java).setup().get()
        screen.sbUnbind.performClick()
        // Kept to tell this dialog apart from the agreement dialog the home screen shows after the
        // new sign-in.
        val revoke = ShadowDialog.getLatestDialog()
        dialog(R.id.tv_user_agreement_disagree).performClick()
        assertEquals(LoginActivity::class.java.name, started(screen))
        waitFor { CloudTest.noCallRunning() }
        assertTrue(CloudTest.signIn(Store.OWNER, Store.OWNER_PASSWORD))
        AppConfig.isSingleStation = false
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Waits until a dialog other than the revoke one is showing, the agreement the signed-in
        // owner must accept again.
        waitFor { ShadowDialog.getLatestDialog() != revoke }
        dialog(R.id.tv_user_agreement_agree).performClick()
        waitFor { CloudTest.noCallRunning() }
        val vm = HomeVm()
        val seen = CloudTest.record(vm.action)
        vm.userAgreementCheck(ApplicationLifecycle.getInstance(), app)
        // After agreeing, the server must report the agreement as accepted.
        assertEquals(true, CloudTest.next(seen) { it.action == "action_user_agreement_check_success" }?.msg)
    }

    @Test
    fun deletingTheAccountTakesItsPasswordAndEndsIt() {
        // An empty JSON object as user is enough to open the screen without profile data.
        val screen = Robolectric.buildActivity(SetUserInfoActivity::class.java, Intent().putExtra("user", "{}")).setup().get()
        screen.sbCancelAccount.performClick()
        // Two dialogs in turn: a confirmation, then a password input whose confirm sends the
        // deletion.
        dialog(R.id.tv_ui_confirm).performClick()
        (dialog(R.id.tv_input_message) as EditText).setText(Store.OWNER_PASSWORD)
        dialog(R.id.tv_ui_confirm).performClick()
        assertEquals(LoginActivity::class.java.name, started(screen))
        // The old credentials no longer sign in once the account is deleted.
        assertFalse(CloudTest.signIn(Store.OWNER, Store.OWNER_PASSWORD))
    }

    @Test
    fun internalToolsOpenOnlyWithTheirPasswordAndSwitchTheServer() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Fifteen taps on the welcome text open the password dialog of the internal tools.
        repeat(15) { login.tvWealcome.performClick() }
        val password = dialog(R.id.tv_input_message) as EditText
        password.setText("guess")
        dialog(R.id.tv_ui_confirm).performClick()
        // A wrong password starts nothing and the dialog stays open, so the same field is reused
        // below.
        assertNull(shadowOf(login).peekNextStartedActivity())
        password.setText("<internal-test-password>")
        dialog(R.id.tv_ui_confirm).performClick()
        assertEquals(InternalTestActivity::class.java.name, started(login))
        val tools = Robolectric.buildActivity(InternalTestActivity::class.java).setup().get()
        tools.sbServiceConfiguration.performClick()
        assertEquals(ServerConfigActivity::class.java.name, started(tools))

        // Points the app at another address first, so the sign-in at the end works only through
        // the server picked in the list.
        AppApplication.resetAppServer(app, "http://127.0.0.1:9")
        val config = Robolectric.buildActivity(ServerConfigActivity::class.java).setup().get()
        config.findViewById<View>(R.id.btn_add_server).performClick()
        (dialog(R.id.et_server_name) as EditText).setText("Local")
        (dialog(R.id.et_server_url) as EditText).setText(server.url().removePrefix("http://"))
        dialog(R.id.tv_ui_confirm).performClick()
        // The parent of the name starting with Local is the view tapped for that row.
        tapRow(config.findViewById(R.id.rv_server_config)) { row ->
            row.findViewById<TextView>(R.id.tvName).takeIf { it.text.startsWith("Local") }?.parent as View?
        }
        // Confirms the switch to the picked server.
        dialog(R.id.tv_ui_confirm).performClick()
        assertTrue(CloudTest.signIn(Store.OWNER, Store.OWNER_PASSWORD))
    }
}
