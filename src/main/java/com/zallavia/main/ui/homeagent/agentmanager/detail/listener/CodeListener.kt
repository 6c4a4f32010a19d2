package com.zallavia.main.ui.homeagent.agentmanager.detail.listener

/** Hands the picked dialling code back to the dialog that asked for it. */
interface CodeListener {
    fun codeResult(tel: String?)
}
