/*
 * Sets up the app's shared services once per process, then builds the HTTP client and starts
 * listening for forced logouts. Utils is initialized first because the saved-server lookup and the
 * logout handler both go through it. Each request passes a header interceptor and then the token
 * refresh interceptor before reaching the saved server, or the default server when none has been
 * saved.
 */
package com.hjq.demo.app

import android.app.Application
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.clj.fastble.BleManager
import com.hjq.demo.http.model.AppRequestHeaders
import com.hjq.demo.http.model.RequestHandler
import com.hjq.demo.http.model.TokenRefreshInterceptor
import com.hjq.demo.http.model.TokenRefreshManager
import com.hjq.demo.manager.ActivityManager
import com.hjq.demo.other.AppConfig
import com.hjq.http.EasyConfig
import com.hjq.toast.ToastUtils
import com.tencent.mmkv.MMKV
import com.zallavia.main.ui.login.LoginAction
import com.zallavia.main.ui.login.LoginActivity
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * The app's start: sets up logging, storage, toasts, routing, Bluetooth, the activity stack and
 * the HTTP client pointed at the saved server.
 */
class AppApplication : Application() {

    companion object {

        /** Points every following request at [url] and keeps it as the server setting. */
        @Suppress("UNUSED_PARAMETER")
        fun resetAppServer(application: Application, url: String) {
            // The server is saved first so the next start uses the same one, and setServer
            // switches it for the running process.
            SPUtils.getInstance().put(AppConfig.HTTP_MODEL_URL_NEW, url)
            EasyConfig.getInstance().setServer(url)
        }
    }

    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        if (AppUtils.isAppDebug()) Timber.plant(Timber.DebugTree())
        MMKV.initialize(this)
        ToastUtils.init(this)
        if (AppUtils.isAppDebug()) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(this)
        BleManager.getInstance().init(this)
        ActivityManager.getInstance().init(this)
        initHttp(SPUtils.getInstance().getString(AppConfig.HTTP_MODEL_URL_NEW, AppConfig.SYSTEM_SERVER))
        // EventBus rejects a second registration of the same subscriber, so this check keeps a
        // repeated registration from failing.
        if (!EventBus.getDefault().isRegistered(ForcedLogout)) EventBus.getDefault().register(ForcedLogout)
    }

    /**
     * A forced logout (RequestHandler and TokenRefreshManager post it once the session is no longer
     * valid): tells why and opens the login screen in place of every open screen.
     */
    object ForcedLogout {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLogout(action: LoginAction) {
            // Login actions other than logout are ignored.
            if (action.action != LoginAction.ACTION_LOGOUT) return
            (action.msg as? String)?.takeIf { it.isNotEmpty() }?.let { ToastUtils.show(it) }
            // NEW_TASK is needed because the application context has no task of its own.
            // CLEAR_TASK removes the existing screens so Back cannot return to them.
            Utils.getApp().startActivity(Intent(Utils.getApp(), LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    private fun initHttp(server: String) {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // This flag tells AppRequestHeaders whether the request is the token refresh call.
                val refresh = request.url().encodedPath().endsWith(TokenRefreshManager.REFRESH_API_PATH)
                // This interceptor is added before the refresh interceptor, so every request that
                // interceptor sees already carries these headers.
                chain.proceed(AppRequestHeaders.apply(request.newBuilder(), refresh).build())
            }
            .addInterceptor(TokenRefreshInterceptor(this))
            .build()
        // Logging follows the debug setting, and a failed request is retried once.
        EasyConfig.with(client)
            .setLogEnabled(AppConfig.isDebug())
            .setServer(server)
            .setHandler(RequestHandler(this))
            .setRetryCount(1)
            .into()
    }
}
