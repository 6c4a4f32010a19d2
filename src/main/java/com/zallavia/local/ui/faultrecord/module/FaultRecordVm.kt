/*
 * Runs a paged fault-record screen. It posts requests on the EventBus and turns the replies that
 * arrive through dealLocalInfo into LiveData updates. A screen calls initData to post a stop_queue
 * request and reset page, then calls requestCountData. A fault_record_count reply stores the total
 * in counts and, when it is positive, requests the current page through requestRecordData. Each
 * fault_record_list reply replaces listDatas, and requestCountLoadMore advances page before it
 * asks for the next slice. mAction carries UI commands such as the empty-result toast to whoever
 * observes it.
 */
package com.zallavia.local.ui.faultrecord.module

import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.base.keyevent.bean.ServiceEventBean
import com.zallavia.local.ui.faultrecord.bean.FaultRecordItemBean
import com.zallavia.local.ui.faultrecord.bean.FaultRecordListBean
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.util.ModelUtil
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class FaultRecordVm : BaseVM(){
     val mAction: BaseLiveData<SelectModeAction> = BaseLiveData()
    val counts:BaseLiveData<Int> = BaseLiveData()
    val listDatas:BaseLiveData<List<FaultRecordItemBean>> = BaseLiveData()
    //当前页
    val page:BaseLiveData<Int> = BaseLiveData()
    //每页展示的数量
    var pageSize:Int = 5


    /**
     * 关闭dialog
     */
    private fun dismissDialog(){
        mAction.value = SelectModeAction("dismissWaitingDialog")
    }

    /**
     * 打开dialog
     */
    private fun showDialog(title:String){
        mAction.value = SelectModeAction("showWaitingDialog",title)
    }

    fun initData(){
        //初始化停止队列
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("stop_queue"))))
        page.value = 0
    }

    /**
     * 获取记录个数
     */
    fun requestCountData() {
        page.value = 0
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("fault_record_count"))))
    }

    /**
     * Handles every bean in the reply in turn, so one event can carry both a count and a list.
     */
    fun dealLocalInfo(event: LocalEventBean) {
        if (event.keyEvent != null) {
            for (bean in event.keyEvent!!) {
                if (bean.type== "fault_record_list"){
                    var data:List<FaultRecordItemBean>? = null;
                    bean?.data?.let {
                        if (it is MutableList<*>){
                            // Only a MutableList payload is accepted. Any other payload leaves
                            // data null, and listDatas is still set to null below.
                            data = it as List<FaultRecordItemBean>
                        }
                    }
                    listDatas.value = data
                    // The toast appears only when page 0 comes back empty, so an empty later page
                    // changes the list without a message.
                    if (data.isNullOrEmpty() && page.value==0){
                        mAction.value = SelectModeAction("showToast", StringUtils.getString(R.string.采集_数据与查询条件不匹配))
                    }
                }else if (bean.type == "fault_record_count"){
                    Timber.tag("FaultRecord").d("记录个数："+bean.data)
                    var data:Int = 0
                    bean?.data?.let {
                        if (it is Int){
                            data = it
                        }
                    }
                    counts.value = data
                    // A zero count, or a payload that is not an Int, stops here and no list
                    // request is sent.
                    if (data>0){
                        requestRecordData(page.value?:0)
                    }
                }
            }
        }
    }

    /**
     * 请求记录
     */
    private fun requestRecordData(page:Int){
        // index is 1-based. With pageSize 5 and 13 records, page 2 gives index 11, and because
        // (2+1)*5 = 15 > 13 the count is 13 - 10 = 3, so records 11 to 13 are requested. Any page
        // that fits completely asks for pageSize records.
        var index = page*pageSize+1
        var count = if ((page+1)*pageSize>(counts.value?:0)){
            (counts.value?:0)-pageSize*page
        } else {
            pageSize
        }
        val listBean = FaultRecordListBean()
        listBean.index = index
        listBean.pageSize = count
        EventBus.getDefault().post(ServiceEventBean(ModelUtil.getModel(), arrayOf(ServiceEventBean("fault_record_list", data = listBean))))
    }

    /**
     * 加载更多
     */
    fun requestCountLoadMore() {
        // page is advanced first, so requestRecordData computes its slice from the new page
        // number.
        page.value = (page.value?:0) + 1
        requestRecordData(page.value?:0)
    }
}
