/*
 * Three suspend steps of the home page's first-run guide, each acting on a HomeFragment.
 * loadHomeAfterSuccess starts the guide only while the "HomeGuide" preference is true, and
 * initGuideNext moves on to the energy card. onEnergyGuideNext highlights the first station row,
 * or the list area when there are no stations. On that last page the next and skip buttons are
 * hidden, and the complete button removes the guide, shows the indicator and hides the block.
 */
package com.zallavia.main.ui.home.main

import android.graphics.RectF
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.blankj.utilcode.util.SPUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.demo.R
import kotlinx.coroutines.delay

/**
 * 首页数据加载成功后：首次进入时展示首页引导（"HomeGuide" 之后置为 false，只展示一次）
 */
suspend fun loadHomeAfterSuccess(fragment: HomeFragment) {
    if (!SPUtils.getInstance().getBoolean("HomeGuide", true)) return
    // The flag is cleared before the 300 ms wait and the guide, so an interrupted guide is not
    // shown again.
    SPUtils.getInstance().put("HomeGuide", false)
    delay(300L)
    fragment.initGuide()
}

/**
 * 首页引导第二页：能源卡片
 */
suspend fun initGuideNext(fragment: HomeFragment) {
    fragment.showEnergyGuide()
}

/**
 * 首页引导第四页：电站列表（无电站时为空列表），完成后结束引导
 */
suspend fun onEnergyGuideNext(fragment: HomeFragment) = with(fragment) {
    delay(300L)
    val statusBar = ImmersionBar.getStatusBarHeight(this)
    // With stations, the highlight's top is the energy card's bottom minus the scroll, plus the
    // list top and the status bar; for example 800 − 100 + 20 + 60 = 780. Its height is that of
    // the first row.
    val rect = if (stationAdapter.data.size > 0) {
        val itemView = rvStation.getChildAt(0)
        val top = clHomeEnergy.bottom.toFloat() - nsvHome.scrollY + rvStation.top + statusBar
        RectF(resources.getDimension(R.dimen.dp_24), top,
            itemView.right + resources.getDimension(R.dimen.dp_24), top + itemView.height)
    } else {
        RectF(rvStation.left.toFloat(), nsvHome.bottom.toFloat() - (rvStation.bottom - rvStation.top) + statusBar,
            rvStation.right.toFloat(), nsvHome.bottom.toFloat() + statusBar)
    }
    val layout = if (stationAdapter.data.size > 0) R.layout.view_guide_home_4 else R.layout.view_guide_home_empty
    val options = HighlightOptions.Builder()
        .isFetchLocationEveryTime(true)
        .setRelativeGuide(object : RelativeGuide(layout, Gravity.TOP, 15) {
            override fun onLayoutInflated(view: View?, controller: Controller?) {
                view?.findViewById<AppCompatTextView>(R.id.tv_guide_complete)?.setOnClickListener {
                    controller?.remove()
                    act.showIndicator()
                    hideBlock()
                }
                super.onLayoutInflated(view, controller)
            }
        })
        .build()
    showRectGuide("User_Station", rect, options) { view, _ ->
        view.findViewById<AppCompatTextView>(R.id.tv_guide_next)?.visibility = View.GONE
        view.findViewById<AppCompatTextView>(R.id.tv_guide_skip)?.visibility = View.GONE
    }
}
