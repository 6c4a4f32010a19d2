/*
 * Holds one application scene from the scene list request. appSceneTrans overwrites its name with
 * the translated text.
 */
package com.zallavia.local.ui.collectorconfig

/**
 * 一种应用场景
 */
class EngineerAppSceneListBean {
    var id: Int? = null
    var name: String? = null
}
