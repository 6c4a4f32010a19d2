package com.zallavia.main.ui.language

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.zallavia.main.CloudTest
import com.zallavia.main.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Choosing the app language from the login screen's language entry. */
@RunWith(RobolectricTestRunner::class)
class LanguageSelectTest {

    /** The saved language outlives the test (SPUtils keeps its instance): later tests expect the system language. */
    @After
    fun forgetTheChosenLanguage() {
        SPUtils.getInstance().remove("language_key")
    }

    /** The dialog asks once ("?"), the chosen language is kept and login opens again. */
    @Test
    fun theChosenLanguageIsKeptAndLoginOpensAgain() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LanguageSelectActivity::class.java)
            .putExtra("fromLogin", true)
        val screen = Robolectric.buildActivity(LanguageSelectActivity::class.java, intent).setup().get()
        val row = screen.rvList.findViewHolderForAdapterPosition(1)?.itemView ?: View(screen)
        screen.adapter.getOnItemClickListener()?.onItemClick(screen.adapter, row, 1)
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_message).text.toString()
        assertEquals("确定修改语言为${screen.adapter.getItem(1).languageName}?", message)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        CloudTest.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(1, SPUtils.getInstance().getInt("language_key", -1))
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity?.component?.className)
    }
}
