package com.zallavia.main.ui.login

import com.hjq.http.annotation.HttpHeader
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestHandler
import com.hjq.http.request.HttpRequest
import okhttp3.Response
import java.lang.reflect.Type

class LoginOutApi:IRequestApi, IRequestHandler {
    /** The session that ends: sent as a header, since exitLogin clears the stored one as the request goes out. */
    @HttpHeader
    var authorization: String? = null

    override fun getApi(): String {
        return "/server-user/auth/app/logout"
    }

    /**
     * The response body is ignored; success always yields an empty string.
     */
    override fun requestSuccess(httpRequest: HttpRequest<*>, response: Response, type: Type): Any {
        return ""
    }

    /**
     * The failure is passed through unchanged.
     */
    override fun requestFail(httpRequest: HttpRequest<*>, e: java.lang.Exception): Exception {
        return e
    }
}
