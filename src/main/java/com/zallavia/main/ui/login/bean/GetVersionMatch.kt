/*
 * Request for the version match check, sent to CommonConfig.getTestHost() with its own OkHttp
 * client. getOkHttpClient starts from a builder of the shared EasyConfig client, so that client's
 * other settings carry over, and caps every timeout at 2500 ms so the check fails fast. As a side
 * effect, each call also sets the global EasyConfig retry count to 1.
 */
package com.zallavia.main.ui.login.bean

import com.hjq.http.EasyConfig
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestClient
import com.hjq.http.config.IRequestHost
import com.zallavia.main.common.CommonConfig

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class GetVersionMatch :IRequestApi,IRequestHost,IRequestClient{
    override fun getApi(): String {
        return "/login/getVersionMatch"
    }

    override fun getHost(): String {
        return CommonConfig.getTestHost()
    }

    override fun getOkHttpClient(): OkHttpClient {
        val okHttpClient = EasyConfig.getInstance().client
        val builder = okHttpClient.newBuilder()
        //设置读取超时时间
        builder.readTimeout(2500, TimeUnit.MILLISECONDS)
        //设置写的超时时间
        builder.writeTimeout(2500, TimeUnit.MILLISECONDS)
        //设置连接超时时间
        builder.connectTimeout(2500, TimeUnit.MILLISECONDS)
        //设置请求超时时间
        builder.callTimeout(2500, TimeUnit.MILLISECONDS)

        //设置重试次数
        EasyConfig.getInstance().setRetryCount(1)
        return builder.build()
    }
}
