/*
 * Turns OkHttp responses into whatever type a request asks for, turns failures into the HTTP
 * library's exception types, and keeps a response cache in one MMKV instance. Cache entries are
 * keyed by the Gson JSON of the whole request object, so readCache and writeCache find the same
 * entry only when the request serializes identically. requestSuccess works through a fixed order:
 * raw Response, forced logout on HTTP 902, Headers, InputStream, then logging, then String,
 * JSONObject, JSONArray and finally a generic fastjson parse with checks on the business code.
 * requestFail maps each caught exception class to a user-facing exception.
 */
package com.hjq.demo.http.model

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.gson.JsonSyntaxException
import com.hjq.demo.R
import com.hjq.demo.http.exception.ResultException
import com.hjq.demo.http.exception.TokenException
import com.hjq.gson.factory.GsonFactory
import com.hjq.http.EasyLog
import com.hjq.http.config.IRequestHandler
import com.hjq.http.exception.CancelException
import com.hjq.http.exception.DataException
import com.hjq.http.exception.HttpException
import com.hjq.http.exception.NetworkException
import com.hjq.http.exception.ServerException
import com.hjq.http.exception.TimeoutException
import com.hjq.http.request.HttpRequest
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.base.http.bean.ListResponse
import com.zallavia.base.http.bean.ListResultResponse
import com.zallavia.main.common.bean.LocalUserManager
import com.zallavia.main.ui.login.LoginAction
import com.tencent.mmkv.MMKV

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.Headers
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.HashMap

/**
 *    desc   : 网络请求结果处理类
 */
class RequestHandler(private val application: Application) : IRequestHandler {
    /** 本地缓存 */
    private val mmkv: MMKV = MMKV.mmkvWithID("http_cache_id")

    /**
     * Gives back null unless the stored text is non-null, non-empty and not "{}". When it is
     * present, the same singleton Gson turns it into the requested type.
     */
    override fun readCache(
        httpRequest: HttpRequest<*>, type: Type,
        cacheTime: Long
    ): Any? {
        val cacheKey = GsonFactory.getSingletonGson().toJson(httpRequest)
        val cacheJson: String? = mmkv.getString(cacheKey, null)

        if (cacheJson != null && "" != cacheJson && "{}" != cacheJson) {
            EasyLog.printLog(httpRequest, "---------- cacheKey ----------")
            EasyLog.printJson(httpRequest, cacheKey)
            EasyLog.printLog(httpRequest, "---------- cacheValue ----------")
            EasyLog.printJson(httpRequest, cacheJson)
            return GsonFactory.getSingletonGson().fromJson(cacheJson, type)
        }

        return null
    }

    /**
     * The value is skipped, and false returned, when the result serializes to an empty string or
     * to "{}". Otherwise the return value is what commit reports.
     */
    override fun writeCache(
        httpRequest: HttpRequest<*>, response: Response,
        result: Any
    ): Boolean {
        val cacheKey = GsonFactory.getSingletonGson().toJson(httpRequest)
        val cacheValue = GsonFactory.getSingletonGson().toJson(result)

        if (cacheValue != null && "" != cacheValue && "{}" != cacheValue) {
            EasyLog.printLog(httpRequest, "---------- cacheKey ----------")
            EasyLog.printJson(httpRequest, cacheKey)
            EasyLog.printLog(httpRequest, "---------- cacheValue ----------")
            EasyLog.printJson(httpRequest, cacheValue)
            return mmkv.putString(cacheKey, cacheValue).commit()
        }
        return false
    }

    /**
     * Only the generic-parse path of requestSuccess calls this, just before it returns a
     * non-HttpData result.
     */
    private fun setRequestHeader(response: Response) {
        AppRequestHeaders.syncFrom(response)
    }

