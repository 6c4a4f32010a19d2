/*
 * Shows and edits the device's system mode (multi-machine, single-machine or independent) and
 * saves it through the view model. initData registers observers on the view model's LiveData and
 * then calls requestData; each SystemModeInfo that arrives is drawn by dealInfo. Edit dialogs only
 * change the text of on-screen fields. dealSaveInfo later reads those fields back into a JSON
 * request. A successful save logs out and returns to SelectModelActivity, and a successful clear
 * of slave entries reloads the data.
 */
package com.zallavia.local.ui.systemmodekc541

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ViewUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.AppActivity
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.IpValueDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.local.ui.systemmodekc541.bean.SlaveList
import com.zallavia.local.ui.systemmodekc541.bean.SystemModeInfo
import com.zallavia.local.ui.systemmodekc541.bean.SystemModeType
import com.zallavia.local.ui.systemmodekc541.module.SystemModeKC541Vm
import com.zallavia.local.util.role.RoleUtil
import com.zallavia.main.util.ClickUtil

/**
 * Registered with ARouter under RouteMrg.LOCAL_SYSTEM_MODE_KC541, so other screens open it by that
 * path.
 */
@Route(path = RouteMrg.LOCAL_SYSTEM_MODE_KC541)
class SystemModeKC541Activity :  LocalVmActivity<SystemModeKC541Vm>(){
    /**
     * Each view is looked up on first access, so none of these may be read before the layout from
     * getLayoutId has been set.
     */
    private val tvSystemMode by lazy { findViewById<TextView>(R.id.tv_system_mode) }

    private val vSingleMachine by lazy { findViewById<View>(R.id.v_single_machine) }//单机
    private val vMultiMachine by lazy { findViewById<View>(R.id.v_multi_machine) }//多机

    //1个主机信息设置
    private val llSerialNumber by lazy { findViewById<LinearLayout>(R.id.ll_serial_number) }
    private val tvSerialNumber by lazy { findViewById<TextView>(R.id.tv_serial_number) }
    private val tvHostSerialNumber by lazy { findViewById<TextView>(R.id.tv_host_serial_number) }
    private val llHostIp by lazy { findViewById<LinearLayout>(R.id.ll_host_ip) }
    private val tvHostIp by lazy { findViewById<TextView>(R.id.tv_host_ip) }
    private val llHostPortNumber by lazy { findViewById<LinearLayout>(R.id.ll_host_port_number) }
    private val tvHostPortNumber by lazy { findViewById<TextView>(R.id.tv_host_port_number) }
    private val tvConnectionStatu by lazy { findViewById<TextView>(R.id.tv_connection_statu) }

    //多主机配置
    private val vMultiSerialNumber by lazy { findViewById<View>(R.id.v_multi_serial_number) }
    private val llMultiSerialNumber by lazy { findViewById<LinearLayout>(R.id.ll_multi_serial_number) }
    private val tvMultiPortNumber by lazy { findViewById<TextView>(R.id.tv_multi_port_number) }
    private val llMachineDevice by lazy { findViewById<LinearLayout>(R.id.ll_machine_device) }
    private val btnClearSingleMachine by lazy { findViewById<TextView>(R.id.btn_clear_single_machine) }
    /**
     * This layout must contain every id looked up by the lazy fields above.
     */
    override fun getLayoutId(): Int {
       return R.layout.activity_system_mode_kc541
    }

    /**
     * Every row uses a debounced click, so a quick double tap opens one dialog, not two. Each
     * dialog is seeded with the text the row shows now.
     */
    override fun initView() {
        ClickUtil.applySingleDebouncing(btnClearSingleMachine) {
            showClearDialog()
        }


        // The shown text is the only store for an edit until save, so the editor starts from it
        // rather than from mInfo.
        ClickUtil.applySingleDebouncing(llSerialNumber){
            showEditSerialNumberDialog(tvSerialNumber?.text?.toString()?:"")
        }

        ClickUtil.applySingleDebouncing(llHostPortNumber){
            showEditHostPortNumberDialog(tvHostPortNumber?.text?.toString()?:"")
        }

        ClickUtil.applySingleDebouncing(llMultiSerialNumber){
           showEditMultiSerialNumberDialog(tvMultiPortNumber?.text?.toString()?:"")
        }

        // The IP editor opens only if the shown text splits into at least four parts; see
        // showEditHostIpDialog.
        ClickUtil.applySingleDebouncing(llHostIp){
           showEditHostIpDialog(tvHostIp?.text?.toString()?:"")
        }
    }

