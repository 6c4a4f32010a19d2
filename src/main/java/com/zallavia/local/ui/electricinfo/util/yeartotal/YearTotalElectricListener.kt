/*
 * Callback contract for a yearly electricity total lookup, reporting either the item list or an
 * error message.
 */
package com.zallavia.local.ui.electricinfo.util.yeartotal

import com.zallavia.local.ui.electricinfo.bean.YearTotalItemBean

interface YearTotalElectricListener {
    fun onSuccess(electrics: MutableList<YearTotalItemBean>?)
    fun onFail(error: String?)
}
