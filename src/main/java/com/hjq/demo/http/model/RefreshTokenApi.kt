package com.hjq.demo.http.model

import com.hjq.http.config.IRequestApi

/**
 * Exchanges the refresh token (sent as a header, see [AppRequestHeaders]) for a new session.
 */
class RefreshTokenApi : IRequestApi {
    override fun getApi(): String = TokenRefreshManager.REFRESH_API_PATH
}