    /**
     * 请求成功回调
     *
     * @param httpRequest  请求模型
     * @param response  响应对象
     * @param type      方法返回值类型
     * @return          转换结果
     */
    @Throws(ResultException::class, TokenException::class, DataException::class, IOException::class)
    override fun requestSuccess(httpRequest: HttpRequest<*>, response: Response, type: Type): Any? {
        // 如果这个类型是 okhttp3.Response 则不进行解析
        if (Response::class.java == type) {
            // Returned before the body is read, so the caller gets the response untouched.
            return response
        }




        // 读取响应文本
        val text: String = response.peekBody(Long.MAX_VALUE).string()


        // 写在解析前面，因为后面解析可能会抛出异常
        if (response.isSuccessful.not() && response.code() == 902) {
            // 强制退出登录
            val baseResponse = GsonUtils.fromJson(text, BaseResponse::class.java)

            // This branch runs ahead of every type-specific return, so even Headers or String
            // callers are logged out on HTTP 902. msg stays empty when the body has no message.
            var msg = ""
            if (baseResponse.message != null) {
                msg = baseResponse.message.toString() //取出异常信息
            }


            // Login state for this owner is cleared first, then a logout event carrying the server
            // message is posted. The empty-message TokenException then goes through requestFail,
            // which swaps it for a fresh empty TokenException.
            LocalUserManager.exitLogin(httpRequest.lifecycleOwner)
            EventBus.getDefault().post(LoginAction("action_logout",msg))
            throw TokenException("")
        }



        // 如果这个类型是 okhttp3.Headers 则不进行解析
        if (Headers::class.java == type) {
            // Headers are returned only after the 902 check has passed.
            return response.headers()
        }

        // A missing body yields an empty string for every type handled below, JSONObject included,
        // rather than an error.
        val body= response.body() ?: return ""
        if (InputStream::class.java == type) {
            // The text was read with peekBody, so this stream still starts at the beginning of the
            // body.
            return body.byteStream()
        }


        // Every response that reaches this point is handed to uploadBugly along with its body
        // text.
        uploadBugly(httpRequest, text, null, response)

        // 格式化 Json 并打印
        if(text.length <= 10000) {
            // Only the log is capped. A 25000-character body logs its first 10000 characters but
            // is still returned in full.
            EasyLog.printJson(httpRequest, text)
        }else{
            // 内容过长时只打印前 10000 个字符
            val substring = text.substring(0, 10000)
            EasyLog.printJson(httpRequest, substring)
        }

        // 如果这个类型是 String 则直接返回
        if (String::class.java == type) {
            // The full text is returned, not the truncated log copy.
            return text
        }

        // 如果这个类型是 JSONObject 则直接返回
        if (JSONObject::class.java == type) {
            // Malformed text becomes a DataException with the data-explain message instead of a
            // raw JSONException.
            try {
                return JSONObject(text)
            } catch (e: JSONException) {
                throw DataException(
                    application.getString(R.string.http_data_explain_error), e
                )
            }
        }

        // 如果这个类型是 JSONArray 则直接返回
        if (JSONArray::class.java == type) {
            // Same mapping as the JSONObject case, for array bodies.
            try {
                return JSONArray(text)
            } catch (e: JSONException) {
                throw DataException(
                    application.getString(R.string.http_data_explain_error), e
                )
            }
        }


        // 以下代码是根据泛型解析数据
        try {
            // 返回 Json 对象
            val result: Any = JSON.parseObject(text, type)
            // When the request has no lifecycleOwner, className is null, so it differs from
            // "LoginActivity" and the checks below still run.
            val className = httpRequest.lifecycleOwner?.javaClass?.simpleName


            // 判断 LoginActivity 不做token判断跳转处理
            if ("LoginActivity" != className) {
                // 自动处理 Token 失效的情况（这里只是示例演示，实际观以后台接口返回为准）
                if (result is BaseResponse<*>) {

                    // 判断服务器返回的 Code 是否为失效状态
                    if (result.code == 101011 || TokenRefreshManager.isInvalidAuth(
                            response.code(), result.code
                        )
                    ) {
                        // The forced logout uses the server message, or the token-error string
                        // when that is null. The TokenException that follows stops the result from
                        // being returned.
                        LocalUserManager.forceLogout(result.message ?: application.getString(R.string.http_token_error)) //强制退出登录

                        // 如果不想用全局异常处理 Token 失效的话，可以采用下面的方式抛出一个自定义异常来处理
                        throw TokenException(application.getString(R.string.http_token_error))
                    }


                    // Any code other than 200 or 0 with an empty message gets the retry-later
                    // text. For example, code 500 with a null message is still returned, but now
                    // carries that text.
                    if (result.code != 200 && result.code !=
                        0) {
                        if (result.message.isNullOrEmpty()) {
                            result.message = application.getString(R.string.网络提示_请稍后重试)
                        }
                    }
                }

                // These are the same token and message checks as for BaseResponse. Each type check
                // runs on its own.
                if (result is ListResponse<*>) {

                    // 判断服务器返回的 Code 是否为失效状态
                    if (result.code == 101011 || TokenRefreshManager.isInvalidAuth(
                            response.code(), result.code
                        )
                    ) {
                        LocalUserManager.forceLogout(result.message ?: application.getString(R.string.http_token_error)) //强制退出登录

                        // 如果不想用全局异常处理 Token 失效的话，可以采用下面的方式抛出一个自定义异常来处理
                        throw TokenException(application.getString(R.string.http_token_error))
                    }


                    if (result.code != 200 && result.code !=
                        0) {
                        if (result.message.isNullOrEmpty()) {
                            result.message = application.getString(R.string.网络提示_请稍后重试)
                        }
                    }
                }


                // Third copy of the checks, for ListResultResponse.
                if (result is ListResultResponse<*>) {

                    // 判断服务器返回的 Code 是否为失效状态
                    if (result.code == 101011 || TokenRefreshManager.isInvalidAuth(
                            response.code(), result.code
                        )
                    ) {
                        LocalUserManager.forceLogout(result.message ?: application.getString(R.string.http_token_error)) //强制退出登录

                        // 如果不想用全局异常处理 Token 失效的话，可以采用下面的方式抛出一个自定义异常来处理
                        throw TokenException(application.getString(R.string.http_token_error))
                    }


                    if (result.code != 200 && result.code !=
                        0) {
                        if (result.message.isNullOrEmpty()) {
                            result.message = application.getString(R.string.网络提示_请稍后重试)
                        }
                    }
                }
            }


            // HttpData results are settled here and never reach the header sync. Success returns
            // the result, a token failure throws TokenException, and anything else throws
            // ResultException carrying the message and the result.
            if (result is HttpData<*>) {
                if (result.isRequestSucceed()) { // 如果是执行成功的
                    return result
                } else if (result.isTokenFailure()) { // 如果是 Token 失效的
                    // 执行 token 过期的代码（一般情况下是跳转到登录页）
                    // 如果不想用全局异常处理 Token 失效的话，可以采用下面的方式抛出一个自定义异常来处理
                    throw TokenException(application.getString(R.string.http_token_error))
                } else { // 如果是执行失败的
                    // 代码执行失败的意思
                    // 抛出此异常代表业务失败，会回调到 {OnHttpListener#onFail(Exception)} 方法中
                    throw ResultException(result.getMessage(), result)
                }
            }

            // The headers from this response are copied only once the parse and every check have
            // passed.
            setRequestHeader(response)
            return result
        } catch (e: JsonSyntaxException) {
            // 数据格式不正确，Json 格式有语法错误
            throw DataException(
                application.getString(R.string.http_data_explain_error), e
            )
        }
    }



