package com.zallavia.main.ui.station

import android.view.Gravity
import com.app.hubert.guide.model.RelativeGuide

/** The storage station's chart guide: its text above the highlighted chart, 15 away. */
class StartGuide1RelativeGuide(id: Int) : RelativeGuide(id, Gravity.TOP, 15)
