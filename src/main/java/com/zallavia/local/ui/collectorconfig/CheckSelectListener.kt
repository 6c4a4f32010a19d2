/*
 * Handles confirmation of a multi-select dialog for a checkbox parameter. The selected texts are
 * mapped back to their integer values through the option list held in the view's tag. The values
 * are stored on the bean, and the texts are shown one per line on the SettingBar.
 */
package com.zallavia.local.ui.collectorconfig

import android.view.View
import com.hjq.base.BaseDialog
import com.hjq.widget.layout.SettingBar
import com.zallavia.main.ui.station.stationfullscreen.dialog.SelectCurveTypeDialog

class CheckSelectListener(
    private var view: View?,
    private val bean: ExternParamBean.CheckBoxBean?
) : SelectCurveTypeDialog.OnListener<String> {


    override fun onCancel(dialog: BaseDialog?) {
        super.onCancel(dialog)
    }

    override fun onSelfSelected(
        dialog: BaseDialog?,
        map: HashMap<Int, *>?
    ) {
        super.onSelfSelected(dialog, map)
    }

    override fun onSelected(
        dialog: BaseDialog?,
        data: java.util.HashMap<Int, String>
    ) {
        var selectedStringList = ArrayList<String>()
        var selectedValueList = ArrayList<Int>()

        //获取到当前选中的文本
        data.entries.forEach {
            selectedStringList.add(it.value)
        }

        //根据选中的文本取对应的value
        ((view?.tag) as? ExternParamBean.CheckBoxBean)?.list?.forEach {

            if (selectedStringList.contains(it.text)) {
                selectedValueList.add(it.value ?: 0)
            }
        }
        if (view is SettingBar) {

            bean?.`val` = selectedValueList

            (view as SettingBar).setRightText(
                selectedStringList.joinToString(
                    "\n",
                    "",
                    ""
                )
            )
        }
    }
}
