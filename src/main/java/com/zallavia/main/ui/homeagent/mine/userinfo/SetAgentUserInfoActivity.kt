/*
 * Lets the signed-in agent view and edit their profile: avatar, nickname, gender, email, phone,
 * birthday and position, plus a link to password reset. Each row's click opens a dialog that
 * checks the input and then calls an update method on the view model. The view model answers
 * through its action LiveData, whose string keys drive toasts, the waiting dialog and a fresh
 * requestUserInfo call. The employBean observer then redraws every row from the returned data.
 * Avatar changes take a longer path: pick an image, copy it to the cache directory, crop it,
 * resolve a real file path and upload it.
 */
package com.zallavia.main.ui.homeagent.mine.userinfo

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.app.vm.ui.AppVmActivity
import com.hjq.demo.app.vm.vm.DataObserver
import com.hjq.demo.http.glide.GlideApp
import com.hjq.demo.other.PhotoPickerHelper
import com.hjq.demo.ui.activity.ImageCropActivity
import com.hjq.demo.ui.dialog.DateDialog
import com.hjq.demo.ui.dialog.InputDialog
import com.hjq.demo.ui.dialog.InputPhoneDialog
import com.hjq.demo.ui.dialog.MenuDialog
import com.hjq.http.model.FileContentResolver
import com.hjq.widget.layout.SettingBar
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.home.mine.ResetPasswordActivity
import com.zallavia.main.ui.home.mine.SetUserInfoAction
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CountryCodeBean
import com.zallavia.main.ui.homeagent.mine.userinfo.module.SetAgentUserInfoVm
import com.zallavia.main.ui.homeagent.organizationmanager.bean.EmployBean
import com.zallavia.main.ui.login.LoginActivity
import com.zallavia.main.util.AppUtils
import com.zallavia.main.util.ClickUtil
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.net.URISyntaxException
import java.util.Calendar

/**
 * The screen uses the layout returned by getLayoutId, wires click listeners in initView and
 * registers observers and the first data loads in initData.
 */
class SetAgentUserInfoActivity : AppVmActivity<SetAgentUserInfoVm>() {
    /**
     * The views are looked up lazily on first access, and the !! throws if the id is missing from
     * the current content view. So none of these properties may be touched before the layout is in
     * place.
     */
    val sbAvatar by lazy {
        findViewById<SettingBar>(R.id.sb_user_info_avatar)!!
    }

    val ivAvatar by lazy {
        findViewById<ImageView>(R.id.iv_person_data_avatar)!!
    }
    val sbUserName by lazy {
        findViewById<SettingBar>(R.id.sb_user_name)!!
    }
    val sbGender by lazy {
        findViewById<SettingBar>(R.id.sb_user_info_gender)!!
    }
    val sbPhone by lazy {
        findViewById<SettingBar>(R.id.sb_user_info_phone)!!
    }
    val sbEmail by lazy {
        findViewById<SettingBar>(R.id.sb_user_info_email)!!
    }
    val sbBirthDay by lazy {
        findViewById<SettingBar>(R.id.sb_user_info_birth_day)!!
    }

    val sbPosition by lazy {
        findViewById<SettingBar>(R.id.sb_user_info_position)!!
    }

    val sbResetPassword by lazy {
        findViewById<SettingBar>(R.id.sb_user_info_reset_password)!!
    }


