/*
 * Sends each request through OkHttp and, when a response signals an expired credential, refreshes
 * it and retries the request once. Requests that TokenRefreshManager does not handle go straight
 * through. Handled ones first wait for any refresh already in progress, are rebuilt and sent, and
 * are then checked against the HTTP status and the body code. A retry is registered before the
 * refresh and finished whether the refresh fails or the retry completes. Every response received
 * is passed to AppRequestHeaders.syncFrom.
 */
package com.hjq.demo.http.model

import android.app.Application

import com.alibaba.fastjson.JSON
import com.zallavia.base.http.bean.BaseResponse

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import timber.log.Timber

/**
 * Token 失效拦截器。
 */
class TokenRefreshInterceptor(
  private val application: Application
) : Interceptor {

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val request: Request = chain.request()
    // 不需要处理的请求直接放行
    if (!TokenRefreshManager.shouldHandle(request)) {
      // 调用 chain.proceed(并发送请求) 可以获得服务器的响应数据
      val response = chain.proceed(request)
      AppRequestHeaders.syncFrom(response)
      return response
    }
    // 等待其他接口触发的刷新任务完成
    TokenRefreshManager.awaitIfRefreshing(request)
    // 重新构建请求，避免使用旧的授权头
    val rebuildRequest = TokenRefreshManager.rebuildRequest(request)
    // The request is rebuilt after waiting, so it carries whatever credentials a just-finished
    // refresh produced.
    val originalResponse = chain.proceed(rebuildRequest)
    AppRequestHeaders.syncFrom(originalResponse)
    val bodyCode = parseBodyCode(originalResponse)
    if (!TokenRefreshManager.shouldRefresh(rebuildRequest, originalResponse.code(), bodyCode)) {
      return originalResponse
    }
    // 登记待重试的请求
    val pendingRetry = TokenRefreshManager.enqueuePendingRetry(
      rebuildRequest,
      originalResponse.code(),
      bodyCode
    )
    val refreshResult = TokenRefreshManager.tryRefresh(application, pendingRetry)
    // If the refresh fails, the original response goes back to the caller and the pending entry is
    // closed with the reason text.
    if (!refreshResult.refreshed) {
      TokenRefreshManager.finishPendingRetry(
        pendingRetry,
        "refresh-failed refreshed=${refreshResult.refreshed}, shouldLogout=${refreshResult.shouldLogout}"
      )
      return originalResponse
    }
    // 关闭旧响应
    originalResponse.close()
    // The original response is closed before the retry is marked as starting.
    TokenRefreshManager.markRetryStarting(pendingRetry)
    // 使用刷新后的信息重试一次
    val retryRequest = rebuildRequest.newBuilder()
      .header("X-Token-Refresh-Retry", "1")
      .build()
    // The retry is rebuilt again so it uses the refreshed credentials. Only one retry is made, and
    // its response is returned whatever its code.
    val retryResponse = chain.proceed(TokenRefreshManager.rebuildRequest(retryRequest))
    AppRequestHeaders.syncFrom(retryResponse)
    val retryBodyCode = parseBodyCode(retryResponse)
    Timber.d(
      "Token refresh retry completed: %s, finalHttpCode=%s, finalBodyCode=%s",
      pendingRetry.label,
      retryResponse.code(),
      retryBodyCode
    )
    TokenRefreshManager.finishPendingRetry(
      pendingRetry,
      "retry-complete finalHttpCode=${retryResponse.code()}, finalBodyCode=$retryBodyCode"
    )
    return retryResponse
  }

  /**
   * peekBody leaves the body readable for the caller. An empty body, non-JSON text or any parse
   * error gives null, while {"code":401} gives 401.
   */
  private fun parseBodyCode(response: Response): Int? {
    return try {
      // 使用 peekBody 读取响应体，避免破坏原始 body 流
      val bodyString = response.peekBody(Long.MAX_VALUE).string()
      if (bodyString.isEmpty()) {
        return null
      }
      JSON.parseObject(bodyString, BaseResponse::class.java)?.code
    } catch (e: Exception) {
      // 非 JSON 或解析异常时直接忽略，避免影响正常流程
      null
    }
  }
}
