package com.zallavia.main.ui.home.main

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.hjq.demo.other.AppConfig
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.ui.device.workmode.WorkModeActivity
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.home.priceconfig.ElectricityPriceConfigActivity
import com.zallavia.main.ui.home.message.MessageDetailActivity
import com.zallavia.main.ui.map.gaode.module.GaodeVm
import com.zallavia.main.shownWord
import com.zallavia.main.ui.station.StationCloudTest
import com.zallavia.main.tapWord
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The owner's home tab: several stations (B1), one station (B2), its work-mode switch (B13), the announcement (B15), the first-use guide (B16), income in the station's currency (H3). */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest : StationCloudTest() {
    private inline fun <reified F : Fragment> home(single: Boolean, guideSeen: Boolean = true): F {
        if (single) {
            val vm = GaodeVm()
            vm.deleteStation(ApplicationLifecycle.getInstance(), RuntimeEnvironment.getApplication(), "2,3")
            waitFor { vm.deleteResult.value == true }
        }
        SPUtils.getInstance().put("HomeGuide", !guideSeen)
        SPUtils.getInstance().put("USER_STATION_GUIDE", guideSeen)
        AppConfig.isSingleStation = single
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { a.supportFragmentManager.fragments.any { it is F } }
        return a.supportFragmentManager.fragments.filterIsInstance<F>().first()
    }

    @After
    fun forgetHome() {
        AppConfig.isSingleStation = false
        listOf("HomeGuide", "USER_STATION_GUIDE").forEach { SPUtils.getInstance().remove(it) }
    }

    private fun text(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id)

    @Test
    fun severalStationsAreListedOnTheHome() {
        val f = home<HomeFragment>(single = false)
        waitFor { f.stationAdapter.data.size == 3 }
        assertEquals(listOf("Hillside PV", "Lakeside Storage", "Farm Micro-grid"), f.stationAdapter.data.map { it.stationName })
    }

    @Test
    fun oneStationShowsItsOwnHome() {
        val name = text(home<SingleStationHomeFragment>(single = true), R.id.tv_station_detail_name)
        waitFor { name.text.isNotEmpty() }
        assertEquals("Hillside PV", name.text.toString())
    }

    @Test
    fun workModeSwitchOpensTheInvertersWorkMode() {
        val f = home<SingleStationHomeFragment>(single = true)
        waitFor { f.workModeList.isNotEmpty() }
        WorkModeListListener(f).onItemClick(null, 0)
        val started = shadowOf(f.requireActivity())
        waitFor { started.peekNextStartedActivity()?.component?.className == WorkModeActivity::class.java.name }
        assertEquals(1L, started.nextStartedActivity.getLongExtra("deviceId", 0))
    }

    @Test
    fun incomeShowsInTheStationsCurrencyAndItsUnitLeadsToThePrice() {
        val f = home<SingleStationHomeFragment>(single = true)
        val income = text(f, R.id.tv_station_detail_profit_value)
        waitFor { income.text.startsWith("USD ") }
        text(f, R.id.tv_station_detail_profit_unit).performClick()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_message)
        (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)[0].onClick(message)
        val price = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(ElectricityPriceConfigActivity::class.java.name, price.component?.className)
        assertEquals(2, price.getIntExtra("type", 0))
    }

    @Test
    fun announcementIsShownAndOpens() {
        val f = home<SingleStationHomeFragment>(single = true)
        val content = text(f, R.id.tvAnnouncement)
        waitFor { content.text.isNotEmpty() }
        assertEquals("The service is updated on Sunday 02:00-03:00.", content.text.toString())
        f.requireView().findViewById<View>(R.id.llAnnouncement).performClick()
        assertEquals(MessageDetailActivity::class.java.name, shadowOf(f.requireActivity()).nextStartedActivity.component?.className)
    }

    @Test
    fun firstHomeGuideShowsOnceAndSkips() {
        val f = home<HomeFragment>(single = false, guideSeen = false)
        val decor = f.requireActivity().window.decorView
        val tip = f.getString(R.string.guide_home_1)
        waitFor { shownWord(decor, tip) != null }
        assertFalse(SPUtils.getInstance().getBoolean("HomeGuide", true))
        tapWord(decor, f.getString(R.string.guide_skip))
        assertNull(shownWord(decor, tip))
    }
}
