/*
 * Screen for one alarmed point: its title, alarm status, optional handling suggestion and linked
 * points. The PointBean arrives as the "data" extra and the screen closes without it.
 * AlarmDetailVm LiveData drives the views: points builds the linked rows, mAction toggles the
 * waiting dialog and updates rows in place, and finishRefresh ends pull-to-refresh. New values
 * reach the view model through "point_info" local events.
 */
package com.zallavia.local.ui.alarmdetail

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ViewUtils
import com.hjq.demo.R
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.alarmdetail.module.AlarmDetailVm
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 告警详情
 *
 */
@Route(path = RouteMrg.LOCAL_ALARM_DETAIL)
class AlarmDetailActivity: LocalVmActivity<AlarmDetailVm>(){

    override fun getLayoutId(): Int {
        return R.layout.activity_local_alarm_detail
    }

    val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    val tvPointTitle by lazy { findViewById<TextView>(R.id.tv_point_title) }
    val llLinkPoint by lazy { findViewById<LinearLayout>(R.id.ll_link_point) }
    val tvPointName by lazy { findViewById<TextView>(R.id.tv_point_name) }
    val tvAlarmStatus by lazy { findViewById<TextView>(R.id.tv_alarm_status) }
    val llAlarmSuggestion by lazy { findViewById<LinearLayout>(R.id.ll_alarm_suggestion) }
    val tvAlarmSuggestionTitle by lazy { findViewById<TextView>(R.id.tv_alarm_suggestion_title) }
    val tvAlarmSuggestion by lazy { findViewById<TextView>(R.id.tv_alarm_suggestion) }
    val llPoints by lazy { findViewById<LinearLayout>(R.id.ll_points) }
    var pointBean: PointBean? = null


    override fun initView() {
        // Each title is replaced only when the lookup returns something other than the key itself;
        // otherwise the layout's own text stays.
        var point = TranslationUtil.getTranslationkey("关联点位")
        if (point != "关联点位") tvPointTitle?.text = point

        var alarmSuggestion = TranslationUtil.getTranslationkey("告警处理建议")
        if (alarmSuggestion != "告警处理建议") tvAlarmSuggestionTitle?.text = alarmSuggestion

        // The spinner started here is stopped by the finishRefresh observer below.
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.refreshPoint()
        }
    }

    override fun initData() {
        if (intent.hasExtra("data")){
            pointBean = intent.getSerializableExtra("data") as? PointBean
        }
        // A missing or non-PointBean extra ends the screen, which is what keeps the pointBean!!
        // below from throwing.
        if (pointBean == null) {
            finish()
            return
        }


        mCurrentVM.mAction.observe(this){
            val action = it.action
            if (action == SettingAction.ACTION_SHOW_WAITING) {
                showDialog(it.msg as? String)
            } else if (action == "dismissWaitingDialog") {
                hideDialog()
            } else if (action == SettingAction.NOTIFY_ADAPTER){
                // Rows are matched by realAddress against the PointBean kept in each row's tag;
                // beans with no matching row are ignored. With 3 beans and 4 rows, 12 comparisons
                // run.
                tvAlarmStatus?.visibility = if (mCurrentVM.isVisibilityAlarm(pointBean)) View.VISIBLE else View.GONE

                val list = it.msg as? ArrayList<PointBean>
                list?.forEachIndexed { index, bean ->
                    for (i in 0 until (llPoints?.childCount ?: 0)) {
                        if ((llPoints?.getChildAt(i)?.tag as? PointBean)?.realAddress == bean.realAddress) {
                            updatePointView(llPoints?.getChildAt(i), bean)
                        }
                    }
                }
            }
        }

        mCurrentVM.points.observe(this){
            // Linked rows appear only for more than one point, and the alarmed point itself is
            // skipped. Only the final index hides its divider: for size 3, index 2.
            if (it.size > 1){
                it.forEachIndexed { index, bean ->
                    if (bean.realAddress != pointBean?.realAddress) llPoints?.addView(addPointView(bean, index >= it.size - 1))
                }
                llLinkPoint?.visibility =View.VISIBLE
            }else{
                llLinkPoint?.visibility = View.GONE
            }
        }

        mCurrentVM.finishRefresh.observe(this) {
            // Stops the spinner with a 300 ms delay, and only if a refresh is running.
            if (it && refreshLayout?.isRefreshing == true) refreshLayout?.finishRefresh(300)
        }



        tvPointName?.text = pointBean?.title ?: ""
        llAlarmSuggestion?.visibility = if (mCurrentVM.hasAlarmSuggestion(pointBean) ) View.VISIBLE else View.GONE
        tvAlarmSuggestion?.text = mCurrentVM.getAlarmSuggestion(pointBean)

        // Called last, so every observer is already attached when the view model starts loading.
        mCurrentVM.initData(pointBean!!)
    }

    private fun addPointView(it: PointBean, isEnd: Boolean): View {
        val ret = ViewUtils.layoutId2View(R.layout.item_local_alarm_detail)
        val line = ret.findViewById<View>(R.id.line)
        line?.visibility = if (isEnd) View.GONE else View.VISIBLE
        updatePointView(ret, it)
        return ret

    }

    /**
     * Serves new and existing rows alike; the bean is stored as the row's tag for later
     * realAddress matching. A String value is shown as is, anything else, null included, shows the
     * R.string.获取中 text.
     */
    private fun updatePointView(ret: View?, it: PointBean) {
        val tvName = ret?.findViewById<TextView>(R.id.tv_name)
        var tvContent = ret?.findViewById<TextView>(R.id.tv_content)
        var iconScan = ret?.findViewById<ImageView>(R.id.iv_signal_array)
        //去掉扫描icon
        iconScan?.visibility = View.GONE
        ret?.tag = it
        tvName?.text = it.title
        val it = it.value

        if (it is String) {
            tvContent?.text = if (!(it).isNullOrEmpty()) (it)!! else ""
        } else {
            tvContent?.text = getString(R.string.获取中)
        }
    }

    /**
     * Only "point_info" key events are handled; data of another type reaches the view model as
     * null.
     */
    override fun dealLocalInfo(event: LocalEventBean) {
        event.keyEvent?.forEach {
            if (it.type == "point_info") {
                mCurrentVM.dealPointInfo(it.data as? MutableList<PointBean>)
            }
        }
    }
}
