/*
 * Wires the buttons of the STATION_TOPO guide page built in showTopoGuide. Skip removes the guide.
 * Next removes it and opens the STATION_ARRAY step, which highlights clBottom and lets
 * StationDetailNextGuide wire its own buttons.
 */
package com.zallavia.main.ui.station

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.HighlightOptions
import com.hjq.demo.R

class StationGuideLayoutListener(
    private val activity: StationDetailActivity
) : OnLayoutInflatedListener {
    override fun onLayoutInflated(view: View?, controller: Controller?) {
        view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.setOnClickListener {
            controller?.remove()
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)?.setOnClickListener {
            controller?.remove()
            // The current guide is removed first, then the array step is shown with its highlight
            // position refetched each time. The callback hides skip and next in the view it
            // receives.
            activity.showNextPage(
                "STATION_ARRAY",
                activity.clBottom!!,
                HighlightOptions.Builder()
                    .isFetchLocationEveryTime(true)
                    .setRelativeGuide(StationDetailNextGuide(activity, R.layout.view_guide_station_4))
                    .build()
            ) { nextView, _ ->
                nextView?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.visibility =
                    View.GONE
                nextView?.findViewById<AppCompatTextView>(R.id.tv_guide_next)?.visibility =
                    View.GONE
            }
        }
    }
}
