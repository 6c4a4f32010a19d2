package com.zallavia.local.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.NetworkUtils
import com.hjq.demo.R
import com.tencent.mmkv.MMKV
import com.zallavia.local.ui.protocolmanager.ProtocolUpdateActivity
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.local.ui.selectmode.bean.LocalProtocol
import com.zallavia.local.ui.selectwifi.SelectWifiActivity
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.ProtocolDownloadUtil
import com.zallavia.main.CloudTest
import com.zallavia.stub.cloud.CloudServer
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/**
 * On-site protocols: the point table and translations the cloud stand-in holds (stubs/cloudserver/protocols),
 * fetched through the app's select-mode and protocol-update screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalMainJobsTest.Online::class])
class LocalMainJobsTest : DeviceStandIn() {

    /** The phone is online (the app probes the internet before it asks the cloud for protocols). */
    @Implements(NetworkUtils::class)
    class Online {
        companion object {
            @JvmStatic @Implementation fun isAvailable() = true
        }
    }

    private lateinit var cloud: CloudServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startCloud() {
        cloud = CloudTest.start()
    }

    @After
    fun stopCloud() = cloud.stop()

    private fun record() = MMKV.defaultMMKV().decodeParcelable("Protocol_20010001_1", LocalProtocol::class.java)

    /** Runs the main looper, its clock moving on, until [read] gives a value (8 s at the most). */
    private fun <T> until(read: () -> T?): T? {
        val end = System.currentTimeMillis() + 8_000
        while (read() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return read()
    }

    private fun texts(view: View): List<String> = when {
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shows(view: View, text: String) = until { texts(view).firstOrNull { it.contains(text) } }

    /** L1: entering WiFi mode waits while protocols download, then opens the WiFi screen. */
    @Test
    fun selectModeWaitsForProtocolDownload() {
        val screen = Robolectric.buildActivity(SelectModelActivity::class.java).setup().get()
        ProtocolDownloadUtil.updateAllProtocol()
        assertNotNull(await { record() })
        screen.findViewById<View>(R.id.llWifi).performClick()
        assertNotNull(shows(ShadowDialog.getLatestDialog().window!!.decorView, screen.getString(R.string.协议更新中请稍候重试)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(1100)
        screen.findViewById<View>(R.id.llWifi).performClick()
        assertEquals("wifi_model", ModelUtil.getModel())
        assertEquals(SelectWifiActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    /** L2: "update now" fetches the translations and the zipped point table the cloud holds. */
    @Test
    fun protocolUpdateDownloadsTheTemplate() {
        val screen = Robolectric.buildActivity(ProtocolUpdateActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.btn_state).performClick()
        assertNotNull(until { record() })
        assertNotNull(shows(screen.window.decorView, screen.getString(R.string.上一次更新时间)))
        assertEquals(File("stubs/cloudserver/protocols/20010001_1.xml").readText(), File(record()!!.savePath!!).readText())
        assertEquals("Grid voltage(V)", TranslationUtil.getTranslationkey("电网电压(V)"))
    }
}
