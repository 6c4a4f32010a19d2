/*
 * Shows a block of HTML-formatted handling advice passed in through the launching intent and
 * closes when the confirm button is tapped. The text is read once in initData and rendered into a
 * TextView, using the HTML parser flags that match the device's API level.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchhandlingsuggestions

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosisbranchdetail.model.IVDiagnosisBranchDetailVm
import com.zallavia.main.util.ClickUtil

class IVDiagnosisBranchHandlingSuggestionsActivity :
    AppVmActivity<IVDiagnosisBranchDetailVm>() {
    val tvContent: TextView? by lazy { findViewById(R.id.tvContent) }
    val tvConfirm: TextView? by lazy { findViewById(R.id.tvConfirm) }
    override fun getLayoutId(): Int {
        return R.layout.activity_iv_diagnosis_branch_handling_suggestions
    }

    override fun initView() {
        // Tapping confirm only closes the screen, and the debounce wrapper keeps a quick double
        // tap from acting twice.
        ClickUtil.applySingleDebouncing(tvConfirm) { finish() }
    }

    override fun initData() {
        // A missing "data" extra becomes an empty string, so the content view is simply left
        // blank.
        val data = intent.getStringExtra("data") ?: ""
        tvContent?.text = fromHtml(data)
    }

    fun fromHtml(html: String?): Spanned {
        // From API 24 on, the flagged overload is used with legacy mode; older devices only have
        // the single-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }
}
