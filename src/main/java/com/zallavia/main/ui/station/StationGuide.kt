/*
 * Guide overlay step tied to a layout id, positioned with TOP gravity and 15 through
 * RelativeGuide. Once inflated, its complete button removes the guide through the controller and,
 * if the host is a HomeActivity, calls hideBlock.
 */
package com.zallavia.main.ui.station

import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.RelativeGuide
import com.hjq.demo.R
import com.zallavia.main.ui.home.HomeActivity

class StationGuide(private val fragment: StationMoreDetailFragment, id: Int) :
        RelativeGuide(id, Gravity.TOP, 15) {

    override fun onLayoutInflated(view: View?, controller: Controller?) {
        // Nothing is wired if the view or the button is missing.
        view?.findViewById<AppCompatTextView>(R.id.tv_guide_complete)?.let {
            it.setOnClickListener {
                controller?.remove()
                (fragment.activity as? HomeActivity)?.hideBlock()
            }
        }
    }
}
