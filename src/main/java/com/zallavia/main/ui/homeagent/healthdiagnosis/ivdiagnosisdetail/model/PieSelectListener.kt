package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisdetail.model

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.zallavia.local.ui.main.fragment.alarm.module.AlarmVm

/**
 * Hands the pie chart's selection on: a slice whose data is its level String is reported by
 * onPieSelect, a cleared selection by onPieSelectNoSelect. A null listener ignores both.
 */
class PieSelectListener(private val listener: AlarmVm.OnPieSelectListener?) : OnChartValueSelectedListener {

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        val level = e?.data as? String ?: return
        listener?.onPieSelect(level)
    }

    override fun onNothingSelected() {
        listener?.onPieSelectNoSelect()
    }
}
