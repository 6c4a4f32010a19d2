/*
 * Shows the device list for one device type and lets the user open, add or delete entries.
 * initView wires the adapter, pull-to-refresh and click listeners. initData requests the list and
 * then attaches one observer to the view model's action stream, and that observer's action strings
 * drive every screen update. Deletions and reloads go back to the view model, and their results
 * return through the same observer. maxCount, taken from each list response, gates the add step.
 */
package com.zallavia.local.ui.collectorconfig

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.util.device.DeviceUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 工程配置端Fragment
 */
class EngineeringConfigFragment : AppVmFragment<EngineeringConfigVm>() {

    lateinit var adapter: EngineeringConfigAdapter
    var mType : Int = 0 // 设备类型
    /**
     * Device limit for this type, filled from each list response; it stays 0 until the first
     * response arrives.
     */
    var maxCount : Int = 0
    var mTitle : String = ""

    companion object{
        /**
         * Type and title go into both the arguments and the fields. initView reads them back from
         * the arguments, so they survive the fragment being recreated.
         */
        fun newInstance(type : Int, title: String) : EngineeringConfigFragment {
            val fragment = EngineeringConfigFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("title", title)
            fragment.arguments = bundle
            fragment.mType = type
            fragment.mTitle = title
            return fragment
        }
    }

    /**
     * Looked up once, on first access, through mView. If that access happens before the view
     * exists, lazy caches the null for good.
     */
    val rvList : RecyclerView? by lazy { mView?.findViewById(R.id.rv_list) }

    val srlRefresh : SmartRefreshLayout? by lazy { mView?.findViewById(R.id.srl_refresh) }

    override fun getLayoutId(): Int = R.layout.fragment_engineering_config

    override fun initView() {
        mType = arguments?.getInt("type") ?: 0
        mTitle = arguments?.getString("title") ?: ""
        adapter = EngineeringConfigAdapter()
        // Registering iv_delete sends taps on it to the child click listener below rather than the
        // item click listener.
        adapter.addChildClickViewIds(R.id.iv_delete)
        rvList?.adapter = adapter
        rvList?.layoutManager = LinearLayoutManager(mContext)
        // Only pull-to-refresh is used; the whole list comes from a single request.
        srlRefresh?.setEnableLoadMore(false)
        adapter.setEmptyView(R.layout.view_empty_or_error)
        initListener()
    }

    private fun initListener() {
        srlRefresh?.setOnRefreshListener {
            // The spinner started here is closed by the stopWaiting action.
            mCurrentVM.getDeviceList(this, mContext, mType)
        }
        // item点击
        adapter.setOnItemClickListener { adapter, view, i ->
            val item = adapter.getItem(i)
            if(item is EngineerConfigListBean.EngineerConfigBean){
                // Tapped row: passes its dev_index and id with fromItem=true. The add path below
                // passes index 0, id -1 and no fromItem.
                val intent = Intent(context,AddDeviceContentActivity::class.java)
                intent.putExtra("deviceType", mType) // 设备类型
                intent.putExtra("deviceIndex",item.dev_index) // 设备索引
                intent.putExtra("deviceId",item.id) // 设备id
                intent.putExtra("deviceTitle",mTitle) // 页面title
                intent.putExtra("fromItem",true) // 是否从列表进入
                startActivity(intent)
            }
        }
        // item子点击，删除按钮
        adapter.setOnItemChildClickListener { adapter, view, i ->
            if(view.id == R.id.iv_delete){
                val item = adapter.getItem(i)
                if(item is EngineerConfigListBean.EngineerConfigBean){
                    MessageDialog.Builder(mContext)
                        .setTitle(getString(R.string.公共_温馨提示))
                        .setMessage(getString(R.string.公共_删除)+" " + item.name +"?")
                        .setConfirm(getString(R.string.弹窗_确定))
                        .setCancel(getString(R.string.弹窗_取消))
                        .setListener(object : MessageDialog.OnListener{
                            override fun onConfirm(dialog: BaseDialog?) {
                                // Deletes by device type plus dev_index, wrapped in a one-element
                                // list. The result comes back as ACTION_DELETE_DEVICE.
                                val list = arrayListOf<DeleteDeviceBean>()
                                val bean = DeleteDeviceBean()
                                bean.dev_type=mType
                                bean.dev_index = item.dev_index
                                list.add(bean)
                                mCurrentVM.deleteDevice(lifecycleOwner, mContext, list)
                            }

                            override fun onCancel(dialog: BaseDialog?) {
                            }

                        })
                        .show()
                }
            }
        }
    }

