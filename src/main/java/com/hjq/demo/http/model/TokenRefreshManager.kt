/*
 * Lets the HTTP layer recover from expired access tokens by refreshing once and retrying, while
 * keeping concurrent requests from starting duplicate refreshes. The public methods fit a
 * sequence: shouldRefresh on a failed response, enqueuePendingRetry, tryRefresh, rebuildRequest
 * for the retry, then finishPendingRetry; awaitIfRefreshing lets new requests block while a
 * refresh runs. tryRefresh picks one leader under refreshLock, which runs performRefresh and hands
 * its RefreshResult to every waiter through a shared RefreshExecution latch. performRefresh turns
 * the asynchronous EasyHttp callback into a blocking call with a time limit. The pending-retry map
 * only feeds log output, and every access to it happens under refreshLock.
 */
package com.hjq.demo.http.model

import android.app.Application
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.hjq.demo.R
import com.hjq.demo.http.exception.TokenException
import com.hjq.http.EasyHttp
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.hjq.http.listener.OnHttpListener
import com.zallavia.base.http.bean.BaseResponse
import com.zallavia.main.common.bean.LocalUserManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

/**
 * 处理 access token 过期与 refresh token 刷新，
 * 以及刷新过程中发出的后续请求挂起后重试。
 */
object TokenRefreshManager {

    /** 刷新 access token 的接口路径 */
    const val REFRESH_API_PATH = "/server-user/auth/app/refreshToken"

    /**
     * Requests whose encoded path ends with this path or with REFRESH_API_PATH are excluded by
     * shouldHandle, so login and refresh calls never wait on a refresh or start one.
     */
    private const val LOGIN_API_PATH = "/login/appLogin2"

    /** 标识重试请求，避免循环刷新 */
    const val RETRY_HEADER = "X-Token-Refresh-Retry"

    /**
     * Every wait in this object uses this value plus 500 ms, i.e. 5,500 ms: awaitIfRefreshing,
     * waiters in tryRefresh, and the leader's own wait in performRefresh.
     */
    private const val REFRESH_TIMEOUT_MS = 5_000L

    /**
     * Compared against the HTTP status code; the next constant holds the same number but is
     * compared against the code parsed from the response body.
     */
    private const val HTTP_CODE_TOKEN_EXPIRED = 901
    private const val BIZ_CODE_TOKEN_EXPIRED = 901
    private const val BIZ_CODE_REFRESH_REQUIRED = 111005
    private const val BIZ_CODE_TOKEN_INVALID = 111000
    /**
     * Checked against both the HTTP status and the body code in isInvalidAuth, so a 200 response
     * whose body code is 902 also counts as invalid.
     */
    private const val HTTP_CODE_TOKEN_INVALID = 902

    /**
     * One entry of the pending-retry map, kept from enqueuePendingRetry until finishPendingRetry;
     * log snapshots print its id and label.
     */
    private data class PendingRetryRequest(
        val id: Long,
        val label: String,
        val responseCode: Int,
        val bodyCode: Int?
    )

    /** 当前刷新请求快照，选出 leader 后所有 waiter 共享结果 */
    private class RefreshExecution {
        /**
         * Written by the leader before the latch is counted down, so a waiter released by the
         * latch sees it; a waiter whose await timed out may still read null.
         */
        @Volatile
        var result: RefreshResult? = null

        /**
         * Counted down once by the leader after the result is set; awaitIfRefreshing and waiting
         * tryRefresh callers block on it.
         */
        val latch = CountDownLatch(1)
    }

    /**
     * Guards changes to refreshExecution and every access to pendingRetryRequests, which is a
     * plain LinkedHashMap with no locking of its own.
     */
    private val refreshLock = Any()

    /** 当前进行中的刷新请求快照。同一时刻最多只允许一个刷新请求在真正发起网络调用。 */
    @Volatile
    private var refreshExecution: RefreshExecution? = null

    /**
     * Source of ticket ids; incrementAndGet makes the first id 1 and keeps ids unique across
     * threads without taking refreshLock.
     */
    private val pendingRequestId = AtomicLong(0L)

