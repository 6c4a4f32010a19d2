/*
 * Shows one Ethernet configuration in a dialog and turns the user's edits back into a bean. The
 * configuration is a MAC address, an auto-IP switch, an auto-DNS switch, and five dotted
 * addresses, each split across four octet boxes. setNetwordInfo stores a NetwokSettingBean and
 * calls refreshUIInfo. That method wires the switch listeners and one shared clamping text
 * watcher, then fills the widgets from the bean. While a switch is checked, it disables the boxes
 * it governs and darkens their rows. Confirm runs dealEditInfo, which copies both switch states
 * and all twenty box texts into an EditNetwokSettingBean for OnListener.onConfirm; cancel forwards
 * the dialog to onCancel.
 */
package com.zallavia.local.ui.networksetting.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.flyco.roundview.RoundLinearLayout
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.aop.SingleClick
import com.hjq.demo.ui.dialog.CommonDialog
import com.hjq.widget.view.SwitchButton
import com.zallavia.local.ui.networksetting.bean.EditNetwokSettingBean
import com.zallavia.local.ui.networksetting.bean.NetwokSettingBean

/**
 * desc   :  显示对应的以太网信息
 */
class NetworkInfoDialog{

    class Builder(context: Context)
        : CommonDialog.Builder<Builder>(context) {
        /**
         * Both switches come from the custom layout. While checked, the address boxes they govern
         * are disabled and their rows are tinted, as set up in refreshUIInfo.
         */
        private val swbAutoIp:SwitchButton? by lazy { findViewById(R.id.swb_auto_ip) }
        private val swbautoDns: SwitchButton? by lazy { findViewById(R.id.swb_auto_dns) }
        /**
         * Last bean passed to setNetwordInfo and read only by refreshUIInfo. While it is null, the
         * MAC text falls back to empty and both switches end up unchecked.
         */
        private var network:NetwokSettingBean? = null

        /**
         * Each address is edited as four octet boxes, with boxes 1 to 4 matching the dotted parts
         * from left to right. The same layout repeats for netmask, gateway, first DNS and reserve
         * DNS.
         */
        private val etIp1: EditText? by lazy { findViewById(R.id.et_ip_1) }
        private val etIp2: EditText? by lazy { findViewById(R.id.et_ip_2) }
        private val etIp3: EditText? by lazy { findViewById(R.id.et_ip_3) }
        private val etIp4: EditText? by lazy { findViewById(R.id.et_ip_4) }

        private val etNetmask1: EditText? by lazy { findViewById(R.id.et_netmask_1) }
        private val etNetmask2: EditText? by lazy { findViewById(R.id.et_netmask_2) }
        private val etNetmask3: EditText? by lazy { findViewById(R.id.et_netmask_3) }
        private val etNetmask4: EditText? by lazy { findViewById(R.id.et_netmask_4) }

        private val etGateway1: EditText? by lazy { findViewById(R.id.et_gateway_1) }
        private val etGateway2: EditText? by lazy { findViewById(R.id.et_gateway_2) }
        private val etGateway3: EditText? by lazy { findViewById(R.id.et_gateway_3) }
        private val etGateway4: EditText? by lazy { findViewById(R.id.et_gateway_4) }

        private val etFirstDns1: EditText? by lazy { findViewById(R.id.et_first_dns_1) }
        private val etFirstDns2: EditText? by lazy { findViewById(R.id.et_first_dns_2) }
        private val etFirstDns3: EditText? by lazy { findViewById(R.id.et_first_dns_3) }
        private val etFirstDns4: EditText? by lazy { findViewById(R.id.et_first_dns_4) }

        private val etReserveDns1: EditText? by lazy { findViewById(R.id.et_reserve_dns_1) }
        private val etReserveDns2: EditText? by lazy { findViewById(R.id.et_reserve_dns_2) }
        private val etReserveDns3: EditText? by lazy { findViewById(R.id.et_reserve_dns_3) }
        private val etReserveDns4: EditText? by lazy { findViewById(R.id.et_reserve_dns_4) }

        private val tvMacAddress:TextView? by lazy{findViewById(R.id.tv_mac_address)}

        /**
         * Row containers whose background delegate is switched between the dark colour and white
         * when the matching switch changes.
         */
        private val llIp:RoundLinearLayout? by lazy { findViewById(R.id.ll_ip) }
        private val llNetmask:RoundLinearLayout? by lazy { findViewById(R.id.ll_netmask) }
        private val llGateway:RoundLinearLayout? by lazy { findViewById(R.id.ll_gateway) }
        private val llFirstDns:RoundLinearLayout? by lazy { findViewById(R.id.ll_first_dns) }
        private val llReserveDns:RoundLinearLayout? by lazy { findViewById(R.id.ll_reserve_dns) }

        /**
         * Receives the confirm and cancel events. When null, confirm still builds the bean, but it
         * goes nowhere.
         */
        private var listener:OnListener? = null

        fun setListener(listener: OnListener?):Builder{
            this.listener = listener
            return this
        }

        /**
         * The view fields above are lazy, so none of them calls findViewById until first use,
         * which comes after the layout is set here.
         */
        init {
            setCustomView(R.layout.network_info_dialog)
        }


        /**
         * The bean is applied immediately, not on show, so the widgets hold its values as soon as
         * this returns.
         */
        fun setNetwordInfo(network: NetwokSettingBean):Builder{
            this.network = network
            refreshUIInfo()
            return this
        }

        /**
         * Listeners are attached first and the values filled afterwards, so each setText below
         * passes through the clamping watcher. The textWatcher property is declared later in the
         * class but is already initialized here, because this runs only from setNetwordInfo after
         * construction.
         */
        private fun refreshUIInfo(){
            val checkColor = ContextCompat.getColor(context,R.color.kh_primary_color_blue_40a4d6)
            swbAutoIp?.setColor(checkColor, checkColor)
            swbautoDns?.setColor(checkColor, checkColor)
            // This switch governs the twelve IP, netmask and gateway boxes together; the DNS boxes
            // belong to the other switch.
            swbAutoIp?.setOnCheckedChangeListener(object:SwitchButton.OnCheckedChangeListener{
                override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                    //自动获取时禁止编辑
                    etIp1?.setEnabled(!checked)
                    etIp2?.setEnabled(!checked)
                    etIp3?.setEnabled(!checked)
                    etIp4?.setEnabled(!checked)

                    etNetmask1?.setEnabled(!checked)
                    etNetmask2?.setEnabled(!checked)
                    etNetmask3?.setEnabled(!checked)
                    etNetmask4?.setEnabled(!checked)

                    etGateway1?.setEnabled(!checked)
                    etGateway2?.setEnabled(!checked)
                    etGateway3?.setEnabled(!checked)
                    etGateway4?.setEnabled(!checked)

                    if(checked){
                        //选中 底色为深色
                        llIp?.delegate?.backgroundColor = ContextCompat.getColor(context,R.color.kh_neutral_color_black_e0e6ee)
                        llNetmask?.delegate?.backgroundColor = ContextCompat.getColor(context,R.color.kh_neutral_color_black_e0e6ee)
                        llGateway?.delegate?.backgroundColor = ContextCompat.getColor(context,R.color.kh_neutral_color_black_e0e6ee)
                    }else{
                        //非选中背景为浅色
                        llIp?.delegate?.backgroundColor = ContextCompat.getColor(context,R.color.white)
                        llNetmask?.delegate?.backgroundColor = ContextCompat.getColor(context,R.color.white)
                        llGateway?.delegate?.backgroundColor = ContextCompat.getColor(context,R.color.white)
                    }
                }
            })

            // Same pattern for the eight DNS boxes and their two rows; the IP rows are left
            // untouched here.
            swbautoDns?.setOnCheckedChangeListener(object:SwitchButton.OnCheckedChangeListener{
                override fun onCheckedChanged(button: SwitchButton, checked: Boolean) {
                    etFirstDns1?.setEnabled(!checked)
                    etFirstDns2?.setEnabled(!checked)
                    etFirstDns3?.setEnabled(!checked)
                    etFirstDns4?.setEnabled(!checked)

                    etReserveDns1?.setEnabled(!checked)
                    etReserveDns2?.setEnabled(!checked)
                    etReserveDns3?.setEnabled(!checked)
                    etReserveDns4?.setEnabled(!checked)

                    if(checked){
                        //选中 底色为深色
                        llFirstDns?.delegate?.backgroundColor = ContextCompat.getColor(context,R.color.kh_neutral_color_black_e0e6ee)
                        llReserveDns?.delegate?.backgroundColor = ContextCompat.getColor(context,R.color.kh_neutral_color_black_e0e6ee)
                    }else{
                        //非选中背景为浅色
                        llFirstDns?.delegate?.backgroundColor = ContextCompat.getColor(context,R.color.white)
                        llReserveDns?.delegate?.backgroundColor = ContextCompat.getColor(context,R.color.white)
                    }
                }
            })
            // One watcher object is shared by all twenty boxes, so a change in any box re-checks
            // every box.
            etIp1?.addTextChangedListener(textWatcher)
            etIp2?.addTextChangedListener(textWatcher)
            etIp3?.addTextChangedListener(textWatcher)
            etIp4?.addTextChangedListener(textWatcher)

            etNetmask1?.addTextChangedListener(textWatcher)
            etNetmask2?.addTextChangedListener(textWatcher)
            etNetmask3?.addTextChangedListener(textWatcher)
            etNetmask4?.addTextChangedListener(textWatcher)

            etGateway1?.addTextChangedListener(textWatcher)
            etGateway2?.addTextChangedListener(textWatcher)
            etGateway3?.addTextChangedListener(textWatcher)
            etGateway4?.addTextChangedListener(textWatcher)

            etFirstDns1?.addTextChangedListener(textWatcher)
            etFirstDns2?.addTextChangedListener(textWatcher)
            etFirstDns3?.addTextChangedListener(textWatcher)
            etFirstDns4?.addTextChangedListener(textWatcher)

            etReserveDns1?.addTextChangedListener(textWatcher)
            etReserveDns2?.addTextChangedListener(textWatcher)
            etReserveDns3?.addTextChangedListener(textWatcher)
            etReserveDns4?.addTextChangedListener(textWatcher)

            // A null bean or null MAC shows an empty string rather than the text "null".
            tvMacAddress?.text = network?.mac_f ?: ""
            // Only a value of exactly 1 checks a switch. Any other value, or a null bean, leaves
            // it unchecked.
            swbAutoIp?.setChecked(network?.type_f == 1)
            swbautoDns?.setChecked(network?.dns_type_f == 1)

            //IP 赋值
            var value = network?.ip_f
            if(value != null && value.contains(".")){
                value.split(".").forEachIndexed { index, s ->
                    when(index){
                        0->etIp1?.setText(s)
                        1->etIp2?.setText(s)
                        2->etIp3?.setText(s)
                        3->etIp4?.setText(s)
                    }
                }
            }
            // The same splitting repeats for netmask, gateway, first DNS (dns) and reserve DNS
            // (sub_dns), reusing the one local variable.
            value = network?.netmask_f
            if(value != null && value.contains(".")){
                value.split(".").forEachIndexed { index, s ->
                    when(index){
                        0->etNetmask1?.setText(s)
                        1->etNetmask2?.setText(s)
                        2->etNetmask3?.setText(s)
                        3->etNetmask4?.setText(s)
                    }
                }
            }
            value = network?.gateway_f
            if(value != null && value.contains(".")){
                value.split(".").forEachIndexed { index, s ->
                    when(index){
                        0->etGateway1?.setText(s)
                        1->etGateway2?.setText(s)
                        2->etGateway3?.setText(s)
                        3->etGateway4?.setText(s)
                    }
                }
            }
            value = network?.dns
            if(value != null && value.contains(".")){
                value.split(".").forEachIndexed { index, s ->
                    when(index){
                        0->etFirstDns1?.setText(s)
                        1->etFirstDns2?.setText(s)
                        2->etFirstDns3?.setText(s)
                        3->etFirstDns4?.setText(s)
                    }
                }
            }
            value = network?.sub_dns
            if(value != null && value.contains(".")){
                value.split(".").forEachIndexed { index, s ->
                    when(index){
                        0->etReserveDns1?.setText(s)
                        1->etReserveDns2?.setText(s)
                        2->etReserveDns3?.setText(s)
                        3->etReserveDns4?.setText(s)
                    }
                }
            }

        }

