package com.hjq.demo.http.exception

import com.hjq.http.exception.HttpException

/**
 * The login session is no longer valid.
 */
class TokenException(message: String?) : HttpException(message)
