/*
 * Wraps four backend calls for a user settings screen: reading and writing an integer permission
 * scope, and reading and writing a push configuration. Results go out through the single `action`
 * live data as a UserSettingAction that carries a tag string and a payload. Each method sends a
 * POST through EasyHttp, bound to the caller's lifecycle owner. In each listener, a null response
 * or a nonzero code becomes a "showToast" event with the server message or a generic retry string.
 * A TokenException produces no event at all.
 */
package com.zallavia.main.ui.home.mine.usersetting

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.GsonUtils
import com.hjq.demo.R
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.hjq.http.request.PostRequest
import com.zallavia.base.http.bean.BaseResponse
import okhttp3.MediaType
import okhttp3.MultipartBody

class UserSettingVm : BaseVM() {
    /**
     * This is the only output channel. Observers tell events apart by the first argument
     * ("showToast", "permission_setting", "push_setting"), so any new tag needs matching handling
     * wherever this is observed.
     */
    val action: BaseLiveData<UserSettingAction> = BaseLiveData()
    fun getPermissionStatue(lifecycleOwner: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycleOwner).api(GetOutControlPermissionApi()
        ).request(object : OnHttpListener<BaseResponse<Int>> {
            override fun onSucceed(result: BaseResponse<Int>?) {
                // Only code 0 counts as success. A missing body and every other code both take the
                // toast path.
                if (result == null || result.code != 0) {
                    if (result?.message != null) {
                        // The server's own message is preferred. The generic retry string is used
                        // only when the body or its message is null.
                        action.postValue(UserSettingAction(
                            "showToast",
                            result?.message!!
                        ))
                    } else {
                        action.value = UserSettingAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                } else {
                    // With code 0 but null data, nothing is emitted, so the observer gets no event
                    // for this request.
                    if (result.data != null) {
                        action.value = UserSettingAction(
                            "permission_setting",
                            result.data!!
                        )
                    }
                }
            }

            override fun onFail(e: Exception?) {
                // Token failures return silently with no toast. Any other exception, including a
                // null one (the `is` check is false for null), shows the generic retry string.
                if (e is TokenException) {
                    return
                }
                action.value = UserSettingAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    fun setPermissionStatue(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        permission: Int
    ) {
        EasyHttp.post(lifecycleOwner).api(
            SetOutControlPermissionApi().apply { authScope = permission }
        ).request(object : OnHttpListener<BaseResponse<Any?>> {
            override fun onSucceed(result: BaseResponse<Any?>?) {
                if (result == null || result.code != 0) {
                    if (result?.message != null) {
                        action.postValue(UserSettingAction(
                            "showToast",
                            result?.message!!
                        ))
                    } else {
                        action.value = UserSettingAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                } else {
                    // Success here sends only a confirmation toast. The stored permission is not
                    // echoed back, and no "permission_setting" event follows.
                    action.value = UserSettingAction(
                        "showToast",
                        context.resources.getString(R.string.设置成功)
                    )
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    return
                }
                action.value = UserSettingAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }


    fun setPushConfig(lifecycleOwner: LifecycleOwner, context: Context, pushBean: UserPushBean) {
        EasyHttp.post(lifecycleOwner).api(
            SaveUserPushSettingApi()
        ).body(
            MultipartBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                GsonUtils.toJson(pushBean)
            )
        ).request(object : OnHttpListener<BaseResponse<Any?>?> {
            override fun onSucceed(result: BaseResponse<Any?>?) {
                // Unlike the other three methods, there is no else branch, so a successful save
                // emits nothing.
                if (result == null || result.code != 0) {
                    if (result?.message != null) {
                        action.postValue(UserSettingAction(
                            "showToast",
                            result?.message!!
                        ))
                    } else {
                        action.value = UserSettingAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    return
                }
                action.value = UserSettingAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }

    fun getPushConfig(lifecycleOwner: LifecycleOwner, context: Context) {
        EasyHttp.post(lifecycleOwner).api(
            GetUserPushSettingApi()
        ).request(object : OnHttpListener<BaseResponse<UserPushBean>?> {

            override fun onSucceed(result: BaseResponse<UserPushBean>?) {
                if (result == null || result.code != 0) {
                    if (result?.message != null) {
                        action.postValue(UserSettingAction(
                            "showToast",
                            result?.message!!
                        ))
                    } else {
                        action.value = UserSettingAction(
                            "showToast",
                            context.resources.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                } else {
                    // The emitted UserPushBean has the same type that setPushConfig serializes. An
                    // observer can therefore edit it and pass it straight back.
                    if (result.data != null) {
                        action.value = UserSettingAction(
                            "push_setting",
                            result.data!!
                        )
                    }
                }
            }

            override fun onFail(e: Exception?) {
                if (e is TokenException) {
                    return
                }
                action.value = UserSettingAction(
                    "showToast",
                    context.resources.getString(R.string.网络提示_请稍后重试)
                )
            }
        })
    }
}
