/*
 * Wraps the Kalle HTTP client so a caller describes one request, either by setting fields or
 * through the nested builder, and receives results through a SimpleCallback. excuse() checks the
 * url first. It hands the request to BluetoothUtil when ModelUtil reports a Bluetooth model, and
 * otherwise dispatches on mode to a GET, POST or file-download routine. Each routine copies
 * headers, params and timeouts onto a Kalle request and relays Kalle's start, result, failure and
 * end events to the callback. For GET and POST, dealResult either passes the body raw or parses it
 * with fastjson into the callback's type argument.
 */
package com.zallavia.base.http

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.StringUtils
import com.hjq.demo.R
import com.zallavia.base.http.callback.DownloadCallback
import com.zallavia.base.http.callback.SimpleCallback
import com.zallavia.base.http.callback.SimpleContainHeadCallback
import com.zallavia.local.util.ModelUtil
import com.zallavia.local.util.bluetooth.BluetoothUtil
import com.zallavia.local.util.device.DeviceUtil
import com.yanzhenjie.kalle.FormBody
import com.yanzhenjie.kalle.JsonBody
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.download.Callback
import com.yanzhenjie.kalle.download.Download
import com.yanzhenjie.kalle.simple.SimpleBodyRequest
import com.yanzhenjie.kalle.simple.SimpleResponse
import com.yanzhenjie.kalle.simple.SimpleUrlRequest
import java.lang.reflect.ParameterizedType
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * T is the type handed to callback.onSuccess; in DOWNLOAD_FILE mode the saved file path is cast to
 * T.
 */
class ZallaviaHttp<T> {

    val TAG = "ZallaviaHttp"

    /**
     * 请求方式
     */
    var mode: ZallaviaHttpMode = ZallaviaHttpMode.GET

    /**
     * 请求路径
     */
    var url: String = ""

    /**
     * json数据
     */
    var json: String = ""

    /**
     * 下载文件名，仅 DOWNLOAD_FILE 使用
     */
    var fileName: String = ""

    /**
     * 下载文件保存路径，仅 DOWNLOAD_FILE 使用
     */
    var downloadPath: String = ""

    /**
     * Set as request headers in all three HTTP modes; the Bluetooth path in excuse() does not read
     * them.
     */
    var headParams: HashMap<String, String> = HashMap()
    /**
     * Only Float, Int, Double, Long, Short, String, Char and Boolean values reach the request;
     * dealParams silently skips values of any other type, such as a list or a nested map.
     */
    var params: HashMap<String, Any> = HashMap()

    /**
     * 连接时长
     */
    var connectTimeout: Int = 15

    /**
     * 读取时长
     */
    var readTimeout: Int = 15

    /**
     * 请求回调
     */
    var callback: SimpleCallback<T>? = null

    /**
     * Collects settings in its own fields and copies them into one ZallaviaHttp only when build()
     * runs.
     */
    class ZallaviaBuild<T> {
        /**
         * Created once per builder, so calling build() twice overwrites and returns this same
         * instance.
         */
        private val zallaviaHttp: ZallaviaHttp<T> = ZallaviaHttp()

        private var mode: ZallaviaHttpMode = ZallaviaHttpMode.GET
        private var url: String = ""
        private var json: String = ""
        private var fileName: String = ""
        private var downloadPath: String = ""
        private var headParams: HashMap<String, String> = HashMap()
        private var params: HashMap<String, Any> = HashMap()
        private var connectTimeout: Int = 15
        private var readTimeout: Int = 15
        private var callback: SimpleCallback<T>? = null

        fun setMode(mode: ZallaviaHttpMode): ZallaviaBuild<T> {
            this.mode = mode
            return this
        }

        fun setUrl(url: String): ZallaviaBuild<T> {
            this.url = url
            return this
        }

        fun setJson(json: String): ZallaviaBuild<T> {
            this.json = json
            return this
        }

        fun setFileName(fileName: String): ZallaviaBuild<T> {
            this.fileName = fileName
            return this
        }

        fun setDownloadPath(downloadPath: String): ZallaviaBuild<T> {
            this.downloadPath = downloadPath
            return this
        }

        fun setConnectTimeout(connectTimeout: Int): ZallaviaBuild<T> {
            this.connectTimeout = connectTimeout
            return this
        }

        fun setReadTimeout(readTimeout: Int): ZallaviaBuild<T> {
            this.readTimeout = readTimeout
            return this
        }

        fun setCallback(callback: SimpleCallback<T>?): ZallaviaBuild<T> {
            this.callback = callback
            return this
        }

        fun addHeadParam(key: String, value: String): ZallaviaBuild<T> {
            headParams[key] = value
            return this
        }

        fun addParam(key: String, value: Any): ZallaviaBuild<T> {
            params[key] = value
            return this
        }

