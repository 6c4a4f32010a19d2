/*
 * Creates a user by phone or by email and can then go straight on to adding a station for that
 * user. initView binds the views, applies the mode from the arguments and sets up the click
 * handlers. initData then loads agents through AgentManagerVm or personal info through AddUserVm,
 * and wires the LiveData observers. The chosen company id reaches the companyId field either from
 * setSelectCompany or from the AddUserVm companyId observer, and submitInfo passes it to register.
 * When addUserResult arrives non-null, the host activity gets RESULT_OK, the station screen opens
 * if Continue was pressed, and the fragment finishes.
 */
package com.zallavia.main.ui.homeagent.usermanager.adduser.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.roundview.RoundLinearLayout
import com.flyco.roundview.RoundTextView
import com.hjq.base.BaseDialog
import com.hjq.base.util.NumberUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmFragment
import com.hjq.demo.other.AppConfig
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.widget.view.ClearEditText
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CountryCodeBean
import com.zallavia.main.ui.homeagent.agentmanager.module.AgentManagerVm
import com.zallavia.main.ui.homeagent.monitor.bean.CompanyInfo
import com.zallavia.main.ui.homeagent.stationmanager.addstationtype.AddStationTypeActivity
import com.zallavia.main.ui.homeagent.usermanager.adduser.module.AddUserVm
import com.zallavia.main.ui.homeagent.usermanager.selectagent.SelectManagerActivity
import com.zallavia.main.ui.register.RegisterAction
import com.zallavia.main.util.ClickUtil

