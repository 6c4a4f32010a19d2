/*
 * Shows one company's profile and its administrator's account fields, and lets the user edit each
 * field in turn. initData takes companyId from the launch extras and closes the screen if it is
 * missing. It then loads the currency types, subscribes to the view model's LiveData and starts a
 * refresh that requests the company. Each row opens an input, menu or phone dialog whose confirm
 * sends updateCompanyInfo a CompanyInfo holding only the edited field plus companyId. The
 * updateResult observer then reloads the company, so rows are redrawn only by the company
 * observer, never straight from dialog input.
 */
package com.zallavia.main.ui.homeagent.mine.companyinfo

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.app.hubert.guide.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.daimajia.androidanimations.library.YoYo
import com.hjq.base.BaseDialog
import com.hjq.demo.other.RouteMrg
import com.hjq.base.action.AnimAction
import com.hjq.base.util.TimeZoneUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.widget.anim.AlphaAnimator
import com.hjq.widget.layout.SettingBar
import com.zallavia.main.common.bean.CommonItemEntity
import com.zallavia.main.common.bean.Company
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.home.mine.ResetPasswordActivity
import com.zallavia.main.ui.home.mine.SetUserInfoAction
import com.zallavia.main.ui.home.priceconfig.ElectricityPriceConfigActivity
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CountryCodeBean
import com.zallavia.main.ui.homeagent.agentmanager.detail.dialog.UpdateMobileDialog
import com.zallavia.main.ui.homeagent.agentmanager.detail.listener.CodeListener
import com.zallavia.main.ui.homeagent.mine.companyinfo.model.SetCompanyInfoVm
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.ClickUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 设置-公司信息
 */
