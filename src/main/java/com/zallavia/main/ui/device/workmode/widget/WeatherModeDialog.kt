/*
 * Builds a bottom-anchored dialog with three mode rows and a cancel button. Callers chain the
 * title setters and setListener, then call create. create wires debounced clicks so that each row
 * reports a type code to the listener and closes the dialog. Cancel closes the dialog without
 * calling the listener. The layout is inflated in init, so every lazy view property resolves
 * against it.
 */
package com.zallavia.main.ui.device.workmode.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.zallavia.main.util.ClickUtil

class WeatherModeDialog {
    class Builder(context: Context) : BaseDialog.Builder<Builder?>(context),
        View.OnLayoutChangeListener, Runnable {

        /**
         * Looked up on first access, which comes after init has set the content view, so the id is
         * found in the inflated layout.
         */
        val llStorm by lazy { findViewById<LinearLayout>(R.id.ll_storm_mode) }
        val llEconomy by lazy { findViewById<LinearLayout>(R.id.ll_economy_mode) }
        val llDisable by lazy { findViewById<LinearLayout>(R.id.ll_disable_mode) }
        val tvCancle by lazy { findViewById<TextView>(R.id.tv_cancle) }
        /**
         * Typed nullable so the title setters do nothing, rather than fail, if the layout has no
         * such id.
         */
        val tvStormTitle: TextView? by lazy { findViewById<TextView?>(R.id.tv_storm_mode_title) }
        val tvEconomyTitle: TextView? by lazy { findViewById<TextView?>(R.id.tv_economy_mode_title) }
        val tvDisableTitle: TextView? by lazy { findViewById<TextView?>(R.id.tv_disable_mode_title) }



        /**
         * Read when a row is clicked, not when the dialog is created, so setListener takes effect
         * whether it is called before or after create; if it is null, a row click only dismisses.
         */
        private var listener: OnListener? = null
    
       
        /**
         * Only onClick reads this flag; the row and cancel handlers dismiss no matter what it
         * holds.
         */
        private var autoDismiss = true

        init {
            
            // Must come first: the lazy view properties and the contentView check in create both
            // depend on this layout.
            setContentView(R.layout.weather_mode_dialog)
            // Goes through the overridden setGravity below; BOTTOM is not a centered value, so no
            // scale animation is chosen.
            setGravity(Gravity.BOTTOM)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
           
        }


        /**
         * Click wiring happens here, once, and only when a content view exists; after that the
         * base builder creates the dialog.
         */
        override fun create(): BaseDialog {
            if (contentView != null) {
                initView()
                initListener()
            }
            return super.create()
        }

        private fun initView() {
        }

        private val screenHeight: Int
            get() {
                return resources.displayMetrics.heightPixels
            }

        private fun initListener(){
            // Storm reports "1", economy "2" and disable "0"; the listener is told before the
            // dialog is dismissed.
            ClickUtil.applySingleDebouncing(llStorm){
                listener?.onSelected(dialog, "1")
                dismiss()
            }
            ClickUtil.applySingleDebouncing(llEconomy){
                listener?.onSelected(dialog, "2")
                dismiss()
            }
            ClickUtil.applySingleDebouncing(llDisable){
                listener?.onSelected(dialog, "0")
                dismiss()
            }
            // Cancel skips the listener entirely.
            ClickUtil.applySingleDebouncing(tvCancle){
                dismiss()
            }

        }

        override fun run() {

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
            oldBottom: Int,
        ) {
            // Posts this builder's run to execute after the layout pass.
            post(this)
        }



        /**
         * Writes straight to the view and returns the builder so calls can be chained.
         */
        fun setStormTitle(title:String):Builder{
            tvStormTitle?.text = title
            return this
        }
        fun setEconomyTitle(title:String):Builder{
            tvEconomyTitle?.text = title
            return this
        }
        fun setDisableTitle(title:String):Builder{
            tvDisableTitle?.text = title
            return this
        }

        /**
         * Centered gravity switches to the scale animation; for example,
         * setGravity(Gravity.CENTER) after construction replaces the ANIM_DEFAULT set in init.
         */
        override fun setGravity(gravity: Int): Builder {
            // 如果是居中或者垂直居中
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }

        
        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        @SingleClick
        override fun onClick(view: View) {
            if (autoDismiss) {
                dismiss()
            }
        }

    }

    /**
     * type is "1", "2" or "0", one per mode row.
     */
    interface OnListener{
        fun onSelected(dialog: BaseDialog?, type:String)
    }
}
