/*
 * Lets the user pick an I-V diagnosis device from a searchable, paged list and returns the choice
 * to the calling activity. Pull-to-refresh, load-more and every search edit call refreshData,
 * which passes the activity's own page counter and the search text to the view model's
 * checkIvDevice. Results arrive through deviceResult, whose observer stops the refresh indicators,
 * replaces the list on page 1 and appends to it on later pages. Tapping a row puts that
 * IvDeviceBean in the result intent under "data" and finishes the activity.
 */
package com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.selectinverter

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.adapter.IVSelectInverterAdapter
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.bean.IvDeviceBean
import com.zallavia.main.ui.homeagent.healthdiagnosis.ivdiagnosis.model.IVDiagnosisVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.io.Serializable

class IVSelectInverterActivity : AppVmActivity<IVDiagnosisVm>() {
    val srlInverter by lazy { findViewById<SmartRefreshLayout>(R.id.srlInverter) }
    val rvInverterList by lazy { findViewById<RecyclerView>(R.id.rvInverterList) }
    val llContent by lazy { findViewById<LinearLayout>(R.id.llContent) }
    val etSearch by lazy { findViewById<AppCompatEditText>(R.id.etSearch) }
    val inverterAdapter by lazy { IVSelectInverterAdapter() }
    /**
     * Page counter kept apart from the view model's page. refreshData advances it, and the result
     * observer reads it to choose between replacing and appending.
     */
    var page = 1
    override fun getLayoutId(): Int {
        return R.layout.activity_select_inverter
    }

    override fun initView() {
        etSearch?.addTextChangedListener(textWatch)
        inverterAdapter.setOnItemClickListener { adapter, view, pos ->
            val intent = Intent()
            // The clicked item goes in as a Serializable extra, then the activity closes with
            // RESULT_OK.
            intent.putExtra("data", inverterAdapter.getItem(pos) as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        rvInverterList?.adapter = inverterAdapter
        srlInverter?.setOnRefreshListener {
            // Load-more is turned back on because an empty page turns it off in the result
            // observer.
            srlInverter?.setEnableLoadMore(true)
            refreshData()
        }
        srlInverter?.setOnLoadMoreListener {
            refreshData(isFresh = false)
        }
        initAction()
    }

    /**
     * 请求数据
     */
    private fun refreshData(isFresh: Boolean = true) {
        if (isFresh) {
            page = 1
        } else {
            page++
        }
        mCurrentVM.checkIvDevice(
            mContext,
            this,
            page,
            if (!TextUtils.isEmpty(etSearch?.text)) {
                etSearch?.text?.toString()
            } else {
                null
            }
        )
    }

    /**
     * Registers the result and action observers, then starts the first load with autoRefresh(0).
     */
    private fun initAction() {
        (mCurrentVM as IVDiagnosisVm).deviceResult.observe(this) {
            // Only the first result fades the content in over 500 ms; later results find it
            // already visible.
            if (llContent?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator())
                    .duration(500)
                    .playOn(llContent)
                llContent?.visibility = View.VISIBLE
            }
            // 刷新组件复原
            srlInverter?.let { srl ->
                srl.finishRefresh()
                srl.finishLoadMore()
                // Only an empty list turns load-more off; a null result leaves it on.
                if (it != null && it!!.isEmpty()) {
                    srl.setEnableLoadMore(false)
                }
            }
            // 刷新列表
            if (this.page == 1) {
                // Branches on page as it stands when the result arrives, not on the page of the
                // request that produced it. A null result, or one that is not a MutableList, gives
                // the adapter null.
                inverterAdapter.setNewInstance(it as? MutableList<IvDeviceBean>)
                // The empty view is attached once, on the first page-1 result.
                if (!inverterAdapter.hasEmptyView()) {
                    inverterAdapter.setEmptyView(R.layout.view_empty_or_error)
                }
            } else {
                // A null result on a later page appends nothing and steps the page back so the
                // next load-more asks for the same page again.
                it?.let { item -> inverterAdapter.addData(item) }
                if (it == null && this.page > 1) {
                    this.page--
                }
            }
        }

        (mCurrentVM as IVDiagnosisVm).action.observe(this) {
            // 根据行为类型分发事件（页面操作）
            when (it.action) {
                "showToast" -> {
                    // Keys match the strings the view model sends. msg is cast to String, so a
                    // showToast must carry a string.
                    ToastUtils.showShort(it.msg as String)
                }
                "startWaiting" -> {
                    showDialog(it.msg as? String)
                }
                "stopWaiting" -> {
                    hideDialog()
                }
            }
        }
        // 初始化数据
        srlInverter?.autoRefresh(0)
    }

    val textWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Each edit restarts from page 1 with load-more on again, so every keystroke sends a new
        // request.
        override fun afterTextChanged(s: Editable?) {
            srlInverter?.setEnableLoadMore(true)
            refreshData()
        }
    }

    override fun initData() {
    }

    override fun onDestroy() {
        // Detaches the watcher before destruction, so text changes no longer start requests.
        etSearch?.removeTextChangedListener(textWatch)
        super.onDestroy()
    }
}
