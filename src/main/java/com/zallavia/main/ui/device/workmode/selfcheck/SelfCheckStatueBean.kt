package com.zallavia.main.ui.device.workmode.selfcheck

/**
 * Self-check state of a device: 0 none, 1 running, 2 finished (report ready), 3 failed.
 */
class SelfCheckStatueBean {
    var selfCheckState: Int? = null
}