        fun build(): ZallaviaHttp<T> {
            zallaviaHttp.mode = this.mode
            zallaviaHttp.url = this.url
            zallaviaHttp.json = this.json
            zallaviaHttp.fileName = this.fileName
            zallaviaHttp.downloadPath = this.downloadPath
            // The maps are assigned by reference rather than copied, so addHeadParam or addParam
            // calls made on this builder after build() still change the built request.
            zallaviaHttp.headParams = this.headParams
            zallaviaHttp.params = this.params
            zallaviaHttp.connectTimeout = this.connectTimeout
            zallaviaHttp.readTimeout = this.readTimeout
            zallaviaHttp.callback = this.callback
            return zallaviaHttp
        }

        /**
         * build() runs here only while the wrapped instance's url is still empty; if build() was
         * already called with a url, later setter calls are not copied in before the request runs.
         */
        fun excuse(): ZallaviaHttp<T> {
            if (zallaviaHttp.url.isEmpty()) {
                this.build()
            }
            zallaviaHttp.excuse()
            return zallaviaHttp
        }
    }

    /**
     * 执行请求，若是蓝牙协议会走蓝牙请求
     */
    fun excuse() {
        // An empty url fails at once through onFail, with no onStart or onfinish call.
        if (TextUtils.isEmpty(url)) {
            callback?.onFail("url is empty", null)
            return
        }
        // In Bluetooth mode only url, json and callback are passed on; mode, headers, params and
        // timeouts are not used on this path.
        if (ModelUtil.isBluetoothModel()) {
            BluetoothUtil.addRequestData(url, json, callback)
            return
        }
        when (mode) {
            ZallaviaHttpMode.GET -> {
                dealGetRequest()
            }
            ZallaviaHttpMode.POST -> {
                dealPostRequest()
            }
            ZallaviaHttpMode.DOWNLOAD_FILE -> {
                dealDownloadFileRequest()
            }
        }
    }