    override fun initData() {
        mCurrentVM.getDeviceList(this,mContext,mType)
        // The observer is attached only after the first list request has been issued.
        initObserver()
    }

    private fun initObserver() {
        mCurrentVM.action.observe(this, DataObserver {
            when (it.action) {
                "ACTION_DEVICE_LIST" -> {
                    // A msg that is not a list bean leaves the rows untouched but still resets
                    // maxCount to 5.
                    val bean = it.msg as? EngineerConfigListBean
                    if(bean!=null){
                        // A null devList clears the rows, which shows the empty view.
                        if(bean.devList == null){
                            adapter.setNewInstance(arrayListOf())
                        }else{
                            // 多子系统不可删除
                            if(DeviceUtil.isMultSystem()){
                                // With multiple subsystems, types 1, 2, 5, 6 and 9 hide the delete
                                // icon on every row. Other types keep each row's own showDelete.
                                if(mType == 1 || mType == 2 || mType == 5 || mType == 6 || mType == 9){
                                    bean.devList?.forEach { child->
                                        child.showDelete = false
                                    }
                                }
                            }
                            adapter.setNewInstance(bean.devList as MutableList<EngineerConfigListBean.EngineerConfigBean>?)
                        }
                    }
                    // Falls back to 5 when there is no bean or no max.
                    maxCount = bean?.max ?: 5
                }
                "ACTION_DELETE_DEVICE" ->{
                    val bean = it.msg as? DeviceResponseBean
                    // Only code 0 counts as success, and then the list is reloaded. A null or
                    // unreadable response shows the failure toast.
                    if(bean?.code == 0){
                        mCurrentVM.getDeviceList(this, mContext, mType)
                        ToastUtils.showShort(getString(R.string.创建电站_删除成功))
                    }else{
                        ToastUtils.showShort(getString(R.string.删除失败))
                    }
                }
                "ACTION_DEVICE_LIST_FROM_ADD" ->{
                    // Add step: runs only when msg is true. It opens a blank detail screen unless
                    // the list is already full. Example: with maxCount 5 and 5 rows, it shows the
                    // limit toast and returns.
                    val isOK = it.msg as? Boolean
                    if(isOK == true){
                        if(adapter.data.size >= maxCount){
                            ToastUtils.showShort("$mTitle ${getString(R.string.设备数量已达上限)}")
                            return@DataObserver
                        }
                        val intent = Intent(mContext,AddDeviceContentActivity::class.java)
                        intent.putExtra("deviceType", mType) // 设备类型
                        intent.putExtra("deviceIndex",0) // 设备索引
                        intent.putExtra("deviceId",-1L) // 设备id
                        intent.putExtra("deviceTitle",mTitle) // 页面title
                        startActivity(intent)
                    }
                }
                "stopWaiting" -> {
                    // Closes both the waiting dialog and the refresh spinner, so a manual refresh
                    // always finishes here.
                    hideDialog()
                    srlRefresh?.finishRefresh()
                }
                "startWaiting" -> {
                    showDialog()
                }
                "showToast" -> {
                    ToastUtils.showShort(it.msg as? String)
                }
            }
        })
    }

    /**
     * Reloads the list and passes fromAdd on to the view model. The ACTION_DEVICE_LIST_FROM_ADD
     * branch above performs the add step.
     */
    fun refresh(fromAdd: Boolean) {
        mCurrentVM.getDeviceList(this,mContext,mType, fromAdd)
    }
}
