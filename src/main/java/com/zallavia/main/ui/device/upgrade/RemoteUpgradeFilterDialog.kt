/*
 * Builds a filter dialog with a text field, a two-column grid of upgrade statuses, and confirm and
 * reset buttons. setList copies statuses into mStatusList, and create wires the views only when a
 * content view exists, handing that list to the status adapter before delegating to the base
 * builder. Because of this, setList and setListener must be called before create. Confirm reports
 * the entered text and the adapter's selected status to the listener and then always dismisses.
 * Reset clears the selection, currentStatue and the text, and leaves the dialog open.
 */
package com.zallavia.main.ui.device.upgrade

import android.content.Context
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.widget.view.ClearEditText
import com.hjq.widget.view.SmartTextView
import com.zallavia.main.util.ClickUtil
import com.zallavia.main.util.EmojiFilter

class RemoteUpgradeFilterDialog {
    class Builder(context: Context,val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context), View.OnLayoutChangeListener, Runnable {

        private var listener: OnListener? = null
        private var autoDismiss = true
        private val etModel: ClearEditText by lazy { findViewById(R.id.et_inverter_filter_model) }
        private val tvConfirm: SmartTextView by lazy { findViewById(R.id.tv_inverter_filter_confirm) }
        private val tvReset: AppCompatTextView by lazy { findViewById(R.id.tv_inverter_filter_reset) }
        private val rvList: RecyclerView by lazy { findViewById(R.id.rv_filter_statue) }
        private val adapter: StatusAdapter by lazy { StatusAdapter() }
        /**
         * This is -1 before any status click and after a reset; a click stores the clicked status
         * code.
         */
        var currentStatue = -1
        var currentDeviceModel = ""
        var mStatusList = arrayListOf<DeviceUpgradeStatusBean>()

        init {
            setContentView(R.layout.remote_upgrade_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        override fun create(): BaseDialog {
            if (contentView != null) {
                initView()
                initListener()
                initObserver()
                // Assigning filters replaces any filters already on the field, limiting input to
                // 60 characters plus the emoji filter.
                etModel.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(60), EmojiFilter())
            }
             return super.create()
        }

        private fun initListener() {
            ClickUtil.applySingleDebouncing(tvConfirm) {
                // The listener is called only when one is set, but the dialog is dismissed either
                // way.
                if (listener != null) {
                    val selectItem = adapter.getSelectItem()
                    // The status sent is adapter.getSelectItem(), not currentStatue.
                    listener?.onSelected(dialog, etModel.text.toString(),selectItem)
                }
                dismiss()
            }
            ClickUtil.applySingleDebouncing(tvReset) {
                adapter.unSelectAll()
                currentStatue = -1
                etModel.setText("")
            }
        }

        private fun initView() {
            rvList.layoutManager = GridLayoutManager(context, 2)
            rvList.adapter = adapter
            adapter.setList(mStatusList)
            adapter.setOnItemClickListener { _, _, position ->
                currentStatue = adapter.getItem(position).code ?: 1
                adapter.selectItem(position)
                // A full refresh follows the selection, so every grid cell redraws its selected
                // state.
                adapter.notifyDataSetChanged()
            }
        }

        /**
         * Copies the given items into the builder's own list, so later changes to the caller's
         * list are not seen here.
         */
        fun setList(list: ArrayList<DeviceUpgradeStatusBean>): Builder {
            mStatusList.clear()
            mStatusList.addAll(list)
            return this
        }

        override fun setGravity(gravity: Int): Builder {
            // A dialog centred vertically or on screen switches to the scale animation before the
            // base gravity is applied.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                // 如果当前是垂直居中或者屏幕居中的话，就把动画效果设置为缩放
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            return super.setGravity(gravity)
        }

        @SingleClick
        override fun onClick(view: View) {

        }

        /**
         * 设置 dialog 是否自动消失
         */
        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            post(this)
        }

        override fun run() {
        }

        private fun getScreenHeight(): Int {
            return resources.displayMetrics.heightPixels
        }

        private fun initObserver() {
        }

    }

    /**
     * sn is the raw field text, which is empty after a reset, and status is whatever the status
     * adapter reports as selected.
     */
    interface OnListener {
        fun onSelected(dialog: BaseDialog?, sn: String,status:Int)
    }
}
