/*
 * Shows whether peak-cut scheduling is enabled, lets the user open the workday or rest-day curve
 * list, and edits which days belong to each group. initData asks the view model to load the info,
 * and initObserver handles the replies it posts as named actions. The loaded bean is kept in
 * mCurrentPeakCutInfoBean and shared by every edit path. The switch listener and the dialog
 * confirm both change that bean and then call savePeakCutInfo, whose result comes back as a toast.
 */
package com.zallavia.local.ui.plancurve

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.zallavia.local.ui.collectorconfig.DeviceResponseBean
import com.kyleduo.switchbutton.SwitchButton

@Route(path = RouteMrg.LOCAL_PLANNING_CURVE)
class PlanCurveActivity : AppVmActivity<PlanCurveVm>() {

    val sbbEnableStatue by lazy {
        findViewById<SwitchButton>(R.id.sbb_enable_statue)
    }

    val clWorkDay by lazy {
        findViewById<ConstraintLayout>(R.id.cl_work_day_config)
    }

    val tvWorkDay by lazy {
        findViewById<AppCompatTextView>(R.id.tv_work_day_value)
    }

    val clRestDay by lazy {
        findViewById<ConstraintLayout>(R.id.cl_rest_day_config)
    }

    val tvRestDay by lazy {
        findViewById<AppCompatTextView>(R.id.tv_rest_day_value)
    }
    /**
     * Null until a "get_peak_cut_info" action delivers a bean; while null, switch toggles save
     * nothing and the dialog saves a new default bean.
     */
    var mCurrentPeakCutInfoBean : PeakCutInfoBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_plan_curve
    }

    override fun initView() {
        // Starts with an empty right title; it is set only once loaded info reports enable == 1.
        setRightTitle("")
        initListener()
    }

    private fun initListener() {
        sbbEnableStatue?.setOnCheckedChangeListener { view, isChecked ->
            mCurrentPeakCutInfoBean?.apply {
                // Stored as an int flag: checked gives 1, unchecked gives 0.
                enable = if (isChecked) 1 else 0
            }
            // With no loaded bean, even switching on hides the day rows, since the enable flag
            // could not be written.
            if(mCurrentPeakCutInfoBean != null && mCurrentPeakCutInfoBean?.enable == 1){
                setRightTitle(R.string.设置)
                clWorkDay?.visibility = View.VISIBLE
                clRestDay?.visibility = View.VISIBLE
            }else{
                setRightTitle("")
                clWorkDay?.visibility = View.GONE
                clRestDay?.visibility = View.GONE
            }
            // Every toggle saves at once; with no loaded info, nothing is saved.
            mCurrentPeakCutInfoBean?.let { mCurrentVM.savePeakCutInfo(lifecycleOwner,context,it) }
        }
        ClickUtils.applySingleDebouncing(clWorkDay) {
            val intent = Intent(mContext, PlanCurveListActivity::class.java)
            // dateType tells the list which group to show: 0 for the workday row, 1 for the
            // rest-day row.
            intent.putExtra("dateType", 0)
            startActivity(intent)
        }
        ClickUtils.applySingleDebouncing(clRestDay) {
            val intent = Intent(mContext, PlanCurveListActivity::class.java)
            intent.putExtra("dateType", 1)
            startActivity(intent)
        }
    }

    override fun onRightClick(view: View) {
        // Missing info or null lists fall back to empty lists, so the dialog builder never
        // receives null.
        val workDay = mCurrentPeakCutInfoBean?.weekday ?: arrayListOf()
        val restDay = mCurrentPeakCutInfoBean?.weekend ?: arrayListOf()
        PlanCurveConfigDialog.Builder(mContext)
            .setTitle(getString(R.string.工作日设置))
            .setWorkDay(workDay)
            .setRestDay(restDay)
            .setListener(object : PlanCurveConfigDialog.OnListener {
                override fun onConfirm(
                    dialog: BaseDialog?,
                    wordDaySelected: List<Int>,
                    restDaySelected: List<Int>,
                ) {
                    mCurrentPeakCutInfoBean?.weekday = wordDaySelected as ArrayList<Int>
                    mCurrentPeakCutInfoBean?.weekend = restDaySelected as ArrayList<Int>
                    // With no loaded bean, the two assignments above are skipped, so a new default
                    // PeakCutInfoBean without the chosen days is passed.
                    mCurrentVM.savePeakCutInfo(lifecycleOwner,context,mCurrentPeakCutInfoBean?:PeakCutInfoBean())
                }

            })
            .show()
    }

    override fun initData() {
        mCurrentVM.initData()
        // The reply arrives as a "get_peak_cut_info" action, handled in initObserver.
        mCurrentVM.getPeakCutInfo(lifecycleOwner,mContext)
        initObserver()
    }

    private fun initObserver(){
        // Dispatches on the action string; unknown actions fall to the empty else branch.
        mCurrentVM.action.observe(lifecycleOwner, DataObserver {
            when (it.action){
                "startWaiting" -> {
                    showDialog()
                }
                "stopWaiting" -> {
                    hideDialog()
                }
                "get_peak_cut_info" -> {
                    val peakCutInfoBean = it.msg as? PeakCutInfoBean
                    peakCutInfoBean?.let {result ->
                        mCurrentPeakCutInfoBean = result
                        // setCheckedNoEvent updates the switch without firing its listener, so
                        // loading the info does not trigger a save.
                        sbbEnableStatue?.setCheckedNoEvent(result.enable==1)
                        if(result.enable==1){
                            setRightTitle(R.string.设置)
                            clWorkDay?.visibility = View.VISIBLE
                            clRestDay?.visibility = View.VISIBLE
                        }else{
                            setRightTitle("")
                            clWorkDay?.visibility = View.GONE
                            clRestDay?.visibility = View.GONE
                        }
                    }?:run{
                        setRightTitle("")
                        clWorkDay?.visibility = View.GONE
                        clRestDay?.visibility = View.GONE
                    }
                }
                "save_peak_cut_info" -> {
                    val data = it.msg as? DeviceResponseBean
                    data?.let { result ->
                        if(result.code==0){
                            ToastUtils.showShort(getString(R.string.公共_保存成功))
                        }else{
                            ToastUtils.showShort(getString(R.string.保存失败))
                        }
                    }?:run{
                        ToastUtils.showShort(getString(R.string.保存失败))
                    }
                }
                "showToast" -> {
                    // A msg that is not a String is passed as null.
                    ToastUtils.showShort(it.msg as? String)
                }
                else->{}
            }
        })
    }
}
