/*
 * Runs the first step of a station guide. After a short pause it builds a highlight rectangle from
 * the fragment's current view sizes and shows it through showRectGuide under "STATION_TOPO". Skip
 * closes the guide and requests the homepage announcement, while next opens the "STATION_ARRAY"
 * step around clBottom. Every view and the context are force-unwrapped, so the fragment must be
 * attached with those views bound.
 */
package com.zallavia.main.ui.home.main

import android.graphics.RectF
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.hjq.demo.R
import kotlinx.coroutines.delay

// 展示拓扑图
suspend fun showTopoGuide(fragment: SingleStationHomeFragment) {

    // Suspends 550 ms before any view size is read, so the rectangle reflects the sizes present
    // after that pause.
    delay(550)

    // 初始化引导组件显示范围
    val left = fragment.topoView!!.left.toFloat()
    // The top edge sums the heights of tbTitle, mlInforCard, clStationNote and clHomeEnergy plus
    // dp_30; for example, heights of 100, 300, 60 and 200 px with dp_30 at 90 px give 750.
    val top = fragment.tbTitle!!.height + fragment.mlInforCard!!.height + fragment.clStationNote!!.height + fragment.context?.resources?.getDimension(R.dimen.dp_30)!!+fragment.clHomeEnergy!!.height
    val right = fragment.topoView!!.right.toFloat() + fragment.clTopologyQuest!!.height + fragment.context?.resources?.getDimension(R.dimen.dp_15)!!
    // Bottom extends the same top sum by half of topoView's height, dp_45, clTopologyQuest's
    // height and dp_15, so only the upper half of topoView falls inside.
    val bottom = fragment.tbTitle!!.height + fragment.mlInforCard!!.height + fragment.clStationNote!!.height + fragment.context?.resources?.getDimension(R.dimen.dp_30)!! + fragment.topoView!!.height/2f + fragment.context?.resources?.getDimension(R.dimen.dp_45)!!+ fragment.clHomeEnergy!!.height + fragment.clTopologyQuest!!.height + fragment.context?.resources?.getDimension(R.dimen.dp_15)!!
    val rectF = RectF(left, top,right,bottom)

    // The location is fetched on every display, and the view_guide_station_3 tip sits above the
    // rectangle at an offset of 15.
    val options = HighlightOptions.Builder()
        .isFetchLocationEveryTime(true)
        .setRelativeGuide(RelativeGuide(R.layout.view_guide_station_3,
            Gravity.TOP, 15))
        .build()

    fragment.showRectGuide("STATION_TOPO", rectF, options, object : OnLayoutInflatedListener {
        override fun onLayoutInflated(view: View?, controller: Controller?) {
            val tvGuideSkip: AppCompatTextView? = view?.findViewById(R.id.tv_guide_skip)
            tvGuideSkip?.setOnClickListener {
                controller?.remove()
                // hideBlock(false) runs before the announcement request, and no further guide step
                // follows.
                fragment.hideBlock(false)
                fragment.mAgentHomeVm.findShowOnHomepageAnnouncement(fragment.lifecycleOwner, fragment.mContext)
            }
            val tvGuideNext: AppCompatTextView? = view?.findViewById(R.id.tv_guide_next)

            tvGuideNext?.setOnClickListener {
                controller?.remove()
                // The listener passed here hides both buttons in the inflated layout of the next
                // step.
                fragment.showNextPage(
                    "STATION_ARRAY", fragment.clBottom!!,
                    HighlightOptions.Builder()
                        .isFetchLocationEveryTime(true)
                        .setRelativeGuide(
                            StationArrayRelativeGuide(
                                fragment, R.layout.view_guide_station_4
                            )
                        )
                        .build(), listener = { view, controller ->
                            view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.visibility = View.GONE
                            view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)?.visibility = View.GONE
                        }
                )
            }
        }
    })

}
