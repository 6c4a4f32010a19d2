/*
 * Guide layout shown above its highlight with an offset of 15. Skip only ends this guide; next
 * ends it and passes control to the first fragment's own guide.
 */
package com.zallavia.main.ui.station

import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope

import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.RelativeGuide
import com.hjq.demo.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StationDetailNextGuide(
    private val activity: StationDetailActivity,
    layoutId: Int
) : RelativeGuide(layoutId, Gravity.TOP, 15) {

    override fun onLayoutInflated(view: View?, controller: Controller?) {
        view?.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.setOnClickListener {
            controller?.remove()
        }
        view?.findViewById<AppCompatTextView>(R.id.tv_guide_next)?.setOnClickListener {
            controller?.remove()
            activity.mlContainer?.transitionToEnd()
            // The 1100 ms wait means clBottom's top plus vArray's height is read as the offset
            // after the transition started above has had time to run, not at click time. Other
            // fragment types get no guide.
            activity.lifecycleScope.launch {
                delay(1100L)
                val fragment = activity.mFragments[0]
                if (fragment is StationMoreDetailFragment) {
                    fragment.startGuide(activity!!.clBottom!!.top + activity!!.vArray!!.height)
                }
            }
        }
        super.onLayoutInflated(view, controller)
    }
}
