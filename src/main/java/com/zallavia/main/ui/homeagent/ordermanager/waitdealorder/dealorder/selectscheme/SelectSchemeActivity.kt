/*
 * Lets the user either pick one of an order's existing repair schemes or write a new cause and
 * scheme, and then submits that choice. initData reads the order id, attaches the adapter and asks
 * the view model to load the order detail. The detail observer fills the list and then either
 * preselects the first scheme or opens the new-scheme form when the list is empty. The visibility
 * of llContent is the shared switch: when it is visible the typed fields are submitted, otherwise
 * the adapter's selected scheme is. A true submit result sets RESULT_OK and closes the screen.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.selectscheme

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.bean.OrderDetailBean
import com.zallavia.main.ui.homeagent.ordermanager.orderdetail.repair.module.RepairOrderDetailVm
import com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.selectscheme.adapter.SelectSchemeAdapter
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.EmojiFilter

/**
 * 选择方案
 */
class SelectSchemeActivity : AppVmActivity<RepairOrderDetailVm>() {

    val rvScheme: RecyclerView? by lazy { findViewById(R.id.rvScheme) }
    val llNewScheme: LinearLayout? by lazy { findViewById(R.id.llNewScheme) }
    val llOpration: LinearLayout? by lazy { findViewById(R.id.llOpration) }
    val llContent: LinearLayout? by lazy { findViewById(R.id.llContent) }
    val cbNewScheme: CheckBox? by lazy { findViewById(R.id.cbNewScheme) }
    val tvConfirm: TextView? by lazy { findViewById(R.id.tvConfirm) }
    val etCause: EditText? by lazy { findViewById(R.id.etCause) }
    val etScheme: EditText? by lazy { findViewById(R.id.etScheme) }
    val tvCauseCount: TextView? by lazy { findViewById(R.id.tvCauseCount) }
    val tvSchemeCount: TextView? by lazy { findViewById(R.id.tvSchemeCount) }

    var orderId: String? = null
    val adapter by lazy {
        SelectSchemeAdapter().apply {
            // 选中已有方案时收起新方案输入
            setOnItemClickListener { _, _, position ->
                selectAdvice = getItem(position)
                // Rebinds every row so the list reflects the new selectAdvice.
                notifyDataSetChanged()
                llContent?.visibility = View.GONE
                cbNewScheme?.isChecked = false
            }
        }
    }

