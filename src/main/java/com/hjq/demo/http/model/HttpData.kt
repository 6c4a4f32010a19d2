package com.hjq.demo.http.model

/**
 * Common response body: a result code, a message and the data.
 */
open class HttpData<T> {
    private val code: Int = 0
    private val message: String? = null
    private val data: T? = null

    fun getCode(): Int = code

    fun getMessage(): String? = message

    fun getData(): T? = data

    fun isRequestSucceed(): Boolean = code == 0 || code == 200

    fun isTokenFailure(): Boolean = code == 902
}
