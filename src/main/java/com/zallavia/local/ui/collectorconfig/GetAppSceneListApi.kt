/*
 * Holds the request for /app/getAppSceneList. It carries no fields of its own.
 */
package com.zallavia.local.ui.collectorconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 读取应用场景列表
 */
class GetAppSceneListApi : ILoggerHeaderRequestApi() {

    override fun getApi(): String = "/app/getAppSceneList"
}
