package com.zallavia.main.ui.home.main

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.hjq.demo.other.AppConfig
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.zallavia.main.CloudTest
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.device.workmode.WorkModeActivity
import com.zallavia.main.ui.home.HomeActivity
import com.zallavia.main.ui.home.main.bean.HomeInfoBean
import com.zallavia.main.ui.home.mine.SetUserInfoVm
import com.zallavia.main.ui.home.priceconfig.ElectricityPriceConfigActivity
import com.zallavia.main.ui.home.message.MessageDetailActivity
import com.zallavia.main.ui.map.gaode.bean.SubmitStationBean
import com.zallavia.main.ui.map.gaode.module.GaodeVm
import com.zallavia.main.shownWord
import com.zallavia.main.ui.station.StationCloudTest
import com.zallavia.main.ui.station.SocDetailAdapter
import com.zallavia.main.ui.station.StationDetailActivity
import com.zallavia.main.ui.station.view.topology.TopoMPSView
import com.zallavia.main.ui.station.microgrip.MicroGridStationActivity
import com.zallavia.main.tapWord
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The owner's home tab: several stations with their counts and detail screens, one station and its battery's charge, its work-mode switch, the announcement, the first-use guide, income at the station's price and in its currency. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest : StationCloudTest() {
    /** The home opened with one station (the [others] deleted first, none when null) or several. */
    private inline fun <reified F : Fragment> home(single: Boolean, guideSeen: Boolean = true, others: String? = "2,3"): F {
        if (single && others != null) {
            val vm = GaodeVm()
            vm.deleteStation(ApplicationLifecycle.getInstance(), RuntimeEnvironment.getApplication(), others)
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
        // the storage station's inverter is abnormal: one abnormal station; the pages sum the stations' energy
        assertEquals(f.getString(R.string.筛选_异常) + "  1", text(f, R.id.tv_home_station_error_note).text.toString())
        val elec = f.infoAdapter.data.map { it.elec }
        assertEquals("333.5", elec[0])
        assertTrue(elec.toString(), elec[1]!!.toDouble() in 333.5..elec[2]!!.toDouble()) // this month: its days so far
        assertTrue(elec.toString(), elec[2]!!.toDouble() > 365 * 333.5) // in total: since their devices were made
        // a micro-grid station (703) opens its own screen, a storage station (702) the station detail with its type
        val started = shadowOf(f.requireActivity())
        while (started.nextStartedActivity != null) Unit
        for ((row, screen) in listOf(2 to com.zallavia.main.ui.station.microgrip.MicroGridStationActivity::class.java,
                1 to com.zallavia.main.ui.station.StationDetailActivity::class.java)) {
            tapWord(f.requireView(), f.stationAdapter.data[row].stationName!!)
            val next = started.nextStartedActivity
            assertEquals(screen.name, next.component?.className)
            assertEquals(if (row == 2) 7 else 2, next.getIntExtra("stationType", 0))
        }
    }

    /** A home answer whose station info carries no station list shows no station rows. */
    @Test
    fun homeInfoWithoutAStationListShowsNoStations() {
        val f = home<HomeFragment>(single = false)
        waitFor { f.stationAdapter.data.size == 3 }
        val info = HomeInfoBean().apply {
            overview = f.infoAdapter.data
            stationInfo = HomeInfoBean.StationInfo().apply {
                stationStatus = HomeInfoBean.StationInfo.StationStatus().apply { abnormal = 0 }
            }
        }
        f.mCurrentVM.action.value = HomeAction("ACTION_GET_HOME_INFO_SUCCESS", info)
        assertTrue(f.stationAdapter.data.isEmpty())
    }

    /** One station with its first-use guide: a user taps through the tips to the fifth one's complete; 5 s after the station loads its status note shrinks, and tapped it grows back to its size. */
    @Test
    fun oneStationShowsItsOwnHome() {
        val f = home<SingleStationHomeFragment>(single = true, guideSeen = false)
        val name = text(f, R.id.tv_station_detail_name)
        waitFor { name.text.isNotEmpty() }
        assertEquals("Hillside PV", name.text.toString())
        val decor = f.requireActivity().window.decorView
        for (tip in listOf(R.string.guide_station_1, R.string.guide_station_2, R.string.guide_station_3, R.string.guide_station_4)) {
            waitFor { shownWord(decor, f.getString(tip)) != null }
            tapWord(decor, f.getString(R.string.guide_next))
        }
        val last = f.getString(R.string.guide_station_5_pv)
        waitFor { shownWord(decor, last) != null }
        tapWord(decor, f.getString(R.string.公共_完成))
        assertNull(shownWord(decor, last))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_600)) // the 5 s and the shrink's 0.5 s
        assertEquals(View.GONE, text(f, R.id.tv_station_detail_statue).visibility)
        val note = f.requireView().findViewById<ViewGroup>(R.id.cl_station_detail_note)
        val width = (note.parent as View).width
        assertTrue(note.width < width)
        tapWord(note, f.getString(R.string.station_detail_note))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // grown back to its size: the column's width, its status text's height
        assertEquals(width to text(f, R.id.tv_station_detail_statue).height, note.width to note.height)
        assertNotNull(shownWord(note, f.getString(R.string.电站状态_正常状态描述))) // the note holds its own status
        assertEquals((name.parent as View).width, name.width) // the name on its own line, not squeezed by the card's icons
    }

    /** The one station stores energy; the battery in its diagram opens each battery's charge. */
    @Test
    fun storageBatteryOpensItsChargeDetail() {
        val f = home<SingleStationHomeFragment>(single = true, others = "1,3")
        waitFor { f.topoView is TopoMPSView }
        (f.topoView as TopoMPSView).mOnBatteryClickListener!!.onBatteryClick()
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list).adapter as SocDetailAdapter
        assertEquals(listOf("BAT0000000002"), rows.data.map { it.sn })
    }

    /** The storage station's generator, once seen with no PV and then with PV, shows its power at its own node, the PV's at the PV node. */
    @Test
    fun generatorLeavesThePvNodeWhenPvIsBack() {
        val f = home<SingleStationHomeFragment>(single = true, others = "1,3")
        waitFor { f.topoView is TopoMPSView }
        val topo = f.topoView as TopoMPSView
        topo.switchToSecondRoadNoPvMode(true)
        topo.switchToSecondRoadMode(true)
        topo.PVText = "4.0"
        topo.setSecondRoadText("1.5")
        assertEquals("4.0" to "1.5", topo.PVText to topo.SRValue)
    }

    /** The one station is a micro-grid (its owner set the type on the station's edit page); its home shows it. */
    @Test
    fun oneMicroGridStationShowsItsOwnHome() {
        val edit = GaodeVm()
        edit.updateStation(ApplicationLifecycle.getInstance(), RuntimeEnvironment.getApplication(), 3,
            SubmitStationBean().apply { stationName = "Farm Micro-grid"; stationType = "703" })
        waitFor { edit.action.value?.action == "ACTION_EDIT_STATION_SUCCESS" }
        val name = text(home<SingleMicroStationFragment>(single = true, others = "1,2"), R.id.tv_station_detail_name)
        waitFor { name.text.isNotEmpty() }
        assertEquals("Farm Micro-grid", name.text.toString())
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

    /**
     * The income's unit leads to the station's price; with the owner's currency set to EUR, a feed-in price
     * saved there is in EUR, and the home opened again gives the day's energy at that price in EUR.
     */
    @Test
    fun incomeShowsInTheStationsCurrencyAndItsUnitLeadsToThePrice() {
        // the currency changes before the home opens, so no user the home fetches reads USD again
        val profile = SetUserInfoVm()
        val changed = CloudTest.record(profile.action)
        profile.updateCurrency(ApplicationLifecycle.getInstance(), RuntimeEnvironment.getApplication(), "EUR")
        CloudTest.next(changed) { it.action == "ACTION_SET_USER_CURRENCY" }
        val f = home<SingleStationHomeFragment>(single = true)
        val income = text(f, R.id.tv_station_detail_profit_value)
        waitFor { income.text.startsWith("USD ") }
        tapWord(f.requireView(), text(f, R.id.tv_station_detail_profit_unit).text.toString())
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message_message)
        (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)[0].onClick(message)
        val price = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(ElectricityPriceConfigActivity::class.java.name, price.component?.className)
        assertEquals(2, price.getIntExtra("type", 0))

        val screen = Robolectric.buildActivity(ElectricityPriceConfigActivity::class.java, price).setup().get()
        waitFor { screen.priceConfigFragment?.electricityPriceConfigStepConfigFragment?.isAdded == true }
        waitFor { screen.priceConfigFragment!!.electricityPriceConfigStepConfigFragment.mStepConfigAdapter.data.isNotEmpty() }
        tapWord(screen.window.decorView, screen.getString(R.string.电价配置_上网电价))
        val input = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tv_input_message) != null } }
        waitFor { input() != null }
        input()!!.findViewById<EditText>(R.id.tv_input_message).setText("0.25")
        tapWord(input()!!.window!!.decorView, screen.getString(R.string.弹窗_确定))
        assertEquals("the owner's currency the price is saved in", "EUR", LocalUserManager.getUser()?.currencyType)
        tapWord(screen.window.decorView, screen.getString(R.string.公共_保存))
        waitFor { screen.isFinishing }

        val again = home<SingleStationHomeFragment>(single = true, others = null)
        val euros = text(again, R.id.tv_station_detail_profit_value)
        waitFor { euros.text.startsWith("EUR ") }
        assertTrue("the home's income after the EUR price: ${euros.text}", euros.text.startsWith("EUR "))
        val energy = text(again, R.id.tv_station_detail_elec_value).text.toString().toDouble()
        assertEquals(Math.round(energy * 0.25 * 100) / 100.0, euros.text.toString().removePrefix("EUR ").toDouble(), 0.0) // in cents
    }

    @Test
    fun announcementIsShownAndOpens() {
        val f = home<SingleStationHomeFragment>(single = true)
        val content = text(f, R.id.tvAnnouncement)
        waitFor { content.text.isNotEmpty() }
        assertEquals("The service is updated on Sunday 02:00-03:00.", content.text.toString())
        tapWord(f.requireView(), content.text.toString())
        assertEquals(MessageDetailActivity::class.java.name, shadowOf(f.requireActivity()).nextStartedActivity.component?.className)
    }

    /** The guide's tips, each from the one before: the overview, the energy card, the first station row, adding a station. */
    @Test
    fun firstHomeGuideShowsOnceAndRunsToItsEnd() {
        val f = home<HomeFragment>(single = false, guideSeen = false)
        val decor = f.requireActivity().window.decorView
        waitFor { shownWord(decor, f.getString(R.string.guide_home_1)) != null }
        assertFalse(SPUtils.getInstance().getBoolean("HomeGuide", true))
        for (tip in listOf(R.string.guide_home_2, R.string.guide_home_3, R.string.guide_home_4)) {
            tapWord(decor, f.getString(R.string.guide_next))
            waitFor { shownWord(decor, f.getString(tip)) != null }
        }
        tapWord(decor, f.getString(R.string.公共_完成))
        assertNull(shownWord(decor, f.getString(R.string.guide_home_4)))
    }
}
