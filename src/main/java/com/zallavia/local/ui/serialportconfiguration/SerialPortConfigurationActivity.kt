/*
 * Shows and edits the serial port settings (baud rate, data bits, stop bits and parity) loaded
 * through the view model, then saves them after the user confirms a service restart. initView
 * wires debounced click listeners, and initData starts the fetch and subscribes to the view
 * model's LiveData. Each setting row opens a MenuDialog filled from the matching option list; a
 * pick writes straight into the UartBean held by uartResult and redraws the screen. Saving goes
 * through a confirmation dialog to requestSaveInfo. A rebootResult emission then calls
 * exitLogin(true) and unwinds the back stack to SelectModelActivity.
 */
package com.zallavia.local.ui.serialportconfiguration

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.base.keyevent.bean.LocalEventBean
import com.zallavia.local.ui.selectmode.SelectModelActivity
import com.zallavia.local.ui.selectmode.action.SelectModeAction
import com.zallavia.local.ui.serialportconfiguration.bean.UartBean
import com.zallavia.local.ui.serialportconfiguration.bean.UartType
import com.zallavia.local.ui.serverparameter.module.SerialPortConfigurationVm
import com.zallavia.local.util.wifi.bean.DeviceOfflineBean
import com.zallavia.main.util.ClickUtil

/**
 *des:串口配置
 **/
@Route(path = RouteMrg.LOCAL_SERIAL_PORT_CONFIGURATION)
class SerialPortConfigurationActivity:LocalVmActivity<SerialPortConfigurationVm>(){

    val llBaudRate:LinearLayout by lazy { findViewById(R.id.ll_baud_rate) }
    val tvBaudRate:TextView? by lazy { findViewById(R.id.tv_baud_rate) }
    val llDataBit:LinearLayout by lazy { findViewById(R.id.ll_data_bit) }
    val tvDataBit:TextView? by lazy { findViewById(R.id.tv_data_bit) }
    val llStopBit:LinearLayout by lazy { findViewById(R.id.ll_stop_bit) }
    val tvStopBit:TextView? by lazy { findViewById(R.id.tv_stop_bit) }
    val llCheckBit:LinearLayout by lazy { findViewById(R.id.ll_check_bit) }
    val tvCheckBit:TextView? by lazy { findViewById(R.id.tv_check_bit) }
    /**
     * Placeholder view that is visible only while no UartBean has been loaded.
     */
    val vEmpty:View? by lazy { findViewById(R.id.v_empty) }
    val tvSave:TextView by lazy { findViewById(R.id.tv_save) }


    override fun getLayoutId(): Int = R.layout.activity_local_serial_port_configuration

    override fun initView() {

        initListener()
    }

    private fun initListener() {

        ClickUtil.applySingleDebouncing(llBaudRate){
            showMenuDialog(UartType.TYPE_BAUD_RATE)
        }

        //数据位
        ClickUtil.applySingleDebouncing(llDataBit){
            showMenuDialog(UartType.TYPE_DATA_BIT)
        }

        //停止位
        ClickUtil.applySingleDebouncing(llStopBit){
            showMenuDialog(UartType.TYPE_STOP_BIT)
        }

        //校验位
        ClickUtil.applySingleDebouncing(llCheckBit){
            showMenuDialog(UartType.TYPE_CHECK_BIT)
        }

        ClickUtil.applySingleDebouncing(tvSave){
            dealSaveInfo()
        }

    }

    override fun initData() {
        // Starts the fetch; results come back through the observers registered next, not as a
        // return value.
        mCurrentVM.requestData()

        initObserver()
    }

    private fun initObserver() {

        // Waiting-dialog and toast commands arrive here as string keys; any other action string is
        // ignored.
        mCurrentVM.mAction.observe(this,DataObserver<SelectModeAction>{
            when(it.action){
                "showWaitingDialog" ->{
                    showDialog(it.message as? String)
                }

                "dismissWaitingDialog" ->{
                    hideDialog()
                }

                "showToast" ->{
                    (it.message as? String)?.let { toast->
                        ToastUtils.showShort(toast)
                    }
                }
            }
        })

        mCurrentVM.uartResult.observe(this,DataObserver<UartBean>{
            //刷新界面
            refreshUI(it)
        })
        // The Boolean value is not checked here. Each delivered emission ends the session and
        // finishes every activity above SelectModelActivity, keeping SelectModelActivity itself.
        mCurrentVM.rebootResult.observe(this,DataObserver<Boolean>{
            //切换成功
            exitLogin(true)
            ActivityUtils.finishToActivity(SelectModelActivity::class.java, false)
        })
    }

    private fun refreshUI(it: UartBean?) {

        // For a null bean the empty view is shown and the four text views keep whatever they
        // showed before. Null names are rendered as empty text.
        vEmpty?.visibility = if (it != null) View.GONE else View.VISIBLE
        it?.let {bean ->
            tvBaudRate?.text = bean.baudRateName?:""
            tvDataBit?.text = bean.dataBitsName?:""
            tvStopBit?.text = bean.stopBitsName?:""
            tvCheckBit?.text = bean.parityBitsName?:""
        }
    }