    /**
     * 请求失败回调
     *
     * @param httpRequest  请求模型
     * @param e         异常对象
     * @return          需要抛出的异常
     */
    override fun requestFail(
        httpRequest: HttpRequest<*>,
        e: Exception
    ): Exception {
        // Failures go through uploadBugly with the exception and no body text.
        uploadBugly(httpRequest, null, e, null)

        // 判断这个异常是不是自己抛的
        if (e is HttpException) {
            // 进行对应的 Token 失效的处理
            return if (e is TokenException) TokenException("") else e
        } else if (e is SocketTimeoutException) {
            // 请求超时
            return TimeoutException(
                application.getString(R.string.http_server_out_time), e
            )
        } else if (e is UnknownHostException) {
            // 检查网络连接是否正常
            val connectivityManager = application.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            // With UnknownHostException, a connected active network points to a server-side
            // problem (ServerException). No connection gives NetworkException.
            val networkInfo = connectivityManager.activeNetworkInfo

            // 判断网络是否连接
            if (networkInfo != null && networkInfo.isConnected) {
                return ServerException(
                    application.getString(R.string.http_server_error), e
                )
            }
            // 无网络，请求失败
            return NetworkException(
                application.getString(R.string.http_network_error), e
            )
        } else if (e is IOException) {
            // Any other IOException is reported as a cancellation with an empty message.
            return CancelException("", e)
        } else {
            // 未知错误 抛出此异常代表其他错误，会回调到 {OnHttpListener#onFail(Exception)} 方法中
            return HttpException(e.message, e)
        }
    }

    /**
     * The background step gives false only when the body parses and its "code" reads as the string
     * "0". For example, {"code":0} gives false, {"code":200} gives true, and a null result from
     * requestFail gives true.
     */
    private fun uploadBugly(
        httpRequest: HttpRequest<*>,
        result: String?,
        exception: Exception?,
        response: Response?
    ) {
        // 后台解析返回码，非成功结果时整理请求信息
        ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<Boolean?>() {
            override fun doInBackground(): Boolean? {
                if (!TextUtils.isEmpty(result)) {
                    val jo: com.alibaba.fastjson.JSONObject? = JSON.parseObject(result)
                    if (null != jo && "0" == jo.getString("code")) {
                        return false
                    }
                }
                return true
            }

            override fun onSuccess(result: Boolean?) {
                // Work happens only for results that are not code 0. Any exception inside is
                // swallowed, so building the summary never affects the request.
                if (result == true) {
                    try {
                        val stringBuilder = StringBuilder()
                        stringBuilder.append(
                                "username:"
                            )
                            .append(LocalUserManager.getUser().userName).append("\n").append(
                                "Method:"
                            )
                            .append(httpRequest.requestMethod).append("\n").append("Api:").append(
                                httpRequest.getRequestApi().getApi()
                            ).append("\n")
                            .append("RequestHeader:").append(
                                if (response?.headers() == null
                                ) ""
                                else response.headers().toString()
                            ).append("\n")

                        val params = HashMap<String?, String?>()
                        params.put("result", (("" + result)))
                        params.put("fail", (("" + exception?.stackTraceToString())))
                    } catch (ignore: Exception) {
                    }
                }
            }
        })
    }
}