class SetCompanyInfoActivity : AppVmActivity<SetCompanyInfoVm>() {
    val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.refresh_layout) }
    /**
     * Holds all the rows. The company observer fades it in the first time data arrives while it is
     * GONE, and leaves it alone after that.
     */
    val llContent by lazy { findViewById<LinearLayout>(R.id.llContent) }

    /**
     * Company-level rows. Their right text comes from the matching Company fields in the company
     * observer, and edits go to the top-level fields of CompanyInfo.
     */
    val sbCompanyName by lazy { findViewById<SettingBar>(R.id.sb_company_name) }
    val sbCompanyEmail by lazy { findViewById<SettingBar>(R.id.sb_company_email) }
    val sbCompanyPhone by lazy { findViewById<SettingBar>(R.id.sb_company_phone) }
    val sbCompanyTimeZome by lazy { findViewById<SettingBar>(R.id.sb_company_time_zome) }
    val sbCompanyAddress by lazy { findViewById<SettingBar>(R.id.sb_company_address) }
    /**
     * Administrator rows. They are filled from Company.companyAdmin, and edits are written into a
     * fresh CompanyInfo.admin.
     */
    val sbUserInfoNickName by lazy { findViewById<SettingBar>(R.id.sb_user_info_nick_name) }
    val sbUserInfoEmail by lazy { findViewById<SettingBar>(R.id.sb_user_info_email) }
    val sbUserInfoMobile by lazy { findViewById<SettingBar>(R.id.sb_user_info_mobile) }
    /**
     * Shows company.currencyTypeDesc, but a new choice is sent as admin.currencyType.
     */
    val sbUserInfoCurrency  by lazy { findViewById<SettingBar>(R.id.sb_user_info_currency) }
    val sbCompanyResetPassword: SettingBar by lazy { findViewById(R.id.sb_company_reset_password) }
    val sbElectricityPriceAllocation: SettingBar by lazy { findViewById(R.id.sb_electricity_price_allocation) }

    /**
     * Read once in initData. Every update converts it with toInt(), so it must hold a decimal
     * integer string.
     */
    var companyId:String?=null
    private var mRandomNumber: String = ((Math.random() * 9 + 1) * 100000).toInt().toString()
    /**
     * Callback that routes a picked country code into the open phone dialog. onCountryCode sets
     * it, and both showCountryCodeDialog call sites read it, including the countryCodes observer
     * when the list arrives later.
     */
    var codeListener:CodeListener?=null
    /**
     * The single phone dialog in use. Both show methods dismiss the previous builder before
     * replacing it, so codeListener's setCode always targets the latest dialog.
     */
    var updateMobileDialog: UpdateMobileDialog.Builder? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_set_company_info
    }

    override fun initView() {
        initListener()
        // Lets long addresses wrap onto several lines. Their width is capped at two thirds of the
        // screen; for example, a 1080 px screen gives 720 px.
        sbCompanyAddress?.rightView?.setSingleLine(false)
        sbCompanyAddress?.rightView?.maxWidth = ScreenUtils.getScreenWidth(context) * 2 / 3

        // Pull-to-refresh reloads the company. The spinner is stopped by finishRefresh in the
        // company observer, which runs on every emission.
        refreshLayout?.setOnRefreshListener {
            mCurrentVM.requestCompanyInfo(lifecycleOwner, mContext)
        }

        // Login users whose companyType is 2 do not get the electricity price row; every other
        // value shows it.
        if (LocalUserManager.getLoginUser().companyType == 2) {
            sbElectricityPriceAllocation.visibility = View.GONE
        } else {
            sbElectricityPriceAllocation.visibility = View.VISIBLE
        }
    }

    /**
     * Wires every row through applySingleDebouncing. The input dialogs use setAutoDismiss(false),
     * so a failed check that returns early keeps the dialog open with the typed text. Only a
     * passing confirm or a cancel dismisses it.
     */
    private fun initListener() {
        ClickUtil.applySingleDebouncing(sbCompanyName) {
            InputDialog.Builder(this)
                .setAutoDismiss(false)
                .setTitle(getString(R.string.公司信息_公司名称))
                .setContent(sbCompanyName?.rightText)
                .setHint("")
                .setMaxLength(60)
                .setWidth(com.blankj.utilcode.util.ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : InputDialog.OnListener{

                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        // An empty company name is rejected with a toast, and the dialog stays
                        // open.
                        if(TextUtils.isEmpty(content)){
                            ToastUtils.showShort(getString(R.string.正则_值不能为空))
                            return
                        }
                        // Only companyName and companyId are filled, so the request carries just
                        // the edited field.
                        val companyInfo = CompanyInfo()
                        companyInfo.companyName = content
                        companyInfo.companyId = companyId?.toInt()
                        mCurrentVM.updateCompanyInfo(lifecycleOwner,mContext,companyInfo)
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?){
                        dialog?.dismiss()
                    }

                }).show()
        }

        ClickUtil.applySingleDebouncing(sbCompanyEmail) {
            InputDialog.Builder(this)
                .setAutoDismiss(false)
                .setTitle(getString(R.string.公司信息_公司邮箱))
                .setContent(sbCompanyEmail?.rightText)
                .setHint("")
                .setMaxLength(100)
                .setWidth(com.blankj.utilcode.util.ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : InputDialog.OnListener{

                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        // The company email may be cleared. An empty value passes, while a
                        // non-empty value must satisfy AppUtils.isEmailValid.
                        if(!TextUtils.isEmpty(content) && !AppUtils.isEmailValid(content)){
                            ToastUtils.showShort(context.getString(R.string.邮箱格式错误))
                            return
                        }
                        val companyInfo = CompanyInfo()
                        companyInfo.companyEmail = content
                        companyInfo.companyId = companyId?.toInt()
                        mCurrentVM.updateCompanyInfo(lifecycleOwner,mContext,companyInfo)
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?){
                        dialog?.dismiss()
                    }

                }).show()
        }

        ClickUtil.applySingleDebouncing(sbCompanyPhone) {
            // Prefills the phone dialog from the last loaded company. Before the first load both
            // code and number are null.
            val user = mCurrentVM.company.value
            showUpdateCompanyMobileDialog(user?.countryCode,user?.companyTelephone)
        }
        ClickUtil.applySingleDebouncing(sbCompanyTimeZome) {
            // Opens the time zone picker. Its result comes back through onActivityResult under
            // REQUEST_TIME_ZONE_SELECT_CODE.
            RouteMrg.toSelectTimeZone(this,REQUEST_TIME_ZONE_SELECT_CODE)
        }

        ClickUtil.applySingleDebouncing(sbCompanyAddress) {
            InputDialog.Builder(this)
                .setAutoDismiss(false)
                .setTitle(getString(R.string.地址))
                .setContent(sbCompanyAddress?.rightText)
                .setHint("")
                .setMaxLength(120)
                .setWidth(com.blankj.utilcode.util.ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : InputDialog.OnListener{

                    // The address has no check, so an empty value is sent as is.
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        val companyInfo = CompanyInfo()
                        companyInfo.companyAddress = content
                        companyInfo.companyId = companyId?.toInt()
                        mCurrentVM.updateCompanyInfo(lifecycleOwner,mContext,companyInfo)
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?){
                        dialog?.dismiss()
                    }

                }).show()
        }

        ClickUtil.applySingleDebouncing(sbUserInfoNickName) {
            InputDialog.Builder(this)
                .setAutoDismiss(false)
                .setTitle(getString(R.string.公司信息_昵称))
                .setContent(sbUserInfoNickName?.rightText)
                .setHint("")
                .setMaxLength(60)
                .setWidth(com.blankj.utilcode.util.ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : InputDialog.OnListener{

                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        // An empty nickname is rejected. The value is written to admin.userName,
                        // while the row displays admin.employeeName.
                        if(TextUtils.isEmpty(content)){
                            ToastUtils.showShort(getString(R.string.正则_值不能为空))
                            return
                        }
                        val companyInfo = CompanyInfo()
                        companyInfo.admin = CompanyInfo.CompanyAdmin()
                        companyInfo.admin?.userName = content
                        companyInfo.companyId = companyId?.toInt()
                        mCurrentVM.updateCompanyInfo(lifecycleOwner,mContext,companyInfo)
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?){
                        dialog?.dismiss()
                    }

                }).show()
        }

        ClickUtil.applySingleDebouncing(sbUserInfoMobile) {
            val user = mCurrentVM.company.value
            // Uses the administrator's countryCode and telephone from the last loaded company as
            // the dialog's starting values.
            showUpdateMobileDialog(user?.companyAdmin?.countryCode,user?.companyAdmin?.telephone)
        }

        ClickUtil.applySingleDebouncing(sbUserInfoEmail) {
            InputDialog.Builder(this)
                .setAutoDismiss(false)
                .setTitle(getString(R.string.邮箱))
                .setContent(sbUserInfoEmail?.rightText)
                .setHint("")
                .setMaxLength(100)
                .setWidth(com.blankj.utilcode.util.ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : InputDialog.OnListener{

                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        // Same format rule as the company email: empty passes, non-empty must be a
                        // valid email.
                        if(!TextUtils.isEmpty(content) && !AppUtils.isEmailValid(content)){
                            ToastUtils.showShort(context.getString(R.string.邮箱格式错误))
                            return
                        }
                        val companyInfo = CompanyInfo()
                        companyInfo.admin = CompanyInfo.CompanyAdmin()
                        // An empty email is only allowed if the last loaded admin still has a
                        // telephone. For example, telephone "" and input "" gives a toast and the
                        // dialog stays open. showUpdateMobileDialog applies the mirror rule.
                        if(TextUtils.isEmpty(content)){
                            val user0 = mCurrentVM.company.value
                            if (TextUtils.isEmpty(user0?.companyAdmin?.telephone)){
                                toast(R.string.代理商详情_管理员邮箱与电话不能同时为空)
                                return
                            }
                        }
                        companyInfo.admin?.email = content
                        companyInfo.companyId = companyId?.toInt()
                        // Here the dialog closes before the request, and updateEmail = true marks
                        // the call as an email change.
                        dialog?.dismiss()
                        mCurrentVM.updateCompanyInfo(lifecycleOwner, mContext, companyInfo, updateEmail = true)
                    }

                    override fun onCancel(dialog: BaseDialog?){
                        dialog?.dismiss()
                    }

                }).show()
        }

        ClickUtil.applySingleDebouncing(sbUserInfoCurrency) {
            var data:ArrayList<CommonItemEntity> = ArrayList()
            // The currency list comes from getCurrencyType, requested in initData. If the list is
            // null or empty, a toast is shown and the click lambda returns without opening a menu.
            val data0 = mCurrentVM.currencyTypeList.value
            if (data0.isNullOrEmpty()) {
                ToastUtils.showShort(getString(R.string.币种) + getString(R.string.获取失败))
                return@applySingleDebouncing
            } else {
                data = data0
            }
            val list = ArrayList<String>()
            data.forEach {
                list.add(it.name)
            }
            MenuDialog.Builder(this)
                .setList(list)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onSelected(
                        dialog: BaseDialog?,
                        position: Int,
                        data0: String
                    ) {
                        val companyInfo = CompanyInfo()
                        companyInfo.admin = CompanyInfo.CompanyAdmin()
                        // The menu shows names only, so the choice is mapped back by name.
                        // Duplicate names resolve to the first entry. If nothing matches, no
                        // request is sent, but the menu still closes.
                        data.firstOrNull { it.name==data0 }?.let {
                            companyInfo.admin?.currencyType = it.`val`
                            companyInfo.companyId = companyId?.toInt()
                            mCurrentVM.updateCompanyInfo(lifecycleOwner,mContext,companyInfo)
                        }
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .show()
        }

        ClickUtil.applySingleDebouncing(sbCompanyResetPassword) {
            startActivity(Intent(mContext, ResetPasswordActivity::class.java))
        }

        ClickUtil.applySingleDebouncing(sbElectricityPriceAllocation) {
            startActivity(Intent(mContext, ElectricityPriceConfigActivity::class.java).apply {
                // Opens the price configuration with type 3 and companyId passed as the original
                // String extra.
                putExtra("type",3   )
                putExtra("companyId", companyId)
            })
        }
    }

    override fun initData() {
        // getString here reads the launch extra. A null or empty id finishes the activity before
        // any request is made.
        companyId = getString("companyId")
        if (TextUtils.isEmpty(companyId)) {
            finish()
            return
        }
        mCurrentVM.getCurrencyType(lifecycleOwner,mContext)

        initObserveData()
        // autoRefresh(0) fires the refresh listener set in initView, and that listener issues
        // requestCompanyInfo.
        refreshLayout?.autoRefresh(0)

    }

    private fun initObserveData(){
        // Maps the view model's action strings to the loading dialog and toasts, and ignores
        // unknown actions. msg is cast with as?, so a value that is not a String arrives as null.
        mCurrentVM.action.observe(this, DataObserver<SetUserInfoAction> { data ->
            when (data.action) {
                "stopWaiting" -> hideDialog()
                "startWaiting" -> showDialog(data.msg as? String)
                "showToast" -> toast(data.msg as? String)
                else -> {}
            }
        })

        mCurrentVM.company.observe(this, DataObserver<Company> { data ->
            refreshLayout?.finishRefresh()
            // A null company only stops the refresh spinner; every row keeps its previous text.
            data?.let {
                llContent?.let { view ->
                    if (view.visibility == View.GONE) {
                        YoYo.with(AlphaAnimator())
                            .duration(500)
                            .playOn(view)

                        view.visibility = View.VISIBLE
                    }
                    // 手机号
                    val countryCodeBase = if (TextUtils.isEmpty(it.countryCode)) "" else "(+${it.countryCode})"
                    // The phone shows as "(+code)number". For example, code "1" and number "5550"
                    // give "(+1)5550". An empty code gives just the number, and an empty number
                    // leaves only the prefix.
                    val mobileBase = if (TextUtils.isEmpty(it.companyTelephone)) "" else it.companyTelephone ?: ""

                    sbCompanyName?.setRightText(it.companyName ?: "")
                    sbCompanyEmail?.setRightText(it.companyEmail ?: "")
                    sbCompanyPhone?.setRightText(countryCodeBase + mobileBase)
                    sbCompanyAddress?.setRightText(it.companyAddress ?: "")
                    sbUserInfoCurrency?.setRightText(it.currencyTypeDesc ?: "")

                    // Admin rows change only when companyAdmin is present; otherwise they keep
                    // their old text.
                    it.companyAdmin?.let { admin ->
                        // 手机
                        val aCountryCodeBase = if (TextUtils.isEmpty(admin.countryCode)) "" else "(+${admin.countryCode})"
                        val aMobileBase = if (TextUtils.isEmpty(admin.telephone)) "" else admin.telephone ?: ""

                        sbUserInfoNickName?.setRightText(admin.employeeName ?: "")
                        sbUserInfoEmail?.setRightText(admin.email ?: "")
                        sbUserInfoMobile?.setRightText(aCountryCodeBase + aMobileBase)
                    }

                    // A time zone id that TimeZoneUtil knows is shown as its description over its
                    // offset, on two lines. An unknown id is shown raw, and a null id is looked up
                    // as "".
                    val timeZoneEntity = TimeZoneUtil.getTimeZoneBeanByTimeZone(it.timeZone ?: "")
                    if (timeZoneEntity != null) {
                        sbCompanyTimeZome?.setRightText(timeZoneEntity.desc + "\n" + timeZoneEntity.offset)
                    } else {
                        sbCompanyTimeZome?.setRightText(it.timeZone ?: "")
                    }
                }
            }
        })
        // 国家代码
        mCurrentVM.countryCodes.observe(this, DataObserver<List<CountryCodeBean>> { data ->
            data?.let {
                // Receives the list requested by listCountryCode when onCountryCode found no
                // cached codes. It opens the picker with whichever codeListener is current.
                showCountryCodeDialog(data,codeListener)
            }
        })
        mCurrentVM.updateResult.observe(this, DataObserver<Boolean> {
            // Every delivered update result reloads the company with a loading dialog, and that
            // reload redraws the rows.
            mCurrentVM.requestCompanyInfo(lifecycleOwner, mContext, showLoading = true)
        })
    }
    /**
     * Edits the company telephone. Confirm has no emptiness check, so a cleared number is sent
     * together with the current code.
     */
    private fun showUpdateCompanyMobileDialog(code:String?,mobile:String?){
        updateMobileDialog?.dismiss()

        updateMobileDialog = UpdateMobileDialog.Builder(mContext)
            .setTitle(R.string.公司信息_公司电话)
            .setContent(code, mobile)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setMaxLength(30)
            .setListener(object : UpdateMobileDialog.OnListener{

                // codeListener is set before any fetch so that a list arriving asynchronously can
                // still reach this dialog. Cached codes open the picker at once; otherwise
                // listCountryCode is called and the countryCodes observer opens it.
                override fun onCountryCode(dialog: BaseDialog?, code: String) {
                    val countryCodes = mCurrentVM.countryCodes.value
                    codeListener = object : CodeListener {
                        override fun codeResult(code: String?) {
                            updateMobileDialog?.setCode(code)
                        }
                    }
                    if (countryCodes == null || countryCodes.isEmpty()) {
                        mCurrentVM.listCountryCode(
                            lifecycleOwner,
                            mContext
                        )
                    } else {
                        showCountryCodeDialog(countryCodes, codeListener)
                    }
                }

                override fun onConfirm(dialog: BaseDialog?, code: String,mobile: String) {
                    val companyInfo = CompanyInfo()
                    companyInfo.countryCode = code
                    companyInfo.companyTelephone = mobile
                    companyInfo.companyId = companyId?.toInt()
                    mCurrentVM.updateCompanyInfo(lifecycleOwner,mContext,companyInfo)
                    dialog?.dismiss()
                }

                override fun onCancel(dialog: BaseDialog?){
                    dialog?.dismiss()
                }

            })
        updateMobileDialog?.show()

    }
    /**
     * Edits the administrator phone. Unlike the company phone, a cleared number is refused unless
     * the admin has an email, and the number is sent as admin.mobile with updatePhone = true.
     */
    private fun showUpdateMobileDialog(code:String?,mobile:String?){
        updateMobileDialog?.dismiss()

        updateMobileDialog = UpdateMobileDialog.Builder(mContext)
            .setTitle(R.string.电话)
            .setContent(code, mobile)
            .setConfirm(getString(R.string.弹窗_确定))
            .setCancel(getString(R.string.弹窗_取消))
            .setAutoDismiss(false)
            .setMaxLength(30)
            .setListener(object : UpdateMobileDialog.OnListener{

                override fun onCountryCode(dialog: BaseDialog?, code: String) {
                    val countryCodes = mCurrentVM.countryCodes.value
                    codeListener = object : CodeListener {
                        override fun codeResult(code: String?) {
                            updateMobileDialog?.setCode(code)
                        }
                    }
                    if (countryCodes == null || countryCodes.isEmpty()) {
                        mCurrentVM.listCountryCode(
                            lifecycleOwner,
                            mContext
                        )
                    } else {
                        showCountryCodeDialog(countryCodes, codeListener)
                    }
                }

                override fun onConfirm(dialog: BaseDialog?, code: String,mobile: String) {
                    if(TextUtils.isEmpty(mobile)){
                        val user0 = mCurrentVM.company.value
                        if (TextUtils.isEmpty(user0?.companyAdmin?.email)){
                            toast(R.string.代理商详情_管理员邮箱与电话不能同时为空)
                            return
                        }
                    }
                    val companyInfo = CompanyInfo()
                    // Ensures admin exists. Without it, the ?. assignments below would be skipped
                    // silently and the request would carry no phone.
                    if (companyInfo.admin == null) companyInfo.admin = CompanyInfo.CompanyAdmin()
                    companyInfo.admin?.countryCode = code
                    companyInfo.admin?.mobile = mobile
                    companyInfo.companyId = companyId?.toInt()
                    dialog?.dismiss()
                    mCurrentVM.updateCompanyInfo(lifecycleOwner, mContext, companyInfo, updatePhone = true)
                }

                override fun onCancel(dialog: BaseDialog?){
                    dialog?.dismiss()
                }

            })
        updateMobileDialog?.show()

    }
    /**
     * Builds labels as name(tel); for example, name "A" and tel "1" give "A(1)". Because labels
     * keep the list order, the selected position indexes countryCodes directly. Only the tel value
     * is handed to the listener.
     */
    private fun showCountryCodeDialog(countryCodes: List<CountryCodeBean>, codeListener: CodeListener?){
        val deviceInfoBeans = ArrayList<String>()
        countryCodes.forEach { countryCodeBean ->
            deviceInfoBeans.add(countryCodeBean.name+"("+countryCodeBean.tel+")")
        }

        MenuDialog.Builder(mContext)
            .setList(deviceInfoBeans)
            .setWidth(com.blankj.utilcode.util.ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(R.dimen.dp_48))
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(
                    dialog: BaseDialog?,
                    position: Int,
                    data: String
                ) {
                    dialog?.dismiss()
                    if (data.isNotEmpty()
                    ) {
                        val item = countryCodes[position]
                        codeListener?.codeResult(item.tel)
                    }
                }
            }).setGravity(Gravity.BOTTOM)
            .setAnimStyle(AnimAction.ANIM_BOTTOM)
            .show()
    }
    /**
     * Request code that ties the time zone picker's result to this screen.
     */
    var REQUEST_TIME_ZONE_SELECT_CODE = 21
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data is handled. An empty timeZone sends nothing, and on success
        // the row updates after the updateResult reload.
        if (requestCode == REQUEST_TIME_ZONE_SELECT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val timeZone = data.getStringExtra("timeZone")
            val timeOffset = data.getStringExtra("timeOffset")
            val timeDesc = data.getStringExtra("timeDesc")
            if (!TextUtils.isEmpty(timeZone)) {
                val companyInfo = CompanyInfo()
                companyInfo.timeZone = timeZone
                companyInfo.companyId = companyId?.toInt()
                mCurrentVM.updateCompanyInfo(lifecycleOwner,mContext,companyInfo)
            }

        }
    }

}