    /** 等待 leader 刷新完成后被唤醒的排队请求列表。 */
    private val pendingRetryRequests = LinkedHashMap<Long, PendingRetryRequest>()

    /**
     * 登记待重试请求时生成的凭据，用于在刷新队列中跟踪该请求。
     */
    data class PendingRetryTicket(
        val id: Long,
        val label: String
    )

    /** 描述一次刷新操作的结果分支。 */
    data class RefreshResult(
        val refreshed: Boolean,
        val shouldLogout: Boolean,
        val message: String? = null,
        val missingRefreshToken: Boolean = false
    ) {
        companion object {
            fun success(): RefreshResult = RefreshResult(true, false, null, false)

            fun failed(shouldLogout: Boolean, message: String): RefreshResult =
                RefreshResult(false, shouldLogout, message, false)

            /**
             * shouldLogout is true here, but tryRefresh returns this result before the leader's
             * forceLogout step, so whoever receives it must act on it.
             */
            fun noToken(): RefreshResult = RefreshResult(false, true, null, false)

            /**
             * Unlike noToken, shouldLogout stays false and only the missingRefreshToken flag is
             * set, so a caller can tell the two cases apart.
             */
            fun missingRefreshToken(): RefreshResult = RefreshResult(false, false, null, true)
        }
    }

    /**
     * 决定当前请求是否允许参与 token 刷新队列。
     */
    fun shouldHandle(request: Request): Boolean {
        // encodedPath has no host or query, so a query string cannot break the suffix match.
        val encodedPath = request.url().encodedPath()
        return !encodedPath.endsWith(LOGIN_API_PATH) && !encodedPath.endsWith(REFRESH_API_PATH)
    }

    /**
     * 如果当前已有刷新 leader 在执行，就把业务请求先拦截下来，避免无意义打接口。
     */
    fun awaitIfRefreshing(request: Request) {
        if (!shouldHandle(request)) {
            return
        }
        // Reads the volatile field without the lock; if no refresh is running, the request goes
        // ahead at once.
        val currentRefresh = refreshExecution ?: return
        Timber.d(
            "Token refresh in progress, suspend outgoing request: %s (pendingRetryQueue=%s)",
            buildRequestLabel(request),
            getPendingQueueSnapshot()
        )
        // The boolean from await is ignored: after 5,500 ms the request continues whether or not
        // the refresh finished.
        currentRefresh.latch.await(REFRESH_TIMEOUT_MS + 500L, TimeUnit.MILLISECONDS)
    }

    /**
     * 基于最新会话头，把旧请求重新构造成新的请求对象。
     */
    fun rebuildRequest(
        request: Request,
        includeRefreshToken: Boolean = false
    ): Request {
        // newBuilder starts from the original method, URL, headers and body;
        // AppRequestHeaders.apply then receives that builder with the includeRefreshToken flag
        // before build.
        return AppRequestHeaders.apply(request.newBuilder(), includeRefreshToken).build()
    }

    /**
     * 判断这次失败是否属于“可触发刷新后重试”的场景。
     */
    fun shouldRefresh(request: Request, responseCode: Int, bodyCode: Int?): Boolean {
        if (!shouldHandle(request)) {
            return false
        }
        // A request carrying this header with value "1" is already a retry, so a second expiry on
        // it returns false instead of starting another refresh.
        if (request.header(RETRY_HEADER) == "1") {
            return false
        }
        return isRefreshableAuthError(responseCode, bodyCode)
    }

    /**
     * 判断是否已经是不可恢复/无效的登录态错误。
     */
    fun isInvalidAuth(responseCode: Int, bodyCode: Int?): Boolean {
        // Example: responseCode 200 with bodyCode 111000 returns true; responseCode 902 returns
        // true whatever the body code.
        return responseCode == HTTP_CODE_TOKEN_INVALID ||
            bodyCode == HTTP_CODE_TOKEN_INVALID ||
            bodyCode == BIZ_CODE_TOKEN_INVALID
    }

