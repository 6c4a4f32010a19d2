package com.zallavia.main.ui.home.main

import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.blankj.utilcode.util.SPUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.zallavia.main.ui.device.workmode.WorkModeVm
import com.zallavia.main.ui.home.mine.MineVm
import com.zallavia.main.ui.homeagent.main.module.HomeAgentVm
import com.zallavia.main.ui.station.StationMoreInfoBean
import com.zallavia.main.ui.station.StationVm
import java.util.ArrayList
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SingleStationHomeFragment : AppVmFragment<StationVm>() {

    private var mStationId: Long? = null

    private var mWorkModeVm: WorkModeVm? = null

    var topoView: View? = null

    private var mStationType: Int = 1
    lateinit var mAgentHomeVm: HomeAgentVm

    override fun initView() {
        mWorkModeVm = getVM(WorkModeVm::class.java)
        mMineVm = getVM(MineVm::class.java)
        mAgentHomeVm = getVM(HomeAgentVm::class.java)
        mHomeInfoVm = getVM(HomeVm::class.java)
        mStationId = arguments?.getLong("stationId")
        // A missing station type counts as type 1.
        mStationType = arguments?.getInt("stationType") ?: 1
        ivCardBg?.scaleType = ImageView.ScaleType.FIT_XY
        // Type 3 hides the topology, indicator and bottom area. Other types reset both figures to
        // "0.00" with no unit.
        if (mStationType != 3) {
            tvElecUnit?.setText("")
            tvElec?.setText("0.00")
            tvProfitUnit?.setText("")
            tvProfit?.setText("0.00")
        } else {
            clTopoView?.setVisibility(View.GONE)
            mIndicator?.setVisibility(View.GONE)
            clBottom?.setVisibility(View.GONE)
        }
        initListener()
        listenerScreenSlide()
    }

    private fun initGuide(forceshow: Boolean = false) {
        // Once the guide has been seen, and unless forceshow is set, the guide is skipped and the
        // homepage announcement lookup runs straight away.
        if(SPUtils.getInstance().getBoolean("USER_STATION_GUIDE",false) && !forceshow){
            hideBlock(false)
            mAgentHomeVm.findShowOnHomepageAnnouncement(lifecycleOwner,mContext)
        }else{
            // The flag is saved before the guide is shown, so a guide that is closed partway
            // through is not shown again unless forceshow is passed.
            SPUtils.getInstance().put("USER_STATION_GUIDE",true)
            openInfoCard(true)
            lifecycleScope.launch {
                // Wait for the info card to open before measuring it
                delay(550)
                // The view bounds are offset by the toolbar height to place the highlight in the
                // overlay. The bottom edge is raised by clControl's height so this step leaves out
                // the control strip. Any null view here throws.
                val highLightRectF = RectF(
                    mlInforCard?.left?.toFloat()!!,
                    mlInforCard?.top?.toFloat()!!+tbTitle?.height?.toFloat()!!,
                    mlInforCard?.right?.toFloat()!!,
                    mlInforCard?.bottom?.toFloat()!!+tbTitle?.height?.toFloat()!!-clControl?.height!!
                )
                val option = HighlightOptions.Builder().isFetchLocationEveryTime(true)
                    .setRelativeGuide(
                        RelativeGuide(
                            R.layout.view_guide_station_1,
                            Gravity.BOTTOM,
                            15
                        )
                    )
                    .build()

                showRectGuide("STATION_CARD_INFO", highLightRectF, option){ view, controller ->
                    view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.setOnClickListener {
                        controller?.remove()
                        hideBlock(false)
                        mAgentHomeVm.findShowOnHomepageAnnouncement(lifecycleOwner,mContext)

                    }
                    view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)?.setOnClickListener {
                        controller?.remove()
                        // The second step highlights only clControl, using the info card's left
                        // and right edges so both highlights have the same width.
                        val highLightRectF = RectF(
                            mlInforCard?.left?.toFloat()!!,
                            clControl?.top?.toFloat()!!+tbTitle?.height?.toFloat()!!,
                            mlInforCard?.right?.toFloat()!!,
                            clControl?.bottom?.toFloat()!!+tbTitle?.height?.toFloat()!!
                        )
                        val option = HighlightOptions.Builder().isFetchLocationEveryTime(true)
                            .setRelativeGuide(
                                RelativeGuide(
                                    R.layout.view_guide_station_2,
                                    Gravity.BOTTOM,
                                    15
                                )
                            )
                            .build()
                        // With no topoView this step is the last one, so its buttons close the
                        // guide instead of moving on.
                        showRectGuide("STATION_CARD_CONTROL", highLightRectF,option){  view, controller ->
                            if (topoView == null) {
                                // No topology step follows, so this step ends the guide
                                val next = view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                                view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.visibility = View.GONE
                                next?.text = getString(R.string.公共_完成)
                                next?.setOnClickListener {
                                    controller?.remove()
                                    openInfoCard(false)
                                }
                            } else {
                                view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.setOnClickListener {
                                    controller?.remove()
                                    openInfoCard(false)
                                    hideBlock(false)
                                    mAgentHomeVm.findShowOnHomepageAnnouncement(lifecycleOwner,mContext)

                                }
                                view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)?.setOnClickListener {
                                    controller?.remove()
                                    openInfoCard(false)

                                    lifecycleScope.launch {
                                       finishGuideSequence(this@SingleStationHomeFragment)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }
    fun updatePowerAndIncome( list: ArrayList<StationMoreInfoBean>) {

        // Only a list of exactly two entries is applied: the first is energy and the second is
        // profit. Any other size keeps the text already shown, which starts as "0.00" for types
        // other than 3.
        if (list.size == 2) {
            val it = list.get(0)
            tvElecUnit?.setText(it.unit)
            tvElec?.setText(it.value)
            val it1 = list.get(1)
            tvProfitUnit?.setText(it1.unit)
            tvProfit?.setText(it1.value)
        }

    }



}
