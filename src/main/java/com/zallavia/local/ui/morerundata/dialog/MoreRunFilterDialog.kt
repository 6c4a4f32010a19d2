/*
 * A searchable picker dialog that lists PointBean entries whose title contains the typed text,
 * ignoring case. When the text is cleared, the list reloads at once. Other edits restart a 500 ms
 * CountDownTimer, and the filter runs only when the timer finishes. getFilterPoints builds a new
 * list from points each time: it sorts matches by title length when there is a query, caps the
 * result at 20, and gives null when nothing matches. show() attaches the text watcher and loads
 * the list, and dismiss() detaches it. Tapping a row dismisses the dialog and passes the point to
 * OnListener.
 */
package com.zallavia.local.ui.morerundata.dialog

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.zallavia.local.ui.morerundata.adapter.MoreRunAdapter
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import java.util.Locale

/**
 * des:更多运行筛选弹窗
 */
class MoreRunFilterDialog {
    /**
     * Called with the tapped point after dismiss() has already been requested.
     */
    interface OnListener {
        fun onSelected(dialog: BaseDialog, pointBean: PointBean)
    }

    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder>(context),View.OnLayoutChangeListener {
        var listener: OnListener? = null
        val etPointSearch: AppCompatEditText? by lazy { findViewById<AppCompatEditText>(R.id.etPointSearch) }
        val rvPoint: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rvPoint) }
        /**
         * Only one debounce timer exists at a time. Each new non-empty edit cancels the pending
         * one.
         */
        var searchCountDownTimer: CountDownTimer? = null

        /**
         * The full source list. Filtering reads it but builds separate lists, so the list itself
         * is not changed.
         */
        var points: ArrayList<PointBean>? = null
        val adapter: MoreRunAdapter by lazy { MoreRunAdapter() }
        val searchWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0.toString().isEmpty()) {
                    adapter.setNewInstance(getFilterPoints()?.toMutableList())
                } else {
                    //使用延时绘制控制 防止频繁绘制
                    //开启倒计时
                    startCountDown()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        }

        init {
            setContentView(R.layout.more_run_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        /**
         * The adapter and click handler are wired only when a content view exists. The init block
         * sets one.
         */
        override fun create(): BaseDialog {
            if (getContentView() != null) {
                initView()
            }
            return super.create()
        }

        private fun initView() {
            rvPoint?.setAdapter(adapter)
            adapter.setOnItemClickListener { _, _, position ->
                dismiss()
                listener?.onSelected(getDialog(), adapter.getItem(position))
            }
        }

        fun setPoints(points: ArrayList<PointBean>?): Builder {
            this.points = points
            // A live list is refreshed only while the dialog is showing. Otherwise show() loads it
            // from points.
            if (isShowing && rvPoint != null && etPointSearch != null) {
                adapter.setNewInstance(getFilterPoints()?.toMutableList())
            }
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        override fun setGravity(gravity: Int): Builder {
            // Centered dialogs switch to the scale animation. Other gravities keep ANIM_DEFAULT
            // from init.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        private fun startCountDown() {
            if (searchCountDownTimer != null) {
                searchCountDownTimer!!.cancel()
                searchCountDownTimer = null
            }

            // The 100 ms ticks do nothing. The filter runs once, 500 ms after the last keystroke
            // that restarted the timer.
            searchCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(p0: Long) {}

                override fun onFinish() {
                    adapter.setNewInstance(getFilterPoints()?.toMutableList())
                }
            }
            searchCountDownTimer!!.start()
        }

        /**
         * The watcher is added here and removed in dismiss(), so repeated show/dismiss cycles do
         * not stack listeners.
         */
        override fun show() {
            etPointSearch?.addTextChangedListener(searchWatcher)
            adapter.setNewInstance(getFilterPoints()?.toMutableList())
            super.show()
        }

        /**
         * Example: titles "Temp", "Temperature High" and "Pressure" with the query "TEMP". Both
         * strings are lowercased, so the first two match. Sorting by length keeps "Temp" before
         * "Temperature High". With an empty query, every point is kept in source order.
         */
        private fun getFilterPoints(): List<PointBean>? {
            val str = etPointSearch?.text
            var points: MutableList<PointBean> = ArrayList()
            if (this.points != null) {
                for (point in this.points!!) {
                    val title = point.title
                    if (!TextUtils.isEmpty(str)) {
                        if (title!= null && title.lowercase(Locale.ROOT)
                                        .contains(str.toString().lowercase(Locale.ROOT))
                        ) points.add(point)
                    } else {
                        points.add(point)
                    }
                }
            }
            // The adapter receives null instead of an empty list when no point matches or points
            // is null.
            if (points.isEmpty()) return null
            if (str != null && !str.isEmpty()) {
                // With a query, only non-null titles pass the filter, so the shortest, closest
                // matches come first.
                if (points.size > 1) points.sortBy { it.title?.length }
            }
            // show at most 20 matches
            if (points.size > 20) points = points.subList(0, 20)
            return points
        }

        override fun dismiss() {
            // Detaching the watcher means edits to the field while the dialog is hidden do not
            // start filtering.
            etPointSearch?.removeTextChangedListener(searchWatcher);
            super.dismiss()
        }

        override fun onLayoutChange(p0: View?, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int) {
        }
    }

}
