package com.zallavia.main.ui.homeagent.healthdiagnosis

import kotlinx.coroutines.delay

/**
 * What the hub does after "stopWaiting" from the dispersion VM: the waiting dialog is dismissed now
 * and again after 3 s, like the result screens' stopTimer, in case a request already under way
 * opened it again.
 */
suspend fun stopWaitingDispersion(activity: HealthDiagnosisActivity) {
    activity.dialog?.dismiss()
    delay(3000)
    activity.dialog?.dismiss()
}

/**
 * The same dismiss-now-and-after-3-s for "stopWaiting" from the inefficiency VM.
 */
suspend fun stopWaitingInefficiency(activity: HealthDiagnosisActivity) {
    activity.dialog?.dismiss()
    delay(3000)
    activity.dialog?.dismiss()
}
