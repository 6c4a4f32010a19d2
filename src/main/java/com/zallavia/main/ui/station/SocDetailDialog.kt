/*
 * Builds a confirm dialog that shows a headline SOC value with a circular bar above a list of
 * per-device SOC rows. Callers chain setSocValue and setList or setMicroList, then show the
 * dialog. Both list setters feed the one shared SocDetailAdapter, so microgrid entries are first
 * copied into the overview SOC type. The list height is fixed after layout, from the entry count.
 * Button taps dismiss the dialog and then report to the optional listener.
 */
package com.zallavia.main.ui.station

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.ui.dialog.CommonDialog
import com.zallavia.main.ui.station.microgrip.MircoGridStationBean
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class SocDetailDialog {
    /**
     * onCancel has an empty default body, so an implementer only has to supply onConfirm.
     */
    interface OnListener {

        /**
         * 点击确定后触发
         */
        fun onConfirm(dialog: BaseDialog?)

        /**
         * 点击取消后触发
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        /**
         * Optional; when it is null, button taps still run autoDismiss but notify nobody.
         */
        private var listener: OnListener? = null

        /**
         * These views are looked up lazily, the first time each is used, and lazy keeps the
         * result, including a null result.
         */
        private val tvSocValue: AppCompatTextView? by lazy { findViewById(R.id.tv_soc) }
        private val rvList: RecyclerView? by lazy { findViewById(R.id.rv_list) }
        private val pbSoc: CircularProgressBar? by lazy { findViewById(R.id.pb_soc) }
        private val adapter: SocDetailAdapter by lazy { SocDetailAdapter() }

        init {
            setCustomView(R.layout.soc_detail_dialog)
            // This is rvList's first use, so it must come after setCustomView: a lookup made
            // before the layout is in place could cache null, and the list would never get its
            // adapter.
            rvList?.adapter = adapter
            rvList?.layoutManager = LinearLayoutManager(context)
            setCancel("")
            setConfirm(getString(R.string.弹窗_确定))
        }

        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Each branch calls autoDismiss before the listener, then passes getDialog() to the
         * callback.
         */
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

        override fun show() {
            super.show()
        }

        override fun dismiss() {
            super.dismiss()
        }


        /**
         * The text shows the value as given, while the header bar shows it parsed to a float.
         */
        fun setSocValue(value: String): Builder {
            tvSocValue?.text = value
            pbSoc?.progress = NumberUtil.parseFloat(value)
            return this
        }

        /**
         * Replaces the adapter's data with a mutable copy of the list, so later changes to the
         * caller's list do not reach the adapter.
         */
        fun setList(list: ArrayList<StationOverviewBean.PlantRealTimeDataBean.SocBean>): Builder {
            adapter.setNewInstance(list.toMutableList())

            // The height is set inside post, so it runs later on the view's queue and not during
            // the builder call.
            rvList?.post {
                // More than 10 entries caps the list at two thirds of the screen; integer division
                // gives 2340 / 3 * 2 = 1560 px on a 2340 px screen. Otherwise the height is -2,
                // which is ViewGroup.LayoutParams.WRAP_CONTENT.
                val height = if (list.size > 10) ScreenUtils.getScreenHeight() / 3 * 2 else -2
                rvList?.layoutParams?.apply { this.height = height }
                rvList?.requestLayout()
            }

            return this
        }

        /**
         * Copies model, sn and soc from each microgrid entry into a new overview SocBean, so the
         * same adapter can display them. It then applies the same height rule as setList.
         */
        fun setMicroList(list: ArrayList<MircoGridStationBean.PlantRealTimeDataBean.SocBean>): Builder {
            val list1 = ArrayList<StationOverviewBean.PlantRealTimeDataBean.SocBean>()
            list.forEach { so->
                StationOverviewBean.PlantRealTimeDataBean.SocBean().also {
                    it.deviceModel = so.deviceModel
                    it.sn = so.sn
                    it.soc = so.soc
                }.run { list1.add(this) }
            }

            adapter.setNewInstance(list1.toMutableList())

            rvList?.post {
                val height = if (list1.size > 10) ScreenUtils.getScreenHeight() / 3 * 2 else -2
                rvList?.layoutParams?.apply { this.height = height }
                rvList?.requestLayout()
            }
            return this
        }
    }
}
