package com.zallavia.main.ui.homeagent.agentmanager.detail.bean

/** A currency the server offers: its code and shown name. */
class CurrencyCodeBean {
    var type: String? = null
    var name: String? = null
}
