/*
 * Builds a bottom-anchored, screen-wide dialog that lists station work modes in a RecyclerView and
 * reports item, batch, confirm and cancel clicks to an OnListener. The init block inflates the
 * layout and looks up the list and the batch row, so setList and setBatchMode can be chained right
 * after construction. create() then attaches the adapter and layout manager, restyles the
 * container and wires item and batch clicks to whatever listener is set at that moment. Confirm
 * and cancel arrive through onClick instead, which reads the listener each time it runs.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.zallavia.main.ui.station.StationOverviewBean

class StationWorkModeListDialog {
    interface OnListener {

        /**
         * 点击条目
         */
        fun onItemClick(dialog: BaseDialog?, position: Int)

        /**
         * 点击批量操作
         */
        fun onBatchClick(dialog: BaseDialog?)

        fun onConfirm(dialog: BaseDialog?)
        fun onCancel(dialog: BaseDialog?) {}
    }


    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private var listener: OnListener? = null

        private var rvList: RecyclerView? = null
        private var llBatch: LinearLayout? = null

        /**
         * Created on first use, so setList earlier in the builder chain and create() work on the
         * same adapter instance.
         */
        private val adapter: StationWorkModeAdapter by lazy {
            StationWorkModeAdapter()
        }

        init {
            setCustomView(R.layout.dialog_station_workmode_list)
            rvList = findViewById(R.id.rv_work_mode)
            llBatch = findViewById(R.id.ll_batch)

        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        override fun create(): BaseDialog {
            rvList?.adapter = adapter
            rvList?.layoutManager = LinearLayoutManager(getContext())
            // Hides the ll_ui_content area so that only the custom list view shows inside the
            // card.
            findViewById<LinearLayout>(R.id.ll_ui_content)!!.visibility = View.GONE
            findViewById<CardView>(R.id.cv_ui_container)!!.setBackgroundResource(R.drawable.shape_gray_corner_8_half_top)
            setGravity(Gravity.BOTTOM)
            setWidth(ScreenUtils.getAppScreenWidth())
            setAnimStyle(AnimAction.ANIM_BOTTOM)
            initListener()
            return super.create()
        }

        private fun initListener() {
            // Handlers are bound only here, so a listener set after create() never receives item
            // or batch clicks, though it still gets confirm and cancel through onClick.
            if (listener == null) return
            adapter.setOnItemClickListener { adapter, view, position ->
                listener?.onItemClick(getDialog(), position)
            }
            // Debounced so that rapid repeat taps on the batch row fire onBatchClick only once.
            ClickUtils.applySingleDebouncing(llBatch) {
                listener?.onBatchClick(getDialog())
            }
        }

        fun setList(list: MutableList<StationOverviewBean.WorkModesBean>): Builder {
            // Replaces the adapter's data with this list rather than appending to it.
            adapter.setNewInstance(list)
            return this
        }

        fun setBatchMode(batchMode: Boolean): Builder {
            if (batchMode) {
                llBatch?.visibility = View.VISIBLE
            } else {
                llBatch?.visibility = View.GONE
            }
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {

                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    listener?.onConfirm(getDialog())
                }

                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(getDialog())
                }
            }

        }
    }


}
