/*
 * Screen that shows two breakdowns for one device: where its generated energy went and where its
 * consumed energy came from. On start it asks SelfUseVm for the data, then listens on the VM's
 * action stream. When a pie-data action carrying a SelfUseBean arrives, it reveals both sections
 * and fills each StationSummaryView with a total, a unit and two rows. Any missing value is shown
 * as "-".
 */
package com.zallavia.main.ui.device.workmode.selfuse

import android.view.View
import android.widget.LinearLayout
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.home.main.StationSummaryView

class SelfUseActivity : AppVmActivity<SelfUseVm>() {

    /**
     * A missing "deviceId" extra falls back to 0, and that value is still sent in the request.
     */
    val mDeviceId: Long by lazy {
        intent.getLongExtra("deviceId",0)
    }

    /**
     * The views are looked up lazily on first use, so they must not be read before the layout is
     * set.
     */
    val ssGenContent by lazy { findViewById<StationSummaryView>(R.id.ss_gen_content) }
    val ssConsumeContent by lazy { findViewById<StationSummaryView>(R.id.ss_consume_content) }
    val llGenContent by lazy { findViewById<LinearLayout>(R.id.ll_gen_content) }
    val llConsumeContent by lazy { findViewById<LinearLayout>(R.id.ll_consume_content) }


    override fun getLayoutId(): Int {
        return R.layout.activity_self_use
    }

    override fun initView() {
        initListener()
    }

    /**
     * The request runs asynchronously. The observer is registered immediately afterwards, on the
     * same lifecycle owner that the request is bound to.
     */
    override fun initData() {
        mCurrentVM.getSelfUse(this, this, mDeviceId)
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver { action ->
            if (action.action == ACTION_SELF_USE_PIE_DATA) {
                val data = action.msg
                // This guards against a payload of another type, which would otherwise fail the
                // field reads below.
                if (data !is SelfUseBean) return@DataObserver
                // The sections become visible only once data arrives. Each null field, for example
                // a null to.pvElec, is shown as "-".
                llGenContent?.visibility = View.VISIBLE
                ssGenContent?.setTotalCount(data.to?.pvElec ?: "-")
                ssGenContent?.setTotalCountTitle(data.to?.unit ?: "-")

                // The generation breakdown has two rows, self-use and on-grid. Each row holds a
                // label, an amount, a percent string as the server sent it, and a chart color.
                val listGen = arrayListOf<StationSummaryView.StationItem>()
                val consumption = StationSummaryView.StationItem(
                    getString(R.string.自用电量_简写),
                    data.to?.selfConsume ?: "-",
                    data.to?.selfConsumePercent ?: "-",resources.getColor(R.color.kh_chart_color_green_41dab8)
                )
                listGen.add(consumption)
                val gridConnected = StationSummaryView.StationItem(
                    getString(R.string.上网电量_简写),
                    data.to?.onGrid ?: "-",
                    data.to?.onGridPercent ?: "-",
                    resources.getColor(R.color.kh_chart_color_blue_40a4d6)
                )
                listGen.add(gridConnected)
                ssGenContent?.setItems(listGen)

                // The consumption side mirrors the generation side, but reads from `from`: the
                // total is consume and the rows are self-generated and grid-purchased.
                llConsumeContent?.visibility = View.VISIBLE
                ssConsumeContent?.setTotalCount(data.from?.consume ?: "-")
                ssConsumeContent?.setTotalCountTitle(data.from?.unit ?: "-")
                val listConsume = arrayListOf<StationSummaryView.StationItem>()
                val selfGeneration = StationSummaryView.StationItem(
                    getString(R.string.自给电量_简写),
                    data.from?.selfGen ?: "-",
                    data.from?.selfGenPercent ?: "-",
                    resources.getColor(R.color.kh_chart_color_yellow_faba2a)
                )
                listConsume.add(selfGeneration)
                val gridPurchased = StationSummaryView.StationItem(
                    getString(R.string.下网电量_简写),
                    data.from?.offGrid ?: "-",
                    data.from?.offGridPercent ?: "-",
                    resources.getColor(R.color.kh_chart_color_green_41dab8)
                )
                listConsume.add(gridPurchased)
                ssConsumeContent?.setItems(listConsume)
            }
        })
    }

    private fun initListener() {

    }
}
