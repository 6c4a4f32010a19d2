package com.hjq.demo.http.exception

import com.hjq.demo.http.model.HttpData
import com.hjq.http.exception.HttpException

/**
 * The server answered, but reported the request as failed.
 */
class ResultException(message: String?, val httpData: HttpData<*>) : HttpException(message)
