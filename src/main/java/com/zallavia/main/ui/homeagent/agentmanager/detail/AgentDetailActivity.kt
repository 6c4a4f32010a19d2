/*
 * Shows one agent company's details and its admin account, and lets the user edit them one field
 * at a time. initData reads companyId and starts a pull-to-refresh, which asks AgentDetailVm to
 * load; the getCompanyInfo observer then fills every row, using "-" for empty values. Each row's
 * debounced click opens an input, phone, menu or time-zone picker; a confirmed value is written
 * into the current CompanyInfo (creating it or its admin when null) and sent through
 * updateCompanyInfo, whose result observer reloads the data. Country codes and currency types are
 * fetched only when not yet held, and their observers open the picker once the list arrives. Two
 * builder fields track the open input and phone dialogs, so opening a new dialog closes the old
 * one.
 */
package com.zallavia.main.ui.homeagent.agentmanager.detail

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.demo.other.RouteMrg
import com.hjq.base.action.AnimAction
import com.hjq.base.util.TimeZoneUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.zallavia.main.ui.home.mine.ResetPasswordActivity
import com.zallavia.main.ui.home.priceconfig.ElectricityPriceConfigActivity
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CountryCodeBean
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CurrencyCodeBean
import com.zallavia.main.ui.homeagent.agentmanager.detail.dialog.UpdateMobileDialog
import com.zallavia.main.ui.homeagent.agentmanager.detail.listener.CodeListener
import com.zallavia.main.ui.homeagent.agentmanager.detail.module.AgentDetailVm
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The type argument AgentDetailVm is the view model reached through mCurrentVM in every click
 * handler and observer below.
 */
class AgentDetailActivity : AppVmActivity<AgentDetailVm>() {

    /**
     * Each view is looked up on first read and then cached, so none may be read before the layout
     * from getLayoutId is attached; an earlier read would store null for good.
     */
    val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    val llContent by lazy { findViewById<LinearLayout>(R.id.llContent) }
    //以下为公司信息
    val tvCompanyName by lazy { findViewById<TextView>(R.id.tvCompanyName) }
    val tvCompanyEmail by lazy { findViewById<TextView>(R.id.tvCompanyEmail) }
    val tvCompanyTel by lazy { findViewById<TextView>(R.id.tvCompanyTel) }
    val tvTimeZone by lazy { findViewById<TextView>(R.id.tvTimeZone) }
    val tvCompanyAddress by lazy { findViewById<TextView>(R.id.tvCompanyAddress) }
    //以下为代理商信息
    val tvNickName by lazy { findViewById<TextView>(R.id.tvNickName) }
    val tvEmail by lazy { findViewById<TextView>(R.id.tvEmail) }
    val tvTel by lazy { findViewById<TextView>(R.id.tvTel) }
    val tvCurrency by lazy { findViewById<TextView>(R.id.tvCurrency) }

    val llCompanyName by lazy { findViewById<LinearLayout>(R.id.llCompanyName) }
    val llCompanyEmail by lazy { findViewById<LinearLayout>(R.id.llCompanyEmail) }
    val llCompanyTel by lazy { findViewById<LinearLayout>(R.id.llCompanyTel) }
    val llTimeZone by lazy { findViewById<LinearLayout>(R.id.llTimeZone) }
    val llCompanyAddress by lazy { findViewById<LinearLayout>(R.id.llCompanyAddress) }

    val llNickName by lazy { findViewById<LinearLayout>(R.id.llNickName) }
    val llEmail by lazy { findViewById<LinearLayout>(R.id.llEmail) }
    val llTel by lazy { findViewById<LinearLayout>(R.id.llTel) }
    val llCurrency by lazy { findViewById<LinearLayout>(R.id.llCurrency) }

    val llElectricityPrice by lazy { findViewById<LinearLayout>(R.id.llElectricityPrice) }
    val llResetPassword by lazy { findViewById<LinearLayout>(R.id.llResetPassword) }

    /**
     * Shared by five input dialogs: company name, company email, address, nickname and admin
     * email. Each show method dismisses whatever it holds first, so at most one of them is tracked
     * at a time.
     */
    var companyNameDialog: InputDialog.Builder? = null
    /**
     * Shared by the admin phone and company phone dialogs; the country-code callback writes the
     * picked code into whichever one this field holds.
     */
    var updateMobileDialog: UpdateMobileDialog.Builder? = null

