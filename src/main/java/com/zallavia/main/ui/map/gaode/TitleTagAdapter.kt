/*
 * Supplies each string in the list as a TextView tag for the activity's flow layout.
 */
package com.zallavia.main.ui.map.gaode

import android.view.View
import android.widget.TextView
import com.map.gaodemap.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class TitleTagAdapter(
    list: ArrayList<String>,
    private val activity: AddStationGaodeActivity
) : TagAdapter<String>(list) {
    override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
        // Inflated against activity.flowLayout without attaching, so the layout's root must be a
        // TextView or the cast throws. A null tag shows as empty text.
        val view = activity.layoutInflater.inflate(R.layout.layout_simple_title, activity.flowLayout, false) as TextView
        view.text = t ?: ""
        return view
    }
}