    /**
     * 判断是否属于需要先尝试刷新 token 的认证错误。
     */
    fun isRefreshableAuthError(responseCode: Int, bodyCode: Int?): Boolean {
        // Example: responseCode 200 with bodyCode 111005 returns true; with a null bodyCode only
        // responseCode 901 matches.
        return responseCode == HTTP_CODE_TOKEN_EXPIRED ||
            bodyCode == BIZ_CODE_TOKEN_EXPIRED ||
            bodyCode == BIZ_CODE_REFRESH_REQUIRED
    }

    /**
     * 登记一次可重试请求，直到 finishPendingRetry 将其移出队列。
     */
    fun enqueuePendingRetry(
        request: Request,
        responseCode: Int,
        bodyCode: Int?
    ): PendingRetryTicket {
        // The id is taken before the lock, so under contention the map's insertion order can
        // differ slightly from id order.
        val ticket = PendingRetryTicket(
            id = pendingRequestId.incrementAndGet(),
            label = buildRequestLabel(request)
        )
        synchronized(refreshLock) {
            pendingRetryRequests[ticket.id] = PendingRetryRequest(
                id = ticket.id,
                label = ticket.label,
                responseCode = responseCode,
                bodyCode = bodyCode
            )
            logPendingQueueLocked(
                action = "enqueue",
                requestId = ticket.id,
                detail = "responseCode=$responseCode, bodyCode=$bodyCode"
            )
        }
        return ticket
    }

    /**
     * 标记某个排队请求已经开始重试，并输出日志。
     */
    fun markRetryStarting(ticket: PendingRetryTicket) {
        // Logs the current queue without changing it; the entry stays until finishPendingRetry.
        synchronized(refreshLock) {
            logPendingQueueLocked(
                action = "retry-start",
                requestId = ticket.id,
                detail = null
            )
        }
    }

    /**
     * 从待重试队列中移除完成重试的请求，并输出此次结果。
     */
    fun finishPendingRetry(ticket: PendingRetryTicket, detail: String) {
        synchronized(refreshLock) {
            // Removing an id that is no longer present does nothing, but the dequeue line is still
            // logged.
            pendingRetryRequests.remove(ticket.id)
            logPendingQueueLocked(
                action = "dequeue",
                requestId = ticket.id,
                detail = detail
            )
        }
    }

    /**
     * 尝试刷新 access token。
     * 同时到达的其他刷新调用会等待当前刷新结束，并共享同一结果。
     */
    fun tryRefresh(
        application: Application,
        triggerTicket: PendingRetryTicket? = null
    ): RefreshResult {
        // These checks run before leader election, so a session without tokens returns at once and
        // never waits on another thread's refresh.
        if (TextUtils.isEmpty(LocalUserManager.getAuthorization())) {
            Timber.d("Token refresh skipped: missing access token")
            return RefreshResult.noToken()
        }
        if (!LocalUserManager.hasRefreshToken()) {
            Timber.d("Token refresh skipped: missing refresh token")
            return RefreshResult.missingRefreshToken()
        }

        var isLeader = false
        // Leader election: the first caller to find refreshExecution null installs a new one and
        // becomes leader; callers arriving while it is set share that execution.
        val execution = synchronized(refreshLock) {
            refreshExecution ?: RefreshExecution().also {
                isLeader = true
                refreshExecution = it
                Timber.d(
                    "Token refresh started by %s, pendingRetryQueue=%s",
                    triggerTicket?.label ?: "unknown",
                    getPendingQueueSnapshotLocked()
                )
            }
        }

        if (!isLeader) {
            Timber.d(
                "Token refresh waiting for in-flight refresh request, trigger=%s, pendingRetryQueue=%s",
                triggerTicket?.label ?: "unknown",
                getPendingQueueSnapshot()
            )
            // Waiters only wait; on this path they never force logout, because that step runs only
            // for the leader below.
            execution.latch.await(REFRESH_TIMEOUT_MS + 500L, TimeUnit.MILLISECONDS)
            // A null result means the wait ran out before the leader published one, and it is
            // reported as a failure without logout and with a retry-later message.
            return execution.result
                ?: RefreshResult.failed(
                    shouldLogout = false,
                    message = application.getString(R.string.网络提示_请稍后重试)
                )
        }

        // Clearing refreshExecution in finally lets the next expiry start a new refresh even if
        // performRefresh throws.
        val result = try {
            performRefresh(application)
        } finally {
            synchronized(refreshLock) {
                refreshExecution = null
            }
        }
        // The result is published and the latch released after the field is cleared, so every
        // thread already holding this execution gets the same result.
        execution.result = result
        execution.latch.countDown()

        // Only the leader forces logout, so one failed refresh triggers forceLogout once rather
        // than once per waiting request.
        if (result.shouldLogout) {
            val logoutMessage = result.message ?: application.getString(R.string.http_token_error)
            LocalUserManager.forceLogout(logoutMessage)
        }

        Timber.d(
            "Token refresh finished: refreshed=%s, shouldLogout=%s, missingRefreshToken=%s, pendingRetryQueue=%s",
            result.refreshed,
            result.shouldLogout,
            result.missingRefreshToken,
            getPendingQueueSnapshot()
        )
        return result
    }

