/*
 * Builds the filter dialog for the local log screen: three type toggles, a text field, a confirm
 * button and a delete button. setData seeds the type and text, and show then applies them to the
 * views. Clicking a type toggle updates the private type through refreshTypeView. Confirm and
 * delete both dismiss the dialog and report through OnListener. Confirm also passes the current
 * type and the field's text.
 */
package com.zallavia.local.ui.locallog.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.zallavia.local.ui.locallog.bean.LocalType

class LocalLogFilterDialog {

    /**
     * The builder holds the filter state and the listener itself. initView registers it as the
     * click listener for all five buttons.
     */
    class Builder(context: Context, val lifecycleOwner: LifecycleOwner) : BaseDialog.Builder<Builder?>(context),View.OnLayoutChangeListener, Runnable {

        val etData:EditText? by lazy { findViewById<EditText>(R.id.et_data) }
        val tvSettingLog:TextView? by lazy { findViewById<TextView>(R.id.tv_setting_log) }
        val tvLoopLog:TextView? by lazy { findViewById<TextView>(R.id.tv_loop_log) }
        val tvPointLog:TextView? by lazy { findViewById<TextView>(R.id.tv_point_log) }
        val tvFilterDelete:TextView? by lazy { findViewById<TextView>(R.id.tv_log_filter_delete) }
        val tvFilterConfirm:TextView? by lazy { findViewById<TextView>(R.id.tv_log_filter_confirm) }
        private var listener: OnListener? = null


        init {
            setContentView(R.layout.local_log_filter_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
        }

        override fun create(): BaseDialog {
            // Listeners are wired just before the base builder creates the dialog, and only if a
            // content view exists.
            if (contentView != null) {
                initView()
            }
            return super.create()
        }

        private fun initView(){
            tvSettingLog?.setOnClickListener(this)
            tvLoopLog?.setOnClickListener(this)
            tvPointLog?.setOnClickListener(this)
            tvFilterDelete?.setOnClickListener(this)
            tvFilterConfirm?.setOnClickListener(this)
        }

        /**
         * Only stores the values. They reach the views in show, so this must be called before
         * show.
         */
        fun setData(type:Int,content:String):Builder{
            this.type=type
            this.content=content
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }
        @SingleClick
        override fun onClick(view: View) {
            val id = view.id
            when(id){
                R.id.tv_setting_log->{
                    // Setting type before refreshTypeView makes a second click on the same toggle
                    // clear it: the toggle flips off and type falls back to -1.
                    type=LocalType.TYPE_SETTING_LOG
                    refreshTypeView()
                }
                R.id.tv_loop_log->{
                    type= LocalType.TYPE_LOOP_LOG
                    refreshTypeView()
                }
                R.id.tv_point_log->{
                    type=LocalType.TYPE_POINT_LOG
                    refreshTypeView()
                }
                R.id.tv_log_filter_delete->{
                    // Both confirm and delete dismiss before calling the listener, so the
                    // callbacks run while the dialog is closing.
                    dismiss()
                    listener?.onDelete(dialog)
                }
                R.id.tv_log_filter_confirm->{
                    dismiss()
                    // The text is read from the field when confirm is clicked. A missing field
                    // gives an empty string.
                    listener?.onSelected(dialog,type, etData?.text?.toString()?:"")
                }
            }
        }

        /**
         * Flips the toggle for the current type and deselects the other two, so this method leaves
         * at most one selected. If the flip leaves that toggle unselected, type resets to -1. For
         * example, with tvLoopLog unselected and type TYPE_LOOP_LOG, tvLoopLog becomes selected. A
         * second call deselects it and sets type to -1. Type -1 matches no branch and changes
         * nothing.
         */
        private fun refreshTypeView() {
            when(type ){
                LocalType.TYPE_SETTING_LOG->{
                    val selected = tvSettingLog?.isSelected ?: false
                    tvSettingLog?.isSelected=!selected
                    if(tvSettingLog?.isSelected!=true){
                        type=-1
                    }
                    tvLoopLog?.isSelected=false
                    tvPointLog?.isSelected=false
                }
                LocalType.TYPE_LOOP_LOG->{
                    val selected = tvLoopLog?.isSelected ?: false
                    tvLoopLog?.isSelected=!selected
                    if(tvLoopLog?.isSelected!=true){
                        type=-1
                    }
                    tvSettingLog?.isSelected=false
                    tvPointLog?.isSelected=false
                }
                LocalType.TYPE_POINT_LOG->{
                    val selected = tvPointLog?.isSelected ?: false
                    tvPointLog?.isSelected=!selected
                    if(tvPointLog?.isSelected!=true){
                        type=-1
                    }
                    tvSettingLog?.isSelected=false
                    tvLoopLog?.isSelected=false
                }
            }
        }

        override fun show() {
            super.show()
            // Applies the seeded type by flipping its toggle, so an unselected toggle becomes
            // selected. Type -1 leaves all toggles as they are.
            refreshTypeView()
            // Empty seeded text leaves the field as the layout defines it.
            if(!TextUtils.isEmpty(content)){
                etData?.setText(content)
            }
        }
        /**
         * -1 means no type is selected. The activity treats any value of zero or below as
         * unfiltered.
         */
        private var type=-1
        private var content=""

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
            post(this)
        }

        override fun run() {

        }
    }

    /**
     * Implemented by the caller to receive the chosen filter or a delete request.
     */
    interface OnListener {
        // 选择
        fun onSelected(dialog: BaseDialog?, type:Int,content:String)
        /**
         * Called after the dialog dismisses itself on a delete click. The activity uses it to open
         * a confirmation.
         */
        fun onDelete(dialog: BaseDialog?)

    }
}
