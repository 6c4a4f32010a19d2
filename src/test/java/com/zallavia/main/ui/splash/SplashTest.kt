/*
 * Launches SplashActivity in three states and checks the screen it opens. On a first launch,
 * nothing opens until the agreement is accepted. A stored agent session resumes to the agent home.
 * A trial answer points the app at the test host and then opens login. next() waits for a started
 * activity and consumes it. The saved server setting is read when the instance is built, and
 * @After restores it together with the customer role, a signed-out state and an unset first-launch
 * flag.
 */
package com.zallavia.main.ui.splash

import android.app.Activity
import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.hjq.demo.other.AppConfig
import com.zallavia.main.CloudTest
import com.zallavia.main.tapWord
import com.zallavia.main.common.CommonConfig
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.homeagent.HomeAgentActivity
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.stub.cloud.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launch from SplashActivity. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {

    private fun open(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun next(screen: Activity): String? {
        CloudTest.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        return shadowOf(screen).nextStartedActivity?.component?.className
    }

    /**
     * Read before any test changes it; an empty value is removed again rather than written back.
     */
    private val server = SPUtils.getInstance().getString(AppConfig.HTTP_MODEL_URL_NEW)

    /** Signed out as a customer, a first launch again, the server setting as it was. */
    @After
    fun reset() {
        LocalUserManager.setmRole(LocalUserManager.ROLE.CUSTOMER)
        LocalUserManager.clearLoginState()
        SPUtils.getInstance().remove("APP_FIRST_IN")
        if (server.isEmpty()) SPUtils.getInstance().remove(AppConfig.HTTP_MODEL_URL_NEW)
        else SPUtils.getInstance().put(AppConfig.HTTP_MODEL_URL_NEW, server)
    }

    @Test
    fun firstLaunchGoesOnOnlyOnceTheAgreementIsAccepted() {
        LocalUserManager.clearLoginState()
        val screen = open()
        // 200 ms pass and nothing may start, so the splash waits for the agreement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertNull(shadowOf(screen).peekNextStartedActivity())
        // The agree word is tapped in the latest dialog, the agreement shown on first launch.
        tapWord(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(R.string.协议_同意))
        // After acceptance the flag reads false; when it is missing, it defaults to true here.
        assertFalse(SPUtils.getInstance().getBoolean("APP_FIRST_IN", true))
        assertEquals(LoginActivity::class.java.name, next(screen))
    }

    @Test
    fun aSessionResumesToTheHomeOfItsRole() {
        // This server belongs to the test rather than to a field, so the finally below is what
        // stops it, even when the assertion fails.
        val server = CloudTest.start(Store.AGENT, Store.AGENT_PASSWORD)
        LocalUserManager.setmRole(LocalUserManager.ROLE.AGENT)
        // With the first-launch flag false, the agreement dialog is skipped.
        SPUtils.getInstance().put("APP_FIRST_IN", false)
        try {
            assertEquals(HomeAgentActivity::class.java.name, next(open()))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aTrialAnswerPointsTheAppAtTheTestHostBeforeLogin() {
        SPUtils.getInstance().put("APP_FIRST_IN", false)
        val screen = open()
        // The trial answer is posted straight to the view model's action.
        screen.mCurrentVM.mAction.value = SplashAction("check_trial_success", true)
        assertEquals(CommonConfig.getTestHost(), SPUtils.getInstance().getString(AppConfig.HTTP_MODEL_URL_NEW))
        assertEquals(LoginActivity::class.java.name, next(screen))
    }
}
