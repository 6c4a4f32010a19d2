/*
 * Describes one EasyHttp request to the employee-privilege path and supplies its own client with
 * shorter timeouts.
 */
package com.zallavia.main.ui.home.main

import com.hjq.http.EasyConfig
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestClient

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class ListEmployeePrivilegeForApp : IRequestApi, IRequestClient {
    override fun getApi(): String {
        return "/authUser/listEmployeePrivilegeForApp"
    }

    /**
     * newBuilder copies the global EasyConfig client's settings, then read, write, connect and
     * whole-call timeouts are each set to 5000 ms.
     */
    override fun getOkHttpClient(): OkHttpClient {
        val builder = EasyConfig.getInstance().client.newBuilder()
        builder.readTimeout(5000, TimeUnit.MILLISECONDS)
        builder.writeTimeout(5000, TimeUnit.MILLISECONDS)
        builder.connectTimeout(5000, TimeUnit.MILLISECONDS)
        builder.callTimeout(5000, TimeUnit.MILLISECONDS)
        return builder.build()
    }
}
