/*
 * Shows the STATION_TOPO guide over part of the topology view after a short pause.
 * StationGuideLayoutListener handles its buttons, which start the later guide steps.
 */
package com.zallavia.main.ui.station

import android.graphics.RectF
import android.view.Gravity

import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.hjq.demo.R

import kotlinx.coroutines.delay

suspend fun showTopoGuide(activity: StationDetailActivity) {
    // Must run in a coroutine; the 550 ms wait means view sizes are read after the pause, not at
    // call time.
    delay(550L)
    // Highlight area over the topology view, stacked below the title bar and header cards
    val topoRectF = RectF(
        activity.topoView!!.left.toFloat(),
        activity!!.tbTitle!!.height + activity!!.mlInforCard!!.height + activity!!.clStationNote!!.height + activity.context.resources.getDimension(
            R.dimen.dp_30
        ) + activity!!.clTopologyQuest!!.height,
        activity.topoView!!.right.toFloat(),
        activity!!.tbTitle!!.height + activity!!.mlInforCard!!.height + activity!!.clStationNote!!.height + activity.context.resources.getDimension(
            R.dimen.dp_30
        ) + activity.topoView!!.height.toFloat() / 2 + activity.context.resources.getDimension(
            R.dimen.dp_45
        ) + activity!!.clTopologyQuest!!.height
    )
    // Example: heights 100, 300, 80 and 60 with dp_30 as 30 give top 570; a 400 topology height
    // and dp_45 as 45 give bottom 570 + 200 + 45 = 815.
    activity.showRectGuide(
        "STATION_TOPO",
        topoRectF,
        HighlightOptions.Builder()
            .isFetchLocationEveryTime(true)
            .setRelativeGuide(RelativeGuide(R.layout.view_guide_station_3, Gravity.TOP, 15))
            .build(),
        StationGuideLayoutListener(activity)
    )
}
