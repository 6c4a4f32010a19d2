/*
 * Profile editing view model. Each update method builds one request api and hands it to update.
 * update surrounds the call with startWaiting and stopWaiting, posts the given success action on
 * code 0, and otherwise posts showToast with the server's message or a retry hint. On success, the
 * change lambda built by changeUser copies the new value onto the stored User and saves it back
 * through LocalUserManager. updatePassword validates its fields before sending, and uploadAvatar
 * chains an upload into the avatar update. getCurrencyType fills currencyTypeList instead of
 * posting an action.
 */
package com.zallavia.main.ui.home.mine

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.bean.CommonItemEntity
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.util.AESUtil
import com.zallavia.main.util.PasswordUtils
import java.io.File
import java.util.ArrayList
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The owner's profile: each change is sent to the server and its result posted as a
 * SetUserInfoAction ("ACTION_SET_USER_…", "showToast", "startWaiting", "stopWaiting").
 */
class SetUserInfoVm : BaseVM() {
    val action = BaseLiveData<SetUserInfoAction>()

    //币种列表
    var currencyTypeList = BaseLiveData<ArrayList<CommonItemEntity>>()

    /** Sends one profile change; on code 0 posts successAction and stores the changed user. */
    private fun update(lifecycleOwner: LifecycleOwner, context: Context, api: IRequestApi, successAction: String,
                       change: (() -> Unit)? = null) {
        // startWaiting is posted before the request, and each callback posts stopWaiting first, so
        // the waiting state ends on both the success and the failure path.
        action.value = SetUserInfoAction("startWaiting", "")
        EasyHttp.post(lifecycleOwner)
            .api(api)
            .request(object : OnHttpListener<BaseResponse<Any?>> {
                override fun onSucceed(data: BaseResponse<Any?>?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    if (data != null && data.code == 0) {
                        // The local user changes only after the server accepts the change with
                        // code 0, and before the success action, so observers see the updated
                        // user.
                        change?.let {
                            it()
                        }
                        action.value = SetUserInfoAction(successAction, "")
                    } else {
                        action.value = SetUserInfoAction("showToast", data?.message
                            ?: context.getString(R.string.网络提示_请稍后重试))
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    // Token failures end the wait without a toast.
                    if (e is TokenException) return
                    action.value = SetUserInfoAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /** Keeps the locally stored user in step with a change the server took. */
    private fun changeUser(block: (com.zallavia.main.common.bean.User) -> Unit): () -> Unit = {
        LocalUserManager.getUser()?.let {
            // Runs only when a user is stored. With none, nothing local changes, yet the success
            // action is still posted.
            block(it)
            LocalUserManager.setUser(it)
        }
    }

    fun updateUserName(lifecycleOwner: LifecycleOwner, context: Context, userName: String) {
        update(lifecycleOwner, context, SetUserNameApi().apply { this.userName = userName }, "ACTION_SET_USER_SUCCESS",
            changeUser { it.userName = userName })
    }

    fun updateGender(lifecycleOwner: LifecycleOwner, context: Context, sex: String) {
        // sex.toInt() throws for a non-numeric string, and it runs in the success callback, after
        // the server has accepted the value.
        update(lifecycleOwner, context, SetUserGenderApi().apply { this.sex = sex }, "ACTION_SET_USER_GENDER",
            changeUser { it.sex = sex.toInt() })
    }

    fun updateEmail(lifecycleOwner: LifecycleOwner, context: Context, email: String, code: String, randomNumber: String) {
        // The address is sent together with its verification code and randomNumber, and only the
        // email is copied to the local user.
        update(lifecycleOwner, context, SetEmailApi().apply {
            this.email = email
            this.valuidCode = code
            this.randomNumber = randomNumber
        }, "ACTION_SET_USER_EMAIL", changeUser { it.email = email })
    }

    fun updatePhone(lifecycleOwner: LifecycleOwner, context: Context, phone: String, code: String,
                    countryCode: String, randomNumber: String) {
        // Both mobile and countryCode are sent, and both are copied to the local user on success;
        // the code and randomNumber are not stored.
        update(lifecycleOwner, context, SetPhoneApi().apply {
            this.mobile = phone
            this.valuidCode = code
            this.countryCode = countryCode
            this.randomNumber = randomNumber
        }, "ACTION_SET_USER_PHONE", changeUser {
            it.mobile = phone
            it.countryCode = countryCode
        })
    }

    fun updateBirthday(lifecycleOwner: LifecycleOwner, context: Context, birthday: String) {
        update(lifecycleOwner, context, SetBirthdayApi().apply { this.birthday = birthday }, "ACTION_SET_USER_BIRTHDAY",
            changeUser { it.birthday = birthday })
    }

    fun updateCurrency(lifecycleOwner: LifecycleOwner, context: Context, currency: String) {
        // The currency is sent as neCurencyType and stored locally as currencyType.
        update(lifecycleOwner, context, SetCurrencyApi().apply { neCurencyType = currency }, "ACTION_SET_USER_CURRENCY",
            changeUser { it.currencyType = currency })
    }

    fun updateTimeZone(lifecycleOwner: LifecycleOwner, context: Context, timeZone: String) {
        update(lifecycleOwner, context, SetTimeZoneApi().apply { this.timeZone = timeZone }, "ACTION_SET_USER_TIMEZONE",
            changeUser { it.timeZone = timeZone })
    }

    fun cancelAccount(lifecycleOwner: LifecycleOwner, context: Context, password: String) {
        // The password is sent AES-encoded through AESUtil. No change lambda is passed, so success
        // leaves the local user untouched.
        update(lifecycleOwner, context, CancelAccountApi().apply { this.password = AESUtil.aesEncoder(password) },
            "ACTION_SET_USER_CANCEL_ACCOUNT_SUCCESS")
    }

    /** Checks the three fields, then sends the encrypted old and new password. */
    fun updatePassword(lifecycleOwner: LifecycleOwner, context: Context, oldPwd: String, newPwd: String, rePwd: String) {
        // The checks run in this order: old, new, confirmation, strength, match. The first failure
        // shows a toast and returns without a request or any action.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showShort(context.resources.getString(R.string.旧密码不能为空))
            return
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showShort(context.resources.getString(R.string.新密码不能为空))
            return
        }
        if (TextUtils.isEmpty(rePwd)) {
            ToastUtils.showShort(context.resources.getString(R.string.确认密码不能为空))
            return
        }
        // A non-empty result from PasswordUtils.isPassowrd means newPwd is rejected, and the
        // result is shown as the toast text.
        val resultMsg = PasswordUtils.isPassowrd(newPwd)
        if (!TextUtils.isEmpty(resultMsg)) {
            ToastUtils.showShort(resultMsg)
            return
        }
        // Strength is checked before the match, so a weak new password is reported even when the
        // confirmation differs.
        if (newPwd != rePwd) {
            ToastUtils.showShort(context.resources.getString(R.string.账户_密码不一致))
            return
        }
        // Both passwords are AES-encoded, and no local user change follows.
        update(lifecycleOwner, context, SetPasswordApi().apply {
            oldPassword = AESUtil.aesEncoder(oldPwd)
            newPassword = AESUtil.aesEncoder(newPwd)
        }, "ACTION_SET_USER_PASSWORD_SUCCESS")
    }

    /**
     * No waiting state here; success fills currencyTypeList rather than posting an action.
     */
    fun getCurrencyType(lifecycleOwner: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycleOwner)
            .api(GetCurrencyApi())
            .request(object : OnHttpListener<BaseResponse<ArrayList<CommonItemEntity>>> {
                override fun onSucceed(data: BaseResponse<ArrayList<CommonItemEntity>>?) {
                    if (data?.code == 0 && data.data != null) {
                        currencyTypeList.value = data.data
                    } else {
                        action.value = SetUserInfoAction("showToast", data?.message
                            ?: context.getString(R.string.网络提示_请稍后重试))
                    }
                }

                override fun onFail(e: Exception?) {
                    if (e is TokenException) return
                    action.value = SetUserInfoAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /** Uploads the picture; the reply maps the file name to its URL, which becomes the avatar. */
    fun uploadAvatar(lifecycleOwner: LifecycleOwner, context: Context, imageFile: File) {
        // The upload has its own startWaiting. On success, stopWaiting is posted and update then
        // starts a second waiting period for the avatar request.
        action.value = SetUserInfoAction("startWaiting", "")
        EasyHttp.post(lifecycleOwner)
            .api(UploadAvatarVarOssApi().apply {
                // The image goes out as a multipart part named "file" under the file's own name.
                val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)
                file = MultipartBody.Part.createFormData("file", imageFile.name, requestBody)
            })
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(data: BaseResponse<String>?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    // The reply data is parsed as a JSON object and the URL is read under the
                    // file's name; for photo.jpg the key is "photo.jpg". A missing key yields null
                    // and leads to the toast.
                    val url = if (data?.code == 0 && data.data != null)
                        (JSONObject.parse(data.data) as JSONObject).getString(imageFile.name) else null
                    if (url != null) {
                        update(lifecycleOwner, context, SetAvatarApi().apply { headerImgUrl = url }, "ACTION_SET_USER_AVATAR",
                            changeUser { it.headerImgUrl = url })
                    } else {
                        // A success code with no usable URL still shows a toast, with the server's
                        // message if there is one.
                        action.value = SetUserInfoAction("showToast", data?.message
                            ?: context.getString(R.string.网络提示_请稍后重试))
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    // Unlike update, this callback does not filter TokenException, so a token
                    // failure also shows the retry toast.
                    action.value = SetUserInfoAction("showToast", context.getString(R.string.网络提示_请稍后重试))
                }
            })
    }
}
