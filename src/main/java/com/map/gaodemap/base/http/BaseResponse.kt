package com.map.gaodemap.base.http

/**
 * Gives gaodemap code the shared BaseResponse wrapper under a local package name.
 */
typealias BaseResponse<T> = com.zallavia.base.http.bean.BaseResponse<T>
