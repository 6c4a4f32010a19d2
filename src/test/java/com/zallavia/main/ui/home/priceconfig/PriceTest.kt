/*
 * Checks the owner's electricity price config: prices are saved through ElectricityPriceConfigVm,
 * read back with getPriceConfig for user 1, and compared with what ElectricityPriceConfigActivity
 * shows or saves. settle moves the main looper on 100 ms at a time while it polls, because the
 * price screens post and delay their steps. period builds the nested periods that the tp and lp
 * lists hold, each outer period carrying inner ones in data.
 */
package com.zallavia.main.ui.home.priceconfig

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.hjq.demo.R
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.hjq.widget.view.SwitchButton
import com.zallavia.main.CloudTest
import com.zallavia.main.rowWords
import com.zallavia.main.shownWord
import com.zallavia.main.tapWord
import com.zallavia.main.ui.home.priceconfig.bean.PriceSettingBean
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The owner's electricity price against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
class PriceTest {
    private val server = CloudTest.start()
    private val owner = ApplicationLifecycle.getInstance()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /**
     * Builds one period from start and end strings, an optional price and the inner periods, which
     * go into data.
     */
    private fun period(start: String, end: String, price: String? = null, vararg inner: PriceSettingBean.Data) =
        PriceSettingBean.Data().apply {
            this.start = start
            this.end = end
            this.price = price
            data = inner.toMutableList()
        }

    private fun userPrice(): PriceSettingBean? {
        val vm = ElectricityPriceConfigVm()
        // Records priceSettingBean rather than action, and the first value it gets is taken.
        val prices = CloudTest.record(vm.priceSettingBean)
        // userId 1 matches the userId the saves below use, so the read targets the saved config.
        vm.getPriceConfig(owner, context, GetConsumerPriceApi().apply { userId = "1" })
        return CloudTest.next(prices) { true }
    }

    /** Runs the main looper with its clock for the screens' posted and delayed steps. */
    private fun settle(until: () -> Boolean) = CloudTest.waitUntil {
        // Each poll moves the looper's clock on by 100 ms so that delayed steps run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        until()
    }

    /** Saves the user's price (feed-in 0.2, subsidy 0.05, and what [more] adds) and waits for the save. */
    private fun saveUserPrice(more: PriceSettingBean.() -> Unit = {}) {
        val vm = ElectricityPriceConfigVm()
        val seen = CloudTest.record(vm.action)
        vm.saveElecConfig(owner, context, PriceSettingBean().apply {
            userId = 1
            op = "0.2"
            gp = "0.05"
            // more runs last, so a test can add fields and also override op or gp.
            more()
        }, 1)
        CloudTest.next(seen) { it.action == "ACTION_SAVE_SUCCESS" }
    }

    @Test
    fun savedUserPriceIsTheOneReadBack() {
        saveUserPrice()
        assertEquals("0.2", userPrice()?.op)
        // the base prices read on the screen, each beside its own label
        val screen = Robolectric.buildActivity(ElectricityPriceConfigActivity::class.java,
            Intent().putExtra("type", 1)).setup().get()
        // Taps the base price tab before the rows are read.
        tapWord(screen.window.decorView, screen.getString(R.string.电价配置_基础电价))
        val root = screen.window.decorView
        val grid = screen.getString(R.string.电价配置_上网电价)
        val subsidy = screen.getString(R.string.电价配置_补贴电价)
        // Waits until the subsidy row is shown and its last word is non-empty, that is its value
        // is filled in.
        settle { shownWord(root, subsidy) != null && rowWords(root, subsidy).last().isNotEmpty() }
        // Values show with four decimals: 0.2 reads as 0.2000.
        assertEquals(listOf(grid, "0.2000"), rowWords(root, grid))
        assertEquals(listOf(subsidy, "0.0500"), rowWords(root, subsidy))
    }

    @Test
    fun tierAddedOnTheScreenIsSavedAsTheOpenTopTier() {
        saveUserPrice {
            unit = "USD"
            lpType = 1
            // One time period priced 0.15 and one tier from 0 to 100 priced 0.5, so the screen
            // starts with a single tier.
            tp = listOf(period("0101", "1231", null, period("0000", "2400", "0.15")))
            lp = listOf(period("0101", "1231", null, period("0", "100", "0.5")))
        }

        val screen = Robolectric.buildActivity(ElectricityPriceConfigActivity::class.java,
            Intent().putExtra("type", 1)).setup().get()
        settle { screen.priceConfigFragment?.electricityPriceConfigStepConfigFragment?.isAdded == true }
        val steps = screen.priceConfigFragment!!.electricityPriceConfigStepConfigFragment
        // The tier list must show the seeded tier before a new one is added.
        settle { steps.mStepConfigAdapter.data.size == 1 }
        steps.btnStepConfigAdd.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_time_price_price).setText("0.8")
        // The new tier is priced 0.8 with sb_price_higher on.
        dialog.findViewById<SwitchButton>(R.id.sb_price_higher).isChecked = true
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        // Saving finishes the screen once the save succeeds.
        tapWord(screen.window.decorView, screen.getString(R.string.公共_保存))
        settle { screen.isFinishing }

        val tiers = userPrice()!!.lp[0].data
        // The added tier starts at 100, where the seeded tier ends, and its end is empty, so it
        // has no upper bound.
        assertEquals(listOf("100", "0.8000", ""), listOf(tiers[1].start, tiers[1].price, tiers[1].end))
        assertTrue(screen.isFinishing)
    }
}
