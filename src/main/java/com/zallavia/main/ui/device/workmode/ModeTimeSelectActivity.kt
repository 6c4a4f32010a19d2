package com.zallavia.main.ui.device.workmode

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Entry back to the mode selection once pending period edits were discarded: it reopens the
 * work-mode screen with the given "modeType" and closes itself.
 */
class ModeTimeSelectActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, WorkModeActivity::class.java).putExtras(intent)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        finish()
    }
}
