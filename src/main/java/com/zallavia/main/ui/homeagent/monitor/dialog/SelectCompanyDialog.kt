/*
 * Drives a three-level filter dialog: pick a region, then a company within it, then one of that
 * company's areas. The selections live in countryInfo, companyInfo and areaInfo, and all three
 * adapters compare each row against them to draw the highlight. Choosing at one level clears the
 * levels below it and hides their lists. Company areas are requested through StationVm, and the
 * observer on its areaInfo fills the third list. Call setVm before create(), and fill the region
 * list with setCompanyInfo. Reset and confirm both report through OnListener and then dismiss.
 */
package com.zallavia.main.ui.homeagent.monitor.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.roundview.RoundTextView
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.main.ui.homeagent.monitor.bean.AreaCompanyInfo
import com.zallavia.main.ui.homeagent.monitor.bean.AreaInfo
import com.zallavia.main.ui.homeagent.monitor.module.StationVm
import com.zallavia.main.util.AnimaUtil
import com.zallavia.main.util.ClickUtil

/**
 * Holds no state of its own. It only groups the Builder with the OnListener callback that the
 * Builder reports to.
 */
class SelectCompanyDialog {

    class Builder(
        context: Context,
        val lifecycleOwner: LifecycleOwner
    ) : BaseDialog.Builder<Builder?>(context),
        View.OnLayoutChangeListener,
        Runnable {
        /**
         * The three lists are nullable lookups, and showView/hideView skip a null list. The two
         * buttons below are asserted non-null, so the layout must contain them.
         */
        val rvLocation:RecyclerView? by lazy { findViewById(R.id.rv_location) }
        val rvCompany:RecyclerView? by lazy { findViewById(R.id.rv_company) }
        val rvAgent:RecyclerView? by lazy { findViewById(R.id.rv_agent) }
        val tvReset:TextView by lazy { findViewById(R.id.tv_reset)!! }
        val tvConfirm:TextView by lazy { findViewById(R.id.tv_confirm)!! }
        private var mVm:StationVm?=null

        private var listener: OnListener?=null
        /**
         * The default selection means "all regions". Its region of -1 falls in the region <= 0
         * case that the click handlers treat as having no region.
         */
        var countryInfo:AreaCompanyInfo?=AreaCompanyInfo().apply {
            region=-1
            areaName=getString(R.string.公共_全部)
        }
        var companyInfo:AreaCompanyInfo.Children?=null
        var areaInfo:AreaInfo?=null

        val locationAdapter: BaseQuickAdapter<AreaCompanyInfo, BaseViewHolder> =
            object :
                BaseQuickAdapter<AreaCompanyInfo, BaseViewHolder>(
                    R.layout.layout_agent_station_company_item
                ) {
                // A row is highlighted when its region equals the selected one. For example, with
                // region 3 selected, the row with region 3 gets the blue background and white
                // text, and every other row gets a white background and dark text.
                override fun convert(holder: BaseViewHolder, item: AreaCompanyInfo) {
                    val tvTitle: RoundTextView = holder.getView(R.id.tvTitle)
                    tvTitle.text = item.areaName ?: ""
                    val color = ContextCompat.getColor(
                        this@Builder.getContext(),
                        if (item.region == countryInfo?.region) R.color.kh_primary_color_blue_40a4d6 else R.color.white
                    )
                    val textColor = ContextCompat.getColor(
                        this@Builder.getContext(),
                        if (item.region == countryInfo?.region) R.color.white else R.color.kh_neutral_color_black_3c445e
                    )
                    tvTitle.delegate.backgroundColor = color
                    tvTitle.setTextColor(textColor)
                }
            }.apply {  setOnItemClickListener { adapter, view, position ->
                    countryInfo = getItem(position)
                    // Rebinds every row so the highlight moves from the old selection to the new
                    // one.
                    notifyDataSetChanged()
                    // A null region or one <= 0, such as the -1 "all" entry, has no companies, so
                    // both lower lists are hidden. Either way, any company or area picked earlier
                    // is cleared so it cannot outlive the region change.
                    if(countryInfo?.region==null||countryInfo!!.region!!<=0){
                        hideView(rvAgent)
                        hideView(rvCompany)
                        areaInfo=null
                        companyInfo=null
                    }else{
                        areaInfo=null
                        companyInfo=null
                        hideView(rvAgent)
                        // Loads the chosen region's children into the company list before that
                        // list slides in.
                        companyAdapter.setNewInstance(countryInfo?.children)
                        showView(rvCompany)
                    } } }

        val companyAdapter: BaseQuickAdapter<AreaCompanyInfo.Children, BaseViewHolder> =
            object :
                BaseQuickAdapter<AreaCompanyInfo.Children, BaseViewHolder>(R.layout.layout_agent_station_company_item) {
                // Uses the same highlight rule as the region list, matching on companyId.
                override fun convert(holder: BaseViewHolder, item: AreaCompanyInfo.Children) {
                    val tvTitle: RoundTextView = holder.getView(R.id.tvTitle)
                    tvTitle.text = item.companyName ?: ""
                    val color = ContextCompat.getColor(
                        this@Builder.getContext(),
                        if (item.companyId == companyInfo?.companyId) R.color.kh_primary_color_blue_40a4d6 else R.color.white
                    )
                    val textColor = ContextCompat.getColor(
                        this@Builder.getContext(),
                        if (item.companyId == companyInfo?.companyId) R.color.white else R.color.kh_neutral_color_black_3c445e
                    )
                    tvTitle.delegate.backgroundColor = color
                    tvTitle.setTextColor(textColor)
                }
            }.apply {  setOnItemClickListener { adapter, view, position ->
                companyInfo = getItem(position)
                notifyDataSetChanged()
                // A null or non-positive companyId hides the area list. Otherwise the areas are
                // requested for that id as a string, and the observer in initObserver shows them
                // when they arrive.
                if(companyInfo?.companyId==null||companyInfo!!.companyId!!<=0){
                    hideView(rvAgent)
                    areaInfo=null
                }else{
                    areaInfo=null
                    mVm?.listNeCompanyArea(lifecycleOwner, this@Builder.getContext(),companyInfo?.companyId?.toString(),true)
                } } }

        val agentAdapter: BaseQuickAdapter<AreaInfo, BaseViewHolder> =
            object : BaseQuickAdapter<AreaInfo, BaseViewHolder>(R.layout.layout_agent_station_company_item) {
                // Uses the same highlight rule, matching on areaCode. Picking an area is the
                // deepest level, so it only moves the highlight.
                override fun convert(holder: BaseViewHolder, item: AreaInfo) {
                    val tvTitle: RoundTextView = holder.getView(R.id.tvTitle)
                    tvTitle.text = item.areaName ?: ""
                    val color = ContextCompat.getColor(
                        this@Builder.getContext(),
                        if (item.areaCode == areaInfo?.areaCode) R.color.kh_primary_color_blue_40a4d6 else R.color.white
                    )
                    val textColor = ContextCompat.getColor(
                        this@Builder.getContext(),
                        if (item.areaCode == areaInfo?.areaCode) R.color.white else R.color.kh_neutral_color_black_3c445e
                    )
                    tvTitle.delegate.backgroundColor = color
                    tvTitle.setTextColor(textColor)
                }
            }.apply {
                setOnItemClickListener { adapter, view, position ->
                    areaInfo = getItem(position)
                    notifyDataSetChanged()
                }
            }

        private  var autoDismiss :Boolean = false
        init {
            setContentView(R.layout.agent_station_company_dialog)
            setAnimStyle(AnimAction.ANIM_DEFAULT)
            // Set to true here, so onClick dismisses the dialog unless setAutoDismiss(false) is
            // called.
            autoDismiss = true

        }

        /**
         * Wiring runs only when a content view exists. Adapters are attached first, then the
         * button handlers, then the observer. mVm is read at this point, so a StationVm set after
         * create() is never observed.
         */
        override fun create(): BaseDialog {
            if (contentView != null) {
                initView()
                initListener()
                initObserver()
            }
            return super.create()
        }

        private fun initListener() {
            // Reset restores the "all regions" default, clears company and area, and collapses
            // both lower lists. It then reports only the region, as "-1" with the "all" label,
            // leaving the four company and area values null.
            ClickUtil.applySingleDebouncing(tvReset) {
                countryInfo = AreaCompanyInfo().apply {
                    region=-1
                    areaName=getString(R.string.公共_全部)
                }
                companyInfo = null
                areaInfo = null
                locationAdapter.notifyDataSetChanged()
                hideView(rvAgent)
                hideView(rvCompany)
                listener?.onSelected(dialog,countryInfo?.region?.takeIf { countryInfo!=null&&it!=null }?.toString(),countryInfo?.areaName,null,null,null,null)
                dismiss()
            }
            ClickUtil.applySingleDebouncing(tvConfirm) {
                // Reports the current selection as strings, with null for any level never chosen.
                // For example, region 5, company 12 and area "A1" yield "5", its name, "12", its
                // name, "A1" and its name.
                listener?.onSelected(dialog, countryInfo?.region?.takeIf { countryInfo!=null&&it!=null }?.toString(), countryInfo?.areaName,companyInfo?.companyId?.takeIf { companyInfo!=null&&it!=null }?.toString(), companyInfo?.companyName, areaInfo?.areaCode,areaInfo?.areaName)
                dismiss()
            }
        }

        private fun initView() {
            rvLocation?.adapter=locationAdapter
            rvCompany?.adapter=companyAdapter
            rvAgent?.adapter=agentAdapter
        }

        private fun initObserver() {
            // The observer is attached only if a StationVm was given. A null emission is ignored,
            // and each non-null list replaces the area rows and slides the area list in.
            mVm?.let { vm ->
                vm.areaInfo?.observe(lifecycleOwner, DataObserver { data ->
                    data?.let { list ->
                        showView(rvAgent)
                        agentAdapter.setNewInstance(list.toMutableList())
                    }
                })
            }

        }


        /**
         * Replaces the region rows. When the new list is empty, both lower lists are hidden.
         */
        fun setCompanyInfo(areaCompanyInfo:List<AreaCompanyInfo>) {
            locationAdapter.setNewInstance(areaCompanyInfo.toMutableList())
            if(locationAdapter.itemCount<=0){
                if(areaCompanyInfo.isNotEmpty()){
                    countryInfo=areaCompanyInfo[0]
                }
                hideView(rvCompany)
                hideView(rvAgent)
            }


        }

        /**
         * Slides the ViewGroup in from the right, with custom weight support.
         */
        private fun showView(recyclerView: RecyclerView?) {
            // The slide starts only from GONE, so calling this again while the list is shown does
            // not replay it. The layout params cast requires the list's parent to be a
            // LinearLayout.
            if(recyclerView!=null&&recyclerView.visibility==View.GONE){
                AnimaUtil.slideInRightWithWeight(recyclerView,300, recyclerView.layoutParams as LinearLayout.LayoutParams)
            }
        }

        private fun hideView(recyclerView: RecyclerView?) {
            // Only a VISIBLE list slides out. A list that is already GONE or INVISIBLE is left as
            // it is.
            if(recyclerView!=null&&recyclerView.visibility==View.VISIBLE){
                AnimaUtil.slideOutRightWithWeight(recyclerView,300, recyclerView.layoutParams as LinearLayout.LayoutParams)
            }
        }
        /**
         * 设置重心，居中时使用缩放动画
         */
        override fun setGravity(gravity: Int): Builder {
            // The scale animation is chosen before the parent applies the gravity. Any other
            // gravity keeps the default animation set in init.
            if (gravity == Gravity.CENTER || gravity == Gravity.CENTER_VERTICAL) {
                setAnimStyle(AnimAction.ANIM_SCALE)
            }
            super.setGravity(gravity)
            return this
        }
        fun setAutoDismiss(dismiss: Boolean):Builder{
            this.autoDismiss=dismiss
            return this
        }
        /**
         * Must be called before create(), because initObserver and the company click both read
         * mVm.
         */
        fun setVm(vm:StationVm):Builder{
            mVm=vm
            return this
        }
        fun setListener(listener: OnListener):Builder{
            this.listener=listener
            return this
        }

         @SingleClick
        override fun onClick(view: View) {
            // Applies to views routed to this handler. The reset and confirm buttons have their
            // own debounced handlers instead.
            if(autoDismiss){
               dismiss()
            }
        }


        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            post(this)
        }

        private val screenHeight: Int
            private get() {
                return getResources().getDisplayMetrics().heightPixels
            }



        override fun run() {
        }

        public override fun show() {
            super.show()
        }

        public override fun dismiss() {
            super.dismiss()
        }
    }

    interface OnListener {
         /**
          * Ids are passed as strings. companyId, company, companyAreaId and companyArea are null
          * when that level was not chosen or after reset.
          */
         fun onSelected(dialog: BaseDialog?, areaCode:String?,areaName:String?,companyId:String?,company:String?,companyAreaId:String?,companyArea:String?)
    }
}
