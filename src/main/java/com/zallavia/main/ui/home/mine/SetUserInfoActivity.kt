/*
 * This activity shows a signed-in user's profile and lets them edit the avatar, nickname, gender,
 * phone, email, birthday, currency and time zone, change the password and cancel the account.
 * initData parses the User from the "user" intent extra, fills the SettingBar rows and starts
 * loading the currency list. Each row's click handler opens a dialog or picker, sends the chosen
 * value through mCurrentVM and writes it into mUser; the matching success action in
 * initObserveData then refreshes the row from mUser. Phone and email edits share mVerCodeDialog,
 * hasSendCode and mRandomNumber with RegisterVm's code-sending flow, so a code must be sent
 * successfully before confirm triggers the update.
 */
package com.zallavia.main.ui.home.mine

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hjq.base.BaseDialog
import com.hjq.demo.other.RouteMrg
import com.hjq.base.action.AnimAction
import com.hjq.base.util.TimeZoneUtil
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.http.glide.GlideApp
import com.hjq.demo.other.AppConfig
import com.hjq.demo.other.PhotoPickerHelper
import com.hjq.demo.ui.activity.ImageCropActivity
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.InputVercodeDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.demo.ui.dialog.MessageDialog
import com.hjq.demo.ui.dialog.PasswordInputDialog
import com.hjq.http.model.FileContentResolver
import com.hjq.widget.layout.SettingBar
import com.zallavia.main.common.bean.CommonItemEntity
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.User
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.ui.register.RegisterAction
import com.zallavia.main.ui.register.RegisterVm
import com.zallavia.main.util.ClickUtil
import java.io.File
import java.lang.ref.WeakReference
import java.net.URI
import java.net.URISyntaxException
import java.util.Calendar

class SetUserInfoActivity : AppVmActivity<SetUserInfoVm>() {

    /**
     * Local copy of the profile, set only in initData. Handlers change it around their view-model
     * calls, and the observers redraw rows from it, so a row shows the locally chosen value, not
     * data read back from the server.
     */
    lateinit var mUser: User
    /**
     * Used both to launch the time-zone picker and to match its result in onActivityResult, so it
     * only has to differ from other request codes this activity receives.
     */
    var REQUEST_TIME_ZONE_SELECT_CODE = 21
    /**
     * Rebuilt on every phone or email row click and shared by both flows. RegisterVm's send
     * results and the phone/email success actions always act on the dialog that was built most
     * recently.
     */
    lateinit var mVerCodeDialog: InputVercodeDialog.Builder
    /**
     * Set to true only when RegisterVm reports "ver_code_send". Either dismiss listener sets it
     * back to false, so reopening a code dialog requires sending a new code before confirm is
     * accepted.
     */
    @JvmField
    var hasSendCode = false
    /**
     * Zone shown in the time-zone row. It comes from the stored zone or the default in initData,
     * and is replaced by the picker result in onActivityResult.
     */
    var mSelectTimeZone: TimeZoneUtil.TimeZoneBean? = null
    /**
     * The user's zone as loaded, with null stored as an empty string.
     */
    var mTempTimeZone = ""
    /**
     * Created on first access, which is either registering its observer in initObserveData or a
     * send-code click.
     */
    val mRegisterVm by lazy { getVM(RegisterVm::class.java) }
    /**
     * Each view is looked up on first access, so none of these may be read before the layout from
     * getLayoutId is in place.
     */
    val sbAvatar: SettingBar by lazy { findViewById(R.id.sb_user_info_avatar) }
    val ivAvatar: ImageView by lazy { findViewById(R.id.iv_person_data_avatar) }
    val sbUserName: SettingBar by lazy { findViewById(R.id.sb_user_name) }
    val sbGender: SettingBar by lazy { findViewById(R.id.sb_user_info_gender) }
    val sbPhone: SettingBar by lazy { findViewById(R.id.sb_user_info_phone) }
    val sbEmail: SettingBar by lazy { findViewById(R.id.sb_user_info_email) }
    val sbBirthDay: SettingBar by lazy { findViewById(R.id.sb_user_info_birth_day) }
    val sbCurrency: SettingBar by lazy { findViewById(R.id.sb_user_info_currency) }
    val sbTimeZone: SettingBar by lazy { findViewById(R.id.sb_user_info_time_zome) }
    val sbResetPassword: SettingBar by lazy { findViewById(R.id.sb_user_info_reset_password) }
    val sbCancelAccount: SettingBar by lazy { findViewById(R.id.sb_user_info_cancel_account) }


