/*
 * Builds an explanation screen for work modes from a JSON list passed in the "workNameList" extra.
 * initView parses the list into DeviceYkStatusItemBean objects. For each bean whose key matches
 * one of six fixed values, it makes the matching row visible and puts the bean's name in that
 * row's text view. Rows are only ever made visible here, never hidden, so a row with no matching
 * key keeps whatever visibility the layout gives it.
 */
package com.zallavia.main.ui.device.workmode

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.zallavia.main.ui.device.workmode.bean.DeviceYkStatusItemBean

class WorkModeQuesActivity : AppVmActivity<WorkModeVm>() {
    val tv_ques_self_use: AppCompatTextView? by lazy {findViewById<AppCompatTextView>(R.id.tv_ques_self_use)}
    val tv_ques_back_up: AppCompatTextView? by lazy {findViewById<AppCompatTextView>(R.id.tv_ques_back_up)}
    val tv_ques_peak_up: AppCompatTextView? by lazy {findViewById<AppCompatTextView>(R.id.tv_ques_peak_up)}
    val tv_ques_energy: AppCompatTextView? by lazy {findViewById<AppCompatTextView>(R.id.tv_ques_energy)}
    val tv_ques_demand: AppCompatTextView? by lazy {findViewById<AppCompatTextView>(R.id.tv_ques_demand)}
    val tv_ques_grid_tie: AppCompatTextView? by lazy {findViewById<AppCompatTextView>(R.id.tv_ques_grid_tie)}
    val cl_ques_self_use: ConstraintLayout? by  lazy {findViewById<ConstraintLayout>(R.id.cl_ques_self_use)}
    val cl_ques_back_up: ConstraintLayout? by  lazy {findViewById<ConstraintLayout>(R.id.cl_ques_back_up)}
    val cl_ques_peak_up: ConstraintLayout? by  lazy {findViewById<ConstraintLayout>(R.id.cl_ques_peak_up)}
    val cl_ques_energy: ConstraintLayout? by  lazy {findViewById<ConstraintLayout>(R.id.cl_ques_energy)}
    val cl_ques_demand: ConstraintLayout? by  lazy {findViewById<ConstraintLayout>(R.id.cl_ques_demand)}
    val cl_ques_grid_tie: ConstraintLayout? by  lazy {findViewById<ConstraintLayout>(R.id.cl_ques_grid_tie)}
    /**
     * Starts empty and is replaced wholesale by the parsed extra in initView.
     */
    var mWorkNameList:ArrayList<DeviceYkStatusItemBean> = ArrayList()
    override fun getLayoutId(): Int = R.layout.activity_work_mode_ques

    override fun initView() {
        // The TypeToken keeps the element type at runtime, so Gson builds DeviceYkStatusItemBean
        // items rather than generic maps.
        mWorkNameList = GsonUtils.fromJson<ArrayList<DeviceYkStatusItemBean>>(intent.getStringExtra("workNameList"),object :
            TypeToken<ArrayList<DeviceYkStatusItemBean>>(){}.type)
        // Keys not listed in the when are ignored. If a key appears twice, the later bean's name
        // overwrites the earlier one in the same row.
        mWorkNameList.forEach { bean->
            when(bean.key){
                "selfuse" ->{
                    cl_ques_self_use?.visibility = View.VISIBLE
                    // A null name gives an empty label while the row is still shown.
                    tv_ques_self_use?.text = bean.name?:""
                }
                "backup" ->{
                    cl_ques_back_up?.visibility = View.VISIBLE
                    tv_ques_back_up?.text = bean.name?:""
                }
                "peakcut" ->{
                    cl_ques_peak_up?.visibility = View.VISIBLE
                    tv_ques_peak_up?.text = bean.name?:""
                }
                "energy" ->{
                    cl_ques_energy?.visibility = View.VISIBLE
                    tv_ques_energy?.text = bean.name?:""
                }
                "demand" ->{
                    cl_ques_demand?.visibility = View.VISIBLE
                    tv_ques_demand?.text = bean.name?:""
                }
                "gridTie" ->{
                    // Keys are matched case-sensitively, so "gridTie" must arrive with exactly
                    // this casing.
                    cl_ques_grid_tie?.visibility = View.VISIBLE
                    tv_ques_grid_tie?.text = bean.name?:""
                }
            }
        }
    }

    /**
     * Nothing is loaded here; the screen is built entirely from the intent in initView.
     */
    override fun initData() {

    }
}
