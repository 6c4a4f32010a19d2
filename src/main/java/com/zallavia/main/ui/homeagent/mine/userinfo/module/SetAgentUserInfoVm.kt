/*
 * Loads an agent employee's profile into employBean and lets the user edit one field at a time.
 * Each update method changes the cached bean in place, posts the whole bean as JSON to
 * UpdateAgentUser, and reports the outcome through action. Updates need a successful
 * requestUserInfo first, because every update returns silently while employBean is null. Changing
 * the avatar takes two requests: uploadAvatar sends the file, reads the returned URL, then calls
 * updateImageUrl. listCountryCode separately fills countryCodes with dial codes whose names follow
 * the language that LanUtils reports.
 */
package com.zallavia.main.ui.homeagent.mine.userinfo.module

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.LifecycleOwner

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.GsonUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.ui.home.mine.SetUserInfoAction
import com.zallavia.main.ui.home.mine.UploadAvatarVarOssApi
import com.zallavia.main.ui.homeagent.agentmanager.api.ListCountryCode
import com.zallavia.main.ui.homeagent.agentmanager.detail.bean.CountryCodeBean
import com.zallavia.main.ui.homeagent.mine.userinfo.api.GetAgentUser
import com.zallavia.main.ui.homeagent.mine.userinfo.api.UpdateAgentUser
import com.zallavia.main.ui.homeagent.organizationmanager.bean.EmployBean
import com.zallavia.main.util.LanUtils

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SetAgentUserInfoVm: BaseVM() {
    /**
     * One event channel for the screen. The first argument is a tag such as "startWaiting",
     * "stopWaiting", "showToast" or an "ACTION_SET_USER_*" success tag. The second argument is the
     * toast text, or empty for the other tags.
     */
    val action: BaseLiveData<SetUserInfoAction> = BaseLiveData()
    /**
     * The cached profile that every update edits in place. It is set to null after a failed fetch.
     * The field edits never assign a new value to it, so callers learn of a change only through
     * the action tags.
     */
    val employBean = BaseLiveData<EmployBean>()
    /**
     * Replaced as a whole list by dealCountruInfo. It is never appended to.
     */
    var countryCodes = BaseLiveData<MutableList<CountryCodeBean>>()

    /**
     * showDialog only decides whether "startWaiting" is sent. "stopWaiting" is sent on success and
     * on failure either way, so a silent refresh still emits a stop event.
     */
    fun requestUserInfo(lifecycleOwner: LifecycleOwner, context: Context, showDialog: Boolean = true){

        if (showDialog) action.value = SetUserInfoAction("startWaiting", "")

        EasyHttp.post(lifecycleOwner)
            .api(GetAgentUser())
            .request(object : OnHttpListener<BaseResponse<EmployBean>> {
                override fun onSucceed(data: BaseResponse<EmployBean>?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    // Code 0 is the only success value. Any other code, or a null response, takes
                    // the toast path and clears the cache.
                    if (data != null && data.code == 0) {
                        employBean.value = data.data
                    }else{
                        // If the server gives no message, the localized generic retry string is
                        // used instead. The same fallback appears in every callback below.
                        if (data?.message ==  null){
                            action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }else{
                            action.value = SetUserInfoAction("showToast", data.message.toString())
                        }
                        // With the cache cleared, every update method becomes a silent no-op until
                        // a later fetch succeeds.
                        employBean.value = null
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                    employBean.value = null
                }

            })

    }

    //更新用户头像
    fun uploadAvatar(lifecycleOwner: LifecycleOwner, context: Context, imageFile: File) {
        // The waiting indicator starts here and stays on through the upload. It ends at the bottom
        // of onSucceed or in onFail, while the follow-up updateImageUrl call runs without its own
        // indicator.
        action.value = SetUserInfoAction("startWaiting", "")
        EasyHttp.post(lifecycleOwner)
            .api(UploadAvatarVarOssApi().apply {
                // The file is sent as a multipart form part named "file" and keeps its original
                // file name. The server response is keyed by that name.
                val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)
                file = MultipartBody.Part.createFormData("file", imageFile.name, requestBody)
            })
            .request(object : OnHttpListener<BaseResponse<String>> {
                override fun onSucceed(data: BaseResponse<String>?) {

                    if (data != null && data.code == 0) {
                        if (data.data != null) {
                            // The response data must be a JSON object string that maps each
                            // uploaded file name to its stored URL. Uploading "a.jpg" reads the
                            // value under the key "a.jpg". A missing key gives null and falls to
                            // the toast below.
                            val url = (JSONObject.parse(data.data) as JSONObject).getString(imageFile.name)
                            if (url != null) {

                                // Only this path saves the avatar on the profile. The uploaded URL
                                // is written into the cached bean and sent to the server as the
                                // second request.
                                updateImageUrl(lifecycleOwner, context, url)

                            } else {
                                action.value = SetUserInfoAction("showToast", context.resources.getString(
                                    R.string.网络提示_请稍后重试))
                            }
                        } else {
                            action.value = SetUserInfoAction("showToast", context.resources.getString(
                                R.string.网络提示_请稍后重试))
                        }
                    } else {
                        if (data?.message == null) {
                            action.value = SetUserInfoAction("showToast", context.resources.getString(
                                R.string.网络提示_请稍后重试))
                        } else {
                            action.value = SetUserInfoAction("showToast", data.message ?: "")
                        }
                    }
                    // This is reached after every branch of onSucceed, so the indicator always
                    // stops, including after the profile update has been started.
                    action.value = SetUserInfoAction("stopWaiting", "")
                }

                override fun onFail(e: Exception?) {
                    action.value = SetUserInfoAction("stopWaiting", "")
                    action.value = SetUserInfoAction("showToast", context.resources.getString(
                        R.string.网络提示_请稍后重试))
                }
            })
    }

    //更新头像链接
    fun updateImageUrl(lifecycleOwner: LifecycleOwner, context: Context, url:String){
        // All the update methods follow the same pattern. They read the cached bean, return with
        // no event if it is missing, edit the field, and post the whole bean.
        val updateBean = employBean.value
        if (updateBean==null) {
            return
        }
        // The new URL stays in the cached bean whatever the server answers. The methods for phone,
        // email, gender and name restore the old value on failure, but this one does not.
        updateBean.headPortraitUrl = url
        EasyHttp.post(lifecycleOwner)
            .api(UpdateAgentUser())
            .body(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(updateBean)))
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(data: BaseResponse<Any>?) {

                    if (data != null && data.code == 0) {
                        // The success tag tells the screen to refresh the avatar. The tag is the
                        // only payload; the URL has to be read back from employBean.
                        action.value = SetUserInfoAction("ACTION_SET_USER_AVATAR", "")
                    }else{
                        if (data?.message ==  null){
                            action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }else{
                            action.value = SetUserInfoAction("showToast", data.message.toString())
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    //更新生日
    fun updateBirthday(lifecycleOwner: LifecycleOwner, context: Context, birthday:String){
        // The pattern is the same as updateImageUrl. The birthday string is passed through exactly
        // as given.
        val updateBean = employBean.value
        if (updateBean==null) {
            return
        }
        // As with the avatar, the edited birthday is kept in the cache even when the request
        // fails.
        updateBean.birthday = birthday
        EasyHttp.post(lifecycleOwner)
            .api(UpdateAgentUser())
            .body(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(updateBean)))
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(data: BaseResponse<Any>?) {

                    if (data != null && data.code == 0) {
                        action.value = SetUserInfoAction("ACTION_SET_USER_BIRTHDAY", "")
                    }else{
                        if (data?.message ==  null){
                            action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }else{
                            action.value = SetUserInfoAction("showToast", data.message.toString())
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    //更新手机号
    fun updatePhone(lifecycleOwner: LifecycleOwner, context: Context, countryCode: String, phone: String) {
        val updateBean = employBean.value
        if (updateBean==null) {
            return
        }

        // The old code and number are captured before the edit, so both failure paths can put the
        // pair back together. Without this, a rejected change would leave the cache showing a
        // number the server never accepted.
        val backCode = updateBean.countryCode
        val backPhone = updateBean.telephone

        updateBean.countryCode = countryCode
        updateBean.telephone = phone

        EasyHttp.post(lifecycleOwner)
            .api(UpdateAgentUser())
            .body(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(updateBean)))
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(data: BaseResponse<Any>?) {

                    if (data != null && data.code == 0) {
                        action.value = SetUserInfoAction("ACTION_SET_USER_PHONE", "")
                    }else{
                        // A server rejection restores the old values, so the cache matches the
                        // server again.
                        updateBean.countryCode = backCode
                        updateBean.telephone = backPhone
                        if (data?.message ==  null){
                            action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }else{
                            action.value = SetUserInfoAction("showToast", data.message.toString())
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // A transport failure restores the same pair. Both fields are always changed
                    // and restored together.
                    updateBean.countryCode = backCode
                    updateBean.telephone = backPhone
                    action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })

    }

    //更新邮箱
    fun updateEmail(lifecycleOwner: LifecycleOwner, context: Context, email:String){
        val updateBean = employBean.value
        if (updateBean==null) {
            return
        }
        // The previous email is kept so that both failure callbacks can roll back the in-place
        // edit.
        val oldEmail = updateBean.email
        updateBean.email = email
        EasyHttp.post(lifecycleOwner)
            .api(UpdateAgentUser())
            .body(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(updateBean)))
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(data: BaseResponse<Any>?) {

                    if (data != null && data.code == 0) {
                        action.value = SetUserInfoAction("ACTION_SET_USER_EMAIL", "")
                    }else{
                        // The rollback runs before the toast, so anything that reacts to the toast
                        // already sees the old email.
                        updateBean.email =  oldEmail
                        if (data?.message ==  null){
                            action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }else{
                            action.value = SetUserInfoAction("showToast", data.message.toString())
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // A network failure rolls back the same way a server rejection does.
                    updateBean.email = oldEmail
                    action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })

    }

    //更新性别
    fun updateGender(lifecycleOwner: LifecycleOwner, context: Context, gender:String){
        val updateBean = employBean.value
        if (updateBean==null) {
            return
        }
        // The gender string goes into the sex field unchanged, and the old value is saved for
        // rollback.
        val oldGender = updateBean.sex
        updateBean.sex = gender
        EasyHttp.post(lifecycleOwner)
            .api(UpdateAgentUser())
            .body(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(updateBean)))
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(data: BaseResponse<Any>?) {

                    if (data != null && data.code == 0) {
                        action.value = SetUserInfoAction("ACTION_SET_USER_GENDER", "")
                    }else{
                        // A rejected gender change restores the previous sex value.
                        updateBean.sex =  oldGender
                        if (data?.message ==  null){
                            action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }else{
                            action.value = SetUserInfoAction("showToast", data.message.toString())
                        }
                    }
                }

                override fun onFail(e: Exception?) {
                    // A failed request also restores the previous sex value.
                    updateBean.sex = oldGender
                    action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    //更新姓名
    fun updateUserName(lifecycleOwner: LifecycleOwner, context: Context, userName:String) {
        val updateBean = employBean.value
        if (updateBean==null) {
            return
        }
        // The name lives in employeeName, and the previous value is saved for the two rollback
        // paths.
        val oldName = updateBean.employeeName
        updateBean.employeeName = userName
        EasyHttp.post(lifecycleOwner)
            .api(UpdateAgentUser())
            .body(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(updateBean)))
            .request(object : OnHttpListener<BaseResponse<Any>> {
                override fun onSucceed(data: BaseResponse<Any>?) {

                    if (data != null && data.code == 0) {
                        // Unlike the other fields, this one reports the generic
                        // "ACTION_SET_USER_SUCCESS" tag and not a field-specific one.
                        action.value = SetUserInfoAction("ACTION_SET_USER_SUCCESS", "")
                    }else{
                        updateBean.employeeName =  oldName
                        // The Elvis operator does the same work as the explicit null check in the
                        // other methods. It uses the server message when present and otherwise the
                        // retry string.
                        action.value = SetUserInfoAction("showToast", data?.message ?: context.resources.getString(R.string.网络提示_请稍后重试))
                    }
                }

                override fun onFail(e: Exception?) {
                    // A transport failure puts the old name back into the cache.
                    updateBean.employeeName = oldName
                    action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }
            })
    }

    /**
     * Unlike requestUserInfo, showDialog defaults to false here, and "stopWaiting" is sent only
     * when it is true.
     */
    fun listCountryCode(lifecycleOwner: LifecycleOwner, context: Context, showDialog : Boolean = false){

        if (showDialog) action.value = SetUserInfoAction("startWaiting", "")

        EasyHttp.get(lifecycleOwner)
            .api(ListCountryCode())
            .request(object : OnHttpListener<BaseResponse<String>>{
                override fun onSucceed(result: BaseResponse<String>?) {
                    if (showDialog) action.value = SetUserInfoAction("stopWaiting", "")
                    // A null result gives neither a toast nor a list update, so countryCodes keeps
                    // whatever it held before.
                    if (result != null){
                        if (result.code == 0){
                            // An empty data string on success is ignored in the same way, leaving
                            // the previous list in place.
                            if (!TextUtils.isEmpty(result.data)){
                                dealCountruInfo(result.data!!)
                            }
                        }else if (result.message != null){
                            // The non-null check just above makes the !! assertion here hold.
                            action.value = SetUserInfoAction("showToast", result.message!!)
                        }else{
                            action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                        }
                    }
                }

                override fun onFail(e: java.lang.Exception?) {
                    if (showDialog) action.value = SetUserInfoAction("stopWaiting", "")
                    action.value = SetUserInfoAction("showToast", context.resources.getString(R.string.网络提示_请稍后重试))
                }

            })

    }

    //解析国家区号列表，中文环境优先使用中文名称
    private fun dealCountruInfo(res: String){
        // The list is built in full before it is assigned, so a parse error part way through is
        // printed and the earlier countryCodes value survives unchanged.
        try {
            val listData = arrayListOf<CountryCodeBean>()
            val isChina = LanUtils.isChina()
            // The data is a JSON array of objects, each read for its "tel", "en" and "zh-CN" keys.
            val list = JSON.parseArray(res)
            for (i in 0 until list.size) {
                val item = list.getJSONObject(i)
                val bean = CountryCodeBean()
                bean.setTel(item.getString("tel"))
                // The English name is always set first as the default.
                bean.setName(item.getString("en"))

                // The Chinese name replaces it only when isChina is exactly true and "zh-CN" is
                // not empty. For an item with "en" set to "France", the name stays "France" unless
                // both conditions hold.
                if (isChina == true) {
                    if (!TextUtils.isEmpty(item.getString("zh-CN"))){
                        bean.setName(item.getString("zh-CN"))
                    }
                }

                listData.add(bean)
            }
            // Assigning a fresh list replaces the previous one as a whole.
            countryCodes.value = listData
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



}