    /**
     * The title bar's right button starts the save flow, which asks for confirmation first.
     */
    override fun onRightClick(view: View) {
        showSaveDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * Observers are attached before the first requestData, so the first result is delivered to
     * them.
     */
    override fun initData() {
        // "startWaiting" shows a loading dialog with the action's message, if it is a String.
        // "stopWaiting" hides it. Any other action is ignored.
        mCurrentVM.mAction.observe(this){
            when(it.action){
                "startWaiting"->{
                    showDialog(it.message as? String)
                }
                "stopWaiting"->{
                    hideDialog()
                }
            }
        }
        // A null value is skipped, so the screen keeps its last drawn state.
        mCurrentVM.mInfo.observe(this){
            if(it!=null){
                dealInfo(it)
            }
        }

        // After a saved mode change the session is ended. The stack unwinds to SelectModelActivity
        // if it is open, or a new one is started.
        mCurrentVM.mSaveResult.observe(this){
            if(it){
                //返回登录页
                exitLogin(true)
                // Passing false keeps SelectModelActivity itself and finishes only the activities
                // above it.
                if(ActivityUtils.isActivityExistsInStack(SelectModelActivity::class.java)){
                    ActivityUtils.finishToActivity(SelectModelActivity::class.java,false)
                }else{
                    ActivityUtils.startActivity(SelectModelActivity::class.java)
                }
            }
        }

        // A successful clear reloads the info, and dealInfo then redraws the slave list without
        // the removed entries.
        mCurrentVM.mClearResult.observe(this){
            if(it){
                mCurrentVM.requestData()
            }
        }
         // Runs last, after every observer above is in place.
         mCurrentVM.requestData()
    }

    /**
     * Hides both mode sections and the multi serial row first. This stops a section from an
     * earlier mode staying visible when the mode changes on reload.
     */
    private fun  dealInfo(systemModeInfo:SystemModeInfo){
        vSingleMachine?.visibility = View.GONE
        vMultiMachine?.visibility = View.GONE

        vMultiSerialNumber?.visibility =  View.GONE
        llMultiSerialNumber?.visibility =  View.GONE
        when(systemModeInfo.sysMode){
            SystemModeType.MULTI_MODE->{//多机模式
                tvSystemMode?.text = getString(R.string.多机)
                vMultiMachine?.visibility = View.VISIBLE


                vMultiSerialNumber?.visibility =  View.VISIBLE
                llMultiSerialNumber?.visibility =  View.VISIBLE
                // The clear button and the slave list are shown only when RoleUtil.isUser() is
                // false. In the user branch only the list is hidden.
                if(!RoleUtil.isUser()){
                    btnClearSingleMachine?.visibility = View.VISIBLE
                    llMachineDevice?.visibility = View.VISIBLE
                }else{
                    llMachineDevice?.visibility = View.GONE
                }

                //多机配置
                tvMultiPortNumber?.text = systemModeInfo.masterParam?.port?.toString()?:""


                //单机设备
                llMachineDevice?.removeAllViews()
                // The views were removed first, so a reload after clearing does not add the rows
                // twice. The index passed in gives each row its label number.
                systemModeInfo.slaveList?.forEachIndexed { index, bean ->
                    llMachineDevice?.addView(addDeviceView(index,bean))
                }
            }
            SystemModeType.SINGLE_MODE ->{//单机模式
                tvSystemMode?.text = getString(R.string.单机)
                vSingleMachine?.visibility = View.VISIBLE
                btnClearSingleMachine?.visibility = View.GONE

                //1个主机信息
                tvSerialNumber?.text = systemModeInfo.slaveParam?.slaveID?.toString()?:""
                tvHostIp?.text = systemModeInfo.slaveParam?.masterIP?:""
                tvHostPortNumber?.text = systemModeInfo.slaveParam?.masterPort?.toString()?:""

                tvHostSerialNumber?.text = systemModeInfo.masterInfo?.sn?:""
                // A linkStatus matching none of the three constants, or a null one, leaves the
                // status text as it was.
                when(systemModeInfo.masterInfo?.linkStatus){
                    SystemModeType.LINK_STATUS_SUCCESS->{//连接成功
                        tvConnectionStatu?.text = getString(R.string.连接成功)
                    }
                    SystemModeType.LINK_STATUS_FAIL->{//连接失败
                        tvConnectionStatu?.text = getString(R.string.连接失败)
                    }
                    SystemModeType.LINK_STATUS_NOT_CONNECT->{//未连接
                        tvConnectionStatu?.text = getString(R.string.未连接)
                    }
                }
                 }

            // No section is made visible here. The right title is set to empty text, and the clear
            // button is hidden.
            SystemModeType.INDEPENDENT_MODE->{//独立模式
                tvSystemMode?.text = getString(R.string.独立主机)
                btnClearSingleMachine?.visibility = View.GONE
                setRightTitle("")
            }
        }

    }

    /**
     * Inflates one slave row and fills it. The label is the single-machine string plus index+1, so
     * the first slave (index 0) shows number 1. A null SN or IP shows as empty text.
     */
    private fun addDeviceView(index:Int,slaveList: SlaveList):View{
        //多机
        val multiView =  ViewUtils.layoutId2View(R.layout.item_system_mode_multi_machine)
        val tvSingleMachine = multiView.findViewById<TextView>(R.id.tv_single_machine)
        val tvSingleMachineSerialNumber = multiView.findViewById<TextView>(R.id.tv_single_machine_serial_number)
        val tvSingleMachineIp = multiView.findViewById<TextView>(R.id.tv_single_machine_ip)
        val tvConnectionStatue = multiView.findViewById<TextView>(R.id.tv_connection_statue)

        tvSingleMachine?.text = getString(R.string.单机)+(index+1)
        tvSingleMachineSerialNumber?.text = slaveList.slaveSN?:""
        tvSingleMachineIp?.text = slaveList.slaveIP ?: ""

        //连接状态
        when(slaveList.linkStatus){
            // Status strings follow the same mapping as the single-mode host status. Unknown
            // values leave the inflated default.
            SystemModeType.LINK_STATUS_SUCCESS->{//连接成功
                tvConnectionStatue?.text = getString(R.string.连接成功)
            }
            SystemModeType.LINK_STATUS_FAIL->{//连接失败
                tvConnectionStatue?.text = getString(R.string.连接失败)
            }
            SystemModeType.LINK_STATUS_NOT_CONNECT->{//未连接
                tvConnectionStatue?.text = getString(R.string.未连接)
            }
        }


        return multiView
    }


    /**
     * Confirming only sends requestClearSlaveInfo. The refresh happens later through the
     * mClearResult observer. The dialog can't be dismissed by back or an outside touch.
     */
    private  fun showClearDialog() {
        MessageDialog.Builder(mContext)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(getString(R.string.是否清理离线的单机信息)+"?")
            .setConfirm(R.string.弹窗_确定)
            .setCancel(R.string.弹窗_取消)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth()-resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    mCurrentVM.requestClearSlaveInfo()
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            }).show()
    }

    /**
     * Confirming builds the request in dealSaveInfo. Cancelling discards nothing, and edited
     * values stay on screen.
     */
    private  fun showSaveDialog() {
        MessageDialog.Builder(mContext)
            .setTitle(R.string.公共_温馨提示)
            .setMessage(getString(R.string.系统模式保存提示)+"?")
            .setConfirm(R.string.弹窗_确定)
            .setCancel(R.string.弹窗_取消)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(ScreenUtils.getAppScreenWidth()-resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    dealSaveInfo()
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            }).show()
    }

    /**
     * The mode comes from the last loaded mInfo, but the values come from the TextViews, so
     * unsaved edits are what gets sent. If mInfo has no value, no request is made.
     */
    private fun dealSaveInfo(){
        val jsonObject = JSONObject()
        mCurrentVM.mInfo.value?.let {
            jsonObject.put("sysMode",it.sysMode)
            when(it.sysMode){
                SystemModeType.MULTI_MODE->{
                    val masterParamObject = JSONObject()
                    // Only the port is sent for multi mode. The slave list is not part of the
                    // request.
                    masterParamObject.put("port",NumberUtil.parseInt(tvMultiPortNumber?.text?.toString()?:""))

                    jsonObject.put("masterParam",masterParamObject)
                }
                SystemModeType.SINGLE_MODE->{
                    val slaveParamObject = JSONObject()
                    // Slave ID and master port are parsed to numbers by NumberUtil.parseInt. The
                    // IP is sent as the text shown.
                    slaveParamObject.put("slaveID",NumberUtil.parseInt(tvSerialNumber?.text?.toString()?:""))
                    slaveParamObject.put("masterIP",tvHostIp?.text?.toString()?:"")
                    slaveParamObject.put("masterPort",NumberUtil.parseInt(tvHostPortNumber?.text?.toString()?:""))

                    jsonObject.put("slaveParam",slaveParamObject)
                }
                // Independent mode sends only sysMode.
                SystemModeType.INDEPENDENT_MODE->{

                }
            }

            mCurrentVM.requestSaveData(jsonObject)
        }

    }



    //修改单机运行编号
    private fun showEditSerialNumberDialog(serialNumber:String) {
        // Auto-dismiss is off, so the dialog stays open after a rejected value and closes only on
        // success or cancel. Input is digits only, with at most three characters.
        InputDialog.Builder(mContext)
            .setTitle(R.string.编号)
            .setContent(serialNumber)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setMaxLength(3)
            .setWidth(ScreenUtils.getAppScreenWidth()-resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setListener(object :InputDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                 // checkInput returns an error message, and null or empty means the value is
                 // accepted. Only then is the shown field updated.
                 val message = mCurrentVM.checkInput(SystemModeType.SINGLE_MACHINE_EDIT_SERIALNUMBER,content)
                    if(!message.isNullOrEmpty()){
                        toast(message)
                    }else{
                        tvSerialNumber?.text = content
                        dialog?.dismiss()
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {
                  dialog?.dismiss()
                }
            }).show()
    }

    //多机端口号
    private fun showEditMultiSerialNumberDialog(serialNumber:String) {
        // Up to five digits for the port. Unlike the other numeric editors, empty input is
        // rejected here before checkInput is called.
        InputDialog.Builder(mContext)
            .setTitle(R.string.端口号)
            .setContent(serialNumber)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setMaxLength(5)
            .setWidth(ScreenUtils.getAppScreenWidth()-resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setListener(object :InputDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    if(content.isEmpty()){
                        toast(R.string.设置_值不能为空)
                        return
                    }
                    val message = mCurrentVM.checkInput(SystemModeType.MULTI_MACHINE_EDIT_SERIALNUMBER,content)

                    if(!message.isNullOrEmpty()){
                        toast(message)
                    }else{
                        tvMultiPortNumber?.text = content
                        dialog?.dismiss()

                    }
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            }).show()
    }

    //主机端口设置
    private fun showEditHostPortNumberDialog(hostPortNumber:String) {
        // Same flow as the serial-number editor, with five digits and the host-port check type.
        InputDialog.Builder(mContext)
            .setTitle(R.string.主机端口号)
            .setContent(hostPortNumber)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setMaxLength(5)
            .setWidth(ScreenUtils.getAppScreenWidth()-resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setListener(object :InputDialog.OnListener{
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    val message = mCurrentVM.checkInput(SystemModeType.SINGLE_MACHINE_HOST_PORT_NUMBER,content)
                    if(!message.isNullOrEmpty()){
                        toast(message)
                    }else{
                        tvHostPortNumber?.text = content
                        dialog?.dismiss()
                    }
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            }).show()
    }

    //主机IP地址设置
    private fun showEditHostIpDialog(ip:String) {
        // Text with no dot, such as an empty field, opens no dialog at all.
        if(!ip.contains(".")){
            return
        }

        val ips = ip.split(".")
        if(ips.size<4){
            return
        }
        val ipValueDialog = IpValueDialog.Builder(mContext)
        ipValueDialog.setTitle(R.string.主机IP).setIp(ips[0],ips[1],ips[2],ips[3])
            .setWidth(ScreenUtils.getAppScreenWidth()-resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setAutoDismiss(false)
            .setListener(object : IpValueDialog.OnListener {
                override fun onConfirm(
                    dialog: BaseDialog, ip1: String, ip2: String, ip3: String, ip4: String
                ) {
                    // Only empty boxes are rejected here. The dialog stays open because
                    // auto-dismiss is off.
                    if (ip1.isEmpty() || ip2.isEmpty() || ip3.isEmpty() || ip4.isEmpty()) {
                        toast(R.string.设置_请输入正确的ip)
                        return
                    }
                    dialog?.dismiss()
                    // The four parts are joined with dots, and the result is what dealSaveInfo
                    // later sends as masterIP.
                    tvHostIp?.text =  "$ip1.$ip2.$ip3.$ip4"
                }

                override fun onCancel(dialog: BaseDialog) {
                  dialog?.dismiss()
                }
            })
            .show()
    }
}
