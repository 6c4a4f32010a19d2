/*
 * Builds a bottom menu dialog whose rows each show a title and a content string, and reports the
 * chosen row or a cancel tap to an OnListener. Builder inflates the layout, wires the cancel view
 * and a MenuTwoAdapter, and receives the adapter's item clicks. setList fills the adapter and arms
 * a one-shot layout listener, which posts the Builder itself as a Runnable to cap the list height
 * once the first layout is known. The adapter's view holder binds each MenuBean and hides the
 * divider on the last row.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.AppAdapter

class MenuTwoDialog {

    interface OnListener<T> {

        /**
         * 选择条目时回调
         */
        fun onSelected(dialog: BaseDialog?, position: Int, title: String, content: String)

        /**
         * 点击取消按钮时回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }

    /**
     * Implements the item-click, layout-change and Runnable callbacks itself, so the same instance
     * is registered with the adapter and the RecyclerView and is posted as the height check.
     */
    class Builder(context: Context) : BaseDialog.Builder<Builder>(context),
        BaseAdapter.OnItemClickListener, View.OnLayoutChangeListener, Runnable {

        /**
         * These lazy lookups need setContentView to have run first; the init block sets the
         * content view before any of them is read.
         */
        private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_menu_list) }
        private val tvTitle: TextView? by lazy { findViewById(R.id.tv_menu_title) }
        private val cancelView: TextView? by lazy { findViewById(R.id.tv_menu_cancel) }

        private var autoDismiss: Boolean = true

        private val adapter: MenuTwoAdapter

        private var listener: OnListener<Any>? = null

        /**
         * Read from resources on every access rather than cached, so run uses the current display
         * height.
         */
        private val screenHeight: Int
            get() = getResources().displayMetrics.heightPixels

        init {

            setContentView(R.layout.menu_two_dialog)
            setAnimStyle(AnimAction.ANIM_BOTTOM)
            // Reading cancelView here triggers its lazy lookup, which is why the content view is
            // set on an earlier line.
            setOnClickListener(cancelView)

            adapter = MenuTwoAdapter(getContext())
            adapter.setOnItemClickListener(this)
            recyclerView?.adapter = adapter
        }

        /**
         * 设置重力
         */
        override fun setGravity(gravity: Int): Builder {
            // Center gravity replaces any earlier animation with scale; a setAnimStyle call made
            // after setGravity still wins.
            if (gravity == Gravity.CENTER || gravity == Gravity.CENTER_VERTICAL) {
                // 如果当前重力是居中，就强制把动画设置成缩放动画
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        /**
         * 一维列表
         */
        fun setList(title: List<String>, content: List<String>): Builder {
            val menuItemBeans: MutableList<MenuBean> = mutableListOf()
            // Pairs title[i] with content[i] and drops titles without a partner, so 3 titles and 2
            // contents give 2 rows; surplus content entries are ignored.
            title.forEachIndexed { index, s ->
                if (index < content.size) {
                    val menuBean = MenuBean()
                    menuBean.title = s
                    menuBean.content = content[index]
                    menuItemBeans.add(menuBean)
                }
            }
            adapter.setData(menuItemBeans)
            // Each setList call adds the listener again, and onLayoutChange removes it on the
            // first layout that follows.
            recyclerView?.addOnLayoutChangeListener(this)
            return this
        }

        /**
         * 设置标题
         */
        fun setTitle(@StringRes id: Int): Builder {
            return setTitle(getString(id))
        }

        fun setTitle(text: CharSequence?): Builder {
            tvTitle?.text = text
            return this
        }

        /**
         * 设置取消文本
         */
        fun setCancel(@StringRes id: Int): Builder {
            return setCancel(getString(id))
        }

        fun setCancel(text: CharSequence?): Builder {
            cancelView?.text = text
            return this
        }

        /**
         * 设置点击按钮后是否自动关闭对话框
         */
        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        /**
         * 设置监听
         */
        fun setListener(listener: OnListener<out Any>?): Builder {
            this.listener = listener as OnListener<Any>?
            return this
        }

        @SingleClick
        override fun onClick(view: View) {

            // Dismissal comes before the callback; with autoDismiss false the caller must close
            // the dialog.
            if (autoDismiss) {
                dismiss()
            }

            // Clicks on any other registered view only dismiss, when enabled, and reach no
            // callback.
            if (view === cancelView) {
                listener?.onCancel(getDialog())
            }
        }

        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            if (autoDismiss) {
                dismiss()
            }
            val item = adapter.getItem(position)
            listener?.onSelected(getDialog(), position, item.title, item.content)
        }

        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // Removed before posting so later relayouts, including the one run itself triggers, do
            // not schedule the check again.
            recyclerView?.removeOnLayoutChangeListener(this)
            // Posting defers the height check until the current layout pass has finished.
            post(this)
        }

        override fun run() {
            recyclerView?.apply {
                val lp = layoutParams ?: return
                // 如果内容超过屏幕 3 / 4，就让 RecyclerView 占满可显示区域
                val maxHeight = screenHeight / 4 * 3
                if (height > maxHeight) {
                    if (lp.height != maxHeight) {
                        lp.height = maxHeight
                        layoutParams = lp
                    }
                    return
                }
                // A list within the cap keeps or regains WRAP_CONTENT, so a shorter list shrinks
                // to fit.
                if (lp.height != WindowManager.LayoutParams.WRAP_CONTENT) {
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                    layoutParams = lp
                }
            }
        }
    }

    class MenuTwoAdapter(context: Context) :
        AppAdapter<MenuBean>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder()
        }

        inner class ViewHolder : AppViewHolder(R.layout.menu_item_two) {

            private val textViewTitle: TextView? by lazy { findViewById(R.id.tv_menu_title) }
            private val textViewContent: TextView? by lazy { findViewById(R.id.tv_menu_content) }
            private val lineView: View? by lazy { findViewById(R.id.v_menu_line) }

            override fun onBindView(position: Int) {
                val item = getItem(position)
                textViewTitle?.text = item.title
                textViewContent?.text = item.content

                // The divider ends up visible on every row except the last; the first row is
                // handled alone so that a single-item list hides it too.
                if (position == 0) {
                    if (getCount() == 1) {
                        lineView?.visibility = View.GONE
                    } else {
                        lineView?.visibility = View.VISIBLE
                    }
                    return
                }

                if (position == getCount() - 1) {
                    lineView?.visibility = View.GONE
                } else {
                    lineView?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Holds one row; both fields start empty and setList fills them.
     */
    class MenuBean {
        var title: String = ""
        var content: String = ""
    }
}