    /**
     * 邮箱验证码对话框消失
     */
    private class EmailDismissListener(act: SetUserInfoActivity) : BaseDialog.OnDismissListener {
        /**
         * A weak reference keeps this listener from holding the activity in memory after the
         * dialog outlives it.
         */
        val mActivity: WeakReference<SetUserInfoActivity>

        init {
            this.mActivity = WeakReference<SetUserInfoActivity>(act)
        }

        override fun onDismiss(dialog: BaseDialog?) {
            val act = mActivity.get()
            // If the activity has already been collected there is no flag to reset. Otherwise
            // clearing it forces a fresh code send the next time the email dialog is opened.
            if (act != null) act.hasSendCode = false
        }
    }

    /**
     * 手机验证码对话框消失
     */
    private class PhoneDismissListener(act: SetUserInfoActivity) : BaseDialog.OnDismissListener {
        /**
         * Same behaviour as the email listener, attached to the phone dialog. Both reset the one
         * shared hasSendCode flag.
         */
        val mActivity: WeakReference<SetUserInfoActivity>

        init {
            this.mActivity = WeakReference<SetUserInfoActivity>(act)
        }

        override fun onDismiss(dialog: BaseDialog?) {
            val act = mActivity.get()
            if (act != null) act.hasSendCode = false
        }
    }

    /**
     * Layout the base class inflates; every lazy view lookup above depends on these ids.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_set_user_info
    }

    /**
     * Registers the row handlers, then hides the cancel-account row for every role except
     * CUSTOMER.
     */
    override fun initView() {
        initListener()

        if (LocalUserManager.getmRole() != LocalUserManager.ROLE.CUSTOMER) {
            if (sbCancelAccount != null) {
                sbCancelAccount.visibility = View.GONE
            }
        }
    }

