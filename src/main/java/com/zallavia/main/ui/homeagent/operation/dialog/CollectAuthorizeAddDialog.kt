/*
 * Builds a modal dialog for adding a collector. The user types a serial number and an optional ERP
 * order number, then picks a supplier from a list that the view model fills. create() wires the
 * views, the click handlers and the observer once. show() clears the form and asks the view model
 * to reload supplier types into addFactoryTypes; the observer then fills the list and preselects
 * the first entry when none is chosen. Confirm checks the input, locks the button through
 * isSubmitting and hands the values to OnListener, and the caller must then call onSubmitResult to
 * unlock the button or close the dialog.
 */
package com.zallavia.main.ui.homeagent.operation.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.view.ClearEditText
import com.zallavia.main.ui.homeagent.operation.adapter.CollectFilterSelectAdapter
import com.zallavia.main.ui.homeagent.operation.adapter.CollectFilterSelectBean
import com.zallavia.main.ui.homeagent.operation.bean.FactoryTypeOutput
import com.zallavia.main.ui.homeagent.operation.module.CollectAuthorizeVm
import com.zallavia.main.util.ClickUtil

/**
 * desc   : 采集器授权-新增采集器
 */
class CollectAuthorizeAddDialog {

    /**
     * Receives only values that passed validation: sn is trimmed and non-empty, factoryType is the
     * chosen supplier code and non-empty, and erpOrderNo is trimmed but may be empty.
     */
    interface OnListener {
        fun onConfirm(
            dialog: BaseDialog?,
            sn: String?,
            factoryType: String?,
            erpOrderNo: String?,
        )
    }

    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) :
        BaseDialog.Builder<Builder>(context) {

        private var mVm: CollectAuthorizeVm? = null
        private var listener: OnListener? = null

        /**
         * True from a submit that passed validation until onSubmitResult runs; it blocks repeated
         * submits and makes stray results be ignored.
         */
        private var isSubmitting: Boolean = false

        val etSn: ClearEditText by lazy {
            findViewById(R.id.etAddSn)
        }
        /**
         * Acts as the dropdown trigger: tapping it toggles rvFactoryType, and its selected state
         * and colour show whether a supplier is chosen.
         */
        val etFactoryType: AppCompatTextView by lazy {
            findViewById(R.id.etAddFactoryType)
        }
        val etErpOrderNo: ClearEditText by lazy {
            findViewById(R.id.etAddErpOrderNo)
        }
        val rvFactoryType: RecyclerView by lazy {
            findViewById(R.id.rvAddFactoryType)
        }
        val tvCancel: TextView by lazy {
            findViewById(R.id.tvAddCancel)
        }
        val tvConfirm: TextView by lazy {
            findViewById(R.id.tvAddConfirm)
        }

        val factoryAdapter: CollectFilterSelectAdapter by lazy { CollectFilterSelectAdapter() }
        /**
         * Kept index for index with the adapter rows, so a clicked position maps to its factory;
         * both are refilled together in the observer and cleared together in reset.
         */
        private val factoryList: MutableList<FactoryTypeOutput> = mutableListOf()
        /**
         * This code is what submit sends; null means no supplier is chosen.
         */
        var selectedFactoryCode: String? = null
        var selectedFactoryName: String? = null

        init {
            setContentView(R.layout.dialog_collect_authorize_add)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
            setCanceledOnTouchOutside(false)
        }

        override fun show() {
            // Resetting before the reload leaves selectedFactoryCode null, so the observer
            // preselects the first supplier, e.g. for a list [A, B], A is shown and marked.
            reset()
            // The result arrives only through the observer set up in initObserver, which is
            // attached only if setVm ran before create().
            mVm?.let { it.getFactoryType(lifecycleOwner, context, true, it.addFactoryTypes) }
            super.show()
        }

        private fun reset() {
            isSubmitting = false
            tvConfirm.isEnabled = true

            etSn.setText("")
            etErpOrderNo.setText("")

            selectedFactoryCode = null
            selectedFactoryName = null
            etFactoryType.text = ""
            etFactoryType.isSelected = false
            etFactoryType.setTextColor(context.resources.getColor(R.color.kh_neutral_color_black_3c445e))

            rvFactoryType.visibility = View.GONE
            factoryList.clear()
            factoryAdapter.setList(mutableListOf())
        }

        override fun create(): BaseDialog {
            // Initialisation runs only when a content view exists, because the lazy findViewById
            // lookups need it.
            if (contentView != null) {
                initView()
                initListener()
                initObserver()
            }
            return super.create()
        }

        private fun initView() {
            rvFactoryType.layoutManager = LinearLayoutManager(context)
            rvFactoryType.adapter = factoryAdapter
        }

        private fun initListener() {
            ClickUtil.applySingleDebouncing(etFactoryType) {
                rvFactoryType.visibility = if (rvFactoryType.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }

            factoryAdapter.setOnItemClickListener { adapter, _, position ->
                val selectedData = adapter.getItem(position) as CollectFilterSelectBean
                // If the rows and factoryList ever differ, code and name become null; the label
                // then falls back to the row name, but submit still rejects the empty code.
                val factory = factoryList.getOrNull(position)
                selectedFactoryCode = factory?.factoryCode
                selectedFactoryName = factory?.factoryName
                setSelectText(etFactoryType, selectedFactoryName ?: selectedData.name)
                factoryAdapter.refreshSelect(position)
                rvFactoryType.visibility = View.GONE
            }

            ClickUtil.applySingleDebouncing(tvCancel) {
                dismiss()
            }

            ClickUtil.applySingleDebouncing(tvConfirm) {
                submit()
            }
        }

        /**
         * Left empty because every click goes through the debounced ClickUtil handlers.
         */
        override fun onClick(v: View) {}

        private fun setSelectText(tv: AppCompatTextView, text: String?) {
            tv.text = text
            tv.isSelected = true
            tv.setTextColor(context.resources.getColor(R.color.kh_primary_color_blue_1478b0))
        }

        fun onSubmitResult(success: Boolean) {
            // A result that arrives while no submit is pending is ignored, for example after
            // show() has reset the form.
            if (!isSubmitting) return
            isSubmitting = false
            tvConfirm.isEnabled = true
            // On failure the dialog stays open with its input kept, and confirm is enabled again
            // so the user can retry.
            if (success) {
                dismiss()
            }
        }

        private fun submit() {
            if (isSubmitting) return

            // Trimmed, so input of only spaces counts as empty.
            val sn = etSn.getText()?.toString()?.trim() ?: ""
            if (TextUtils.isEmpty(sn)) {
                ToastUtils.showShort(getString(R.string.请输入采集器序列号))
                return
            }
            val factoryType = selectedFactoryCode
            if (TextUtils.isEmpty(factoryType)) {
                ToastUtils.showShort(getString(R.string.请选择供应商))
                return
            }

            // The lock is set only after validation, so a failed check leaves confirm usable.
            isSubmitting = true
            tvConfirm.isEnabled = false

            listener?.onConfirm(
                getDialog(),
                sn,
                factoryType,
                etErpOrderNo.text?.toString()?.trim()
            )
        }

        private fun initObserver() {
            mVm?.addFactoryTypes?.observe(lifecycleOwner, DataObserver { factoryTypes ->
                factoryList.clear()
                val factoryDataList = mutableListOf<CollectFilterSelectBean>()

                // A null or empty list gives an empty adapter, and the label then depends only on
                // any earlier selection.
                if (!factoryTypes.isNullOrEmpty()) {
                    factoryTypes.forEach { factoryList.add(it) }

                    // 未选择时默认选第一个
                    if (TextUtils.isEmpty(selectedFactoryCode)) {
                        selectedFactoryCode = factoryList.firstOrNull()?.factoryCode
                        selectedFactoryName = factoryList.firstOrNull()?.factoryName
                    }

                    // A row is marked selected when its code equals selectedFactoryCode, and a row
                    // with a null name shows empty text.
                    factoryList.forEachIndexed { _, item ->
                        factoryDataList.add(
                            CollectFilterSelectBean(
                                -1L,
                                item.factoryName ?: "",
                                item.factoryCode == selectedFactoryCode
                            )
                        )
                    }
                }

                factoryAdapter.setList(factoryDataList)

                // With no choice, the label returns to the same unselected look that reset gives
                // it.
                if (TextUtils.isEmpty(selectedFactoryCode)) {
                    etFactoryType.text = ""
                    etFactoryType.isSelected = false
                    etFactoryType.setTextColor(context.resources.getColor(R.color.kh_neutral_color_black_3c445e))
                } else {
                    setSelectText(etFactoryType, selectedFactoryName ?: "")
                }
            })
        }

        /**
         * Returns this builder so calls can be chained; call it before create() so the observer
         * gets attached.
         */
        fun setVm(vm: CollectAuthorizeVm): Builder {
            return apply { this.mVm = vm }
        }

        fun setListener(listener: OnListener): Builder {
            return apply { this.listener = listener }
        }
    }
}