        //对应的文本监听
        private val textWatcher = object:TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Clamps rather than rejects: typing 300 into any box parses to 300, which exceeds
            // 255, so that box is rewritten to "255". That setText fires this watcher again, but
            // 255 is not greater than 255, so the nested call changes nothing and the recursion
            // stops. Only values above 255 are touched here.
            override fun afterTextChanged(editable:Editable?) {
                //处理输入不能大于255的问题
                if(NumberUtil.parseInt(etIp1?.text?.toString()) > 255){
                    etIp1?.setText("255")
                }
                if(NumberUtil.parseInt(etIp2?.text?.toString()) > 255){
                    etIp2?.setText("255")
                }
                if(NumberUtil.parseInt(etIp3?.text?.toString()) > 255){
                    etIp3?.setText("255")
                }
                if(NumberUtil.parseInt(etIp4?.text?.toString()) > 255){
                    etIp4?.setText("255")
                }
                //子网掩码
                if(NumberUtil.parseInt(etNetmask1?.text?.toString()) > 255){
                    etNetmask1?.setText("255")
                }
                if(NumberUtil.parseInt(etNetmask2?.text?.toString()) > 255){
                    etNetmask2?.setText("255")
                }
                if(NumberUtil.parseInt(etNetmask3?.text?.toString()) > 255){
                    etNetmask3?.setText("255")
                }
                if(NumberUtil.parseInt(etNetmask4?.text?.toString()) > 255){
                    etNetmask4?.setText("255")
                }
                //网关
                if(NumberUtil.parseInt(etGateway1?.text?.toString()) > 255){
                    etGateway1?.setText("255")
                }
                if(NumberUtil.parseInt(etGateway2?.text?.toString()) > 255){
                    etGateway2?.setText("255")
                }
                if(NumberUtil.parseInt(etGateway3?.text?.toString()) > 255){
                    etGateway3?.setText("255")
                }
                if(NumberUtil.parseInt(etGateway4?.text?.toString()) > 255){
                    etGateway4?.setText("255")
                }
                //首选DNS
                if(NumberUtil.parseInt(etFirstDns1?.text?.toString()) > 255){
                    etFirstDns1?.setText("255")
                }
                if(NumberUtil.parseInt(etFirstDns2?.text?.toString()) > 255){
                    etFirstDns2?.setText("255")
                }
                if(NumberUtil.parseInt(etFirstDns3?.text?.toString()) > 255){
                    etFirstDns3?.setText("255")
                }
                if(NumberUtil.parseInt(etFirstDns4?.text?.toString()) > 255){
                    etFirstDns4?.setText("255")
                }
                //备用DNS
                if(NumberUtil.parseInt(etReserveDns1?.text?.toString()) > 255){
                    etReserveDns1?.setText("255")
                }
                if(NumberUtil.parseInt(etReserveDns2?.text?.toString()) > 255){
                    etReserveDns2?.setText("255")
                }
                if(NumberUtil.parseInt(etReserveDns3?.text?.toString()) > 255){
                    etReserveDns3?.setText("255")
                }
                if(NumberUtil.parseInt(etReserveDns4?.text?.toString()) > 255){
                    etReserveDns4?.setText("255")
                }
            }

        }


        @SingleClick
        override fun onClick(view: View) {
            // Only the confirm and cancel ids are handled; any other clicked id does nothing in
            // this override.
            when(view.id){
                R.id.tv_ui_confirm ->{
                    dealEditInfo()
                }
                R.id.tv_ui_cancel ->{
                    // Passes the dialog so the receiver can act on it; this method itself makes no
                    // dismiss call.
                    listener?.onCancel(dialog)
                }
            }
        }

        //获取对应的信息
        private fun dealEditInfo(){
            // Built fresh from the current widgets each time confirm is pressed; nothing is cached
            // between clicks.
            val bean = EditNetwokSettingBean();
            // These stay null if the switch view is missing from the layout, so the bean's flags
            // are nullable.
            bean.autoIp = swbAutoIp?.isChecked
            bean.autoDns = swbautoDns?.isChecked

            // Octets are passed as raw, possibly empty text, without joining or further checks.
            // Values above 255 cannot appear, because the watcher has already rewritten such boxes
            // to "255".
            bean.ip1 = etIp1?.text?.toString() ?: ""
            bean.ip2 = etIp2?.text?.toString() ?: ""
            bean.ip3 = etIp3?.text?.toString() ?: ""
            bean.ip4 = etIp4?.text?.toString() ?: ""

            bean.netmask1 = etNetmask1?.text?.toString() ?: ""
            bean.netmask2 = etNetmask2?.text?.toString() ?: ""
            bean.netmask3 = etNetmask3?.text?.toString() ?: ""
            bean.netmask4 = etNetmask4?.text?.toString() ?: ""

            bean.gateway1 = etGateway1?.text?.toString() ?: ""
            bean.gateway2 = etGateway2?.text?.toString() ?: ""
            bean.gateway3 = etGateway3?.text?.toString() ?: ""
            bean.gateway4 = etGateway4?.text?.toString() ?: ""

            bean.dns1 = etFirstDns1?.text?.toString() ?: ""
            bean.dns2 = etFirstDns2?.text?.toString() ?: ""
            bean.dns3 = etFirstDns3?.text?.toString() ?: ""
            bean.dns4 = etFirstDns4?.text?.toString() ?: ""

            bean.subDns1 = etReserveDns1?.text?.toString() ?: ""
            bean.subDns2 = etReserveDns2?.text?.toString() ?: ""
            bean.subDns3 = etReserveDns3?.text?.toString() ?: ""
            bean.subDns4 = etReserveDns4?.text?.toString() ?: ""

            // The bean reflects the boxes even when a switch is checked; disabled boxes still
            // contribute their text.
            listener?.onConfirm(dialog,bean)
        }

        /**
         * Both overrides only delegate to the base builder and add no behaviour.
         */
        override fun show() {
            super.show()
        }

        override fun dismiss() {
            super.dismiss()
        }
    }

    /**
     * Callbacks for the two buttons. onCancel has an empty default body, so implementers need only
     * provide onConfirm.
     */
    interface OnListener{
        /**
         * 点击确定
         */
        fun onConfirm(dialog:BaseDialog,network: EditNetwokSettingBean)

        /**
         * 点击取消
         */
        fun onCancel(dialog:BaseDialog){}
    }

}
