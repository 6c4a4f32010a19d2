/*
 * Callback contract for the upgrade flow; progress values arrive as strings and a failure arrives
 * as reason text.
 */
package com.zallavia.local.ui.upgrade.util.upgrade.listener;

/** 升级过程：结果、广播帧、上传/采集器进度与过程信息（Java：实现方以可空与非空两种形式改写） */
public interface UpgradeListener {
    void upgradeSuccess();

    void upgradeFail(String reason);

    void sendBroadcastFrame(boolean result);

    void fileProgress(String progress);

    void collectProgress(String progress);

    void upgradeInfo(String info);
}
