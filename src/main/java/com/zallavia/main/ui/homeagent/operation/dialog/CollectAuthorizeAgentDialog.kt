/*
 * Shows a dialog that lists agents from a view model one page at a time, with a delayed keyword
 * search and a confirmation step before the chosen agent is passed to a listener. Callers set the
 * view model and listener before create, because create wires the views, registers observers and
 * requests the first page. Each list update from the view model either replaces or extends the
 * adapter data, then resets the list height. A one-shot layout listener then posts run, which caps
 * the list at half the screen height.
 */
package com.zallavia.main.ui.homeagent.operation.dialog

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.main.ui.homeagent.operation.adapter.CollectFilterSelectAdapter
import com.zallavia.main.ui.homeagent.operation.adapter.CollectFilterSelectBean
import com.zallavia.main.ui.homeagent.operation.module.CollectAuthorizeVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class CollectAuthorizeAgentDialog {

    /**
     * Acts as its own layout-change listener and Runnable so the height clamp can be armed and
     * posted without extra objects.
     */
    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) :
        BaseDialog.Builder<Builder?>(context),
        View.OnLayoutChangeListener, Runnable {
        val srlAgent: SmartRefreshLayout by lazy { findViewById(R.id.srlBindAgent) }
        val etAgentName: AppCompatEditText by lazy { findViewById(R.id.etBindAgentName) }
        val rvAgent: RecyclerView by lazy { findViewById(R.id.rvBindAgent) }

        val agentAdapter: CollectFilterSelectAdapter by lazy { CollectFilterSelectAdapter() }
        /**
         * Keyword of the last request, reused by load-more so later pages follow the same search.
         */
        var currentKeyword = ""

        /**
         * Used through safe calls, so if setVm is not called before create, no request is made and
         * no observer is registered.
         */
        private var mVm: CollectAuthorizeVm? = null
        private var listener: OnListener? = null
        /**
         * Guards against adding the layout listener twice. It is cleared when the listener fires
         * and on dismiss.
         */
        private var layoutListenerAdded = false
        var searchCountDownTimer: CountDownTimer? = null

        init {
            setContentView(R.layout.dialog_collect_authorize_agent)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
            setCanceledOnTouchOutside(true)
            addOnDismissListener(object : BaseDialog.OnDismissListener {
                override fun onDismiss(dialog: BaseDialog?) {
                    // Cancelling here stops a pending search from firing after the dialog has
                    // closed.
                    searchCountDownTimer?.cancel()
                    layoutListenerAdded = false
                }
            })
        }

        val agentWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Clearing the field reloads the full list at once, while any other edit only
                // restarts the search delay.
                if (p0.toString().isEmpty()) {
                    loadAgentList("")
                } else {
                    startCountDown()
                }
            }
        }

        override fun create(): BaseDialog {
            // Setup only runs when a layout was inflated. Height is 68% of the screen, so a 2000
            // px screen gives 1360 px.
            if (contentView != null) {
                initView()
                initListener()
                initObserver()
                loadAgentList("")
                setHeight((ScreenUtils.getScreenHeight() * 0.68f).toInt())
            }
            return super.create()
        }

        private fun loadAgentList(keyword: String, isFresh: Boolean = true) {
            currentKeyword = keyword
            // A fresh search turns load-more back on, since an earlier empty page may have
            // switched it off. Pages hold 10 items.
            if (isFresh) {
                srlAgent.setEnableLoadMore(true)
            }
            mVm?.listDirectAgentPage(lifecycleOwner, context, isFresh, 10, keyword)
        }

        private fun initView() {
            srlAgent.setEnableRefresh(false)
            srlAgent.setOnLoadMoreListener {
                loadAgentList(currentKeyword, isFresh = false)
            }
            // The flag is set before registering so resetHeightAndClamp does not register a second
            // time.
            layoutListenerAdded = true
            srlAgent.addOnLayoutChangeListener(this)
            rvAgent.layoutManager = LinearLayoutManager(context)
            rvAgent.adapter = agentAdapter
        }

        private fun initListener() {
            agentAdapter.setOnItemClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as CollectFilterSelectBean
                showConfirmDialog(item)
            }
            etAgentName.addTextChangedListener(agentWatcher)
        }

        private fun showConfirmDialog(item: CollectFilterSelectBean) {
            MessageDialog.Builder(context)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.确定将采集器授权给代理商) + ":" + item.name + "?")
                .setCancel(getString(R.string.弹窗_取消))
                .setConfirm(getString(R.string.弹窗_确定))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        // The listener receives the confirmed agent's id and name, and this dialog
                        // closes only after that call.
                        listener?.onSelected(getDialog(), item.id, item.name)
                        dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        super.onCancel(dialog)
                    }
                }).show()
        }

        private fun initObserver() {
            mVm?.bindAgents?.observe(lifecycleOwner) { list ->
                srlAgent.finishRefresh()
                srlAgent.finishLoadMore()
                // Entries without an agentId are dropped, and a missing name becomes an empty
                // string.
                val items = ArrayList<CollectFilterSelectBean>()
                list?.forEach { item ->
                    item.agentId?.let { id ->
                        items.add(CollectFilterSelectBean(id, item.agentName ?: ""))
                    }
                }
                // Page 1 replaces the adapter contents, and any later page is appended.
                if (mVm?.bindAgentPage == 1) {
                    agentAdapter.setList(items)
                } else {
                    agentAdapter.addData(items)
                }
                // Load-more stays on after a short page, such as 4 of 10 items, and is switched
                // off only by a page that yields no items.
                if (items.isEmpty()) {
                    srlAgent.setEnableLoadMore(false)
                }
                resetHeightAndClamp()
            }

            mVm?.action?.observe(lifecycleOwner) { action ->
                if (action?.action == "ACTION_GET_LIST_STATION_FAIL") {
                    srlAgent.finishRefresh()
                    srlAgent.finishLoadMore()
                }
            }
        }

        fun setVm(vm: CollectAuthorizeVm): Builder {
            this.mVm = vm
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        private fun startCountDown() {
            searchCountDownTimer?.cancel()
            // Each edit restarts a 500 ms countdown, and only onFinish acts, so the search fires
            // 500 ms after the last keystroke.
            searchCountDownTimer = object : CountDownTimer(500, 100) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    var keyword = etAgentName.text.toString()
                    // Text equal to the localized "all" string is treated as no keyword.
                    keyword = clearAllText(keyword)
                    loadAgentList(keyword)
                }
            }
            searchCountDownTimer?.start()
        }

        /**
         * 清除全部
         */
        private fun clearAllText(keyword: String): String {
            var key = keyword
            if (key == context.resources.getString(R.string.公共_全部)) key = ""
            return key
        }

        override fun show() {
            if (!etAgentName.text.isNullOrEmpty()) {
                // setText("") triggers the watcher with empty text, which reloads the unfiltered
                // list right away.
                etAgentName.setText("")
            }
            super.show()
            // Returns a reused list to its first row when the dialog is shown again.
            if (agentAdapter.data.isNotEmpty()) {
                rvAgent.scrollToPosition(0)
            }
        }

        override fun onClick(v: View) {
        }

        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // The listener removes itself so it fires once per arming. Posting run delays the
            // layout-param change until the current layout pass ends.
            layoutListenerAdded = false
            srlAgent.removeOnLayoutChangeListener(this)
            post(this)
        }

        /**
         * Caps the list at half the screen height. With a 2000 px screen the cap is 1000, so a
         * 1300 px list is set to 1000 and an 800 px list stays wrap content. Params are only
         * reassigned on change to avoid extra layout passes.
         */
        override fun run() {
            val params = srlAgent.layoutParams ?: return
            val max = getScreenHeight() / 2
            if (srlAgent.height > max) {
                if (params.height != max) {
                    params.height = max
                    srlAgent.layoutParams = params
                }
            } else {
                if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    srlAgent.layoutParams = params
                }
            }
        }

        /**
         * Going back to wrap content lets the list measure its new content. The re-armed listener
         * then runs the clamp after that layout.
         */
        private fun resetHeightAndClamp() {
            val params = srlAgent.layoutParams ?: return
            if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                srlAgent.layoutParams = params
            }
            if (!layoutListenerAdded) {
                layoutListenerAdded = true
                srlAgent.addOnLayoutChangeListener(this)
            }
        }

        /**
         * Returns the display height in pixels, which run halves to get the cap.
         */
        private fun getScreenHeight(): Int {
            return resources.displayMetrics.heightPixels
        }
    }

    /**
     * Receives the agent the user confirmed, together with the dialog that was showing.
     */
    interface OnListener {
        fun onSelected(dialog: BaseDialog?, agentId: Long?, agentName: String?)
    }
}
