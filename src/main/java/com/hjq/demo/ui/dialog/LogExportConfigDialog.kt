/*
 * A dialog that picks a window of log entries to export. A seek bar sets the count in steps of 50,
 * a text field sets the start index, and a subtitle shows the resulting range. setTotalCount sets
 * the seek bar's range and must run before the count means anything. The fields currentCount,
 * currentIndex and maxIndex are shared by every listener and kept consistent by updateMaxIndex and
 * clampIndex. On confirm, the index is clamped and then passed with the count to the listener.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import kotlin.math.min

class LogExportConfigDialog {

    interface OnListener {

        fun onConfirm(dialog: BaseDialog, startIndex: Int, count: Int)

        fun onCancel(dialog: BaseDialog) {}
    }

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private val tvSubtitle: TextView? by lazy { findViewById(R.id.tv_subtitle) }
        private val sbCount: SeekBar? by lazy { findViewById(R.id.sb_count) }
        private val tvCountValue: TextView? by lazy { findViewById(R.id.tv_count_value) }
        private val etIndex: EditText? by lazy { findViewById(R.id.et_index) }

        private var listener: OnListener? = null

        /**
         * currentCount is (progress + 1) * STEP, and maxIndex is totalCount minus currentCount,
         * floored at 0.
         */
        private var totalCount = 0
        private var currentCount = 0
        private var currentIndex = 0
        private var maxIndex = 0

        /**
         * While this is true, text the code writes into etIndex is ignored by its watcher, so a
         * programmatic write cannot overwrite currentIndex.
         */
        private var suppressingWatcher = false

        init {
            setCustomView(R.layout.dialog_log_export_config)
            setTitle(R.string.导出日志)
            setCancel(R.string.弹窗_取消)
            setConfirm(R.string.弹窗_确定)

            sbCount?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // This runs for drags and for programmatic progress changes alike. For example,
                // progress 3 gives 200 entries. maxIndex is recomputed before the subtitle so that
                // an index now too large is pulled down first.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // progress 0-19 对应 50-1000 条 (当前保存条数)
                    currentCount = (progress + 1) * STEP
                    tvCountValue?.text = currentCount.toString()
                    updateMaxIndex()
                    updateSubtitle()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

            etIndex?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    if (suppressingWatcher) return
                    // Empty, non-numeric and negative input all become 0. A value above maxIndex
                    // is kept here and only bounded on focus loss or confirm.
                    val value = s?.toString()?.toIntOrNull() ?: -1
                    currentIndex = if (value >= 0) value else 0
                    updateSubtitle()
                }
            })

            // Leaving the field bounds the typed index and rewrites the field to match.
            etIndex?.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    clampIndex()
                }
            }
        }

        fun setTotalCount(total: Int): Builder {
            totalCount = total
            // For a total of 430: min(1000, 430) / 50 - 1 = 7, so counts run from 50 to 400. Any
            // total below 100 gives 0, which leaves only the 50 setting.
            val maxProgress = (min(MAX_EXPORT_COUNT, totalCount) / STEP - 1).coerceAtLeast(0)
            sbCount?.max = maxProgress
            // Starts at 100 entries, or at 50 when the range allows nothing more.
            val initialProgress = 1.coerceAtMost(maxProgress)
            sbCount?.progress = initialProgress
            currentCount = (initialProgress + 1) * STEP
            tvCountValue?.text = currentCount.toString()
            updateMaxIndex()

            // The reset to "0" is hidden from the watcher, and currentIndex is set directly
            // instead.
            suppressingWatcher = true
            etIndex?.setText("0")
            currentIndex = 0
            suppressingWatcher = false
            updateSubtitle()
            return this
        }

        private fun updateMaxIndex() {
            // With a total of 430 and a count of 200, maxIndex is 230, so an index of 300 is
            // pulled down to 230 and written back to the field.
            maxIndex = (totalCount - currentCount).coerceAtLeast(0)
            if (currentIndex > maxIndex) {
                currentIndex = maxIndex
                suppressingWatcher = true
                etIndex?.setText(currentIndex.toString())
                // Moves the cursor to the end of the rewritten number.
                etIndex?.setSelection(currentIndex.toString().length)
                suppressingWatcher = false
            }
        }

        private fun clampIndex() {
            if (currentIndex < 0) currentIndex = 0
            if (currentIndex > maxIndex) currentIndex = maxIndex
            // The field is rewritten even when the value is unchanged, which normalises text such
            // as "" to "0" or "007" to "7".
            suppressingWatcher = true
            etIndex?.setText(currentIndex.toString())
            etIndex?.setSelection(currentIndex.toString().length)
            suppressingWatcher = false
            updateSubtitle()
        }

        private fun updateSubtitle() {
            val startIndex = currentIndex
            // The end is start plus count, for example 230 + 200 = 430.
            val endIdx = startIndex + currentCount
            tvSubtitle?.text = getString(R.string.日志导出条数, startIndex, endIdx)
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    // Clamping first bounds an index that is still being typed in the focused
                    // field.
                    clampIndex()
                    // 检查保存条数是否为0
                    if (currentCount <= 0) {
                        tvCountValue?.text = "0"
                        return
                    }
                    autoDismiss()
                    listener?.onConfirm(dialog, currentIndex, currentCount)
                }
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }
    }

    companion object {
        /**
         * Caps the seek bar range however large the total is, and each seek step is STEP entries.
         */
        const val MAX_EXPORT_COUNT = 1000
        private const val STEP = 50
    }
}
