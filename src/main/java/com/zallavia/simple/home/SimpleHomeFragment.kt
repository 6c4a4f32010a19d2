/*
 * Shows a home screen with daily, monthly and total power and income figures, plus the user's name
 * and avatar, using two view models. initData, onResume and pull-to-refresh each ask SimpleHomeVm
 * for statistics and MineVm for the user profile. Replies arrive as action messages on each
 * model's action stream, and the observers registered in initObserver write them into lazily
 * looked-up views. After every statistics reply, whether success or failure, the refresh spinner
 * is stopped and the four cards are evened to one height. A version check runs only from initData,
 * and only when the context is non-null and AppConfig.isZhongXingApp() is false.
 */
package com.zallavia.simple.home

import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.http.glide.GlideApp
import com.hjq.demo.other.AppConfig
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.common.bean.User
import com.zallavia.main.ui.home.mine.MineAction
import com.zallavia.main.ui.home.mine.MineVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SimpleHomeFragment : AppVmFragment<SimpleHomeVm>() {

    companion object {

        /**
         * The arguments are an empty Bundle, so the fragment carries no parameters.
         */
        fun newInstance(): SimpleHomeFragment {
            val fragment = SimpleHomeFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in initView. initData, onResume and the refresh listener all read it, so any read before
     * initView has run throws UninitializedPropertyAccessException.
     */
    lateinit var mMineVm: MineVm

    override fun getLayoutId(): Int = R.layout.fragment_simple_home

    override fun initView() {
        mMineVm = getVM(MineVm::class.java)
        initListener()
    }

    private fun initListener() {
        // A pull reloads both statistics and profile, but only a statistics reply (success or
        // fail) calls finishRefresh. The spinner therefore waits on that request alone.
        srlHome?.setOnRefreshListener {
            mCurrentVM.getSimpleHomeStat(this,mContext)
            mMineVm.loadPersonInfo(this)
        }
        // Only pull-down refresh is offered; this screen has no load-more step.
        srlHome?.setEnableLoadMore(false)
    }

    override fun initData() {
        mCurrentVM.getSimpleHomeStat(this,mContext)
        mMineVm.loadPersonInfo(this)
        // The update check runs here alone, not on resume or refresh.
        if (this@SimpleHomeFragment.mContext != null && !AppConfig.isZhongXingApp()) {
            mCurrentVM.checkVersion(this, mContext)
        }
        initObserver()

    }
    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver{
            when(it.action){
                "ACTION_SIMPLE_HOME_DATA" ->{
                    // If msg is not a SimpleHomeBean, the cast gives null, and every value and
                    // unit below falls back.
                    val simpleHomeBean = it.msg as? SimpleHomeBean
                    // An empty string shows "-". A null bean or null field makes the whole run
                    // expression null, and setting null text leaves the view blank, so "" and null
                    // display differently.
                    tvIncomeValue?.text= simpleHomeBean?.dayIncome?.run {
                        if (this.isEmpty()) "-" else simpleHomeBean.dayIncome
                    }
                    tvPowerValue?.text= simpleHomeBean?.dayElec?.run {
                        if (this.isEmpty()) "-" else simpleHomeBean.dayElec
                    }
                    tvMonthPowerValue?.text= simpleHomeBean?.monthElec?.run {
                        if (this.isEmpty()) "-" else simpleHomeBean.monthElec
                    }
                    tvMonthIncomeValue?.text= simpleHomeBean?.monthIncome?.run {
                        if (this.isEmpty()) "-" else simpleHomeBean.monthIncome
                    }
                    tvTotalPowerValue?.text= simpleHomeBean?.totalElec?.run {
                        if (this.isEmpty()) "-" else simpleHomeBean.totalElec
                    }
                    tvTotalIncomeValue?.text= simpleHomeBean?.totalIncome?.run {
                        if (this.isEmpty()) "-" else simpleHomeBean.totalIncome
                    }

                    // A non-empty unit is appended in parentheses after the label. For example,
                    // unit "X" gives the label followed by "(X)". An empty unit makes takeIf
                    // return null, and a null unit skips run; either way ?: falls back to the bare
                    // label.
                    tvIncomeUnit?.text= simpleHomeBean?.dayIncomeUnit?.run {
                        this.takeIf { it.isNotEmpty() }?.let {
                            "${getString(R.string.关怀_今日收益)}(${simpleHomeBean.dayIncomeUnit})"
                        }
                    } ?: getString(R.string.关怀_今日收益)
                    tvPowerUnit?.text= simpleHomeBean?.dayElecUnit?.run {
                        this.takeIf { it.isNotEmpty() }?.let {
                            "${getString(R.string.关怀_今日发电)}(${simpleHomeBean.dayElecUnit})"
                        }
                    } ?: getString(R.string.关怀_今日发电)
                    tvMonthPowerUnit?.text= simpleHomeBean?.monthElecUnit?.run {
                        this.takeIf { it.isNotEmpty() }?.let {
                            "${getString(R.string.关怀_本月发电)}(${simpleHomeBean.monthElecUnit})"
                        }
                    } ?: getString(R.string.关怀_本月发电)
                    tvMonthIncomeUnit?.text= simpleHomeBean?.monthIncomeUnit?.run {
                        this.takeIf { it.isNotEmpty() }?.let {
                            "${getString(R.string.关怀_本月收益)}(${simpleHomeBean.monthIncomeUnit})"
                        }
                    } ?: getString(R.string.关怀_本月收益)
                    tvTotalPowerUnit?.text= simpleHomeBean?.totalElecUnit?.run {
                        this.takeIf { it.isNotEmpty() }?.let {
                            "${getString(R.string.关怀_累计发电)}(${simpleHomeBean.totalElecUnit})"
                        }
                    } ?: getString(R.string.关怀_累计发电)
                    tvTotalIncomeUnit?.text= simpleHomeBean?.totalIncomeUnit?.run {
                        this.takeIf { it.isNotEmpty() }?.let {
                            "${getString(R.string.关怀_累计收益)}(${simpleHomeBean.totalIncomeUnit})"
                        }
                    } ?: getString(R.string.关怀_累计收益)
                    // This branch and the failure branch both end the refresh and re-even the
                    // cards, so either reply closes the spinner.
                    srlHome?.finishRefresh()
                    resizeAllClView()
                }
                "ACTION_SIMPLE_HOME_DATA_FAIL" ->{
                    srlHome?.finishRefresh()
                    resizeAllClView()
                }
                "showToast" ->{
                    toast(it.msg.toString())
                }
                "action_check_update_no_new_version" ->{
                }
                "action_check_update_success" ->{
                    val updateVersion = it.msg as? UpdateVersion
                    // isNeedUpdate must be non-null and true; any other case, including a failed
                    // cast, shows no dialog.
                    if (updateVersion?.isNeedUpdate != null && updateVersion.isNeedUpdate) {
                        mCurrentVM.showUpdateDialog(mContext, updateVersion)
                    }
                }
            }
        })
        mMineVm.action.observe(this, DataObserver { iMineAction ->
            when (iMineAction?.action) {
                MineAction.ACTION_LOAD_USER_INFO_SUCCESS -> {
                    val user: User? = iMineAction.msg as? User
                    // An empty or null userName shows "-".
                    tvUserName?.text = if (TextUtils.isEmpty(user?.userName)) "-" else user?.userName
                    // A null URL loads the placeholder drawable directly. A non-null URL that
                    // fails to load falls back to the same drawable through error(). Both paths
                    // crop to a circle, and ivUserIcon!! throws if that view was not found.
                    if (user?.headerImgUrl != null) {
                        GlideApp.with(mContext).load(user?.headerImgUrl)
                            .circleCrop().error(R.drawable.img_syq_zhanweilan).into(ivUserIcon!!)
                    } else {
                        GlideApp.with(mContext).load(R.drawable.img_syq_zhanweilan)
                            .circleCrop().error(R.drawable.img_syq_zhanweilan).into(ivUserIcon!!)
                    }
                }
                "showToast" -> {
                    // Profile toasts use ToastUtils, while statistics toasts go through the
                    // fragment's toast method.
                    ToastUtils.showShort(iMineAction.msg.toString())
                }
            }
        })
    }

    override fun onResume() {
        // The first resume runs initView, which sets mMineVm, so super goes first.
        super.onResume()
        // Reloads on each resume, in addition to the loads in initData and on refresh.
        mCurrentVM.getSimpleHomeStat(this,mContext)
        mMineVm.loadPersonInfo(this)
    }

    /**
     * Each view is looked up once, on first access, and kept by lazy. A null result from an absent
     * mView is kept too, so later accesses stay null.
     */
    private val srlHome: SmartRefreshLayout? by lazy { mView?.findViewById(R.id.srl_home) }
    private val tvUserName:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_user_name)}
    private val ivUserIcon: AppCompatImageView?  by lazy {  mView?.findViewById(R.id.iv_home_right_icon)}

    private val tvIncomeValue:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_income_value)}
    private val tvIncomeUnit:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_income_unit)}
    private val tvPowerValue:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_power_value)}
    private val tvPowerUnit:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_power_unit)}
    private val tvMonthPowerValue:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_month_power_value)}
    private val tvMonthPowerUnit:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_month_power_unit)}
    private val tvMonthIncomeValue:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_month_income_value)}
    private val tvMonthIncomeUnit:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_month_income_unit)}
    private val tvTotalPowerValue:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_total_power_value)}
    private val tvTotalPowerUnit:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_total_power_unit)}
    private val tvTotalIncomeValue:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_total_income_value)}
    private val tvTotalIncomeUnit:AppCompatTextView?  by lazy {  mView?.findViewById(R.id.tv_home_total_income_unit)}
    private val clMonthPower:ConstraintLayout?  by lazy {  mView?.findViewById(R.id.cl_home_month_power)  }
    private val clMonthIncome:ConstraintLayout?  by lazy {  mView?.findViewById(R.id.cl_home_month_income) }
    private val clTotalPower:ConstraintLayout?  by lazy {  mView?.findViewById(R.id.cl_home_total_power)  }
    private val clTotalIncome:ConstraintLayout?  by lazy {  mView?.findViewById(R.id.cl_home_total_income)  }

    // Gives the four statistic cards the height of the tallest one
    private fun resizeAllClView() {
        clMonthPower?.run {
            // post runs the block later on the UI thread, so the heights are read after the layout
            // caused by the new text rather than before it.
            this.post {
                var maxHeight = 0
                // A missing card counts as height 0 through ?: 0. Each !! is reached only when
                // that card's height beat the current max, so the card is non-null there.
                if ((clMonthPower?.height ?: 0) > 0) {
                    maxHeight = clMonthPower!!.height
                }
                if (maxHeight < clMonthIncome?.height ?: 0) {
                    maxHeight = clMonthIncome!!.height
                }
                if (maxHeight < clTotalPower?.height ?: 0) {
                    maxHeight = clTotalPower!!.height
                }
                if (maxHeight < clTotalIncome?.height ?: 0) {
                    maxHeight = clTotalIncome!!.height
                }
                // For example, heights 120, 150, 0 and 140 give maxHeight 150, and all four cards
                // get minHeight 150. If all heights are 0, nothing changes.
                if (maxHeight > 0) {
                    clMonthPower?.minHeight = maxHeight
                    clMonthIncome?.minHeight = maxHeight
                    clTotalPower?.minHeight = maxHeight
                    clTotalIncome?.minHeight = maxHeight
                }
            }
        }
    }
}
