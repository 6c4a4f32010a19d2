/*
 * Holds the points shown on an alarm detail screen: the alarm point first, followed by its
 * resolvable linked points, all published through the `points` LiveData. `initData` must run
 * first, because `refreshPoint` and `dealPointInfo` both read `points.value`. `refreshPoint` turns
 * the current list into protocol blocks and posts them on EventBus. `dealPointInfo` merges updated
 * points passed in by the caller on a background thread, then signals the view through `mAction`
 * and `finishRefresh`. The remaining helpers derive visibility flags and suggestion text from
 * `YXPointBean` fields.
 */
package com.zallavia.local.ui.alarmdetail.module

import com.blankj.utilcode.util.ThreadUtils
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.main.fragment.setting.module.SettingAction
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.internation.TranslationUtil
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.local.util.protocol.analysis.bean.PointBean
import com.zallavia.local.util.protocol.analysis.bean.PointUIType
import com.zallavia.local.util.protocol.analysis.bean.YXPointBean
import org.greenrobot.eventbus.EventBus

class AlarmDetailVm : BaseVM() {

    /**
     * Carries one-shot UI commands: showing or dismissing the waiting dialog, and notifying the
     * adapter with the matched points.
     */
    val mAction = BaseLiveData<SettingAction>()
    val points = BaseLiveData<List<PointBean>>()
    /**
     * Only ever set to true here, marking the end of a refresh cycle for the view.
     */
    val finishRefresh = BaseLiveData<Boolean>()

    private fun dismissDialog() {
        mAction.value = SettingAction(SettingAction.ACTION_DISMISS_WAITING)
    }

    private fun showDialog() {
        mAction.value = SettingAction(SettingAction.ACTION_SHOW_WAITING)
    }

    fun initData(pointBean: PointBean) {
        initPointLink(pointBean)
    }

    /**
     * Linked properties that ProtocolUtil cannot resolve to a point are skipped rather than added
     * as nulls.
     */
    private fun initPointLink(pointBean: PointBean) {
        val list = ArrayList<PointBean>()
        list.add(pointBean)
        if (pointBean is YXPointBean) {
            pointBean.alarmLinkPoint?.forEach {
                val point = ProtocolUtil.getProtocolPointsFromProperty(it)
                point?.let { list.add(point) }
            }
        }
        points.value = list
    }

    /**
     * Matches by realAddress, so every update sharing an address with a stored point copies its
     * value into that point. Non-String values become null after the safe cast. The update object,
     * not the stored point, goes into the result, and duplicate addresses add duplicate entries.
     */
    fun dealPointInfo(updatePoints: MutableList<PointBean>?) {
        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<List<PointBean>>() {
            override fun doInBackground(): List<PointBean> {
                val list = ArrayList<PointBean>()
                points.value?.forEachIndexed { index, pointBean ->
                    updatePoints?.forEachIndexed { _, updatePointEntity ->
                        if (updatePointEntity.value == "逆变电流过流") {
                            val h = 0
                        }
                        if (pointBean.realAddress == updatePointEntity.realAddress) {
                            pointBean.setValue(updatePointEntity.value as? String)
                            list.add(updatePointEntity)
                        }
                    }
                }
                return list
            }

            // The adapter is notified even for an empty result, but finishRefresh is only set when
            // at least one point matched.
            override fun onSuccess(result: List<PointBean>) {
                mAction.value = SettingAction(SettingAction.NOTIFY_ADAPTER, result)
                if (result.isNotEmpty()) {
                    finishRefresh.value = true
                }
            }
        })

    }

    /**
     * Remarks are translated and joined with a newline between them, none trailing. For example,
     * remarks [a, null] give T(a) then a newline, then the translation of an empty key. An empty
     * result falls back to the translated default key.
     */
    fun getAlarmSuggestion(pointBean: PointBean?): String {
        var str = ""
        if(pointBean is YXPointBean){
            pointBean.alarmRemark?.forEachIndexed { index, s ->
                val entry: String = s ?: ""
                str += if (index < pointBean.alarmRemark!!.size - 1) {
                    "${TranslationUtil.getTranslationkey(entry)}\n"
                } else {
                    TranslationUtil.getTranslationkey(entry)
                }
            }
        }
        return str.ifEmpty {
            TranslationUtil.getTranslationkey("暂无处理建议")
        }
    }

    fun hasLinkPoint(pointBean: PointBean?): Boolean {
        if(pointBean is YXPointBean){
            return pointBean.alarmLinkPoint?.isNotEmpty() ?: false
        }
        return false
    }

    fun hasAlarmSuggestion(pointBean: PointBean?): Boolean {
        if(pointBean is YXPointBean){
            return pointBean.alarmRemark?.isNotEmpty() ?: false
        }
        return false
    }

    fun isVisibilityAlarm(pointBean: PointBean?): Boolean {
        // A null point also yields true, because its null value differs from the abnormal status.
        return pointBean?.value != PointUIType.YX_STATUS_UNNORMAL
    }

    fun refreshPoint() {
        // An empty or missing list ends the refresh at once, since there is nothing to request.
        if (points.value.isNullOrEmpty()){
            finishRefresh.value = true
            return
        }
        val blocks =
            ProtocolUtil.getProtocolBlockPoints(PointUIType.TEMPORARY_QUEUE_MONITOR, PointUIType.MODULE_YX, points.value!!.toMutableList(), true)
        if (blocks.isNotEmpty()) {
            // The temporary_queue bean holding the blocks is wrapped inside an outer event keyed
            // by the current model.
            val serverBean = ServiceEventBean("temporary_queue")
            serverBean.data = blocks
            EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), serverBean))
        } else {
            finishRefresh.value = true
        }
    }
}