class AddUserFragment : AppVmFragment<AddUserVm>() {
    var llAgent: RoundLinearLayout? = null
    var tvAgent: RoundTextView? = null
    var ivAgent: ImageView? = null
    var etEmail: ClearEditText? = null
    var llPhone: RoundLinearLayout? = null
    var tvArea: AppCompatTextView? = null
    var etPhone: ClearEditText? = null
    var tvContinue: RoundTextView? = null
    var tvSave: RoundTextView? = null
    /**
     * Holds TYPE_PHONE or TYPE_EMAIL. It is set only by registerMode and passed unchanged to
     * register.
     */
    var mRegisterMode = 0
    /**
     * Set by setSelectCompany or by the companyId observer. If it is still null, register receives
     * null and the station screen receives "".
     */
    var companyId: String? = null
    /**
     * When this is non-empty, initData skips picking the first agent as the default.
     */
    var selectCompanyName: String? = null
    var agentManagerVm: AgentManagerVm? = null
/**
 * Set by each button just before submitInfo, so the addUserResult observer knows whether to open
 * AddStationTypeActivity after success.
 */
private var continueAddStation: Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_agent_add_user
    }

    override fun initView() {
        llAgent = mView?.findViewById(R.id.ll_agent)
        tvAgent = mView?.findViewById(R.id.tv_agent)
        ivAgent = mView?.findViewById(R.id.iv_agent)
        etEmail = mView?.findViewById(R.id.et_email)
        llPhone = mView?.findViewById(R.id.ll_phone)
        tvArea = mView?.findViewById(R.id.tv_area)
        etPhone = mView?.findViewById(R.id.et_phone)
        tvContinue = mView?.findViewById(R.id.tv_continue)
        tvSave = mView?.findViewById(R.id.tv_save)
        // 拦截软键盘的动作键
        etEmail?.setOnEditorActionListener { _, _, _ -> true }
        etPhone?.setOnEditorActionListener { _, _, _ -> true }
        setTitle("1/3" + getString(R.string.新建用户_新建用户))
        // A missing "type" argument falls back to 0, which means phone mode.
        registerMode(arguments?.getInt("type") ?: 0)
        initListener()
        if (AppConfig.isSiriuspv()) {
            tvArea?.text = "+90"
        }
        // initData reaches this through safe calls, so while it is null, agent loading and the
        // agent observer are skipped.
        agentManagerVm = getVM(AgentManagerVm::class.java)
    }

    private fun initListener() {
        // The picker opens only when companyType is 2 or the company id parses to 1; for other
        // users the tap does nothing. includeMine is 0 for companyType 2 and 1 otherwise, and the
        // picker is started with request code 100.
        ClickUtil.applySingleDebouncing(llAgent) { v ->
            if (LocalUserManager.getLoginUser().companyType == 2 || NumberUtil.parseInt(
                    LocalUserManager.getLoginUser().companyId.toString()
                ) == 1) {
                startActivityForResult(
                    Intent(
                        mContext,
                        SelectManagerActivity::class.java
                    ).apply {
                        putExtra("includeMine", if (LocalUserManager.getLoginUser().companyType == 2) 0 else 1)
                    }, 100
                )
            }
        }

        ClickUtil.applySingleDebouncing(tvArea) { v ->
            val countryCodes = mCurrentVM.countryCodes.value
            // The first tap with no cached codes starts a load. The countryCodes observer in
            // initData then shows the dialog once the list arrives.
            if (countryCodes.isNullOrEmpty()) {
                mCurrentVM.listCountryCode(lifecycleOwner, mContext)
            } else {
                showAreaDialog(countryCodes)
            }
        }

        ClickUtil.applySingleDebouncing(tvContinue) { v ->
            KeyboardUtils.hideSoftInput(mContext as? Activity)
            continueAddStation = true
            submitInfo()
        }
        ClickUtil.applySingleDebouncing(tvSave) { v ->
            KeyboardUtils.hideSoftInput(mContext as? Activity)
            continueAddStation = false
            submitInfo()
        }
    }

    private fun showAreaDialog(countryCodes: List<CountryCodeBean>) {
        // Each label is built as name(tel), so name "A" with tel "90" gives "A(90)". Labels keep
        // the order of countryCodes, which lets onSelected index countryCodes by the dialog
        // position.
        val areas: MutableList<String?> = ArrayList()
        for (bean in countryCodes) {
            areas.add(bean.name + "(" + bean.tel + ")")
        }
        MenuDialog.Builder(mContext)
            .setList(areas)
            .setWidth(
                ScreenUtils.getAppScreenWidth() - resources.getDimensionPixelOffset(
                    R.dimen.dp_48
                )
            )
            .setListener(object : MenuDialog.OnListener<String> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                    // The "+" prefix turns tel "90" into "+90". submitInfo sends this displayed
                    // text, "+" included.
                    tvArea?.text = "+" + countryCodes[position].tel
                }

                override fun onCancel(dialog: BaseDialog?) {}
            })
            .show()
    }

    private fun submitInfo() {
        val email = etEmail?.text?.toString() ?: ""
        val areaCode = tvArea?.text?.toString() ?: ""
        val account = etPhone?.text?.toString() ?: ""

        // Only companyType 2 users must have an agent. The check reads the displayed tvAgent text,
        // not companyId.
        if (LocalUserManager.getLoginUser().companyType == 2) {
            if (tvAgent?.text.toString().isEmpty()) {
                ToastUtils.showShort(getString(R.string.新建用户_请选择代理商))
                return
            }
        }
        // Null fields are sent as empty strings, and no format check is done here.
        mCurrentVM.register(
            lifecycleOwner, mContext, mRegisterMode, companyId, email, areaCode, account
        )
    }

    override fun initData() {
        // Uses the same includeMine rule as the picker in initListener.
        val includeMine = if (LocalUserManager.getLoginUser().companyType == 2) 0 else 1
        // Users who can pick agents load the agent list. Everyone else loads their own info,
        // passing whether no company name was preselected.
        if (LocalUserManager.getLoginUser().companyType == 2 || NumberUtil.parseInt(
                LocalUserManager.getLoginUser().companyId.toString()
            ) == 1) {
            agentManagerVm?.getAgentManagerApi(lifecycleOwner, mContext, "", includeMine, true)
        } else {
            mCurrentVM.loadPersonInfo(lifecycleOwner, mContext, selectCompanyName?.isEmpty() ?: true)
        }
        agentManagerVm?.apply {
            agentInfos?.run {
                observe(lifecycleOwner) { infos: List<CompanyInfo?>? ->
                    if (!infos.isNullOrEmpty()) {
                        val item = infos?.get(0)
                        mCurrentVM?.canSelectAgent?.apply {
                            // canSelectAgent becomes true when the first agent's company id is "1"
                            // or the login user's companyType is 2.
                            value = "1" == item?.companyId?.toString() || LocalUserManager.getLoginUser().companyType == 2
                        }

                        // 默认选中第一个代理商
                        if (selectCompanyName?.isEmpty() ?: true) {
                            mCurrentVM.companyId.value = item?.companyId?.toString() ?: "0"
                            mCurrentVM.userName.value = item?.companyName
                        }
                    }

                }
            }
        }
        // Only the three action names below are handled. Any other action is ignored.
        mCurrentVM.action.observe(lifecycleOwner) { action: RegisterAction ->
            when (action.action) {
                "startWaiting" -> showDialog(
                    action.msg as String
                )

                "stopWaiting" -> hideDialog()

                "showToast" -> ToastUtils.showShort(action.msg as String)
            }
        }
        mCurrentVM.addUserResult.observe(lifecycleOwner) {
            if (it != null) {
                (mContext as Activity).setResult(Activity.RESULT_OK)
                if (continueAddStation) {
                    startActivity(
                        Intent(
                            mContext,
                            AddStationTypeActivity::class.java
                        ).apply {
                            putExtra("userId", it.userId)
                            putExtra("userName", it.userAccount)
                            // Uses the fragment's companyId field, sending "" when no company was
                            // chosen.
                            putExtra("companyId", companyId ?: "")
                        }
                    )
                }
                finish()
            }
        }
        mCurrentVM.countryCodes.observe(lifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                showAreaDialog(it)
            }
        }
        // A null name clears the agent text rather than leaving the old value.
        mCurrentVM.userName.observe(lifecycleOwner) {
            tvAgent?.text = it ?: ""
        }
        mCurrentVM.companyId.observe(lifecycleOwner) {
            companyId = it
        }
        // Shows a name that setSelectCompany supplied before initData ran.
        if (!TextUtils.isEmpty(selectCompanyName)) {
            tvAgent?.text = selectCompanyName ?: ""
        }
    }

    /**
     * Stores the company and shows its name right away. Because selectCompanyName is now set, the
     * default first-agent selection in initData is skipped.
     */
    fun setSelectCompany(companyId: String?, companyName: String?) {
        this.companyId = companyId
        this.selectCompanyName = companyName
        tvAgent?.text = companyName ?: ""

        Log.d("Test", "$mRegisterMode: $tvAgent")
    }

    //注册模式：0 代表电话注册，1 代表邮箱注册
    private fun registerMode(mode: Int) {
        mRegisterMode = mode
        // Any value other than TYPE_PHONE shows the email field, so unknown modes behave like
        // email.
        if (mRegisterMode == TYPE_PHONE) {
            etEmail?.visibility = View.GONE
            llPhone?.visibility = View.VISIBLE
        } else {
            etEmail?.visibility = View.VISIBLE
            llPhone?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Stores the mode under "type", which initView reads back, defaulting to 0.
         */
        fun newInstance(registerMode: Int): AddUserFragment {
            val fragment = AddUserFragment()
            val args = Bundle()
            args.putInt("type", registerMode)
            fragment.arguments = args
            return fragment
        }

        //注册模式：0 代表电话注册，1 代表邮箱注册
        const val TYPE_PHONE = 0
        const val TYPE_EMAIL = 1
    }
}
