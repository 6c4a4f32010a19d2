/*
 * Shows one alarm's details. The summary comes from an AlarmBean JSON in the "alarmData" extra,
 * and handling advice is requested through AlarmVm by the "alarmId" extra and listed in a
 * RecyclerView. initView wires up the list and decides whether the create-order button shows.
 * initData fills the header, requests the detail, then registers the observer that fills the list
 * on ACTION_GET_ALARM_DETAIL_SUCCESS. A tap on the button forwards the same JSON string to
 * CreateOrderActivity.
 */
package com.zallavia.main.ui.home.alarm

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.widget.view.SmartTextView
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.home.alarm.bean.AlarmDetail
import com.zallavia.main.ui.homeagent.ordermanager.createorder.CreateOrderActivity
import com.zallavia.main.util.ClickUtil

class AlarmDetailActivity : AppVmActivity<AlarmVm>() {


    val ivAlarmLevel: AppCompatImageView by lazy { findViewById(R.id.iv_alarm_detail_detail_level) }

    val tvAlarmName: AppCompatTextView by lazy { findViewById(R.id.tv_alarm_detail_name) }

    val tvAlarmPlant: AppCompatTextView by lazy { findViewById(R.id.tv_alarm_detail_plant) }

    val tvAlarmDevice: AppCompatTextView by lazy { findViewById(R.id.tv_alarm_detail_device) }

    val tvValueType: AppCompatTextView by lazy { findViewById(R.id.tv_value_type) }

    val tvAlarmTime: AppCompatTextView by lazy { findViewById(R.id.tv_alarm_detail_time) }

    val btnCreateOrder: SmartTextView by lazy { findViewById(R.id.btn_create_order) }

    val rvAlarmDetail: RecyclerView by lazy { findViewById(R.id.rv_alarm_detail) }

    val tvDealMethNote: AppCompatTextView by lazy { findViewById(R.id.tv_deal_meth_note) }


    val adapter: AlarmDetailAdapter by lazy { AlarmDetailAdapter() }

    /**
     * Defaults to false when the extra is absent.
     */
    val isHistory: Boolean by lazy { intent.getBooleanExtra("isHistory", false) }

    /**
     * Required extra: if it is missing, the first access throws NullPointerException.
     */
    val alarmDtString: String by lazy { intent.getStringExtra("alarmData")!! }

    var mSn: String = ""
    var mAlarmName: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_alarm_detail
    }

    override fun initView() {

        rvAlarmDetail.adapter = adapter
        rvAlarmDetail.layoutManager = LinearLayoutManager(this)
        initListener()
        // Net result: the button is hidden for history alarms or in hide-order mode, and shown
        // otherwise.
        if (isHistory) {
            btnCreateOrder.visibility = View.GONE
        } else {
            btnCreateOrder.visibility = View.VISIBLE
        }
        if (LocalUserManager.isHideOrderMode()){
            btnCreateOrder.visibility = View.GONE
        }else if (!isHistory){
            btnCreateOrder.visibility = View.VISIBLE
        }
    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(btnCreateOrder) {
            // Sample-station users get a toast and do not navigate.
            if (LocalUserManager.isSimpleUser()){
                ToastUtils.showShort(getString(R.string.公共_示例电站暂不支持该操作))
                return@applySingleDebouncing
            }
            val intent = Intent(this, CreateOrderActivity::class.java)
            // The JSON is passed on unchanged, so the order screen sees the same bean as this
            // header.
            intent.putExtra("alarmData", alarmDtString)
            intent.putExtra("type", 0)
            startActivity(intent)
        }
    }

    override fun initData() {
        // A missing id is still sent, as an empty string.
        val id = intent.getStringExtra("alarmId") ?: ""
        // An empty string skips the header. Unlike the list rows, fields here get no "-" fallback.
        if (alarmDtString.isNotEmpty()) {
            val model = GsonUtils.fromJson(alarmDtString, AlarmBean::class.java)
            // A level outside 1 to 3 leaves the layout's default color and icon.
            when (model.eventLevel) {
                1 -> {
                    // 重要
                    tvAlarmName.setTextColor(context.resources.getColor(R.color.kh_sub_color_red_f46262))
                    ivAlarmLevel.setImageResource(R.drawable.icon_gjq_zy)
                }
                2 -> {
                    // 一般
                    tvAlarmName.setTextColor(context.resources.getColor(R.color.kh_sub_color_yellow_f4d264))
                    ivAlarmLevel.setImageResource(R.drawable.icon_gjq_cy)
                }
                3 -> {
                    // 提示
                    tvAlarmName.setTextColor(context.resources.getColor(R.color.kh_primary_color_blue_40a4d6))
                    ivAlarmLevel.setImageResource(R.drawable.icon_gjq_lan)
                }
            }
            mSn = model.sn
            mAlarmName = model.eventName
            tvAlarmName.text = model.eventName
            tvAlarmPlant.text = model.stationName
            tvAlarmDevice.text = model.sn
            tvValueType.text = model.deviceTypeName
            tvAlarmTime.text = model.creatTime
        }
        mCurrentVM.getAlarmDetail(this, mContext, id)
        initObserver()
    }

    private fun initObserver() {
        // Only the detail-success action is handled. Any other action is ignored, so the advice
        // list stays as it was.
        mCurrentVM.action.observe(this, DataObserver { action: AlarmAction ->
            when (action.action) {
                AlarmAction.ACTION_GET_ALARM_DETAIL_SUCCESS -> {
                    (action.msg as AlarmDetail).apply {
                        // A null advices throws here. An empty list hides the note, and setList
                        // below clears the rows.
                        if (advices!!.size > 0) {
                            tvDealMethNote.visibility = View.VISIBLE
                        } else {
                            tvDealMethNote.visibility = View.GONE
                        }
                        adapter.setList(advices)
                    }
                }
            }
        })
    }
}
