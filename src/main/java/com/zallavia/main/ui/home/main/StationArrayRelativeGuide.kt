/*
 * Acts as the second guide step, placed above its highlight at an offset of 15 with the given
 * layout. Skip closes the guide, calls hideBlock(false) and requests the homepage announcement.
 * Next closes it, runs mlContainer's transition and, 1300 ms later, starts the first child
 * fragment's own guide before requesting the announcement.
 */
package com.zallavia.main.ui.home.main

import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.RelativeGuide
import com.hjq.demo.R
import com.zallavia.main.ui.station.StationMoreDetailFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 电站详情引导组件
class StationArrayRelativeGuide(private val fragment: SingleStationHomeFragment, layout: Int): RelativeGuide(layout,
    Gravity.TOP, 15) {

    override fun onLayoutInflated(view: View?, controller: Controller?) {
        val tvGuideSkip: AppCompatTextView? = view?.findViewById(R.id.tv_guide_skip)
        tvGuideSkip?.setOnClickListener {
            controller?.remove()
            fragment.hideBlock(false)
            fragment.mAgentHomeVm.findShowOnHomepageAnnouncement(fragment.lifecycleOwner, fragment.mContext)
        }
        val tvGuideNext: AppCompatTextView? = view?.findViewById(R.id.tv_guide_next)

        tvGuideNext?.setOnClickListener {
            // 先执行动画
            controller?.remove()
            fragment.mlContainer?.transitionToEnd()
            // The coroutine runs in the fragment's lifecycleScope, so the delayed work is
            // cancelled if that lifecycle is destroyed.
            fragment.lifecycleScope.launch {
                delay(1300)
                (fragment.mFragments[0] as? StationMoreDetailFragment)?.also {
                    it.startGuide(fragment.clBottom!!.top + fragment.vArray!!.height)
                }

                fragment.mAgentHomeVm.findShowOnHomepageAnnouncement(fragment.lifecycleOwner, fragment.mContext)
            }
        }
        // The base handling runs only after both click listeners are set.
        super.onLayoutInflated(view, controller)

    }
}
