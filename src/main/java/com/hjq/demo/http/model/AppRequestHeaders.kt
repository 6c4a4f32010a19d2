package com.hjq.demo.http.model

import com.zallavia.main.common.bean.LocalUserManager
import okhttp3.Request
import okhttp3.Response

/**
 * Session headers: the stored tokens are written on every request, and new tokens the server
 * sends back in response headers are stored.
 */
object AppRequestHeaders {

    const val AUTHORIZATION = "authorization"
    const val REFRESH_TOKEN = "refresh-token"

    fun apply(builder: Request.Builder, includeRefreshToken: Boolean): Request.Builder {
        val authorization = LocalUserManager.getAuthorization()
        if (!authorization.isNullOrEmpty()) builder.header(AUTHORIZATION, authorization)
        if (includeRefreshToken) {
            val refreshToken = LocalUserManager.getRefreshToken()
            if (!refreshToken.isNullOrEmpty()) builder.header(REFRESH_TOKEN, refreshToken)
        }
        return builder
    }

    fun syncFrom(response: Response) {
        response.header(AUTHORIZATION)?.takeIf { it.isNotEmpty() }?.let { LocalUserManager.setAuthorization(it) }
        response.header(REFRESH_TOKEN)?.takeIf { it.isNotEmpty() }?.let { LocalUserManager.setRefreshToken(it) }
    }
}
