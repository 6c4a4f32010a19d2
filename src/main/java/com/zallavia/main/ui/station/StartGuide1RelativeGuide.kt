package com.zallavia.main.ui.station

import android.view.Gravity
import android.view.View
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.RelativeGuide
import com.hjq.demo.R

/** The storage station's chart guide: its text above the highlighted chart, 15 away; its complete closes the guide. */
class StartGuide1RelativeGuide(id: Int) : RelativeGuide(id, Gravity.TOP, 15) {
    override fun onLayoutInflated(view: View?, controller: Controller?) {
        view?.findViewById<View>(R.id.tv_guide_complete)?.setOnClickListener { controller?.remove() }
    }
}