    /**
     * Sends the refresh request through EasyHttp and blocks the calling thread until a callback
     * sets result or 5,500 ms pass. Its own latch links the callback thread to this thread, and
     * timedOut makes callbacks that arrive after the deadline drop their outcome instead of
     * writing a result nobody reads.
     */
    private fun performRefresh(application: Application): RefreshResult {
        val latch = CountDownLatch(1)
        var result: RefreshResult? = null
        var call: Call? = null
        val timedOut = AtomicBoolean(false)

        Timber.d("Token refresh request -> POST %s", REFRESH_API_PATH)
        EasyHttp.post(ApplicationLifecycle.getInstance())
            .api(RefreshTokenApi())
            .request(object : OnHttpListener<Response> {
                override fun onStart(request: Call) {
                    // Keeps the Call so that a timeout can cancel it.
                    call = request
                }

                override fun onSucceed(response: Response?) {
                    // After a timeout the response is closed and dropped without counting down,
                    // because the waiting thread has already returned.
                    if (timedOut.get()) {
                        Timber.w("Token refresh response ignored after timeout")
                        response?.close()
                        return
                    }

                    result = try {
                        if (response == null) {
                            RefreshResult.failed(
                                shouldLogout = false,
                                message = application.getString(R.string.网络提示_请稍后重试)
                            )
                        } else {
                            // use closes the response on every path; AppRequestHeaders.syncFrom
                            // gets the response before the body is read.
                            response.use { currentResponse ->
                                AppRequestHeaders.syncFrom(currentResponse)

                                // The body can be read only once, so this single string feeds
                                // parseBodyCode, the log line and parseMessage.
                                val bodyText = currentResponse.body()?.string().orEmpty()
                                val bodyCode = parseBodyCode(bodyText)
                                // Only the first 500 characters go to the log; parsing still uses
                                // the full text.
                                val logBody = if (bodyText.length > 500) {
                                    bodyText.substring(0, 500)
                                } else {
                                    bodyText
                                }
                                Timber.d(
                                    "Token refresh response <- code=%s, bizCode=%s, body=%s",
                                    currentResponse.code(),
                                    bodyCode,
                                    logBody
                                )

                                when {
                                    // Success needs a 2xx status and a body code that is absent, 0
                                    // or 200. Example: HTTP 200 with body code 901 fails here and
                                    // matches the next branch, so the refresh is treated as
                                    // rejected and logout is requested.
                                    currentResponse.isSuccessful &&
                                        (bodyCode == null || bodyCode == 0 || bodyCode == 200) -> {
                                        RefreshResult.success()
                                    }
                                    isInvalidAuth(currentResponse.code(), bodyCode) ||
                                        isRefreshableAuthError(currentResponse.code(), bodyCode) -> {
                                        RefreshResult.failed(
                                            shouldLogout = true,
                                            message = application.getString(R.string.http_token_error)
                                        )
                                    }
                                    else -> {
                                        // Any other outcome, such as HTTP 500 or HTTP 200 with
                                        // body code 500, becomes a failure without logout that
                                        // carries the server's message when the body has one.
                                        RefreshResult.failed(
                                            shouldLogout = false,
                                            message = parseMessage(bodyText)
                                                ?: application.getString(R.string.网络提示_请稍后重试)
                                        )
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while reading or parsing becomes a failure without logout;
                        // latch.countDown below still runs.
                        Timber.w(e, "Token refresh parse failed: %s", e.message)
                        RefreshResult.failed(
                            shouldLogout = false,
                            message = e.message ?: application.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                    latch.countDown()
                }

                override fun onFail(e: Exception?) {
                    if (timedOut.get()) {
                        Timber.w(e, "Token refresh failure ignored after timeout: %s", e?.message)
                        return
                    }
                    // A TokenException is the only failure in this callback that requests logout.
                    result = if (e is TokenException) {
                        Timber.w(e, "Token refresh failed with token exception")
                        RefreshResult.failed(
                            shouldLogout = true,
                            message = application.getString(R.string.http_token_error)
                        )
                    } else {
                        Timber.w(e, "Token refresh failed: %s", e?.message)
                        RefreshResult.failed(
                            shouldLogout = false,
                            message = e?.message ?: application.getString(R.string.网络提示_请稍后重试)
                        )
                    }
                    latch.countDown()
                }
            })

        // On timeout the flag is set before the cancel, so any callback that arrives after this
        // point sees timedOut and returns without writing result.
        if (!latch.await(REFRESH_TIMEOUT_MS + 500L, TimeUnit.MILLISECONDS)) {
            timedOut.set(true)
            call?.cancel()
            Timber.w("Token refresh failed: await timeout")
            return RefreshResult.failed(
                shouldLogout = false,
                message = application.getString(R.string.http_server_out_time)
            )
        }
        // In the listener code above, every callback that counts down first sets result; the
        // fallback keeps the return value non-null anyway.
        return result
            ?: RefreshResult.failed(
                shouldLogout = false,
                message = application.getString(R.string.网络提示_请稍后重试)
            )
    }

    /**
     * Parses the body as BaseResponse with fastjson; empty text or text that fails to parse gives
     * null, which the success check accepts the same way as 0 or 200.
     */
    private fun parseBodyCode(bodyText: String): Int? {
        if (bodyText.isEmpty()) {
            return null
        }
        return try {
            JSON.parseObject(bodyText, BaseResponse::class.java)?.code
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Parses the body the same way as parseBodyCode but returns the message; null lets the caller
     * fall back to a string resource.
     */
    private fun parseMessage(bodyText: String): String? {
        if (bodyText.isEmpty()) {
            return null
        }
        return try {
            JSON.parseObject(bodyText, BaseResponse::class.java)?.message
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Uses the full URL including the query, so labels in queue logs can contain query parameters.
     */
    private fun buildRequestLabel(request: Request): String {
        return "${request.method()} ${request.url()}"
    }

    private fun getPendingQueueSnapshot(): String {
        synchronized(refreshLock) {
            return getPendingQueueSnapshotLocked()
        }
    }

    /**
     * Caller must hold refreshLock. LinkedHashMap keeps insertion order, so the snapshot lists
     * requests in enqueue order, e.g. "[#3 GET <url>, #4 POST <url>]".
     */
    private fun getPendingQueueSnapshotLocked(): String {
        if (pendingRetryRequests.isEmpty()) {
            return "[]"
        }
        return pendingRetryRequests.values.joinToString(prefix = "[", postfix = "]") {
            "#${it.id} ${it.label}"
        }
    }

    /**
     * Also requires refreshLock to be held, because it reads the map size and builds the snapshot.
     */
    private fun logPendingQueueLocked(action: String, requestId: Long, detail: String?) {
        Timber.d(
            "Token refresh queue %s: requestId=%s, detail=%s, queueSize=%s, queue=%s",
            action,
            requestId,
            detail ?: "-",
            pendingRetryRequests.size,
            getPendingQueueSnapshotLocked()
        )
    }
}
