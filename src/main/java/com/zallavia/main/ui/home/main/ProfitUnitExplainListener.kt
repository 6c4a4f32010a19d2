/*
 * Scroll-dialog listener whose confirm callback runs no code of its own.
 */
package com.zallavia.main.ui.home.main

import com.hjq.base.BaseDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog

internal class ProfitUnitExplainListener : ScrollMessageDialog.OnListener {


    override fun onConfirm(dialog: BaseDialog?) {

    }
}