    /**
     * 头像裁剪
     */
    private var avatarUrl: Uri? = null
    /**
     * Holds the phone dialog currently open so the country-code menu can write into it and the
     * phone-success action can dismiss it. A new builder replaces it on every tap of the phone
     * row.
     */
    var mVerCodeDialog: InputPhoneDialog.Builder? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_agent_set_user_info
    }

    override fun initView() {
        initListener()

    }

    private fun initListener() {
        ClickUtil.applySingleDebouncing(sbAvatar) {
            pickAvatar()
        }
        ClickUtil.applySingleDebouncing(sbUserName) {
            // With auto-dismiss off, the dialog stays open when a check fails, and onConfirm
            // closes it by hand only after the checks pass. The regex admits CJK ideographs, ASCII
            // letters, digits and underscore.
            InputDialog.Builder(this@SetAgentUserInfoActivity)
                .setAutoDismiss(false)
                .setInputRegex("^[\\u4E00-\\u9FA5A-Za-z0-9_]+$")
                .setTitle(getString(R.string.个人信息_个人昵称))
                .setContent(sbUserName.rightText)
                .setHint("")
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object: InputDialog.OnListener{
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        // An empty nickname is refused with a toast, and the dialog stays open for
                        // another try.
                        if (content.isEmpty()) {
                            ToastUtils.showShort(getString(R.string.个人信息_昵称不能为空))
                            return
                        }
                        // The length limit is checked here in code, because this dialog sets no
                        // max length, unlike the email dialog.
                        if (content.length > 100) {
                            ToastUtils.showShort(getString(R.string.个人信息_昵称超长))
                            return
                        }
                        // The dialog closes as soon as the request is sent, without waiting for
                        // the server's reply.
                        mCurrentVM.updateUserName(lifecycleOwner, mContext, content)
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }


                })
                .show()
        }
        ClickUtil.applySingleDebouncing(sbGender) {
            MenuDialog.Builder(this@SetAgentUserInfoActivity)
                .setList(R.string.性别_男,R.string.性别_女)
                .setListener(object: MenuDialog.OnListener<String>{
                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        // Turns the menu position into the server's sex code: position 0 gives "1"
                        // and position 1 gives "2". These are the same codes the employBean
                        // observer maps back to labels. Any other position falls back to "1".
                        val gender = when (position) {
                            0 -> {
                                "1"
                            }

                            1 -> {
                                "2"
                            }

                            else -> "1"
                        }
                        mCurrentVM.updateGender(
                            lifecycleOwner, mContext, gender
                        )
                    }
                })
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(AnimAction.ANIM_BOTTOM)
                .show()
        }
        ClickUtil.applySingleDebouncing(sbEmail) {
            InputDialog.Builder(this@SetAgentUserInfoActivity)
                .setAutoDismiss(false)
                .setTitle(getString(R.string.邮箱))
                .setContent(sbEmail.rightText)
                .setHint("")
                .setMaxLength(100)
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setListener(object: InputDialog.OnListener{
                    override fun onConfirm(dialog: BaseDialog?, content: String) {
                        // Email is optional, so the format is checked only when something was
                        // typed.
                        if (!TextUtils.isEmpty(content)) {
                            if (!AppUtils.isEmailValid(content)) {
                                ToastUtils.showShort(context.getString(R.string.邮箱格式错误))
                                return
                            }
                        }
                        // 判断电话号码和邮箱不能同时为空
                        if (TextUtils.isEmpty(content)) {
                            // An empty email is accepted only when the last loaded bean has a
                            // telephone. If no bean has loaded yet, the telephone reads as empty
                            // and the empty email is refused.
                            if (TextUtils.isEmpty(mCurrentVM.employBean.value?.telephone)) {
                                toast(R.string.用户详情_邮箱与手机不能同时为空)
                                return
                            }
                        }
                        mCurrentVM.updateEmail(lifecycleOwner, mContext, content)
                        dialog?.dismiss()
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                })
                .show()
        }
        ClickUtil.applySingleDebouncing(sbPhone) {
            val employBean = mCurrentVM.employBean.value
            // A stored code of "86" is shown as "+86". With no stored code the prefix is empty.
            val countryCode =
                if (!TextUtils.isEmpty(employBean?.countryCode)) "+${employBean?.countryCode}" else ""
            mVerCodeDialog = InputPhoneDialog.Builder(this@SetAgentUserInfoActivity)
                .setInputContent(
                    countryCode,
                    employBean?.telephone ?: ""
                )
                .setMaxLength(30)
                .setListener(object: InputPhoneDialog.OnListener{
                    // Confirm never dismisses the dialog here. It closes only when
                    // ACTION_SET_USER_PHONE arrives, so it stays open if the update fails.
                    override fun onConfirm(dialog: BaseDialog?,countryCode: String, phone: String) {
                        if (TextUtils.isEmpty(phone)) {
                            // An empty phone is accepted only when an email is already on file,
                            // mirroring the check in the email dialog.
                            if (TextUtils.isEmpty(mCurrentVM.employBean.value?.email)) {
                                toast(R.string.用户详情_邮箱与手机不能同时为空)
                                return
                            }
                        }
                        // The dialog's prefix is stripped before sending, so "+86" is sent as
                        // "86".
                        mCurrentVM.updatePhone(lifecycleOwner, mContext, countryCode.replace("+",""), phone)
                    }

                    override fun onClickCountryCode(content: String) {
                        val countryCodes = mCurrentVM.countryCodes.value
                        // A null or empty list starts a fetch, passing true instead of the false
                        // used at startup. What the view model then does with the fetched list is
                        // not handled in this class. If a list is already cached, the picker opens
                        // immediately.
                        if (countryCodes?.isEmpty() ?: true) {
                            mCurrentVM.listCountryCode(lifecycleOwner,mContext,true)
                        } else {
                            showUpdateCurrencyDialog(countryCodes!!)
                        }
                    }

                    override fun onCancel(dialog: BaseDialog?) {
                    }


                })
            mVerCodeDialog?.show()
        }
        // The row's current text is passed as the starting date, and the date string built on
        // confirm is written back into it.
        ClickUtil.applySingleDebouncing(sbBirthDay) {
            DateDialog.Builder(this@SetAgentUserInfoActivity, 1900)
                .setTitle(getString(R.string.个人信息_出生日期))
                .setConfirm(getString(R.string.弹窗_确定))
                .setCancel(getString(R.string.弹窗_取消))
                .setDate(sbBirthDay.rightText.toString())
                .setListener(object: DateDialog.OnListener{
                    override fun onSelected(dialog: BaseDialog?,
                        year: Int,
                        month: Int,
                        day: Int,) {
                        // The parts are not zero-padded, so 1990, 3, 7 becomes "1990-3-7".
                        val dateStr = "${year}-${month}-${day}"
                        val calendar = Calendar.getInstance()
                        calendar.set(Calendar.YEAR,year)
                        // Calendar months start at zero, so the dialog's month 3 is stored as 2.
                        // The hour and minute stay at the current time, so picking today gives a
                        // time just before the currentTimeMillis read below and passes.
                        calendar.set(Calendar.MONTH,month - 1)
                        calendar.set(Calendar.DAY_OF_MONTH,day)
                        if (calendar.timeInMillis > System.currentTimeMillis()) {
                            ToastUtils.showShort(getString(R.string.个人信息_出生日期不得晚于当前日期))
                            return
                        }
                        // The row is updated right after the request is sent, before any server
                        // reply.
                        mCurrentVM.updateBirthday(lifecycleOwner, mContext, dateStr)
                        sbBirthDay.setRightText(dateStr)
                        dialog?.dismiss()
                    }


                    override fun onCancel(dialog: BaseDialog?) {
                        dialog?.dismiss()
                    }
                }).show()
        }
        ClickUtil.applySingleDebouncing(sbResetPassword) {
            startActivity(Intent(mContext,ResetPasswordActivity::class.java))
        }
    }

    /**
     * 选择头像：先复制到缓存目录再裁剪
     */
    private fun pickAvatar() {
        // The picked content is copied into a cache file because the crop screen takes a File. The
        // millisecond timestamp gives each pick its own name, such as avatar_1700000000000.jpg.
        PhotoPickerHelper.pickSingleImage(this) { uri ->
            if (uri != null) {
                val file = File(cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
                contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(file).use { output ->
                        input.copyTo(output)
                    }
                }
                cropImageFile(file)
            }
        }
    }

    override fun initData() {
        initObserveData()
    }

    private fun initObserveData() {
        // Dispatches on the action key the view model posts. Keys that are not listed here are
        // ignored.
        mCurrentVM.action.observe(this,DataObserver<SetUserInfoAction> {
            when(it.action) {
                "ACTION_SET_USER_AVATAR" -> {
                    toast(R.string.公共_修改成功)

                    // Shows the locally cropped image stored in avatarUrl rather than loading the
                    // avatar again from the server.
                    GlideApp.with(this@SetAgentUserInfoActivity)
                        .load(avatarUrl)
                        .placeholder(R.drawable.img_syq_zhanweilan)
                        .error(R.drawable.img_syq_zhanweilan)
                        .transform(
                            MultiTransformation(
                                RoundedCorners(resources.getDimension(R.dimen.dp_8).toInt())
                            )
                        ).into(ivAvatar)
                }
                "showToast" -> {
                    // The safe cast turns a non-string message into null instead of throwing.
                    toast(it.msg as? String)
                }
                "ACTION_SET_USER_GENDER" -> {
                    toast(R.string.公共_修改成功)
                    // Reloads the profile, and the employBean observer then repaints all rows with
                    // the saved values.
                    mCurrentVM.requestUserInfo(lifecycleOwner, mContext,false)
                }

                "startWaiting" -> {
                    showDialog(it.msg as? String)
                }
                "stopWaiting" -> {
                    hideDialog()
                }
                "ACTION_SET_USER_SUCCESS" -> {
                    toast(R.string.公共_修改成功)
                    mCurrentVM.requestUserInfo(lifecycleOwner, mContext,false)
                }
                "ACTION_SET_USER_EMAIL" -> {
                    toast(R.string.公共_修改成功)
                    mCurrentVM.requestUserInfo(lifecycleOwner, mContext,false)
                }
                "ACTION_SET_USER_PHONE" -> {
                    toast(R.string.公共_修改成功)
                    // The phone dialog is closed only here, after a successful save, and is then
                    // reloaded like the other fields.
                    mVerCodeDialog?.dismiss()
                    mCurrentVM.requestUserInfo(lifecycleOwner, mContext,false)
                }
                "ACTION_SET_USER_CANCEL_ACCOUNT_SUCCESS" -> {
                    // Opens the login screen, clears the locally stored user and closes this
                    // screen.
                    val intent = Intent(mContext,LoginActivity::class.java)
                    this.startActivity(intent)
                    // 移除用户信息
                    LocalUserManager.exitLogin(this@SetAgentUserInfoActivity)
                    finish()
                }
            }
        })
        mCurrentVM.employBean.observe(this,DataObserver<EmployBean> {
            // A null bean is ignored, leaving the rows as they were.
            it?.let {
                GlideApp.with(mContext)
                    .load(it.headPortraitUrl)
                    .placeholder(R.drawable.img_syq_zhanweilan)
                    .error(R.drawable.img_syq_zhanweilan)
                    .transform(
                        MultiTransformation(
                            RoundedCorners(resources.getDimension(R.dimen.dp_8).toInt())
                        )
                    ).into(ivAvatar)
                sbUserName.setRightText(it.employeeName)
                sbEmail.setRightText(it.email)
                // The country code and number are combined, for example "(+86)12345". The row is
                // blank when there is no telephone.
                sbPhone.setRightText(
                    (if (!TextUtils.isEmpty(it.telephone))
                        ("(+${it.countryCode})${it.telephone}")
                    else "")
                )
                // Sex values other than "1" or "2" leave the gender row showing its previous text.
                when {
                    "1" == it.sex -> {
                        sbGender.setRightText(getString(R.string.性别_男))
                    }
                    "2" == it.sex -> {
                        sbGender.setRightText(getString(R.string.性别_女))
                    }

                }
                sbBirthDay.setRightText(it.birthday ?: "")
                sbPosition.setRightText(it.positionName ?: "")
            }
        })
        // Both loads start when the screen opens, so the country list is usually cached by the
        // time the code picker is opened.
        mCurrentVM.requestUserInfo(this, mContext)
        mCurrentVM.listCountryCode(this,mContext,false)
    }

    /**
     * Labels are built in the same order as countryCodes, so the selected position indexes
     * straight back into that list. A sample label is "name(tel)".
     */
    internal fun showUpdateCurrencyDialog(countryCodes: List<CountryCodeBean>) {
        val list = ArrayList<String>()
        countryCodes.forEach {
            list.add("${it.name}(${it.tel})")
        }
        MenuDialog.Builder(mContext)
            .setList(list)
            .setListener(
                object : MenuDialog.OnListener<String> {

                    override fun onSelected(dialog: BaseDialog?, position: Int, data: String) {
                        dialog?.dismiss()
                        // A country without a tel value is ignored, and the dialog keeps its
                        // current prefix.
                        if (!TextUtils.isEmpty(countryCodes[position].tel)) {
                            mVerCodeDialog?.setCountryCode("+${countryCodes[position].tel}")
                        }
                    }

                }
            )
            .setGravity(Gravity.BOTTOM)
            .setAnimStyle(AnimAction.ANIM_BOTTOM)
            .show()
    }

    /**
     * 裁切图片文件
     */
    private fun cropImageFile(sourceFile: File) {
        // The listener decides whether the cropped output or the original copy gets uploaded.
        ImageCropActivity.start(this, sourceFile, 1, 1,
            object : ImageCropActivity.OnCropListener {
                override fun onSucceed(fileUri: Uri, fileName: String) {
                    // On Android Q and later, the crop result is wrapped as a FileContentResolver
                    // that carries the content Uri. Earlier versions turn the Uri string into a
                    // File. If the string is not valid URI syntax, it is used as a plain path
                    // instead.
                    val sourceFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FileContentResolver(activity, fileUri, fileName)
                    } else {
                        try {
                            java.io.File(URI(fileUri.toString()))
                        } catch (e: URISyntaxException) {
                            e.printStackTrace()
                            java.io.File(fileUri.toString())
                        }
                    }
                    // 设置图片
                    updateCropImage(sourceFile, true)
                }

                // If cropping fails, the uncropped cache copy from pickAvatar is uploaded instead.
                override fun onError(details: String) {
                    // 显示原始图片
                    updateCropImage(sourceFile, false)
                }
            })
    }

    private fun updateCropImage(file: File, deleteFile: Boolean) {
        avatarUrl = if (file is FileContentResolver) file.contentUri else Uri.fromFile(file)
        // If no file path can be resolved, no upload starts and no message is shown.
        val filePath = getRealFilePath(mContext, avatarUrl!!)
        filePath?.let {path ->
            mCurrentVM.uploadAvatar(lifecycleOwner, mContext, java.io.File(path))
        }
    }


    /**
     * 根据uri 获取文件文件路径
     * @param context  上下文对象
     * @param uri  文件的uri
     *
     * @return  file 类型返回 uri 中的路径，content 类型返回查询到的绝对文件路径，其它情况返回 null
     */
    private fun getRealFilePath(context: Context, uri: Uri?): String? {
        if (null == uri) return null
        // A Uri without a scheme cannot be resolved and yields null.
        val scheme: String = uri.scheme ?: return null
        var data: String? = null
        if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            // Only the DATA column is asked for, with no selection, so the provider returns the
            // row for this single item.
            val cursor: Cursor? = context.getContentResolver().query(
                 uri,
                arrayOf<String>(MediaStore.Images.ImageColumns.DATA),
                null,
            null, null
            )
            if (null != cursor) {
                // Only the first row is read, and an empty cursor leaves the result null. The
                // cursor is closed whether or not a row was found.
                if (cursor.moveToFirst()) {
                    val index: Int = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    // getColumnIndex returns -1 when the provider has no DATA column, and in that
                    // case the result stays null.
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                cursor.close()
            }
        }
        return data
    }
}
