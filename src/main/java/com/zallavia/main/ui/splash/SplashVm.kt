/*
 * Drives splash-screen routing by publishing SplashAction events on mAction for an observer to act
 * on. checkVersion posts an update check: an update payload becomes a "check_update_success"
 * event, while a non-zero code, missing data or a non-token failure falls through to goNext.
 * goNext optionally waits, refreshes the token when both tokens are present, and then, on the main
 * thread, emits either "gologin" or "gomain". versionName holds a display string outside this
 * flow.
 */
package com.zallavia.main.ui.splash

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.Utils
import com.hjq.demo.app.vm.vm.BaseLiveData
import com.hjq.demo.app.vm.vm.BaseVM
import com.hjq.demo.http.exception.TokenException
import com.hjq.demo.http.model.TokenRefreshManager
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.common.bean.UpdateVersion
import com.zallavia.main.ui.login.bean.CheckUpdateApi
import com.zallavia.main.util.AppMarketUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class SplashVm :BaseVM() {
    val mAction = BaseLiveData<SplashAction>()
    val versionName =  BaseLiveData<String>()

    fun changeVersionName(){
        // Range is inclusive, so values run from "V :0" to "V :999".
        versionName.value = "V :${(0..999).random()}"
    }

    /**
     * With noWait true the 1.5 second pause is skipped; the default waits before routing.
     */
    fun goNext(noWait :Boolean = false) {
        //等待
        val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO) // 创建一个协程作用域
        // refreshTokenOnSplashIfNeeded calls tryRefresh directly and returns its result, so this
        // IO scope keeps that call off the main thread.
        coroutineScope.launch {
            if (!noWait){
                delay(1500) // 非阻塞地延迟1.5秒
            }

            val refreshResult = refreshTokenOnSplashIfNeeded()
            // A null result (refresh skipped) or shouldLogout false falls through to normal
            // routing; only an explicit true forces login.
            if (refreshResult?.shouldLogout == true) {
                // Switching to Main makes the mAction assignment inside toLogin happen on the main
                // thread.
                withContext(Dispatchers.Main) {
                    toLogin()
                }
                return@launch
            }

            withContext(Dispatchers.Main) {
                // isSimpleUser takes precedence, so such a user is sent to login even when isLogin
                // is true.
                if (LocalUserManager.isSimpleUser()) {
                    toLogin()
                }else{
                    //判断是否登录
                    if (LocalUserManager.isLogin()) {
                        // Token refresh has been handled in previous block
                        //直接跳到主页
                        toMain()
                    } else {
                        toLogin()
                    }
                }
            }

        }
    }

    /**
     * Refreshes only when both the access token (isLogin) and a refresh token exist; otherwise it
     * logs both flags and returns null, which goNext treats as no logout needed.
     */
    private fun refreshTokenOnSplashIfNeeded(): TokenRefreshManager.RefreshResult? {
        if (LocalUserManager.isLogin() && LocalUserManager.hasRefreshToken()) {
            Timber.d("Splash proactive refresh triggered")
            return TokenRefreshManager.tryRefresh(Utils.getApp())
        } else {
            Timber.d("Splash proactive refresh skipped: hasAccessToken=%s, hasRefreshToken=%s", LocalUserManager.isLogin(), LocalUserManager.hasRefreshToken())
        }
        return null
    }

    /**
     * 去登录
     */
    fun toLogin(){
        mAction.value = SplashAction(event = "gologin")
    }

    /**
     * 去主页
     */
    fun toMain(){
        mAction.value = SplashAction(event = "gomain")
    }

    fun checkVersion(lifecycleOwner: LifecycleOwner, context: Context) {
            EasyHttp.post(lifecycleOwner).api(CheckUpdateApi().apply {
                platform = "2"
            }).request(object : OnHttpListener<BaseResponse<UpdateVersion?>> {
                override fun onSucceed(result: BaseResponse<UpdateVersion?>?) {
                    // Code 0 with data emits the update info built by dealUpdateInfo; code 0
                    // without data, or any other code, continues through goNext with its default
                    // delay.
                    if (result?.code == 0) {
                        if (result?.data != null) {
                            mAction.value =
                                SplashAction(event = "check_update_success",AppMarketUtils.dealUpdateInfo( result?.data))

                        } else {
                            goNext()
                        }
                    } else {
                        goNext()
                    }

                }

                override fun onFail(e: Exception) {
                    // A TokenException returns without calling goNext, so this path emits no
                    // routing event.
                    if (e is TokenException){
                        return
                    }
                    goNext()
                }
            })
    }

    fun checkPreVersion(){
    }


    /**
     * 判断apk是否可以安装
     */
    fun getVersionMatch(lifecycleOwner: LifecycleOwner) {
        // Emits "check_trial_fail" at once, without sending any request.
        mAction.value = SplashAction(event = "check_trial_fail")
    }

}