    /**
     * The list is built freshly on each click from the view model's option getter for the given
     * type. dealMenuInfo later indexes the same getter with the selected position, so both must
     * return lists in the same order.
     */
    private fun showMenuDialog(type: UartType) {

        val dataBitTypes:MutableList<String> = mutableListOf()
        when(type){
            UartType.TYPE_BAUD_RATE->{
                dataBitTypes.addAll(mCurrentVM.getBaudRateTypes())
            }

            UartType.TYPE_DATA_BIT->{
                dataBitTypes.addAll(mCurrentVM.getDataBitTypes())
            }

            UartType.TYPE_STOP_BIT->{
                dataBitTypes.addAll(mCurrentVM.getStopBitTypes())
            }

            UartType.TYPE_CHECK_BIT->{
                dataBitTypes.addAll(mCurrentVM.getCheckBitTypes())
            }


        }

        // The dialog is as wide as the app screen minus the dp_48 dimension.
        MenuDialog.Builder(this)
            .setWidth(ScreenUtils.getAppScreenWidth()-resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setList(dataBitTypes)
            .setListener(object: MenuDialog.OnListener<String>{
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    //刷新选中
                    dealMenuInfo(position,type)
                }
                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()

    }

    /**
     * Edits the bean currently held in uartResult in place without posting a new value, so
     * observers are not notified. Baud rate and data bits store the raw menu index. Stop bits
     * store index + 1, so position 0 becomes 1. Nothing happens if no bean has loaded yet.
     */
    private fun dealMenuInfo(position: Int, type: UartType) {

        when(type){
            UartType.TYPE_BAUD_RATE->{
                mCurrentVM.uartResult.value?.let {bean->
                    bean.baudRate = position
                    mCurrentVM.getBaudRateTypes().let {
                        // The numeric code is set before this bounds check, so an out-of-range
                        // position still changes the code while leaving the display name
                        // unchanged.
                        if(0<=position && position<it.size){
                            bean.baudRateName = it[position]
                        }
                    }
                }
            }

            UartType.TYPE_DATA_BIT->{
                mCurrentVM.uartResult.value?.let {bean->
                    bean.dataBits = position
                    mCurrentVM.getDataBitTypes().let {
                        if(0<=position && position<it.size){
                            bean.dataBitsName = it[position]
                        }
                    }
                }
            }

            UartType.TYPE_STOP_BIT->{
                mCurrentVM.uartResult.value?.let {bean->
                    //停止位取值从1开始
                    bean.stopBits = position + 1
                    mCurrentVM.getStopBitTypes().let {
                        if(0<=position && position<it.size){
                            bean.stopBitsName = it[position]
                        }
                    }
                }
            }

            UartType.TYPE_CHECK_BIT->{
                mCurrentVM.uartResult.value?.let {bean->
                    //菜单位置映射为设备的校验位取值
                    when(position){
                        0->{
                            bean.parityBits = 0
                        }
                        1->{
                            bean.parityBits = 2
                        }
                        2->{
                            bean.parityBits = 3
                        }
                    }
                    mCurrentVM.getCheckBitTypes().let {
                        if(0<=position && position<it.size){
                            bean.parityBitsName = it[position]
                        }
                    }
                }
            }

        }
        // Needed because the in-place mutation above does not trigger the uartResult observer.
        refreshUI(mCurrentVM.uartResult.value)
    }

    /**
     * A device_offline event whose data is a DeviceOfflineBean with type 1 closes the waiting
     * dialog; other types and events fall through.
     */
    override fun dealLocalInfo(event: LocalEventBean) {
        super.dealLocalInfo(event)
        event.keyEvent?.forEach {
            when(it.type){
                "device_offline"->{
                    if (it.data is DeviceOfflineBean){
                        val bean = it.data
                        if(bean.type == 1){
                            //隐藏弹框
                            hideDialog()
                        }
                    }
                }
            }

        }
    }

    private fun dealSaveInfo() {
        // Touching outside does not close the dialog, so the user must choose confirm or cancel
        // explicitly.
        MessageDialog.Builder(this)
            .setCanceledOnTouchOutside(false)
            .setTitle(getString(R.string.公共_温馨提示))
            .setMessage(getString(R.string.保存成功服务重启提示)+"?")
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))//不需要设置取消可以将该句代码删除
            .setListener(object:MessageDialog.OnListener{
                // Cancel only runs the default handling; the edited values stay in the bean and
                // nothing is sent.
                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)
                }

                override fun onConfirm(dialog: BaseDialog?) {
                    // The view model performs the save. Its progress is reported through mAction
                    // and its success through rebootResult.
                    mCurrentVM.requestSaveInfo()
                }
            })
            .show()
    }

}
