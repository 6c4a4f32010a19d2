/*
 * Holds the request for /app/getSceneConfig. app_scene carries the id of the chosen scene.
 */
package com.zallavia.local.ui.collectorconfig

import com.zallavia.local.util.ILoggerHeaderRequestApi

/**
 * 读取应用场景对应的通道配置
 */
class GetSceneConfigApi : ILoggerHeaderRequestApi() {
    var app_scene = 0

    override fun getApi(): String = "/app/getSceneConfig"
}
