package com.zallavia.base.http

/**
 * DOWNLOAD_FILE sends a POST form request and saves the response to a file.
 */
enum class ZallaviaHttpMode {
    /**
     * get 方式
     */
    GET,
    /**
     * post 方式
     */
    POST,
    /**
     * 下载文件方式
     */
    DOWNLOAD_FILE,
}
