/*
 * Shows the device's serial number, model and icon and lists self-inspection points, letting the
 * user start a self-inspection through a confirm dialog. Three LiveData streams from the view
 * model drive the page: status sets the start button's visibility and label, selfPoints replaces
 * the adapter's list, and notifySelfPoint triggers a full redraw of it. Local events are passed on
 * to the view model. Both the back key and finish() call stopSelfInspection, so the inspection is
 * stopped whichever way the page is closed.
 */
package com.zallavia.local.ui.selfinspectiondetail

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.selfinspectiondetail.adapter.SelfInspectionAdapter
import com.zallavia.local.ui.selfinspectiondetail.module.SelfInspectionDetailVm
import com.zallavia.local.util.protocol.ProtocolUtil
import com.zallavia.main.util.ClickUtil
import timber.log.Timber

/**
 * 自检详情页面
 */
@Route(path = RouteMrg.SELF_INSPECTION_DETAIL)
class SelfInspectionDetailActivity:LocalVmActivity<SelfInspectionDetailVm>() {
    override fun getLayoutId(): Int =R.layout.activity_local_self_inspection_detail

    /**
     * Built on the first tap and reused on later taps, then dismissed in onDestroy.
     */
    var selfInspectionDialog:BaseDialog? = null

    val tvSn: TextView? by lazy { findViewById<TextView>(R.id.tvSn) }
    val tvModel: TextView? by lazy { findViewById<TextView>(R.id.tvModel) }
    val ivDevice: ImageView? by lazy { findViewById<ImageView>(R.id.ivDevice) }
    val recyclerView: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    val tvStart: TextView? by lazy { findViewById<TextView>(R.id.tvStart) }

    var adapter:SelfInspectionAdapter?=null
    override fun initView() {
        tvSn?.text= ProtocolUtil.getSn()
        tvModel?.text=""+ ProtocolUtil.getModel()
        ivDevice?.setImageResource(ProtocolUtil.getDeviceIconResuource())
        // The icon is set whether or not it is shown; this check only switches its visibility.
        if(ProtocolUtil.showDeviceImg()){
            ivDevice?.visibility=View.VISIBLE
        }else{
            ivDevice?.visibility=View.GONE
        }

        adapter= SelfInspectionAdapter(this)
        recyclerView?.adapter= adapter

        ClickUtil.applySingleDebouncing(tvStart){
            // A status that has not been posted yet counts as 0.
            val status=mCurrentVM.status.value?:0
            // Taps while status is 1 are ignored; in the other listed states a confirm dialog is
            // shown before starting.
            if(status==0 || status==2 || status==3){
                showSelfInspectionDialog()
            }
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        mCurrentVM.stopSelfInspection()
    }

    override fun finish() {
        // Runs after super.finish(), so the delayed finish after confirming also reaches
        // stopSelfInspection.
        super.finish()
        mCurrentVM.stopSelfInspection()
    }


    override fun initData() {
        mCurrentVM.status.observe(this){status->
            Timber.tag("SelfInspectionUtil").d("${tvStart}收到的，自检：状态："+status)
            // Statuses 0 and 1 hide the button, 2 shows it as a retry, and 3 shows it with the
            // failure label; any other value leaves the button as it was.
            when(status){
                0->{
                    tvStart?.visibility= View.GONE
                }
                1->{
                    tvStart?.visibility= View.GONE
                }
                2->{
                    tvStart?.visibility=View.VISIBLE
                    tvStart?.text=getString(R.string.自检_重新自检)
                }
                3->{
                    tvStart?.visibility=View.VISIBLE
                    tvStart?.text=getString(R.string.自检失败)
                }
            }
        }

        mCurrentVM.selfPoints.observe(this){
            // Each emission replaces the adapter's whole list.
            adapter?.setData(it)
        }
        mCurrentVM.notifySelfPoint.observe(this){
            // Redraws every row without replacing the list, so the view model changes values on
            // the point objects the adapter already holds.
            adapter?.notifyDataSetChanged()
        }

        // Called after all observers are registered, so every value the view model posts while
        // loading reaches the page.
        mCurrentVM.initData()
    }

    /**
     * 发起自检
     */
    private fun showSelfInspectionDialog() {
        if(selfInspectionDialog==null){
            selfInspectionDialog= MessageDialog.Builder(this)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.自检_确认发起自检))
                // 确定按钮文本
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {

                    override fun onConfirm(dialog: BaseDialog?) {
                        // Starts the inspection, then closes the page 1000 ms later on the UI
                        // thread.
                        mCurrentVM.startSelfInspection()
                        ThreadUtils.runOnUiThreadDelayed({
                            finish()
                        },1000)
                    }

                })
                .create()
        }
        selfInspectionDialog?.show()
    }

    /**
     * 将本地事件交给 VM 处理
     */
    override fun dealLocalInfo(event: LocalEventBean) {
        // The base class handles the event first, then the view model gets the same event.
        super.dealLocalInfo(event)
        mCurrentVM.dealLocalInfo(event)
    }



    override fun onDestroy() {
        // Dismissed before super.onDestroy() so the dialog does not stay attached to a window that
        // is going away.
        if(selfInspectionDialog!=null){
            selfInspectionDialog?.dismiss()
        }
        super.onDestroy()
    }
}
