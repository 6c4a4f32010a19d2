/*
 * Runs a chained highlight tour over the home energy card and the station list. Each step turns
 * view bounds into a window-space RectF and passes it, with HighlightOptions, to showRectGuide.
 * Next removes the current mask and builds the following step in lifecycleScope after 300 ms. With
 * stations, the chain goes from the energy card to the first station row and then to the area
 * below the list. With none, it goes from the energy card to an empty-list hint. Skip, or Complete
 * on a final step, removes the mask and calls act.showIndicator() and hideBlock().
 */
package com.zallavia.main.ui.home.main

import android.graphics.RectF
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.demo.R
import kotlinx.coroutines.launch

/**
 * 显示能源界面的引导
 *
 */
suspend fun HomeFragment.showEnergyGuide() {
    // The 300 ms pause comes before any bounds are read, so the first rectangle uses the layout as
    // it stands after the wait.
    kotlinx.coroutines.delay(300L)
    // clHomeEnergy bounds are in scrolled-content coordinates, so scrollY is subtracted and the
    // status bar height added; e.g. top 400, scrollY 100 and status bar 60 give 360.
    val energyRect = RectF(
        clHomeEnergy.left.toFloat(),
        clHomeEnergy.top.toFloat() - nsvHome.scrollY + ImmersionBar.getStatusBarHeight(
            this
        ),
        clHomeEnergy.right.toFloat(),
        clHomeEnergy.bottom.toFloat() - nsvHome.scrollY + ImmersionBar.getStatusBarHeight(
            this
        )
    )
    // The guide layout view_guide_home_2 sits below the highlight with an offset of 15; all four
    // steps set isFetchLocationEveryTime(true).
    val builder: HighlightOptions = HighlightOptions.Builder()
        .isFetchLocationEveryTime(true)
        .setRelativeGuide(RelativeGuide(R.layout.view_guide_home_2, Gravity.BOTTOM, 15))
        .build()
    // The lambda gets the inflated guide view and its Controller and wires this step's buttons.
    showRectGuide("User_Energy", energyRect, builder) { view, controller ->
        val tvNext = view.findViewById<AppCompatTextView>(R.id.tv_guide_next)
        val tvSkip = view.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
        // Skip ends the whole tour from this step, with the same cleanup calls as the Complete
        // buttons of the final steps.
        tvSkip.setOnClickListener {
            controller.remove()
            act.showIndicator()
            hideBlock()
        }
        tvNext.setOnClickListener {
            // 移除当前蒙层
            controller.remove()
            // The next step is built in the fragment's lifecycleScope after another 300 ms, so it
            // is cancelled if that lifecycle is destroyed first.
            lifecycleScope.launch {
                kotlinx.coroutines.delay(300L)
                // With at least one station, the tour highlights the first row and then the area
                // below the list; otherwise it goes straight to the empty-list hint.
                if (stationAdapter.data.size > 0) {
                    // Child 0 is the first attached row; its right edge and height size both
                    // remaining station highlights.
                    val itemView = rvStation.getChildAt(0)
                    val left = context?.resources!!.getDimension(R.dimen.dp_24)
                    // The row's top is taken as clHomeEnergy.bottom plus rvStation.top, followed
                    // by the same scroll and status bar correction as the first step.
                    val top =
                        clHomeEnergy.bottom.toFloat() - nsvHome.scrollY + rvStation.top + ImmersionBar.getStatusBarHeight(
                            this@showEnergyGuide
                        )
                    // The highlight runs from dp_24 on the left to dp_24 past the row's right
                    // edge.
                    val right = itemView.right + context?.resources!!.getDimension(R.dimen.dp_24)
                    val bottom =
                        clHomeEnergy.bottom.toFloat() - nsvHome.scrollY + rvStation.top + itemView.height + ImmersionBar.getStatusBarHeight(
                            this@showEnergyGuide
                        )
                    val rect = RectF(left, top, right, bottom)
                    val builder: HighlightOptions = HighlightOptions.Builder()
                        .isFetchLocationEveryTime(true)
                        .setRelativeGuide(RelativeGuide(R.layout.view_guide_home_3, Gravity.TOP, 15))
                        .build()
                    // In the second step, view_guide_home_3 sits above the first station row.
                    showRectGuide("User_Station", rect, builder) { view, controller ->
                        val tvNext = view.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                        val tvSkip = view.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
                        tvSkip.setOnClickListener {
                            controller.remove()
                            act.showIndicator()
                            hideBlock()
                        }
                        tvNext.setOnClickListener {
                            // 移除当前蒙层
                            controller.remove()
                            lifecycleScope.launch {
                                kotlinx.coroutines.delay(300L)
                                val left = context?.resources!!.getDimension(R.dimen.dp_24)
                                // The third step moves the rectangle down by one row height per
                                // station, which lands it just below the list when every row is as
                                // tall as the first; e.g. height 200 and 3 stations add 600.
                                val top =
                                    clHomeEnergy.bottom.toFloat() - nsvHome.scrollY + rvStation.top + ImmersionBar.getStatusBarHeight(
                                        this@showEnergyGuide
                                    ) + itemView.height * stationAdapter.data.size
                                val right = itemView.right + context?.resources!!.getDimension(R.dimen.dp_24)
                                val bottom =
                                    clHomeEnergy.bottom.toFloat() - nsvHome.scrollY + rvStation.top + itemView.height + ImmersionBar.getStatusBarHeight(
                                        this@showEnergyGuide
                                    ) + itemView.height * stationAdapter.data.size
                                val rect = RectF(left, top, right, bottom)
                                val builder: HighlightOptions = HighlightOptions.Builder()
                                    .isFetchLocationEveryTime(true)
                                    .setRelativeGuide(object :
                                        RelativeGuide(R.layout.view_guide_home_4, Gravity.TOP, 15) {
                                        // The final layout has its own Complete button, which gets
                                        // its listener when the library inflates the layout.
                                        override fun onLayoutInflated(
                                            view: View?,
                                            controller: Controller?,
                                        ) {
                                            val tvComplete =
                                                view?.findViewById<AppCompatTextView>(
                                                    R.id.tv_guide_complete
                                                )
                                            tvComplete?.setOnClickListener {
                                                controller?.remove()
                                                act.showIndicator()
                                                hideBlock()
                                            }
                                            super.onLayoutInflated(view, controller)
                                        }
                                    })
                                    .build()
                                // Next and Skip are hidden on this step, so the tour closes
                                // through Complete.
                                showRectGuide("User_Add_Station", rect, builder) { view, controller ->
                                    val tvNext =
                                        view.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                                    val tvSkip =
                                        view.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
                                    tvSkip.visibility = View.GONE
                                    tvNext.visibility = View.GONE
                                }
                            }
                        }
                    }
                } else {
                    // Logs the list's bounds with the scroll and status bar correction, for
                    // comparison with the rectangle computed below.
                    Log.i("TAG-RECT", "nsvHome.scrollY = ${nsvHome.scrollY}")
                    Log.i(
                        "TAG-RECT",
                        "left:${rvStation.left.toFloat()}," +
                                " top:${rvStation.top.toFloat() + nsvHome.scrollY + ImmersionBar.getStatusBarHeight(
                                    this@showEnergyGuide
                                )}," +
                                " right:${rvStation.right.toFloat()}," +
                                " bottom:${rvStation.bottom.toFloat() + nsvHome.scrollY + ImmersionBar.getStatusBarHeight(
                                    this@showEnergyGuide
                                )}"
                    )
                    val left = rvStation.left.toFloat()
                    // With no stations, the rectangle sits at the bottom of nsvHome with the
                    // list's height rather than at the list's own position; e.g. nsvHome.bottom
                    // 1800, list height 300 and status bar 60 give top 1560 and bottom 1860.
                    val top =
                        nsvHome.bottom.toFloat() - (rvStation.bottom - rvStation.top) + ImmersionBar.getStatusBarHeight(
                            this@showEnergyGuide
                        )
                    val right = rvStation.right.toFloat()
                    val bottom =
                        nsvHome.bottom.toFloat() + ImmersionBar.getStatusBarHeight(this@showEnergyGuide)
                    val rect = RectF(left, top, right, bottom)
                    // This branch's single step uses view_guide_home_empty with its own Complete
                    // button, matching the last step of the station path.
                    val builder: HighlightOptions = HighlightOptions.Builder()
                        .isFetchLocationEveryTime(true)
                        .setRelativeGuide(object :
                            RelativeGuide(R.layout.view_guide_home_empty, Gravity.TOP, 15) {
                            override fun onLayoutInflated(
                                view: View?,
                                controller: Controller?,
                            ) {
                                val tvComplete =
                                    view?.findViewById<AppCompatTextView>(R.id.tv_guide_complete)
                                tvComplete?.setOnClickListener {
                                    controller?.remove()
                                    act.showIndicator()
                                    hideBlock()
                                }
                                super.onLayoutInflated(view, controller)
                            }
                        })
                        .build()
                    // Next and Skip are hidden here too, so this step also ends through Complete.
                    showRectGuide("User_Empty_Station", rect, builder) { view, controller ->
                        val tvNext = view.findViewById<AppCompatTextView>(R.id.tv_guide_next)
                        val tvSkip = view.findViewById<AppCompatTextView>(R.id.tv_guide_skip)
                        tvSkip.visibility = View.GONE
                        tvNext.visibility = View.GONE
                    }
                }
            }
        }
    }
}
