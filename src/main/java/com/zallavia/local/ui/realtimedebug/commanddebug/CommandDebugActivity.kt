/*
 * Lets the user build one Modbus RTU or TCP request from form rows and hands it back to the
 * calling screen. Tapping a row opens either a menu dialog (protocol, function code, content
 * format) or an input dialog. The chosen value goes through dealMenuInfo or dealInfo into that
 * row's TextView. refreshUI then shows, hides, enables or resets rows according to titleType and
 * the current function code. The generate button checks the visible rows in dealGenerateCommand,
 * builds the hex message with Instruct in generateCommand and enables the confirm button, which
 * returns every row's text in a CommandDebugBean under the "data" extra, the same key initData
 * reads to restore an earlier bean.
 */
package com.zallavia.local.ui.realtimedebug.commanddebug

import com.hjq.demo.other.RouteMrg
import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.zallavia.local.base.LocalVmActivity
import com.zallavia.local.ui.engineeringoption.module.CommandDebugVm
import com.zallavia.local.ui.realtimedebug.commanddebug.bean.CommandDebugBean
import com.zallavia.local.ui.realtimedebug.commanddebug.bean.CommandDebugType
import com.zallavia.local.util.Instruct
import com.zallavia.main.util.ClickUtil

// 命令调试
@Route(path = RouteMrg.LOCAL_COMMAND_DEBUG)
class CommandDebugActivity : LocalVmActivity<CommandDebugVm>() {
    override fun getLayoutId(): Int = R.layout.activity_local_command_debug

    /**
     * Each form row is a container (ll*), a value TextView (tv*) and a divider (line*); refreshUI
     * always toggles a row's container and divider together, and the TextView text is the only
     * place the row's value is stored.
     */
    val llTransactionId by lazy { findViewById<LinearLayout>(R.id.ll_transaction_id) }
    val tvTransactionId by lazy { findViewById<TextView>(R.id.tv_transaction_id) }
    val lineTransactionId by lazy { findViewById<View>(R.id.line_transaction_id) }

    val llProtocolIdentifier by lazy { findViewById<LinearLayout>(R.id.ll_protocol_identifier) }
    val tvProtocolIdentifier by lazy { findViewById<TextView>(R.id.tv_protocol_identifier) }
    val lineProtocolIdentifier by lazy { findViewById<View>(R.id.line_protocol_identifier) }

    val llUnitIdentifier by lazy { findViewById<LinearLayout>(R.id.ll_unit_identifier) }
    val tvUnitIdentifier by lazy { findViewById<TextView>(R.id.tv_unit_identifier) }
    val lineUnitIdentifier by lazy { findViewById<View>(R.id.line_unit_identifier) }

    val llSlaveAddress by lazy { findViewById<LinearLayout>(R.id.ll_slave_address) }
    val tvSlaveAddress by lazy { findViewById<TextView>(R.id.tv_slave_address) }
    val lineSlaveAddress by lazy { findViewById<View>(R.id.line_slave_address) }

    val llFunctionCode by lazy { findViewById<LinearLayout>(R.id.ll_function_code) }
    val tvFunctionCode by lazy { findViewById<TextView>(R.id.tv_function_code) }
    val lineFunctionCode by lazy { findViewById<View>(R.id.line_function_code) }

    val llDataAddress by lazy { findViewById<LinearLayout>(R.id.ll_data_address) }
    val tvDataAddress by lazy { findViewById<TextView>(R.id.tv_data_address) }
    val lineDataAddress by lazy { findViewById<View>(R.id.line_data_address) }

    val llNumberRead by lazy { findViewById<LinearLayout>(R.id.ll_number_read) }
    val tvNumberRead by lazy { findViewById<TextView>(R.id.tv_number_read) }
    val lineNumberRead by lazy { findViewById<View>(R.id.line_number_read) }

    val llNumberRegister by lazy { findViewById<LinearLayout>(R.id.ll_number_register) }
    val tvNumberRegister by lazy { findViewById<TextView>(R.id.tv_number_register) }
    /**
     * The "more" arrows of the register-count and content-format rows are shown only for function
     * codes 15, 16 and 224, the only codes for which refreshUI also enables those rows.
     */
    val ivNumberRegisterMore by lazy { findViewById<View>(R.id.iv_number_register_more) }
    val lineNumberRegister by lazy { findViewById<View>(R.id.line_number_register) }

    val llContentFormat by lazy { findViewById<LinearLayout>(R.id.ll_content_format) }
    val tvContentFormat by lazy { findViewById<TextView>(R.id.tv_content_format) }
    val ivContentFormatMore by lazy { findViewById<View>(R.id.iv_content_format_more) }
    val lineContentFormat by lazy { findViewById<View>(R.id.line_content_format) }

    val llSettingContent by lazy { findViewById<LinearLayout>(R.id.ll_setting_content) }
    val tvSettingContent by lazy { findViewById<TextView>(R.id.tv_setting_content) }
    val lineSettingContent by lazy { findViewById<View>(R.id.line_setting_content) }

