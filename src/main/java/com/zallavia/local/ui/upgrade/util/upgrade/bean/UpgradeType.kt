package com.zallavia.local.ui.upgrade.util.upgrade.bean

// 升级广播参数
enum class UpgradeType {
    /**
     * Kinds of upgrade broadcast; each UpgradeBean carries exactly one.
     */
    UPGRADE_SUCCESS,//升级成功
    UPGRADE_FAIL,//升级失败
    UPGRADE_INFO,//升级信息
    BROADCAST_FRAME,//广播帧
    FILE_PROGRESS,//文件上传进度
    COLLECT_PROGRESS,//收集信息进度
    UPLOAD_FILE_INFO_UPGRADED,//文件上传是否成功
}
