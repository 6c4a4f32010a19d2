package com.zallavia.local.ui.upgradecollect.bean

/**
 * restoreUpgrade resumes only from UPLOAD_FILES or CHECK_UPGRADE_STATUS; any other step makes it
 * do nothing.
 */
enum class UpgradeStep {
    NONE,//无步骤
    UPLOAD_FILES,//上传文件
    CHECK_UPGRADE_STATUS,//升级状态轮询
    UPGRADE_END,//升级结束
    PERMISSION_PASSWORD;//获取权限密码
}