    /**
     * Sends params as a form-encoded POST body and saves the response under downloadPath with
     * fileName. Headers are applied, but connectTimeout and readTimeout are not.
     */
    private fun dealDownloadFileRequest() {
        try {
            val api = Kalle.Download.post(url).body(FormBody.newBuilder().apply {
                dealParams(this, params)
            }.build()).directory(downloadPath).fileName(fileName)

            headParams.forEach {
                api.setHeader(it.key, it.value)
            }

            // Progress is forwarded only when the callback is a DownloadCallback, and the Int
            // progress value is converted to a String for it.
            api.onProgress(object : Download.ProgressBar {
                override fun onProgress(progress: Int, byteCount: Long, speed: Long) {
                    if (callback is DownloadCallback<*>) {
                        (callback as DownloadCallback<T>).onProgress(progress.toString())
                    }
                }
            })

            api.perform(object : Callback {
                override fun onStart() {
                    callback?.onStart()
                }

                // The path Kalle reports for the saved file is cast to T unchecked, so a
                // non-String T fails only where the value is used.
                override fun onFinish(path: String?) {
                    callback?.onSuccess(path as T)
                }

                // Exceptions and cancellation both report the same localized retry message from
                // resources.
                override fun onException(e: Exception) {
                    callback?.onFail(StringUtils.getString(R.string.网络提示_请稍后重试), e)
                }

                override fun onCancel() {
                    callback?.onFail(StringUtils.getString(R.string.网络提示_请稍后重试), null)
                }

                override fun onEnd() {
                    callback?.onfinish()
                }
            })


        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "onResponse: ")
            callback?.onFail(null, e)
        }
    }

    private fun dealPostRequest() {

        try {
            val api = Kalle.post(url.trim())
            // Zero or negative timeouts leave Kalle's own defaults in place; the 15 used by
            // default means 15 seconds.
            if (connectTimeout > 0) {
                api.connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
            }
            if (readTimeout > 0) {
                api.readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
            }
            // The JSON body is attached only when json is non-empty; params are added afterwards
            // in either case.
            if (!TextUtils.isEmpty(json)) {
                api.body(JsonBody(json))
            }
            headParams.forEach {
                api.setHeader(it.key, it.value)
            }
            // On the device type that DeviceUtil.isKC541DevicePure() checks, a non-empty cookie
            // from DeviceUtil is set after the headParams loop.
            if (DeviceUtil.isKC541DevicePure()) {
                val cookie = DeviceUtil.getKC541Cookie()
                if (!TextUtils.isEmpty(cookie)) {
                    api.setHeader("Cookie", cookie)
                }
            }
            dealParams(api, params)
            api.perform(object : com.yanzhenjie.kalle.simple.SimpleCallback<String>() {
                override fun onStart() {
                    callback?.onStart()
                }

                // A null response or null callback is ignored here. Exceptions thrown while
                // dealing with the result are logged and reported through onFail.
                override fun onResponse(response: SimpleResponse<String, String>?) {
                    try {
                        if (callback != null && response != null) {
                            dealResult(callback!!, response)
                        }
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(e, "onResponse: ")
                        callback?.onFail(null, e)
                    }
                }

                override fun onException(e: Exception) {
                    callback?.onFail(null, e)
                }

                override fun onCancel() {
                    callback?.onFail(null, null)
                }

                override fun onEnd() {
                    callback?.onfinish()
                }
            })
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "onResponse: ")
            callback?.onFail(null, e)
        }
    }

    private fun dealGetRequest() {

        try {
            val api = Kalle.get(url.trim())
            if (connectTimeout > 0) {
                api.connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
            }
            if (readTimeout > 0) {
                api.readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
            }
            headParams.forEach {
                api.setHeader(it.key, it.value)
            }
            if (DeviceUtil.isKC541DevicePure()) {
                val cookie = DeviceUtil.getKC541Cookie()
                if (!TextUtils.isEmpty(cookie)) {
                    api.setHeader("Cookie", cookie)
                }
            }
            dealParams(api, params)
            api.perform(object : com.yanzhenjie.kalle.simple.SimpleCallback<String>() {
                override fun onStart() {
                    callback?.onStart()
                }

                // Unlike POST, a null response is reported as onFail(null, null).
                override fun onResponse(response: SimpleResponse<String, String>?) {
                    if (callback != null && response != null) {
                        dealResult(callback!!, response)
                    } else {
                        callback?.onFail(null, null)
                    }
                }

                override fun onException(e: Exception) {
                    callback?.onFail(null, e)
                }

                override fun onCancel() {
                    callback?.onFail(null, null)
                }

                override fun onEnd() {
                    callback?.onfinish()
                }
            })
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "onResponse: ")
            callback?.onFail(null, e)
        }
    }

    /**
     * The three overloads are identical apart from the receiver: a URL request for GET, a body
     * request for POST, and a form builder for downloads. A null map adds nothing.
     */
    private fun dealParams(request: SimpleUrlRequest.Api, hashMap: HashMap<String, Any>?) {
        hashMap?.forEach { (key, value) ->
            when (value) {
                is Float -> request.param(key, value)
                is Int -> request.param(key, value)
                is Double -> request.param(key, value)
                is Long -> request.param(key, value)
                is Short -> request.param(key, value)
                is String -> request.param(key, value)
                is Char -> request.param(key, value)
                is Boolean -> request.param(key, value)
            }
        }
    }

    private fun dealParams(request: SimpleBodyRequest.Api, hashMap: HashMap<String, Any>?) {
        hashMap?.forEach { (key, value) ->
            when (value) {
                is Float -> request.param(key, value)
                is Int -> request.param(key, value)
                is Double -> request.param(key, value)
                is Long -> request.param(key, value)
                is Short -> request.param(key, value)
                is String -> request.param(key, value)
                is Char -> request.param(key, value)
                is Boolean -> request.param(key, value)
            }
        }
    }

    private fun dealParams(request: FormBody.Builder, hashMap: HashMap<String, Any>?) {
        hashMap?.forEach { (key, value) ->
            when (value) {
                is Float -> request.param(key, value)
                is Int -> request.param(key, value)
                is Double -> request.param(key, value)
                is Long -> request.param(key, value)
                is Short -> request.param(key, value)
                is String -> request.param(key, value)
                is Char -> request.param(key, value)
                is Boolean -> request.param(key, value)
            }
        }
    }

    /**
     * A succeeded response is converted into the callback's type and passed to onSuccess. A failed
     * one passes Kalle's failed() value to onFail. Parse errors and reflection errors are reported
     * as onFail(e.message, e).
     */
    private fun <T> dealResult(callback: SimpleCallback<T>, response: SimpleResponse<String, String>) {
        try {
            if (response.isSucceed) {
                // Reads the type argument of the first interface declared by the callback's own
                // class. For example, an object implementing SimpleCallback<String> yields String,
                // so the raw body is passed on. A class that declares no parameterized interface
                // first throws here, and the catch below reports that as a failure.
                val type = (callback.javaClass.genericInterfaces[0] as ParameterizedType).actualTypeArguments[0]
                if (type == String::class.java) {
                    callback.onSuccess(response.succeed() as T)
                } else {
                    callback.onSuccess(JSON.parseObject(response.succeed(), type))
                }
                // Headers are delivered after onSuccess, only on success, and only to
                // SimpleContainHeadCallback implementations.
                if (callback is SimpleContainHeadCallback) {
                    callback.header(response.headers().toMap())
                }
            } else {
                callback.onFail(response.failed(), null)
            }
        } catch (e: Exception) {
            callback.onFail(e.message, e)
        }
    }
}