    val llModbusMessage by lazy { findViewById<LinearLayout>(R.id.ll_modbus_message) }
    val tvModbusMessage by lazy { findViewById<TextView>(R.id.tv_modbus_message) }

    val rlTitle by lazy { findViewById<RelativeLayout>(R.id.rl_title) }
    val ivBack by lazy { findViewById<ImageView>(R.id.iv_back) }
    val llTitle by lazy { findViewById<LinearLayout>(R.id.ll_title) }
    val tvTitle by lazy { findViewById<TextView>(R.id.tv_title) }
    val tvGenerate by lazy { findViewById<TextView>(R.id.tv_generate) }
    val tvSure by lazy { findViewById<TextView>(R.id.tv_sure) }

    /**
     * Chooses which protocol rows refreshUI shows and which branch of generateCommand builds the
     * message; it stays RTU unless the user picks TCP or a restored bean says otherwise.
     */
    var titleType: CommandDebugType = CommandDebugType.TYPE_COMMAND_DEBUG_RTU // 命令调试类型
    /**
     * Picks the input type in showEditDialog and the encoder in generateCommand for codes
     * 15/16/224; refreshUI forces it back to integer for the other codes when isWait is true.
     */
    var contentFormatType: CommandDebugType = CommandDebugType.TYPE_CONTENT_FORMAT_INT // 内容格式类型
    /**
     * The function code shown before the latest change; refreshUI compares it with the current
     * code to decide whether to clear setting content and reset the register count. The initial -1
     * matches none of the codes it is compared with, so the first multi-write selection always
     * resets them.
     */
    var lastFuncode = -1 // 上次的功能码

    override fun initView() {
        initListener()
    }