    /**
     * A six-digit string generated once per activity instance. Math.random() is in [0,1); times 9
     * plus 1 gives [1,10); times 100000 and truncation gives 100000..999999. For example, 0.5
     * becomes 5.5 and then "550000". The same value goes to sendVerCode and to
     * updateEmail/updatePhone, which ties a code request to its update.
     */
    @JvmField
    var mRandomNumber = ((Math.random() * 9 + 1) * 100000).toInt().toString()
    /**
     * Each row's handler is registered through ClickUtil.applySingleDebouncing. The profile
     * handlers read mUser, which initData assigns.
     */
    private fun initListener() {
        ClickUtil.applySingleDebouncing(sbAvatar) {
            //头像
            pickAvatar()
        }
        // Auto-dismiss is off so the dialog stays open when validation fails; it is dismissed by
        // hand only after a valid name is sent.
        ClickUtil.applySingleDebouncing(sbUserName) {
            //昵称
            InputDialog.Builder(this@SetUserInfoActivity)
                .setAutoDismiss(false)
                .setMaxLength(60)
                .setHint(getString(R.string.个人信息_昵称不能为空))
                .setContent(mUser.userName)
                .setHint("")
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : InputDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        // An empty name or one over 60 characters shows a toast and returns,
                        // leaving the dialog open for correction.
                        if (content.length == 0) {
                            ToastUtils.showShort(getString(R.string.个人信息_昵称不能为空))
                            return
                        }
                        if (content.length > 60) {
                            ToastUtils.showShort(getString(R.string.个人信息_昵称超长))
                            return
                        }
                        // mUser is updated right after the request. The row itself changes only
                        // when ACTION_SET_USER_SUCCESS arrives and reads mUser.userName.
                        mCurrentVM.updateUserName(lifecycleOwner, mContext, content)
                        mUser.userName = content
                        if (dialog != null) {
                            dialog.dismiss()
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        if (dialog != null) {
                            dialog.dismiss()
                        }
                    }
                })
                .show()
        }
        ClickUtil.applySingleDebouncing(sbGender) {
            MenuDialog.Builder(this@SetUserInfoActivity)
                .setList(R.string.性别_男, R.string.性别_女)
                .setListener(object : MenuDialog.OnListener<String> {
                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        // Menu position 0 maps to "1" and position 1 to "2". Any other position
                        // keeps the default "1", so content is always a valid integer for toInt.
                        var content = "1"
                        when (position) {
                            0 -> {
                                content = "1" //男
                            }

                            1 -> {
                                content = "2" //女
                            }
                        }
                        mCurrentVM.updateGender(lifecycleOwner, mContext, content)
                        mUser.sex = content.toInt()
                        // The selected label is kept in sexRemark so that ACTION_SET_USER_GENDER
                        // can show it in the row.
                        mUser.sexRemark = data
                    }
                })
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(AnimAction.ANIM_BOTTOM)
                .show()
        }
        // Type 1 selects the email form. The dialog is prefilled from the row text, and its
        // dismiss listener clears hasSendCode.
        ClickUtil.applySingleDebouncing(sbEmail) {
            //邮箱
            mVerCodeDialog =
                InputVercodeDialog.Builder(this@SetUserInfoActivity)
                    .setType(1)
                    .setInputContent(sbEmail.rightText.toString())
                    .addOnDismissListener(EmailDismissListener(this@SetUserInfoActivity))
                    .setOnShowLoading {
                        showDialog()
                    }
                    .setOnHideLoading {
                        hideDialog()
                    }
                    .setListener(object : InputVercodeDialog.OnListener {
                        override fun onConfirm(
                            dialog: BaseDialog?,
                            content: String,
                            code: String,
                            countryCode: String
                        ) {
                            // Confirming before a successful send only shows a toast. After the
                            // update is sent, the dialog stays open until ACTION_SET_USER_EMAIL
                            // dismisses it.
                            if (hasSendCode) {
                                mCurrentVM.updateEmail(
                                    lifecycleOwner,
                                    mContext,
                                    content,
                                    code,
                                    mRandomNumber
                                )
                                mUser.email = content
                            } else {
                                ToastUtils.showShort(getString(R.string.公共_请先获取验证码))
                            }
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            if (dialog != null) {
                                dialog.dismiss()
                            }
                        }

                        override fun onClickSendVerCode(
                            content: String,
                            cc: String,
                            captchaVerifyParam: String
                        ) {
                            // The email goes in the slot after three empty strings, while the
                            // phone flow fills the first and third slots instead. The captcha
                            // values from the dialog and mRandomNumber are passed along with it.
                            mRegisterVm.sendVerCode(
                                lifecycleOwner,
                                mContext,
                                "",
                                "",
                                "",
                                content,
                                1,  //邮箱
                                5,
                                AppConfig.CAPTCHA_SCENE_ID,
                                captchaVerifyParam,
                                mRandomNumber
                            )
                        }
                    })
            mVerCodeDialog.show()
        }
        ClickUtil.applySingleDebouncing(sbPhone) {
            //手机号
            var num = mUser.mobile
            if (num == null) {
                num = ""
            }
            mVerCodeDialog = InputVercodeDialog.Builder(this@SetUserInfoActivity)
                .setType(0)
                .setCountryCode(mUser.countryCode)
                .setInputContent(num)
                .addOnDismissListener(PhoneDismissListener(this@SetUserInfoActivity))
                .setOnShowLoading {
                    showDialog()
                }
                .setOnHideLoading {
                    hideDialog()
                }
                .setListener(object : InputVercodeDialog.OnListener {
                    override fun onConfirm(
                        dialog: BaseDialog?,
                        phone: String,
                        code: String,
                        countryCode: String
                    ) {
                        // Unlike the email flow, mUser's mobile and country code are written
                        // before the request. The ACTION_SET_USER_PHONE handler rebuilds the row
                        // from them.
                        if (hasSendCode) {
                            mUser.mobile = phone
                            mUser.countryCode = countryCode
                            mCurrentVM.updatePhone(
                                lifecycleOwner,
                                mContext,
                                phone,
                                code,
                                countryCode,
                                mRandomNumber
                            )
                        } else {
                            ToastUtils.showShort(getString(R.string.公共_请先获取验证码))
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        if (dialog != null) {
                            dialog.dismiss()
                        }
                    }

                    override fun onClickSendVerCode(
                        content: String,
                        cc: String,
                        captchaVerifyParam: String
                    ) {
                        // The country code from the dialog goes in the first slot and the number
                        // in the third.
                        mRegisterVm.sendVerCode(
                            lifecycleOwner,
                            mContext,
                            cc, //国家编码
                            "",
                            content, //手机号
                            "",
                            0,
                            3,
                            AppConfig.CAPTCHA_SCENE_ID,
                            captchaVerifyParam,
                            mRandomNumber
                        )
                    }
                })
            mVerCodeDialog.show()
        }
        ClickUtil.applySingleDebouncing(sbBirthDay) {
            //生日
            DateDialog.Builder(this@SetUserInfoActivity, 1900)
                .setTitle(getString(R.string.个人信息_出生日期))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setDate(sbBirthDay.rightText.toString())
                .setListener(object : DateDialog.OnListener {
                    override fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int) {
                        // The month is treated as 1-based and nothing is zero-padded. For example,
                        // year 2001, month 3, day 7 gives "2001-3-7", and Calendar.MONTH is set to
                        // 2.
                        val date = "$year-$month-$day"
                        // getInstance keeps the current time of day, so picking today gives a time
                        // no later than the currentTimeMillis read just after and passes the
                        // check. Picking tomorrow is rejected.
                        val c = Calendar.getInstance()
                        c[Calendar.YEAR] = year
                        c[Calendar.MONTH] = month - 1
                        c[Calendar.DAY_OF_MONTH] = day
                        val time = c.timeInMillis
                        //出生日期不得晚于当前日期
                        if (time > System.currentTimeMillis()) {
                            ToastUtils.showShort(getString(R.string.个人信息_出生日期不得晚于当前日期))
                            return
                        }
                        mUser.birthday = date
                        mCurrentVM.updateBirthday(lifecycleOwner, mContext, date)
                        // The row is set right away here and set again when
                        // ACTION_SET_USER_BIRTHDAY arrives.
                        sbBirthDay.setRightText(date)
                        if (dialog != null) {
                            dialog.dismiss()
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        if (dialog != null) {
                            dialog.dismiss()
                        }
                    }
                })
                .show()
        }
        ClickUtil.applySingleDebouncing(sbCurrency) {
            //币种
            var currencyData = ArrayList<CommonItemEntity>()
            // The list comes from getCurrencyType, which starts in initData. If it has not arrived
            // or is empty, the handler shows a "failed to load" toast instead of a menu.
            if (mCurrentVM.currencyTypeList.value != null) {
                currencyData =
                    mCurrentVM.currencyTypeList.value as ArrayList<CommonItemEntity>
                if (currencyData == null || currencyData.isEmpty()) {
                    //没有数据
                    ToastUtils.showShort(
                        getString(R.string.个人信息_币种) + getString(R.string.获取失败)
                    )
                    return@applySingleDebouncing
                }

                // Names are added in list order, so the selected menu position indexes
                // currencyData directly.
                val currencyList: MutableList<String> = ArrayList<String>()
                for (item in currencyData) {
                    currencyList.add(item.getName())
                }
                MenuDialog.Builder(this)
                    .setList(currencyList)
                    .setListener(object : MenuDialog.OnListener<String> {
                        override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                            // The code from getVal() is sent to the server, while the display name
                            // is stored in mUser.currencyType for the row.
                            val content: String = currencyData.get(position).getVal()
                            mCurrentVM.updateCurrency(lifecycleOwner, mContext, content)
                            mUser.currencyType = currencyData.get(position).getName()
                            if (dialog != null) {
                                dialog.dismiss()
                            }
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                            if (dialog != null) {
                                dialog.dismiss()
                            }
                        }
                    })
                    .show()
                // Returns here so the fallback toast below runs only when the list value is null.
                return@applySingleDebouncing
            }
            //没有数据
            ToastUtils.showShort(getString(R.string.个人信息_币种) + getString(R.string.获取失败))
        }
        ClickUtil.applySingleDebouncing(sbTimeZone) {
            //时区
            MessageDialog.Builder(mContext)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.个人信息_更改时区提示))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        if (dialog != null) {
                            dialog.dismiss()
                        }
                        RouteMrg.toSelectTimeZone(
                            this@SetUserInfoActivity,
                            REQUEST_TIME_ZONE_SELECT_CODE
                        )
                    }
                })
                .create()
                .show()
        }
        ClickUtil.applySingleDebouncing(sbResetPassword) {
            //密码修改
            startActivity(Intent(mContext, ResetPasswordActivity::class.java))
        }
        // Cancelling the account takes two steps: a confirmation, then a password dialog. The
        // password goes to cancelAccount, and success is handled by
        // ACTION_SET_USER_CANCEL_ACCOUNT_SUCCESS.
        ClickUtil.applySingleDebouncing(sbCancelAccount) {
            //注销账号
            MessageDialog.Builder(this)
                .setTitle(getString(R.string.公共_温馨提示))
                .setMessage(getString(R.string.个人中心_账号注销提示))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object : MessageDialog.OnListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        PasswordInputDialog.Builder(mContext)
                            .setTitle(getString(R.string.网络配置_请输入密码))
                            .setHint(getString(R.string.网络配置_请输入密码))
                            .setConfirm(getString(R.string.弹窗_确定))
                            .setCancel(getString(R.string.弹窗_取消))
                            .setListener(object :PasswordInputDialog.OnListener{
                                override fun onConfirm(dialog: BaseDialog?, content: String) {
                                    mCurrentVM.cancelAccount(lifecycleOwner,mContext, content)
                                }

                                override fun onCancel(dialog: BaseDialog?) {
                                    if (dialog != null) {
                                        dialog.dismiss()
                                    }
                                }

                            })
                            .show()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }
                })
                .show()
        }
    }

    /**
     * If the "user" extra is missing, the activity shows a toast and finishes before anything
     * reads mUser.
     */
    override fun initData() {
        var userData: String?
        userData = intent.getStringExtra("user")
        if (userData == null) {
            ToastUtils.showShort(getString(R.string.公共_数据加载失败))
            //数据获取出错，返回上一页
            finish()
            return
        }
        mUser = GsonUtils.fromJson(userData, User::class.java)

        // The same placeholder image is used while loading and on failure, and the corners are
        // rounded by the dp_8 dimension.
        GlideApp.with(this@SetUserInfoActivity)
            .load(mUser.headerImgUrl)
            .placeholder(R.drawable.img_syq_zhanweilan)
            .error(R.drawable.img_syq_zhanweilan)
            .transform(
                MultiTransformation(
                    RoundedCorners(
                        context.resources.getDimension(R.dimen.dp_8).toInt()
                    )
                )
            )
            .into(ivAvatar)
        sbUserName.setRightText(mUser.userName)
        // If countryCode is "44" and mobile is "7000", the row shows "(44)7000". With a null or
        // empty code it shows just the number, and a null mobile becomes an empty string.
        sbPhone.setRightText(
            (if (!((mUser.countryCode ?: "") == "")) "(" + mUser.countryCode + ")" else "") + (mUser.mobile ?: "") //国家码
        )
        sbEmail.setRightText(mUser.email)
        sbGender.setRightText(mUser.sexRemark)
        sbBirthDay.setRightText(mUser.birthday)
        sbCurrency.setRightText(mUser.currencyType)
        mTempTimeZone = mUser.timeZone ?: ""
        // With no stored zone, the row shows the default zone as description, newline, offset. A
        // known zone is shown the same way.
        if (mUser.timeZone == null) {
            //默认时区
            mSelectTimeZone = TimeZoneUtil.getDefaultTimeZone()
            sbTimeZone.setRightText(mSelectTimeZone?.desc + "\n" + mSelectTimeZone?.offset)
        } else {
            mSelectTimeZone = TimeZoneUtil.getTimeZoneBeanByTimeZone(mUser.timeZone ?: "")
            // A stored zone that TimeZoneUtil cannot resolve falls back to the default bean,
            // renamed to the stored string. The row then shows only that raw string, without an
            // offset.
            if (mSelectTimeZone == null) {
                mSelectTimeZone = TimeZoneUtil.getDefaultTimeZone()
                if (mSelectTimeZone != null) {
                    mSelectTimeZone!!.desc = mUser.timeZone ?: ""
                }
                sbTimeZone.setRightText(mUser.timeZone ?: "")
            } else {
                sbTimeZone.setRightText(mSelectTimeZone?.desc + "\n" + mSelectTimeZone?.offset)
            }
        }
        //币种列表
        mCurrentVM.getCurrencyType(lifecycleOwner, mContext)

        initObserveData()
    }

    /**
     * 初始化监听事件
     */
    private fun initObserveData() {
        // Each success action redraws its row from the values already written into mUser by the
        // matching click handler.
        mCurrentVM.action.observe(this, DataObserver<SetUserInfoAction> { action ->
            when (action?.action) {
                "ACTION_SET_USER_SUCCESS" -> {
                    //成功
                    sbUserName.setRightText(mUser.userName)
                }

                "ACTION_SET_USER_GENDER" -> {
                    sbGender.setRightText(mUser.sexRemark)
                }

                "ACTION_SET_USER_PHONE" -> {
                    // The phone and email branches also close the code dialog, which stayed open
                    // after confirm.
                    sbPhone.setRightText("(" + mUser.countryCode + ")" + mUser.mobile)
                    //关闭更新对话框
                    if (mVerCodeDialog != null) {
                        mVerCodeDialog.dismiss()
                    }
                }

                "ACTION_SET_USER_EMAIL" -> {
                    sbEmail.setRightText(mUser.email)
                    //关闭更新对话框
                    if (mVerCodeDialog != null) {
                        mVerCodeDialog.dismiss()
                    }
                }

                "ACTION_SET_USER_BIRTHDAY" -> {
                    sbBirthDay.setRightText(mUser.birthday)
                }

                "ACTION_SET_USER_CURRENCY" -> {
                    sbCurrency.setRightText(mUser.currencyType)
                }

                "ACTION_SET_USER_AVATAR" -> {
                    // Shows avatarUrl, the local image URI set in updateCropImage before the
                    // upload.
                    GlideApp.with(this@SetUserInfoActivity)
                        .load(avatarUrl)
                        .placeholder(R.drawable.img_syq_zhanweilan)
                        .error(R.drawable.img_syq_zhanweilan)
                        .transform(
                            MultiTransformation(
                                RoundedCorners(
                                    context.resources.getDimension(R.dimen.dp_8).toInt()
                                )
                            )
                        ).into(ivAvatar)
                }

                "ACTION_SET_USER_TIMEZONE" -> {
                }

                "ACTION_SET_USER_CANCEL_ACCOUNT_SUCCESS" -> {
                    // Opens the login screen, clears the stored login through exitLogin, then
                    // closes this activity.
                    startActivity(Intent(mContext, LoginActivity::class.java))
                    LocalUserManager.exitLogin(this@SetUserInfoActivity)
                    finish()
                }

                "stopWaiting" -> {
                    hideDialog()
                }

                "startWaiting" -> {
                    // The message is a safe cast, so a non-String msg shows the loading dialog
                    // with null.
                    showDialog(action?.msg as? String)
                }

                "showToast" -> {
                    ToastUtils.showShort(action?.msg as String)
                }
            }
        })

        // A successful send tells the dialog and sets hasSendCode. A failure shows the message and
        // tells the dialog but leaves the flag as it was.
        mRegisterVm.action.observe(this, DataObserver<RegisterAction> { action ->
            when (action?.action) {
                "ver_code_send" -> {
                    mVerCodeDialog.afterSendCode(true)
                    hasSendCode = true //发送验证码成功
                }

                "ver_code_send_fail" -> {
                    ToastUtils.showShort(action.msg as String)
                    mVerCodeDialog.afterSendCode(false)
                }

                "showToast" -> {
                    ToastUtils.showShort(action.msg as String)
                }
            }
        })
    }

    /**
     * Set in updateCropImage and read when ACTION_SET_USER_AVATAR arrives.
     */
    private var avatarUrl: Uri? = null

    /**
     * 选择头像
     */
    private fun pickAvatar() {
        // A null URI means nothing was picked. Otherwise the content is copied into a cache file
        // named with the current milliseconds, and both streams are closed by use.
        PhotoPickerHelper.pickSingleImage(this) { uri ->
            if (uri == null) return@pickSingleImage
            // 将 content:// URI 复制到临时文件，再交给裁剪页处理
            val tempFile = java.io.File(cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
            contentResolver.openInputStream(uri)?.use { input ->
                tempFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            cropImageFile(tempFile)
        }
    }

    /**
     * 裁剪头像（保持 1:1 比例）
     */
    private fun cropImageFile(sourceFile: java.io.File) {
        // The crop is fixed at a 1:1 ratio. On Android Q and later, the result URI is wrapped in
        // FileContentResolver. On earlier versions it is parsed as a java.net.URI, and a
        // URISyntaxException falls back to using the URI string as a plain path.
        ImageCropActivity.start(this, sourceFile, 1, 1, object : ImageCropActivity.OnCropListener {
            override fun onSucceed(fileUri: Uri, fileName: String) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    updateCropImage(FileContentResolver(activity, fileUri, fileName), true)
                } else {
                    try {
                        updateCropImage(File(URI(fileUri.toString())), true)
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                        updateCropImage(File(fileUri.toString()), true)
                    }
                }
            }

            // If cropping fails, the uncropped temp file is uploaded instead.
            override fun onError(details: String) {
                updateCropImage(sourceFile, false)
            }
        })
    }

    private fun updateCropImage(file: File, deleteFile: Boolean) {
        // A FileContentResolver contributes its content URI, and any other File becomes a file:
        // URI. The result is stored for the avatar success handler.
        avatarUrl = when (file) {
            is FileContentResolver -> file.contentUri
            else -> Uri.fromFile(file)
        }
        val realFilePath = getRealFilePath(mContext, avatarUrl!!)
        // The upload happens only when a filesystem path can be resolved; otherwise nothing is
        // sent.
        if (realFilePath != null) {
            mCurrentVM.uploadAvatar(lifecycleOwner, mContext, File(realFilePath))
        }
    }

    /**
     * A file: URI returns its path. A content: URI returns the image DATA column of the first
     * query row, and the cursor is closed afterwards. A null URI, a missing scheme, any other
     * scheme, an empty cursor or a missing column all return null.
     */
    private fun getRealFilePath(context: Context, uri: Uri?): String? {
        if (null == uri) return null
        val scheme = uri.scheme
        var data: String? = null
        if (scheme == null) return null
        else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor = context.contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.ImageColumns.DATA),
                null,
                null,
                null
            )
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }
        return data
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the time-zone request with RESULT_OK and non-null data is handled. A new bean is
        // built from the three extras, with missing extras stored as empty strings.
        if (requestCode == REQUEST_TIME_ZONE_SELECT_CODE && resultCode == RESULT_OK) {
            if (data == null) {
                return
            }
            val timeZone = data.getStringExtra("timeZone")
            val timeOffset = data.getStringExtra("timeOffset")
            val timeDesc = data.getStringExtra("timeDesc")
            mSelectTimeZone = TimeZoneUtil.TimeZoneBean()
            mSelectTimeZone!!.timezone = timeZone ?: ""
            mSelectTimeZone!!.desc = timeDesc ?: ""
            mSelectTimeZone!!.offset = timeOffset ?: ""
            //修改时区
            changeTimeZone()
        }
    }

    /**
     * Updates the row first. The server update and mUser change happen only when the zone id is
     * non-empty, so an empty id changes just the displayed text.
     */
    fun changeTimeZone() {
        if (mSelectTimeZone != null) {
            if (sbTimeZone != null) {
                sbTimeZone.setRightText(
                    mSelectTimeZone?.desc + "\n" + mSelectTimeZone?.offset
                )
            }
            if (mSelectTimeZone!!.timezone != null && mSelectTimeZone!!.timezone!!.length > 0) {
                mCurrentVM.updateTimeZone(
                    lifecycleOwner,
                    mContext,
                    mSelectTimeZone?.timezone ?: ""
                )
                mUser.timeZone = mSelectTimeZone?.timezone ?: ""
            }
        }
    }
}