    /**
     * Set in onCountryCode and read later by the getCountryCodes observer, so a code list that
     * arrives after a network request still reaches the dialog that asked for it.
     */
    var codeListener: CodeListener? = null

    /**
     * Stays 0 until initData; it is passed to every getAgentList reload and, as a string, to the
     * electricity price screen.
     */
    var companyId : Int? = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_agent_detail
    }

    /**
     * Pull-to-refresh reloads the company with the current companyId; load-more is turned off
     * because the screen shows a single record.
     */
    override fun initView() {
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener{
            mCurrentVM.getAgentList(this, mContext, companyId)
        }
        // The observer shows "-" for an empty value, so that placeholder is turned back into ""
        // before the dialog opens; text "-" opens a blank field, while text "Acme" opens with
        // "Acme".
        ClickUtil.applySingleDebouncing(
            llCompanyName,
            View.OnClickListener {
                val companyName = if (tvCompanyName?.text ?: "" == "-") "" else tvCompanyName?.text ?: ""
                showUpdateCompanyNameDialog(companyName.toString())
            })
        ClickUtil.applySingleDebouncing(
            llCompanyEmail,
            View.OnClickListener {
                val companyName = if (tvCompanyEmail?.text ?: "" == "-") "" else tvCompanyEmail?.text ?: ""
                showUpdateCompanyEmailDialog(companyName.toString(), true)
            })
        // The phone rows read countryCode and the number from the CompanyInfo value, not from the
        // row text, because the row shows them joined as "(+code)number".
        ClickUtil.applySingleDebouncing(
            llCompanyTel,//输入框手机号类型
            View.OnClickListener {
                val companyInfo = mCurrentVM.getCompanyInfo().value
                showUpdateCompanyMobileDialog(companyInfo?.countryCode, companyInfo?.companyTelephone, true)
            })
        // The picked zone comes back through onActivityResult under REQUEST_TIME_ZONE_SELECT_CODE.
        ClickUtil.applySingleDebouncing(
            llTimeZone,
            View.OnClickListener {
                RouteMrg.toSelectTimeZone(this, REQUEST_TIME_ZONE_SELECT_CODE)
            })
        ClickUtil.applySingleDebouncing(
            llCompanyAddress,
            View.OnClickListener {
                val companyName =
                    if (tvCompanyAddress?.text ?: "" == "-") "" else tvCompanyAddress?.text ?: ""
                showUpdateCompanyAddressDialog(companyName.toString(), true)
            })
        ClickUtil.applySingleDebouncing(
            llNickName,
            View.OnClickListener {
                val nickName = if (tvNickName?.text ?: "" == "-") "" else tvNickName?.text ?: ""
                showUpdateNickNameDialog(nickName.toString())
            })
        // canEmpty is true here, so an empty email gets past the first check and is then refused
        // only while the admin mobile is also empty.
        ClickUtil.applySingleDebouncing(
            llEmail,//输入框邮箱类型
            View.OnClickListener {
                val email = if (tvEmail?.text ?: "" == "-") "" else tvEmail?.text ?: ""
                showUpdateEmailDialog(email.toString(), true)
            })
        ClickUtil.applySingleDebouncing(
            llTel,//输入框手机号类型
            View.OnClickListener {
                val companyInfo = mCurrentVM.getCompanyInfo().value
                showUpdateMobileDialog(companyInfo?.admin?.countryCode, companyInfo?.admin?.mobile, true)
            })
        // With no currency list held yet, this only requests one; the getCurrencyTypeList observer
        // opens the picker once it arrives, so the first tap shows the menu after the load.
        ClickUtil.applySingleDebouncing(
            llCurrency,
            View.OnClickListener {
                val currencyTypeList = mCurrentVM.getCurrencyTypeList().value
                if (currencyTypeList.isNullOrEmpty()) {
                    mCurrentVM.getCurrencyType(lifecycleOwner, mContext)
                } else {
                    showUpdateCurrencyDialog(currencyTypeList)
                }
            })
        ClickUtil.applySingleDebouncing(
            llResetPassword,
            View.OnClickListener {
                startActivity(Intent(mContext, ResetPasswordActivity::class.java))
            })
        ClickUtil.applySingleDebouncing(
            llElectricityPrice,
            View.OnClickListener {
                // The price screen receives type 3 and companyId as a string; if companyId were
                // null, the extra would be null.
                startActivity(Intent(mContext, ElectricityPriceConfigActivity::class.java).apply {
                    putExtra("type", 3)
                    putExtra("companyId", companyId?.toString())
                })
            })
        initAction()
    }

    /**
     * The only caller passes canEmpty true, so the two emptiness checks in onConfirm are skipped,
     * and the rule that email and mobile may not both be empty decides instead.
     */
    private fun showUpdateMobileDialog( code: String?, mobile: String?, canEmpty:Boolean = false) {
        if (updateMobileDialog != null) {
            updateMobileDialog!!.dismiss()
        }
        // With auto-dismiss off, a failed check leaves the dialog open with the user's input;
        // every successful path dismisses it explicitly.
        updateMobileDialog =
            UpdateMobileDialog.Builder(mContext).setTitle(R.string.代理商详情_电话)
                .setCode(code).setContent(code, mobile)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消)).setAutoDismiss(false)
                .setMaxLength(30)
                .setListener(object : UpdateMobileDialog.OnListener {
                    override fun onConfirm(
                        dialog: BaseDialog?,
                        countryCode: String,
                        newMobile: String
                    ) {
                        if (TextUtils.isEmpty(countryCode) && !canEmpty) {
                            ToastUtils.showShort(R.string.正则_值不能为空)
                            return
                        }
                        if (TextUtils.isEmpty(newMobile) && !canEmpty) {
                            ToastUtils.showShort(R.string.正则_值不能为空)
                            return
                        }
                        var companyInfo = mCurrentVM.getCompanyInfo().value
                        if (companyInfo == null) {
                            companyInfo = CompanyInfo()
                        }
                        if (companyInfo.admin == null) {
                            companyInfo.admin = CompanyInfo.CompanyAdmin()
                        }
                        // The admin must keep at least one contact: clearing the mobile while the
                        // stored email is empty shows a toast and keeps the dialog open, with
                        // nothing saved.
                        if (TextUtils.isEmpty(newMobile) && TextUtils.isEmpty(companyInfo.admin?.email)) {
                            toast(R.string.代理商详情_管理员邮箱与电话不能同时为空)
                            return
                        }
                        // The code and number are written into the object returned by
                        // getCompanyInfo before the dialog closes and the update is sent.
                        companyInfo.admin?.countryCode = countryCode
                        companyInfo.admin?.mobile = newMobile
                        dialog?.dismiss()
                        mCurrentVM.updateCompanyInfo(lifecycleOwner, mContext, companyInfo)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }

                    // A new callback is created on each tap and stored in codeListener, so the
                    // picker result always goes to the dialog currently held in
                    // updateMobileDialog.
                    override fun onCountryCode(dialog: BaseDialog?, code: String) {
                        val countryCodes = mCurrentVM.getCountryCodes().value
                        // Puts the picked country code back into the open dialog
                        codeListener = object : CodeListener {
                            override fun codeResult(tel: String?) {
                                updateMobileDialog?.setCode(tel)
                            }
                        }
                        // A code list already held is shown at once; otherwise a request is made,
                        // and the getCountryCodes observer opens the menu with the stored
                        // codeListener once the list arrives.
                        if (countryCodes != null && countryCodes.isNotEmpty()) {
                            showCountryCodeDialog(countryCodes, codeListener)
                        } else {
                            mCurrentVM.listCountryCode(lifecycleOwner, mContext)
                        }
                    }
                })
        updateMobileDialog?.show()
    }

    /**
     * Only the number is checked, and that check is skipped because the caller passes canEmpty
     * true; an empty country code or number is saved as is, and there is no email rule for the
     * company phone.
     */
    private fun showUpdateCompanyMobileDialog( code: String?, mobile: String?, canEmpty:Boolean = false) {
        if (updateMobileDialog != null) {
            updateMobileDialog!!.dismiss()
        }
        updateMobileDialog =
            UpdateMobileDialog.Builder(mContext).setTitle(R.string.代理商详情_公司电话)
                .setCode(code).setContent(code, mobile)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消)).setAutoDismiss(false)
                .setMaxLength(30)
                .setListener(object : UpdateMobileDialog.OnListener {
                    override fun onConfirm(
                        dialog: BaseDialog?,
                        countryCode: String,
                        newMobile: String
                    ) {
                        if (TextUtils.isEmpty(newMobile) && !canEmpty) {
                            ToastUtils.showShort(R.string.正则_值不能为空)
                            return
                        }
                        dialog?.dismiss()
                        var companyInfo = mCurrentVM.getCompanyInfo().value
                        if (companyInfo == null) {
                            companyInfo = CompanyInfo()
                        }
                        companyInfo.countryCode = countryCode
                        companyInfo.companyTelephone = newMobile
                        mCurrentVM.updateCompanyInfo(lifecycleOwner, mContext, companyInfo)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }

                    override fun onCountryCode(dialog: BaseDialog?, code: String) {
                        val countryCodes = mCurrentVM.getCountryCodes().value
                        // Puts the picked country code back into the open dialog
                        codeListener = object : CodeListener {
                            override fun codeResult(tel: String?) {
                                updateMobileDialog?.setCode(tel)
                            }
                        }
                        if (countryCodes != null && countryCodes.isNotEmpty()) {
                            showCountryCodeDialog(countryCodes, codeListener)
                        } else {
                            mCurrentVM.listCountryCode(lifecycleOwner, mContext)
                        }
                    }
                })
        updateMobileDialog?.show()
    }

    /**
     * One row is built per entry in the same order, so a row's position indexes countryCodes
     * directly; an entry with name "A" and tel "1" shows as "A(1)".
     */
    private fun showCountryCodeDialog(
        countryCodes: List<CountryCodeBean>,
        codeListener: CodeListener?
    ) {
        val countryStr = arrayListOf<String>()
        countryCodes.forEach {
            countryStr.add("${it.name}(${it.tel})")
        }
        MenuDialog.Builder(mContext)
            .setList(countryStr)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)
                }

                // Every row text holds at least the two brackets, so the non-empty check passes
                // for each row, and the picked entry's tel goes to the listener.
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    dialog?.dismiss()
                    if (data.isNotEmpty()) {
                        codeListener?.codeResult(countryCodes.get(position).tel)
                    }
                }
            }).setGravity(Gravity.BOTTOM).setAnimStyle(AnimAction.ANIM_BOTTOM).show()
    }

    /**
     * Entries with a null name get no row, so row positions count only the named entries.
     */
    private fun showUpdateCurrencyDialog(currencys: List<CurrencyCodeBean>) {
        val currencyList = arrayListOf<String>()
        currencys.forEach {
            it.name?.let { it -> currencyList.add(it) }
        }
        MenuDialog.Builder(mContext)
            .setList(currencyList)
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onCancel(dialog: BaseDialog?) {
                    super.onCancel(dialog)
                }

                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    dialog?.dismiss()
                    if (data.isNotEmpty()) {
                        var companyInfo = mCurrentVM.getCompanyInfo().value
                        if (companyInfo == null) {
                            companyInfo = CompanyInfo()
                        }
                        if (companyInfo.admin == null) {
                            companyInfo.admin = CompanyInfo.CompanyAdmin()
                        }
                        // The type stored is taken from the same position among the named
                        // entries of currencys as the picked row.
                        companyInfo.admin?.currencyType = currencys.filter { it.name != null }[position].type
                        mCurrentVM.updateCompanyInfo(lifecycleOwner, mContext, companyInfo)
                    }
                }
            }).setGravity(Gravity.BOTTOM).setAnimStyle(AnimAction.ANIM_BOTTOM).show()
    }

    /**
     * canEmpty defaults to false here, so an empty name shows a toast and keeps the dialog open;
     * the dialog width is the screen width minus dp_48.
     */
    private fun showUpdateCompanyNameDialog(userName: String, canEmpty: Boolean = false) {
        if (companyNameDialog != null) {
            companyNameDialog!!.dismiss()
        }
        companyNameDialog =
            InputDialog.Builder(mContext).setTitle(R.string.代理商详情_公司名称)
                .setContent(userName)
                .setMaxLength(60)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消)).setAutoDismiss(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : InputDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        if (TextUtils.isEmpty(content) && !canEmpty) {
                            ToastUtils.showShort(R.string.正则_值不能为空)
                            return
                        }
                        dialog?.dismiss()
                        var companyInfo = mCurrentVM.getCompanyInfo().value
                        if (companyInfo == null) {
                            companyInfo = CompanyInfo()
                        }
                        companyInfo.companyName = content
                        mCurrentVM.updateCompanyInfo(lifecycleOwner, mContext, companyInfo)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
        companyNameDialog?.show()
    }

    /**
     * The caller passes canEmpty true: an empty value is saved as "", while a non-empty value must
     * pass AppUtils.isEmailValid before the dialog closes.
     */
    private fun showUpdateCompanyEmailDialog(userName: String, canEmpty: Boolean = false) {
        if (companyNameDialog != null) {
            companyNameDialog!!.dismiss()
        }
        companyNameDialog =
            InputDialog.Builder(mContext).setTitle(R.string.代理商详情_公司邮箱)
                .setContent(userName)
                .setMaxLength(100)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消)).setAutoDismiss(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : InputDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        if (TextUtils.isEmpty(content) && !canEmpty) {
                            ToastUtils.showShort(R.string.正则_值不能为空)
                            return
                        } else {
                            if (!TextUtils.isEmpty(content) && !AppUtils.isEmailValid(content)) {
                                ToastUtils.showShort(
                                    context.getString(R.string.邮箱格式错误)
                                )
                                return
                            }
                        }
                        dialog?.dismiss()
                        var companyInfo = mCurrentVM.getCompanyInfo().value
                        if (companyInfo == null) {
                            companyInfo = CompanyInfo()
                        }
                        companyInfo.companyEmail = content
                        mCurrentVM.updateCompanyInfo(lifecycleOwner, mContext, companyInfo)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
        companyNameDialog?.show()
    }

    /**
     * Like the name dialog but with a 120-character limit and canEmpty true from the caller, so
     * clearing the address saves "".
     */
    private fun showUpdateCompanyAddressDialog(companyAddress: String, canEmpty: Boolean = false) {
        if (companyNameDialog != null) {
            companyNameDialog!!.dismiss()
        }
        companyNameDialog =
            InputDialog.Builder(mContext).setTitle(R.string.代理商详情_地址)
                .setContent(companyAddress)
                .setMaxLength(120)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消)).setAutoDismiss(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : InputDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        if (TextUtils.isEmpty(content) && !canEmpty) {
                            ToastUtils.showShort(R.string.正则_值不能为空)
                            return
                        }
                        dialog?.dismiss()
                        var companyInfo = mCurrentVM.getCompanyInfo().value
                        if (companyInfo == null) {
                            companyInfo = CompanyInfo()
                        }
                        companyInfo.companyAddress = content
                        mCurrentVM.updateCompanyInfo(lifecycleOwner, mContext, companyInfo)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
        companyNameDialog?.show()
    }

    /**
     * Writes into admin.userName, creating the admin object first when the loaded CompanyInfo has
     * none.
     */
    private fun showUpdateNickNameDialog(nickName: String, canEmpty: Boolean = false) {
        if (companyNameDialog != null) {
            companyNameDialog!!.dismiss()
        }
        companyNameDialog =
            InputDialog.Builder(mContext).setTitle(R.string.代理商详情_昵称).setContent(nickName)
                .setMaxLength(60)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消)).setAutoDismiss(false)
                .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setListener(object : InputDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        if (TextUtils.isEmpty(content) && !canEmpty) {
                            ToastUtils.showShort(R.string.正则_值不能为空)
                            return
                        }
                        dialog?.dismiss()
                        var companyInfo = mCurrentVM.getCompanyInfo().value
                        if (companyInfo == null) {
                            companyInfo = CompanyInfo()
                        }
                        if (companyInfo.admin == null) {
                            companyInfo.admin = CompanyInfo.CompanyAdmin()
                        }
                        companyInfo.admin?.userName = content
                        mCurrentVM.updateCompanyInfo(lifecycleOwner, mContext, companyInfo)
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
        companyNameDialog?.show()
    }

    /**
     * Checks run in this order: emptiness (skipped when canEmpty), then format for non-empty
     * input, then the rule that email and mobile may not both be empty; for example, "" with a
     * stored mobile "123" is saved.
     */
    private fun showUpdateEmailDialog(email: String, canEmpty: Boolean = false) {
        if (companyNameDialog != null) {
            companyNameDialog!!.dismiss()
        }
        companyNameDialog = InputDialog.Builder(mContext).setTitle(R.string.邮箱).setContent(email)
            .setMaxLength(100)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消)).setAutoDismiss(false)
            .setWidth(ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : InputDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?, content: String) {
                    if (TextUtils.isEmpty(content) && !canEmpty) {
                        ToastUtils.showShort(R.string.正则_值不能为空)
                        return
                    } else {
                        if (!TextUtils.isEmpty(content) && !AppUtils.isEmailValid(content)) {
                            ToastUtils.showShort(
                                context.getString(R.string.邮箱格式错误)
                            )
                            return
                        }
                    }
                    var companyInfo = mCurrentVM.getCompanyInfo().value
                    if (companyInfo == null) {
                        companyInfo = CompanyInfo()
                    }
                    if (companyInfo.admin == null) {
                        companyInfo.admin = CompanyInfo.CompanyAdmin()
                    }
                    // The dialog is dismissed only after this rule passes, so a refused empty
                    // email leaves it open.
                    if (TextUtils.isEmpty(content)
                        && TextUtils.isEmpty(companyInfo.admin?.mobile)
                    ) {
                        toast(R.string.代理商详情_管理员邮箱与电话不能同时为空)
                        return
                    }
                    companyInfo.admin?.email = content
                    dialog?.dismiss()
                    mCurrentVM.updateCompanyInfo(lifecycleOwner, mContext, companyInfo)
                }

                override fun onCancel(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
        companyNameDialog?.show()
    }

    /**
     * Passed to the time-zone picker and matched again in onActivityResult to recognise its
     * result.
     */
    var REQUEST_TIME_ZONE_SELECT_CODE = 21
    /**
     * Holds the time zone currently shown, set from loaded company info or from the picker's
     * result.
     */
    var mSelectTimeZone: TimeZoneUtil.TimeZoneBean? = null
    /**
     * Raw time-zone string from the last loaded company info, or "" when it has none.
     */
    var mTempTimeZone: String = ""

    /**
     * All observers are bound to this activity's lifecycle, so they stop delivering once it is
     * destroyed.
     */
    private fun initAction() {
        // Events from the view model drive the waiting dialog and toasts; any other action string
        // is ignored.
        mCurrentVM.action.observe(this){
            when (it.action) {
                "startWaiting" -> showDialog(it.msg as? String)
                "stopWaiting" -> hideDialog()
                "showToast" -> toast(it.msg as? String?)
            }
        }
        // Each delivery ends any running refresh, even when the value is null, so the spinner does
        // not stay on after a failed load.
        mCurrentVM.getCompanyInfo().observe(this) {
            refreshLayout?.finishRefresh()
            refreshLayout?.finishLoadMore()
            // The content fades in over 500 ms the first time data arrives while it is still GONE;
            // later deliveries skip this.
            if (llContent?.visibility  == View.GONE) {
                YoYo.with(AlphaAnimator()).duration(500).playOn(llContent)
                llContent?.visibility = View.VISIBLE
            }
            if (it != null) {
                tvCompanyName?.text = if (TextUtils.isEmpty(it.companyName)) "-" else it.companyName
                tvCompanyEmail?.text = if (TextUtils.isEmpty(it.companyEmail)) "-" else it.companyEmail
                // Country code "86" and number "12345" give "(+86)12345"; no code gives just
                // "12345"; if both are empty, the row shows "-".
                var tel =  if (TextUtils.isEmpty(it.countryCode)) "" else "(+${it.countryCode})"
                tel += (it.companyTelephone?:"")
                tvCompanyTel?.text =  if (TextUtils.isEmpty(tel)) "-" else tel

                mTempTimeZone = it.timeZone ?: ""
                // A missing zone shows the default zone's description and offset on two lines.
                if (it.timeZone == null) {
                    mSelectTimeZone = TimeZoneUtil.getDefaultTimeZone()
                    tvTimeZone?.text = mSelectTimeZone?.desc + "\n" + mSelectTimeZone?.offset
                } else {
                    mSelectTimeZone = TimeZoneUtil.getTimeZoneBeanByTimeZone(it.timeZone ?: "")
                    // A zone string that the lookup does not know keeps a default bean with its
                    // description replaced by that string, and the row shows only the raw string.
                    if (mSelectTimeZone == null) {
                        mSelectTimeZone = TimeZoneUtil.getDefaultTimeZone()
                        mSelectTimeZone?.desc = it.timeZone ?: ""
                        tvTimeZone?.text = it.timeZone ?: ""
                    } else {
                        tvTimeZone?.text = mSelectTimeZone?.desc + "\n" + mSelectTimeZone?.offset
                    }
                }
                tvCompanyAddress?.text = if (TextUtils.isEmpty(it.companyAddress)) "-" else it.companyAddress

                tvNickName?.text = if (TextUtils.isEmpty(it.admin?.userName)) "-" else it.admin?.userName
                tvEmail?.text = if (TextUtils.isEmpty(it.admin?.email)) "-" else it.admin?.email

                // Built like the company phone, but an empty result is shown as an empty row
                // rather than "-".
                var tel2 =  if (TextUtils.isEmpty(it.admin?.countryCode)) "" else "(+${it.admin?.countryCode})"
                tel2 += (it.admin?.mobile?:"")
                tvTel?.text =  tel2

                tvCurrency?.text = if (TextUtils.isEmpty(it.admin?.currencyTypeDesc)) "-" else it.admin?.currencyTypeDesc
            }
        }
        // Success shows a toast and sets RESULT_OK for the caller; in both cases the data is
        // reloaded so the rows match what the server holds.
        mCurrentVM.getUpdateResult().observe(this) {
            if (it) {
                toast(R.string.公共_修改成功)
                setResult(RESULT_OK)
                mCurrentVM.getAgentList(this, mContext, companyId)
            } else {
                mCurrentVM.getAgentList(this, mContext, companyId)
            }
        }
        // Fires when a requested code list arrives and opens the picker with the callback stored
        // by the last onCountryCode.
        mCurrentVM.getCountryCodes().observe(this) {
            if (it != null) {
                showCountryCodeDialog(it, codeListener)
            }
        }
        // Opens the currency menu whenever a non-null list is delivered, which completes the first
        // tap on the currency row.
        mCurrentVM.getCurrencyTypeList().observe(this) {
            if (it != null) {
                showUpdateCurrencyDialog(it)
            }
        }
    }

    /**
     * A missing extra leaves companyId 0; autoRefresh(0) starts the refresh at once, which calls
     * the listener set in initView to load the data.
     */
    override fun initData() {
        companyId = intent.getIntExtra("companyId", 0)
        refreshLayout?.autoRefresh(0)
    }

    /**
     * Both tracked dialogs are dismissed before the activity goes away.
     */
    override fun onDestroy() {
        if (companyNameDialog != null) companyNameDialog!!.dismiss()
        if (updateMobileDialog != null) updateMobileDialog!!.dismiss()
        super.onDestroy()
    }

    /**
     * Only a successful result from the time-zone picker that carries data is handled; cancelling
     * leaves the current zone unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TIME_ZONE_SELECT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val timeZoneStr = data.getStringExtra("timeZone")
            val timeOffset = data.getStringExtra("timeOffset")
            val timeDesc = data.getStringExtra("timeDesc")

            // The row is updated from the returned extras straight away, before the server
            // confirms; missing extras become "".
            mSelectTimeZone = TimeZoneUtil.TimeZoneBean()
            mSelectTimeZone?.timezone = timeZoneStr ?: ""
            mSelectTimeZone?.desc = timeDesc ?: ""
            mSelectTimeZone?.offset = timeOffset ?: ""

            tvTimeZone?.text = mSelectTimeZone?.desc + "\n" + mSelectTimeZone?.offset

            // The new zone is written into the current CompanyInfo, or a fresh one if none is
            // loaded, and sent; the update-result observer then reloads the data.
            var companyInfo = mCurrentVM.getCompanyInfo().value
            if (companyInfo == null) {
                companyInfo = CompanyInfo()
            }
            companyInfo.timeZone = timeZoneStr ?: ""
            mCurrentVM.updateCompanyInfo(lifecycleOwner, mContext, companyInfo)
        }
    }
}