    private fun initListener() {
        // Pushes the custom title bar down by the status bar height so it is not drawn underneath
        // the status bar.
        rlTitle?.let { BarUtils.addMarginTopEqualStatusBarHeight(it) }
        ClickUtil.applySingleDebouncing(ivBack) {
            finish()
        }
        ClickUtil.applySingleDebouncing(llTitle) {
            showMenuDialog(CommandDebugType.TYPE_COMMAND_DEBUG)
        }
        // Each editable row opens the input dialog prefilled with its current text; the
        // CommandDebugType tells showEditDialog which input limits to apply and dealInfo which
        // TextView receives the accepted value.
        ClickUtil.applySingleDebouncing(llTransactionId) {
            showEditDialog(
                getString(R.string.事务处理标识),
                tvTransactionId?.text?.toString() ?: "",
                CommandDebugType.TYPE_TRANSACTION_ID
            )
        }
        ClickUtil.applySingleDebouncing(llUnitIdentifier) {
            showEditDialog(
                getString(R.string.单元标识符),
                tvUnitIdentifier?.text?.toString() ?: "",
                CommandDebugType.TYPE_UNIT_IDENTIFIER
            )
        }
        ClickUtil.applySingleDebouncing(llSlaveAddress) {
            showEditDialog(
                getString(R.string.从机地址),
                tvSlaveAddress?.text?.toString() ?: "",
                CommandDebugType.TYPE_SLAVE_ADDRESS
            )
        }
        // Function code and content format are picked from fixed menus, never typed, so their text
        // always matches one of the entries listed in showMenuDialog.
        ClickUtil.applySingleDebouncing(llFunctionCode) {
            showMenuDialog(CommandDebugType.TYPE_FUNCTION_CODE)
        }
        ClickUtil.applySingleDebouncing(llDataAddress) {
            showEditDialog(
                getString(R.string.数据地址),
                tvDataAddress?.text?.toString() ?: "",
                CommandDebugType.TYPE_DATA_ADDRESS
            )
        }
        ClickUtil.applySingleDebouncing(llNumberRead) {
            showEditDialog(
                getString(R.string.读取个数),
                tvNumberRead?.text?.toString() ?: "",
                CommandDebugType.TYPE_NUMBER_READ
            )
        }
        ClickUtil.applySingleDebouncing(llNumberRegister) {
            showEditDialog(
                getString(R.string.寄存器数),
                tvNumberRegister?.text?.toString() ?: "",
                CommandDebugType.TYPE_NUMBER_REGISTER
            )
        }
        ClickUtil.applySingleDebouncing(llContentFormat) {
            showMenuDialog(CommandDebugType.TYPE_CONTENT_FORMAT)
        }
        ClickUtil.applySingleDebouncing(llSettingContent) {
            showEditDialog(
                getString(R.string.设置内容),
                tvSettingContent?.text?.toString() ?: "",
                CommandDebugType.TYPE_SETTING_CONTENT
            )
        }
        ClickUtil.applySingleDebouncing(tvGenerate) {
            dealGenerateCommand()
        }
        // Confirm can only be tapped once a message has been generated or restored. It copies the
        // text of every row, hidden ones included, so the bean keeps values from rows that do not
        // apply to the current protocol or function code.
        ClickUtil.applySingleDebouncing(tvSure) {
            val bean = CommandDebugBean()
            bean.titleType = titleType
            bean.contentFormatType = contentFormatType
            bean.transactionId = tvTransactionId?.text?.toString() ?: ""
            bean.protocolIdentifier = tvProtocolIdentifier?.text?.toString() ?: ""
            bean.unitIdentifier = tvUnitIdentifier?.text?.toString() ?: ""
            bean.slaveAddress = tvSlaveAddress?.text?.toString() ?: ""
            bean.functionCode = tvFunctionCode?.text?.toString() ?: ""
            bean.dataAddress = tvDataAddress?.text?.toString() ?: ""
            bean.numberRead = tvNumberRead?.text?.toString() ?: ""
            bean.numberRegister = tvNumberRegister?.text?.toString() ?: ""
            bean.contentFormat = tvContentFormat?.text?.toString() ?: ""
            bean.settingContent = tvSettingContent?.text?.toString() ?: ""
            bean.modbusMessage = tvModbusMessage?.text?.toString() ?: ""
            val intent = Intent()
            // The "data" key must stay the same as the one initData reads, so passing the returned
            // bean back in restores the same form.
            intent.putExtra("data", bean)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun initData() {
        // Observers are registered first so wait-dialog and toast actions from the view model are
        // handled before any restored state is drawn.
        initObserver()
        // True means refreshUI may overwrite rows with defaults; it turns false only when a bean
        // is restored, so the restored register count, content format and read count are not
        // replaced.
        var isWait: Boolean = true
        if (intent.hasExtra("data")) {
            // The safe cast gives null for a missing or differently typed extra, in which case the
            // form keeps its defaults and isWait stays true.
            val beanTemp = intent.getSerializableExtra("data") as? CommandDebugBean
            beanTemp?.let { bean ->
                isWait = false
                titleType = bean.titleType
                contentFormatType = bean.contentFormatType
                tvTransactionId?.text = bean.transactionId ?: ""
                tvProtocolIdentifier?.text = bean.protocolIdentifier ?: ""
                tvUnitIdentifier?.text = bean.unitIdentifier ?: ""
                tvSlaveAddress?.text = bean.slaveAddress ?: ""
                tvFunctionCode?.text = bean.functionCode ?: ""
                // Setting lastFuncode to the restored code makes refreshUI treat the code as
                // unchanged. For example, a restored code 16 gives lastFuncode 16, so the check in
                // the 15/16/224 branch is false and the restored setting content and register
                // count survive.
                lastFuncode = NumberUtil.parseInt(tvFunctionCode?.text?.toString())
                tvDataAddress?.text = bean.dataAddress ?: ""
                tvNumberRead?.text = bean.numberRead ?: ""
                tvNumberRegister?.text = bean.numberRegister ?: ""
                tvContentFormat?.text = bean.contentFormat ?: ""
                tvSettingContent?.text = bean.settingContent ?: ""
                tvModbusMessage?.text = bean.modbusMessage ?: ""
                // Confirm is enabled only when the restored bean already carries a generated
                // message; otherwise the user must generate one first.
                if (!TextUtils.isEmpty(bean.modbusMessage)) {
                    tvSure?.isEnabled = true
                }
            }
        }
        // Called after the fields are filled, because refreshUI reads the function code text to
        // decide which rows to show.
        refreshUI(isWait)
    }

    /**
     * 初始化观察者
     */
    private fun initObserver() {
        // View-model actions are dispatched by their action string; unknown strings are ignored
        // and a toast is shown only when the message is a String.
        mCurrentVM.mAction.observe(this, DataObserver { action ->
            when (action.action) {
                // 显示等待对话框
                "showWaitingDialog" -> {
                    showDialog(action.message as? String)
                }
                // 取消等待对话框
                "dismissWaitingDialog" -> {
                    hideDialog()
                }
                // 显示Toast消息
                "showToast" -> {
                    val message = action.message as? String
                    if (message != null) {
                        ToastUtils.showShort(message)
                    }
                }
            }
        })
        mCurrentVM.debugLog.observe(this, DataObserver { _ ->
        })
    }

    /**
     * 显示菜单对话框
     */
    private fun showMenuDialog(type: CommandDebugType) {
        // The list is filled per menu type; any other type leaves it empty and the dialog opens
        // with no entries.
        val list: MutableList<String> = arrayListOf()
        when (type) {
            CommandDebugType.TYPE_COMMAND_DEBUG -> {
                list.add(getString(R.string.ModbusRTU))
                list.add(getString(R.string.ModbusTCP))
            }

            CommandDebugType.TYPE_FUNCTION_CODE -> {
                // The entries are the function codes this screen can encode; dealMenuInfo writes
                // the chosen string as it is, and refreshUI and generateCommand parse it back to a
                // number.
                list.add("01")
                list.add("02")
                list.add("03")
                list.add("04")
                list.add("05")
                list.add("06")
                list.add("15")
                list.add("16")
                list.add("224")
            }

            CommandDebugType.TYPE_CONTENT_FORMAT -> {
                list.add(getString(R.string.整型))
                list.add(getString(R.string.浮点型))
                list.add(getString(R.string.字符串))
                list.add(getString(R.string.自定义))
            }

            else -> {}
        }
        // One dialog serves all three menus; the type captured by the listener tells dealMenuInfo
        // which row the selection belongs to.
        MenuDialog.Builder(this)
            // 窗口宽度为屏幕宽度减去 48dp
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setList(list)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    dealMenuInfo(position, data, type)
                }

                override fun onCancel(dialog: BaseDialog?) {
                }
            })
            .show()
    }

    /**
     * Applies a menu choice and always ends with refreshUI(), whose isWait default of true lets it
     * reset the dependent rows.
     */
    private fun dealMenuInfo(position: Int, data: String, type: CommandDebugType) {
        when (type) {
            CommandDebugType.TYPE_COMMAND_DEBUG -> {
                // Recording the current code here makes refreshUI see it as unchanged, so setting
                // content is kept across a protocol switch. The message and Confirm are cleared
                // because a generated message was built for the previous protocol.
                lastFuncode = NumberUtil.parseInt(tvFunctionCode?.text?.toString())
                when (position) {
                    0 -> {
                        titleType = CommandDebugType.TYPE_COMMAND_DEBUG_RTU
                        tvTitle?.text = getString(R.string.ModbusRTU)
                    }

                    1 -> {
                        titleType = CommandDebugType.TYPE_COMMAND_DEBUG_TCP
                        tvTitle?.text = getString(R.string.ModbusTCP)
                    }
                }
                tvModbusMessage?.text = ""
                tvSure?.isEnabled = false
            }

            CommandDebugType.TYPE_FUNCTION_CODE -> {
                // The old code is saved before the new one is written so refreshUI can compare
                // them. Example: switching from 03 to 16 leaves lastFuncode 3, so refreshUI clears
                // setting content and sets the register count to "2".
                lastFuncode = NumberUtil.parseInt(tvFunctionCode?.text?.toString())
                tvFunctionCode?.text = data
            }

            CommandDebugType.TYPE_CONTENT_FORMAT -> {
                // The function code is unchanged, so refreshUI keeps the register count.
                lastFuncode = NumberUtil.parseInt(tvFunctionCode?.text?.toString())
                tvContentFormat?.text = data
                // Setting content is cleared because text entered for one format may not fit the
                // input rules or encoder of another.
                tvSettingContent?.text = ""
                // Positions follow the order of the entries added for TYPE_CONTENT_FORMAT in
                // showMenuDialog, so both lists must change together.
                when (position) {
                    0 -> {
                        contentFormatType = CommandDebugType.TYPE_CONTENT_FORMAT_INT
                    }

                    1 -> {
                        contentFormatType = CommandDebugType.TYPE_CONTENT_FORMAT_FLOAT
                    }

                    2 -> {
                        contentFormatType = CommandDebugType.TYPE_CONTENT_FORMAT_STRING
                    }

                    3 -> {
                        contentFormatType = CommandDebugType.TYPE_CONTENT_FORMAT_CUSTOM
                    }
                }
            }

            else -> {}
        }
        refreshUI()
    }

    /**
     * Works in two passes. The protocol pass hides the read, register, format and content rows.
     * The function-code pass then shows the ones that apply, so it must run second.
     */
    private fun refreshUI(isWait: Boolean = true) {
        when (titleType) {
            CommandDebugType.TYPE_COMMAND_DEBUG_RTU -> {
                // RTU addresses the device by slave address, so the TCP header rows (transaction,
                // protocol, unit identifier) are hidden.
                llTransactionId?.visibility = View.GONE
                lineTransactionId?.visibility = View.GONE

                llProtocolIdentifier?.visibility = View.GONE
                lineProtocolIdentifier?.visibility = View.GONE

                llUnitIdentifier?.visibility = View.GONE
                lineUnitIdentifier?.visibility = View.GONE
                llSlaveAddress?.visibility = View.VISIBLE
                lineSlaveAddress?.visibility = View.VISIBLE
                llFunctionCode?.visibility = View.VISIBLE
                lineFunctionCode?.visibility = View.VISIBLE
                llDataAddress?.visibility = View.VISIBLE
                lineDataAddress?.visibility = View.VISIBLE

                llNumberRead?.visibility = View.GONE
                lineNumberRead?.visibility = View.GONE
                llNumberRegister?.visibility = View.GONE
                lineNumberRegister?.visibility = View.GONE
                llContentFormat?.visibility = View.GONE
                lineContentFormat?.visibility = View.GONE
                llSettingContent?.visibility = View.GONE
                lineSettingContent?.visibility = View.GONE
            }

            CommandDebugType.TYPE_COMMAND_DEBUG_TCP -> {
                // TCP shows the header rows and the unit identifier in place of the slave address
                // row; both rows hold the same value, because dealInfo writes them together.
                llTransactionId?.visibility = View.VISIBLE
                lineTransactionId?.visibility = View.VISIBLE

                llProtocolIdentifier?.visibility = View.VISIBLE
                lineProtocolIdentifier?.visibility = View.VISIBLE

                llUnitIdentifier?.visibility = View.VISIBLE
                lineUnitIdentifier?.visibility = View.VISIBLE
                llSlaveAddress?.visibility = View.GONE
                lineSlaveAddress?.visibility = View.GONE
                llFunctionCode?.visibility = View.VISIBLE
                lineFunctionCode?.visibility = View.VISIBLE
                llDataAddress?.visibility = View.VISIBLE
                lineDataAddress?.visibility = View.VISIBLE

                llNumberRead?.visibility = View.GONE
                lineNumberRead?.visibility = View.GONE
                llNumberRegister?.visibility = View.GONE
                lineNumberRegister?.visibility = View.GONE
                llContentFormat?.visibility = View.GONE
                lineContentFormat?.visibility = View.GONE
                llSettingContent?.visibility = View.GONE
                lineSettingContent?.visibility = View.GONE
            }

            else -> {}
        }
        // If the function code text matches none of the listed codes, no branch runs and only the
        // protocol pass above applies.
        when (NumberUtil.parseInt(tvFunctionCode?.text?.toString())) {
            // Read codes show the read-count row; the register-count and content rows stay hidden
            // from the protocol pass. The register count and format are locked to "1" and integer.
            1, 2, 3, 4 -> {
                llDataAddress?.visibility = View.VISIBLE
                lineDataAddress?.visibility = View.VISIBLE

                llNumberRead?.visibility = View.VISIBLE
                lineNumberRead?.visibility = View.VISIBLE
                ivNumberRegisterMore?.visibility = View.GONE
                llNumberRegister?.isEnabled = false
                // isWait is true for every menu-driven refresh, so each menu choice with a read
                // code resets the register count, format and setting content; a restored bean
                // keeps them.
                if (isWait) {
                    tvNumberRegister?.text = "1"
                }
                ivContentFormatMore?.visibility = View.GONE
                llContentFormat?.isEnabled = false
                if (isWait) {
                    tvContentFormat?.text = getString(R.string.整型)
                    contentFormatType = CommandDebugType.TYPE_CONTENT_FORMAT_INT
                    tvSettingContent?.text = ""
                }
            }

            // Single-write codes show register count, format and content but lock the count at "1"
            // and the format at integer, so no arrows are shown and the rows are not clickable.
            5, 6 -> {
                llDataAddress?.visibility = View.VISIBLE
                lineDataAddress?.visibility = View.VISIBLE

                llNumberRegister?.visibility = View.VISIBLE
                lineNumberRegister?.visibility = View.VISIBLE
                llContentFormat?.visibility = View.VISIBLE
                lineContentFormat?.visibility = View.VISIBLE
                llSettingContent?.visibility = View.VISIBLE
                lineSettingContent?.visibility = View.VISIBLE
                ivNumberRegisterMore?.visibility = View.GONE
                llNumberRegister?.isEnabled = false
                if (isWait) {
                    tvNumberRegister?.text = "1"
                }
                ivContentFormatMore?.visibility = View.GONE
                llContentFormat?.isEnabled = false
                if (isWait) {
                    tvContentFormat?.text = getString(R.string.整型)
                    contentFormatType = CommandDebugType.TYPE_CONTENT_FORMAT_INT
                }

                // The read count is cleared because the read-count row stays hidden for write
                // codes.
                if (isWait) {
                    tvNumberRead?.text = ""
                }
                // Content is kept only when moving between 5 and 6; e.g. from 5 to 6 a value of
                // "100" stays, from 3 to 6 it is cleared.
                if (lastFuncode != 5 && lastFuncode != 6) {
                    tvSettingContent?.text = ""
                }
            }

            // Multi-write codes unlock the register-count and content-format rows, so the user may
            // choose the count and any of the four formats.
            15, 16, 224 -> {
                llDataAddress?.visibility = View.VISIBLE
                lineDataAddress?.visibility = View.VISIBLE
                llNumberRegister?.visibility = View.VISIBLE
                lineNumberRegister?.visibility = View.VISIBLE
                llContentFormat?.visibility = View.VISIBLE
                lineContentFormat?.visibility = View.VISIBLE
                llSettingContent?.visibility = View.VISIBLE
                lineSettingContent?.visibility = View.VISIBLE

                ivNumberRegisterMore?.visibility = View.VISIBLE
                ivContentFormatMore?.visibility = View.VISIBLE
                llContentFormat?.isEnabled = true
                llNumberRegister?.isEnabled = true

                if (isWait) {
                    tvNumberRead?.text = ""
                }
                // Entering this group from any other code clears the content and sets the register
                // count to "2"; moving among 15, 16 and 224 keeps both.
                if (lastFuncode != 15 && lastFuncode != 16 && lastFuncode != 224) {
                    tvSettingContent?.text = ""
                    tvNumberRegister?.text = "2"
                }
            }
        }
    }

    /**
     * 显示可编辑的对话框
     */
    private fun showEditDialog(title: String, content: String, type: CommandDebugType) {
        // The input dialog is set up first; the type-specific input rules below are applied to its
        // input view before show().
        val builder =
            InputDialog.Builder(mContext)
                .setTitle(title)
                .setContent(content)
                .setHint(getString(R.string.请输入))
                // 确定按钮文本
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                // 设置点击按钮后不关闭弹窗
                .setAutoDismiss(false)
                // 窗口宽度为屏幕宽度减去 48dp
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : InputDialog.OnListener {
                    // The view model checks the text against the row type and the current function
                    // code; a null or empty result means valid. Otherwise the toast is shown and,
                    // since auto-dismiss is off, the dialog stays open for correction.
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        val checkMessage =
                            mCurrentVM.checkInput(content, type, tvFunctionCode?.text?.toString() ?: "")
                        if (checkMessage.isNullOrEmpty()) {
                            dealInfo(content, type)
                            // 因为使用了不自动关闭对话框，所以这里需要手动关闭
                            dialog?.dismiss()
                        } else {
                            toast(checkMessage)
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
        when (type) {
            // These numeric rows take digits only, at most 5 characters.
            CommandDebugType.TYPE_TRANSACTION_ID, CommandDebugType.TYPE_DATA_ADDRESS, CommandDebugType.TYPE_NUMBER_READ, CommandDebugType.TYPE_NUMBER_REGISTER -> {
                builder.inputView?.inputType = InputType.TYPE_CLASS_NUMBER
                builder.setMaxLength(5)
            }

            // Unit identifier and slave address take digits only, at most 3 characters.
            CommandDebugType.TYPE_UNIT_IDENTIFIER, CommandDebugType.TYPE_SLAVE_ADDRESS -> {
                builder.inputView?.inputType = InputType.TYPE_CLASS_NUMBER
                builder.setMaxLength(3)
            }

            // Setting content depends on the format: integer uses TYPE_CLASS_NUMBER without the
            // signed flag, so no minus sign; float adds the sign and decimal-point flags; custom
            // accepts only hex digits and underscores through the regex; string keeps the dialog's
            // default input.
            CommandDebugType.TYPE_SETTING_CONTENT -> {
                when (contentFormatType) {
                    CommandDebugType.TYPE_CONTENT_FORMAT_INT -> {
                        builder.inputView?.inputType = InputType.TYPE_CLASS_NUMBER
                    }

                    CommandDebugType.TYPE_CONTENT_FORMAT_FLOAT -> {
                        builder.inputView?.inputType =
                            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    }

                    CommandDebugType.TYPE_CONTENT_FORMAT_CUSTOM -> {
                        builder.inputView?.setInputRegex("^[A-Fa-f0-9_]+\$")
                    }

                    else -> {}
                }
            }

            else -> {}
        }
        builder.show()
    }

    /**
     * Writes a value the view model has accepted into its row; refreshUI is not called here
     * because none of these rows changes which other rows are shown.
     */
    private fun dealInfo(content: String, type: CommandDebugType) {
        when (type) {
            CommandDebugType.TYPE_TRANSACTION_ID -> {
                tvTransactionId?.text = content
            }

            // Unit identifier and slave address share one value: editing either updates both, so
            // the value survives a protocol switch and generateCommand can read tvSlaveAddress for
            // both protocols.
            CommandDebugType.TYPE_UNIT_IDENTIFIER, CommandDebugType.TYPE_SLAVE_ADDRESS -> {
                tvUnitIdentifier?.text = content
                tvSlaveAddress?.text = content
            }

            CommandDebugType.TYPE_PROTOCOL_IDENTIFIER -> {
                tvProtocolIdentifier?.text = content
            }

            CommandDebugType.TYPE_DATA_ADDRESS -> {
                tvDataAddress?.text = content
            }

            CommandDebugType.TYPE_NUMBER_READ -> {
                tvNumberRead?.text = content
            }

            CommandDebugType.TYPE_NUMBER_REGISTER -> {
                tvNumberRegister?.text = content
            }

            CommandDebugType.TYPE_SETTING_CONTENT -> {
                tvSettingContent?.text = content
            }

            else -> {}
        }
    }

    /**
     * 校验指令
     */
    private fun dealGenerateCommand() {
        // Only visible rows are checked, top to bottom; the first empty one produces a toast
        // naming its field and stops, so hidden rows may stay empty.
        if (llTransactionId != null && llTransactionId.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(tvTransactionId?.text)) {
                toast(getString(R.string.事务处理标识) + getString(R.string.不能为空))
                return
            }
        }
        if (llProtocolIdentifier != null && llProtocolIdentifier.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(tvProtocolIdentifier?.text)) {
                toast(
                    getString(R.string.协议标识符) + getString(R.string.不能为空)
                )
                return
            }
        }
        if (llUnitIdentifier != null && llUnitIdentifier.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(tvUnitIdentifier?.text)) {
                toast(getString(R.string.单元标识符) + getString(R.string.不能为空))
                return
            }
        }
        if (llSlaveAddress != null && llSlaveAddress.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(tvSlaveAddress?.text)) {
                toast(getString(R.string.从机地址) + getString(R.string.不能为空))
                return
            }
        }
        if (llFunctionCode != null && llFunctionCode.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(tvFunctionCode?.text)) {
                toast(getString(R.string.功能码) + getString(R.string.不能为空))
                return
            }
        }
        if (llDataAddress != null && llDataAddress.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(tvDataAddress?.text)) {
                toast(getString(R.string.数据地址) + getString(R.string.不能为空))
                return
            }
        }
        if (llNumberRead != null && llNumberRead.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(tvNumberRead?.text)) {
                toast(getString(R.string.读取个数) + getString(R.string.不能为空))
                return
            }
        }
        if (llNumberRegister != null && llNumberRegister.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(tvNumberRegister?.text)) {
                toast(getString(R.string.寄存器数) + getString(R.string.不能为空))
                return
            }
        }
        if (llContentFormat != null && llContentFormat.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(tvContentFormat?.text)) {
                toast(getString(R.string.内容格式) + getString(R.string.不能为空))
                return
            }
        }
        if (llSettingContent != null && llSettingContent.visibility == View.VISIBLE) {
            if (TextUtils.isEmpty(tvSettingContent?.text)) {
                toast(getString(R.string.设置内容) + getString(R.string.不能为空))
                return
            }
        }
        // Reached only when every visible row has text; the row values themselves were checked by
        // checkInput when they were entered.
        generateCommand()
    }

    /**
     * 生成指令
     */
    private fun generateCommand() {
        // comd stays empty if no branch matches, and then the message and Confirm are left
        // unchanged at the end.
        var comd: String = ""
        // In TCP mode the slave address row is hidden, but it holds the unit identifier through
        // dealInfo, so this value serves both protocols.
        var slaveAddress: Int = NumberUtil.parseInt(tvSlaveAddress?.text?.toString())
        var functionCode: Int = NumberUtil.parseInt(tvFunctionCode?.text?.toString())
        var dataAddress: Int = NumberUtil.parseInt(tvDataAddress?.text?.toString())
        var numberRead: Int = NumberUtil.parseInt(tvNumberRead?.text?.toString())
        // The register count sizes the write commands; the read count is used only for codes 1 to
        // 4.
        var numberRegister: Int = NumberUtil.parseInt(tvNumberRegister?.text?.toString())
        var settingContent: String = tvSettingContent?.text?.toString() ?: ""

        var transactionId: Int = NumberUtil.parseInt(tvTransactionId?.text?.toString())
        var protocolIdentifier: Int = NumberUtil.parseInt(tvProtocolIdentifier?.text?.toString())
        // Every encoder call in the RTU branch passes false as its last argument and every call in
        // the TCP branch passes true; TCP also hands the transaction id to setWorkIndex.
        when (titleType) {
            CommandDebugType.TYPE_COMMAND_DEBUG_RTU -> {
                when (functionCode) {
                    1, 2, 3, 4 -> {
                        // RTU reads go through Instruct.newReadCmd with the read count rather than
                        // the register count.
                        comd = Instruct.newReadCmd(
                            slaveAddress,
                            functionCode,
                            dataAddress,
                            numberRead,
                            false
                        )
                    }

                    5, 6 -> {
                        // Single writes encode the setting content as one Int value.
                        comd = Instruct(
                            slaveAddress,
                            functionCode,
                            dataAddress,
                            numberRegister
                        ).toHexStringWithInt(NumberUtil.parseInt(settingContent.trim()), false)
                    }

                    15, 16, 224 -> {
                        Instruct(
                            slaveAddress,
                            functionCode,
                            dataAddress,
                            numberRegister
                        ).apply {
                            when (contentFormatType) {
                                CommandDebugType.TYPE_CONTENT_FORMAT_INT -> {
                                    // Int is tried first; a value outside Int range, such as
                                    // "3000000000", makes toInt throw NumberFormatException and
                                    // the Long encoder is used instead.
                                    try {
                                        comd = toHexStringWithMoreAddressInt(
                                            settingContent.trim().toInt(), false
                                        )
                                    } catch (e: Exception) {
                                        comd = toHexStringWithMoreAddressLong(
                                            NumberUtil.parseLong(
                                                settingContent.trim()
                                            ), false
                                        )
                                    }
                                }

                                CommandDebugType.TYPE_CONTENT_FORMAT_FLOAT -> {
                                    comd = appendByteCountHexAndFloatHex(
                                        NumberUtil.parseFloat(settingContent.trim()), false
                                    )
                                }

                                CommandDebugType.TYPE_CONTENT_FORMAT_STRING -> {
                                    // Both replace calls strip characters before the length check,
                                    // and only the last numberRegister*2 characters are kept.
                                    // Example: 2 registers and "ABCDEFG" gives a length of 7,
                                    // which is more than 4, so substring(3) keeps "DEFG".
                                    settingContent = settingContent.replace(" ", "")
                                        .replace(" ", "")
                                    if (settingContent.length > numberRegister * 2) {
                                        settingContent = settingContent.substring(
                                            settingContent.length - numberRegister * 2
                                        )
                                    }
                                    comd = toHexStringWithString(
                                        settingContent.trim(), false
                                    )
                                }

                                CommandDebugType.TYPE_CONTENT_FORMAT_CUSTOM -> {
                                    settingContent = settingContent.replace(" ", "")
                                        .replace(" ", "")
                                    // Custom content is cut to its last numberRegister*4
                                    // characters. Example: 2 registers and "0011223344" gives a
                                    // length of 10, which is more than 8, so substring(2) keeps
                                    // "11223344".
                                    if (settingContent.length > numberRegister * 4) {
                                        settingContent = settingContent.substring(
                                            settingContent.length - numberRegister * 4
                                        )
                                    }
                                    comd = toHexStringWithCustomString(
                                        settingContent, false
                                    )
                                }

                                else -> {}
                            }
                        }
                    }
                }
            }

            CommandDebugType.TYPE_COMMAND_DEBUG_TCP -> {
                // The function code is parsed again from the text, which gives the same value as
                // functionCode above.
                when (NumberUtil.parseInt(tvFunctionCode?.text?.toString())) {
                    1, 2, 3, 4 -> {
                        // TCP reads use the Instruct constructor with the read count and the
                        // transaction id, then toHexString(true), unlike the RTU read path.
                        comd = Instruct(
                            slaveAddress,
                            functionCode,
                            dataAddress,
                            numberRead
                        ).setWorkIndex(transactionId).setWorkIndexIncrement(false)
                            .toHexString(true)
                    }
                    5, 6 -> {
                        // Same single-write encoding as RTU, with the transaction id set and true
                        // as the final argument.
                        comd = Instruct(
                            slaveAddress,
                            functionCode,
                            dataAddress,
                            numberRegister
                        ).setWorkIndex(transactionId).setWorkIndexIncrement(false)
                            .toHexStringWithInt(
                                NumberUtil.parseInt(settingContent.trim()),
                                true
                            )
                    }

                    15, 16, 224 -> {
                        Instruct(
                            slaveAddress,
                            functionCode,
                            dataAddress,
                            numberRegister
                        ).setWorkIndex(transactionId).setWorkIndexIncrement(false)
                            .apply {
                                // The four formats follow the RTU branch step for step, including
                                // the Int-to-Long fallback and the length cuts, differing only in
                                // the final true argument.
                                when (contentFormatType) {
                                    CommandDebugType.TYPE_CONTENT_FORMAT_INT -> {
                                        try {
                                            comd = toHexStringWithMoreAddressInt(
                                                settingContent.trim().toInt(), true
                                            )
                                        } catch (e: Exception) {
                                            comd = toHexStringWithMoreAddressLong(
                                                NumberUtil.parseLong(
                                                    settingContent.trim()
                                                ), true
                                            )
                                        }
                                    }

                                    CommandDebugType.TYPE_CONTENT_FORMAT_FLOAT -> {
                                        comd = appendByteCountHexAndFloatHex(
                                            NumberUtil.parseFloat(settingContent.trim()), true
                                        )
                                    }

                                    CommandDebugType.TYPE_CONTENT_FORMAT_STRING -> {
                                        settingContent = settingContent.replace(" ", "")
                                            .replace(" ", "")
                                        if (settingContent.length > numberRegister * 2) {
                                            settingContent = settingContent.substring(
                                                settingContent.length - numberRegister * 2
                                            )
                                        }
                                        comd = toHexStringWithString(
                                            settingContent.trim(), true
                                        )
                                    }

                                    CommandDebugType.TYPE_CONTENT_FORMAT_CUSTOM -> {
                                        settingContent = settingContent.replace(" ", "")
                                            .replace(" ", "")
                                        if (settingContent.length > numberRegister * 4) {
                                            settingContent = settingContent.substring(
                                                settingContent.length - numberRegister * 4
                                            )
                                        }
                                        comd = toHexStringWithCustomString(settingContent, true)
                                    }

                                    else -> {}
                                }
                            }
                    }
                }
            }

            else -> {}
        }
        // Only a non-empty message is shown and enables Confirm; an empty result leaves any
        // previous message and the Confirm state as they were.
        if (!TextUtils.isEmpty(comd)) {
            tvModbusMessage?.text = comd
            tvSure?.isEnabled = true
        }
    }

}