    /**
     * Only afterTextChanged does work: it shows the current length out of 500, matching the
     * LengthFilter set in initView, so 12 typed characters show "12/500".
     */
    val causeTextWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            //空实现就行
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            //空实现就行
        }

        override fun afterTextChanged(s: Editable?) {
            tvCauseCount?.text = "${etCause?.text?.length ?: 0}/500"
        }
    }
    /**
     * Same counter as causeTextWatch, for the scheme field.
     */
    val schemeTextWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            //空实现就行
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            //空实现就行
        }

        override fun afterTextChanged(s: Editable?) {
            tvSchemeCount?.text = "${etScheme?.text?.length ?: 0}/500"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_scheme
    }

    override fun initView() {
        BarUtils.transparentStatusBar(this)
        etCause?.addTextChangedListener(causeTextWatch)
        etScheme?.addTextChangedListener(schemeTextWatch)
        ClickUtil.applySingleDebouncing(llNewScheme) {
            // While the form is open and there are no existing schemes, the toggle is ignored, so
            // the form cannot be closed when there is nothing to pick instead.
            if (cbNewScheme?.isChecked == true && adapter.itemCount == 0) return@applySingleDebouncing
            if (llContent?.visibility == View.VISIBLE) {
                llContent?.visibility = View.GONE
                cbNewScheme?.isChecked = false
            } else {
                llContent?.visibility = View.VISIBLE
                cbNewScheme?.isChecked = true
                // Opening the form clears the list selection, so only one source of scheme is
                // active at a time.
                adapter.selectAdvice = null
                adapter.notifyDataSetChanged()
            }
        }
        ClickUtil.applySingleDebouncing(tvConfirm) {
            // An open form needs both fields filled, and a closed form needs a selected scheme.
            // This check is what keeps the non-null assertion in dealConfirmData from failing.
            if (llContent?.visibility == View.VISIBLE) {
                if (TextUtils.isEmpty(etCause?.text)) {
                    toast(R.string.选择方案_新方案原因不能为空)
                    return@applySingleDebouncing
                }
                if (TextUtils.isEmpty(etScheme?.text)) {
                    toast(R.string.选择方案_新方案方案不能为空)
                    return@applySingleDebouncing
                }
            } else {
                if (adapter.selectAdvice == null) {
                    toast(R.string.选择方案_方案选择)
                    return@applySingleDebouncing
                }
            }
            showConfirmDialog()
        }
        initAction()
        // Assigning the array replaces any filters on the field, so both fields keep EmojiFilter
        // plus the 500-character cap shown by the counters.
        etScheme?.filters = arrayOf(EmojiFilter(), InputFilter.LengthFilter(500))
        etCause?.filters = arrayOf(EmojiFilter(), InputFilter.LengthFilter(500))
    }

    /**
     * 展示确认框
     */
    private fun showConfirmDialog() {

        dealConfirmData()
    }

    /**
     * 处理確認数据
     */
    private fun dealConfirmData() {
        // Picks the source the same way the confirm check did: a fresh Advice built from the text
        // fields, or the adapter's current selection.
        val advice = if (llContent?.visibility == View.VISIBLE) {
            OrderDetailBean.Advice().apply {
                this.cause = etCause?.text?.toString()
                this.advice = etScheme?.text?.toString()
            }
        } else adapter.selectAdvice!!
        // If the detail has not loaded yet, nothing is submitted. The request uses the loaded
        // taskId, not orderId.
        val orderDetail = mCurrentVM.getOrderDetail().value ?: return
        mCurrentVM.requestSubmitScheme(lifecycleOwner, mContext, advice, orderDetail.taskId)
    }

    private fun initAction() {
        // Maps view model events to a toast or a waiting dialog. Unknown action names are ignored.
        mCurrentVM.action.observe(this) {
            when (it.action) {
                "showToast" -> {
                    toast(it.msg as? String)
                }
                "startWaiting" -> {
                    showDialog(it.msg as? String)
                }
                "stopWaiting" -> {
                    hideDialog()
                }
            }
        }
        mCurrentVM.getOrderDetail().observe(this) {
            // On the first detail delivery the operation bar fades in over 500 ms. Later
            // deliveries find it visible and skip the animation.
            if (llOpration?.visibility == View.GONE) {
                YoYo.with(AlphaAnimator()).duration(500).playOn(llOpration)
                llOpration?.visibility = View.VISIBLE
            }
            adapter.setNewInstance(it?.advices?.toMutableList())
            // Non-empty advices preselect the first one. An empty list opens the new-scheme form.
            // Null advices do neither.
            if (it?.advices?.isNotEmpty() == true) {
                adapter.selectAdvice = it.advices?.get(0)
            } else if (it?.advices != null) {
                llContent?.visibility = View.VISIBLE
                cbNewScheme?.isChecked = true
            }
        }
        mCurrentVM.getSchemeResult().observe(this) {
            // A false result leaves the screen open.
            if (it) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun initData() {
        orderId = intent.getStringExtra("orderId")
        // A missing or empty orderId closes the screen before the adapter is attached or any
        // request is made.
        if (TextUtils.isEmpty(orderId)) {
            finish()
            return
        }
        rvScheme?.adapter = adapter
        mCurrentVM.workOrderDetail(lifecycleOwner, mContext, orderId)
    }

    override fun onDestroy() {
        // Detaches the watchers added in initView before the activity is torn down.
        etCause?.removeTextChangedListener(causeTextWatch)
        etScheme?.removeTextChangedListener(schemeTextWatch)
        super.onDestroy()
    }

    /**
     * Returns false, so the base class does not set up the status bar. initView makes the status
     * bar transparent itself.
     */
    override fun isStatusBarEnabled(): Boolean {
        return false
    }
}
